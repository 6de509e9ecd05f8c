/*
 * Exposes two log settings, priority and size, as data-model parameters that are read from and
 * written to shared preferences, and switches log collection on or off. Each getter wraps its
 * stored value with Utils.packJSONObject under its parameter path, and getLogSettings bundles
 * priority, then size, into one object under the branch path. Each setter validates its input and
 * throws DataModelException with HTTP 400 on a bad value. Only after the preference write does it
 * call ServiceController to start or stop the log service. All preference access goes through the
 * Context held by the instance.
 */
package com.norvivo.icxdatamodel.model.Device.X_NORVIVO_COM_DeviceLog.LogSettings;

import android.content.Context;

import com.norvivo.icxdatamodel.DataModelExtractor;

import com.norvivo.icxdatamodel.common.Utils;

import com.norvivo.icxdatamodel.exception.DataModelException;

import controller.ServiceController;

import com.norvivo.icxdatamodel.utils.SharedData;
import logging.Logger;
import com.norvivo.icxdatamodel.utils.SharedPreferenceHelper;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogSettings {

    /**
     * Context used for every preference read and write; the no-argument constructor takes it from
     * DataModelExtractor.
     */
    private final Context context;

    public LogSettings() {
        this.context = DataModelExtractor.getContext();
    }

    public LogSettings(Context context) {
        this.context = context;
    }

    private JSONArray getLogSettingsArray() throws JSONException {
        Logger.log("iCXMgmtAgent", "inside getLogSettingsArray");

        JSONArray varARR = new JSONArray();
        varARR.put(getPriority());
        varARR.put(getSize());

        return varARR;
    }

    // Returns the size in MB for "<n>MB", 0 if n is out of 1..3, -1 if the format is invalid
    private int parseSizeMb(String value) {
        // Examples: "2MB" and "2 MB" give 2, "4MB" and "0MB" give 0, and "2mb" or "-1MB" give -1,
        // because the "MB" check is case-sensitive and the digit pattern allows no sign.
        if (value.contains("MB")) {
            String sizeStr = value.replace("MB", "").trim();
            if (sizeStr.matches("[0-9]+")) {
                int size = Integer.parseInt(sizeStr);
                if (size != 0 && size <= 3) return size;
                return 0;
            }
        }
        return -1;
    }

    public JSONObject getLogSettings() throws JSONException {
        Logger.log("iCXMgmtAgent", "inside getLogSettings");
        return Utils.packJSONObject("Device.X_NORVIVO_COM_DeviceLog.LogSettings.", getLogSettingsArray());
    }

    public JSONObject getPriority() throws JSONException {
        // Falls back to "E" when no priority has been stored.
        return Utils.packJSONObject("Device.X_NORVIVO_COM_DeviceLog.LogSettings.Priority",
                SharedPreferenceHelper.getInstance().getDataFromShared(context, "log_priority", SharedData.STRING_DATA, "E"));
    }

    public JSONObject getSize() throws JSONException {
        // Falls back to "3MB" when no size has been stored.
        return Utils.packJSONObject("Device.X_NORVIVO_COM_DeviceLog.LogSettings.Size",
                SharedPreferenceHelper.getInstance().getDataFromShared(context, "log_size", SharedData.STRING_DATA, "3MB"));
    }

    public String setPriority(String param) throws DataModelException {
        // A single letter from the set passes in either case; the value stored is param exactly as
        // passed, not the upper-cased form.
        if (param.toUpperCase().matches("[EFDWIV]")) {
            SharedPreferenceHelper.getInstance().setDataInShared(context, "log_priority", param);
            ServiceController.getInstance().startLogService(context, null);
            return "Successfully changed log settings";
        } else {
            throw new DataModelException(HttpsURLConnection.HTTP_BAD_REQUEST, "Invalid priority: " + param);
        }
    }

    public String setSize(String param) throws DataModelException {
        int size = parseSizeMb(param);
        if (size == -1) {
            throw new DataModelException(HttpsURLConnection.HTTP_BAD_REQUEST, "Invalid value: " + param);
        } else if (size == 0) {
            throw new DataModelException(HttpsURLConnection.HTTP_BAD_REQUEST, "Size must be between 1MB and 3 MB");
        }

        // Stores the normalised form, so the input "2 MB" is saved as "2MB".
        SharedPreferenceHelper.getInstance().setDataInShared(context, "log_size", size + "MB");
        ServiceController.getInstance().startLogService(context, null);
        return "Successfully changed log settings";
    }

    public String setStartLogFetchProcess(String paramValue) throws DataModelException {
        Utils.validateType(paramValue, Boolean.class);

        if (paramValue.equalsIgnoreCase("true")) {
            // An absent status defaults to "1", so until collection has been turned off once,
            // "true" reports it as already enabled and does not start the service.
            if (SharedPreferenceHelper.getInstance().getDataFromShared(context, "LOG_COLLECTION_STATUS", SharedData.STRING_DATA,
                    "1").toString().equalsIgnoreCase("0")) {
                SharedPreferenceHelper.getInstance().setDataInShared(context, "LOG_COLLECTION_STATUS", "1");
                ServiceController.getInstance().startLogService(context, null);
                return "Successfully started log collection";
            }
            return "Log collection already enabled";
        } else if(paramValue.equalsIgnoreCase("false")) {
            // The false branch writes "0" and stops the service on every call, even when
            // collection is already off.
            SharedPreferenceHelper.getInstance().setDataInShared(context, "LOG_COLLECTION_STATUS", "0");
            ServiceController.getInstance().stopLogService();
            return "Successfully stopped log collection";
        } else {
            throw new DataModelException(HttpsURLConnection.HTTP_BAD_REQUEST, "Invalid Parameters");
        }
    }
}
