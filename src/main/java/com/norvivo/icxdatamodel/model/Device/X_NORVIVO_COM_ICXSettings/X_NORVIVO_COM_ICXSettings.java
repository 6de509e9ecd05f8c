/*
 * Handles device settings that are passed on to other components rather than stored here: the
 * logging switch, a credential set and speed-test data. The logging switch is read through Logger,
 * and a new value is both written to a file with Utils.writeToFile and applied through Logger. The
 * credential and speed-test setters parse a JSON string and check it with a private helper. They
 * then copy the fields into Intent extras and broadcast them, the first to one explicit receiver
 * in the same package and the second under a broadcast permission. Invalid input becomes a
 * DataModelException with HTTP 400.
 */
package com.norvivo.icxdatamodel.model.Device.X_NORVIVO_COM_ICXSettings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvivo.icxdatamodel.DataModelExtractor;

import com.norvivo.icxdatamodel.common.Utils;

import com.norvivo.icxdatamodel.exception.DataModelException;

import logging.Logger;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class X_NORVIVO_COM_ICXSettings {

    // Returns the parsed object only if all given keys are present, otherwise null
    private JSONObject parseValidJson(String jsonStr, String key1, String key2, String key3,
                                      String key4, String key5, String key6, String key7, String key8){
        // Null, empty or malformed input yields null, and a parse error is logged. The key checks
        // run in a different order from the parameters, but every key must pass, so the order does
        // not change the result.
        if(jsonStr != null && !jsonStr.isEmpty())
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if(Utils.hasValue(jsonObject, key1) &&
                        Utils.hasValue(jsonObject, key2) &&
                        Utils.hasValue(jsonObject, key3) &&
                        Utils.hasValue(jsonObject, key8) &&
                        Utils.hasValue(jsonObject, key4) &&
                        Utils.hasValue(jsonObject, key5) &&
                        Utils.hasValue(jsonObject, key6) &&
                        Utils.hasValue(jsonObject, key7)) return jsonObject;
            } catch (JSONException e){
                Log.e("iCXMgmtAgent", "getJSONFromData: ", e);
            }
        return null;
    }

    /**
     * Requires a non-empty SecretKey and AccessKey, plus StreamName and Region either both present
     * or both absent. For example, JSON with only StreamName fails, while both present with empty
     * values passes.
     */
    private void validateKinesisCredentials(JSONObject jsonObject) throws JSONException, DataModelException {
        if(!jsonObject.has("SecretKey") || jsonObject.getString("SecretKey").isEmpty()
                || !jsonObject.has("AccessKey") || jsonObject.getString("AccessKey").isEmpty())
            throw new DataModelException(HttpsURLConnection.HTTP_BAD_REQUEST, "Invalid Parameters");
        if((jsonObject.has("StreamName") && !jsonObject.has("Region"))
                || (jsonObject.has("Region") && !jsonObject.has("StreamName")))
            throw new DataModelException(HttpsURLConnection.HTTP_BAD_REQUEST, "Invalid Parameters");
    }

    public JSONObject getEnableLogging() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getEnableLogging");
        return Utils.packJSONObject("Device.X_NORVIVO_COM_ICXSettings.EnableLogging",
                String.valueOf(Logger.isLoggingEnabled()));
    }

    public String setEnableLogging(String paramValue) throws DataModelException {
        // Only "true" or "false", in any case, gets through; Boolean.parseBoolean below then maps
        // "TRUE" to true, which agrees with this check.
        if(paramValue == null || paramValue.isEmpty() ||
                (!paramValue.equalsIgnoreCase("true") && !paramValue.equalsIgnoreCase("false")))
            throw new DataModelException(HttpsURLConnection.HTTP_BAD_REQUEST, "Invalid Parameters");
        // The file is written before Logger is updated, and it receives the string exactly as
        // passed.
        Utils.writeToFile(DataModelExtractor.getContext(), "IS_LOG_ENABLED", paramValue);
        Logger.setLoggingEnabled(Boolean.parseBoolean(paramValue), DataModelExtractor.getContext());
        return "Successfully changed logging";
    }

    public String setKinesisCredentials(String paramValue) throws DataModelException, JSONException {
        Utils.validateType(paramValue, String.class);

        JSONObject jsonObject = new JSONObject(paramValue);
        validateKinesisCredentials(jsonObject);

        Context context = DataModelExtractor.getContext();
        Intent intent = new Intent();
        intent.setAction("com.norvivo.icx.kinesis.update");
        intent.putExtra("KINESIS_SECRET_KEY", jsonObject.getString("SecretKey"));
        intent.putExtra("KINESIS_ACCESS_KEY", jsonObject.getString("AccessKey"));
        // The stream extras are added only when both values are non-empty. A pair that passed
        // validation with empty strings is therefore left out, and only the two keys are sent.
        if(jsonObject.has("StreamName") && jsonObject.has("Region")
                && !jsonObject.getString("StreamName").isEmpty()
                && !jsonObject.getString("Region").isEmpty()) {
            intent.putExtra("KINESIS_STREAM_NAME", jsonObject.getString("StreamName"));
            intent.putExtra("KINESIS_AWS_REGION", jsonObject.getString("Region"));
        }
        // The explicit component limits delivery to that receiver class within this app's own
        // package.
        intent.setComponent(new ComponentName(context.getPackageName(),
                "com.norvivo.remotemonitoringlib.receiver.KinesisUpdateReceiver"));
        context.sendBroadcast(intent);
        return "Successfully changed credentials";
    }

    public String setSpeedTestData(String paramValue) throws DataModelException {
        Intent intent = new Intent("com.mbc.onetv.selfcare.speedtest");
        // All eight keys must have a value according to Utils.hasValue; otherwise the method fails
        // with HTTP 400.
        JSONObject jsonObject = parseValidJson(paramValue, "DownloadUrl",
                "PingHost1", "PingHost2", "AccessKey",
                "SecretKey", "Bucket", "Region", "SessionToken");
        if(jsonObject != null){
            try {
                intent.putExtra("DownloadUrl", jsonObject.getString("DownloadUrl"));
                intent.putExtra("PingHost1", jsonObject.getString("PingHost1"));
                intent.putExtra("PingHost2", jsonObject.getString("PingHost2"));
                intent.putExtra("AccessKey", jsonObject.getString("AccessKey"));
                intent.putExtra("SecretKey", jsonObject.getString("SecretKey"));
                intent.putExtra("Bucket", jsonObject.getString("Bucket"));
                intent.putExtra("Region", jsonObject.getString("Region"));
                intent.putExtra("SessionToken", jsonObject.getString("SessionToken"));
                // Delivery is limited to receivers that hold the named permission.
                DataModelExtractor.getContext().sendBroadcast(intent, "com.norvivo.icx.BROADCAST_PERMISSION");
            } catch (JSONException e) {
                Log.e("iCXMgmtAgent", "setSpeedTestData: ", e);
            }
        } else {
            throw new DataModelException(HttpsURLConnection.HTTP_BAD_REQUEST, "Invalid Parameters");
        }
        return "Successfully saved data";
    }
}
