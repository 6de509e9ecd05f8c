package com.norvivo.icxdatamodel.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.norvivo.icxdatamodel.DataModelExtractor;
import com.norvivo.icxdatamodel.exception.DataModelException;
import logging.Logger;

import app.mgmt.ManagementAgent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Tag for PID storage in shared preference
     */
    private static final String PREF_PID = "PID";

    /**
     * To identify whether logging to be enabled or not
     */
    public static final String IS_LOG_ENABLED = "IS_LOG_ENABLED";

    /**
     * For storing common variables
     */
    private static final String SHARED_PREF_NAME = "com.norvivo.icx.ICX_PREF";

    /**
     * Wraps one parameter as {"name": strName, "value": value}; a null value leaves only the name
     * key.
     */
    public static JSONObject packJSONObject(String strName, Object value) throws JSONException {
        JSONObject packedObject = new JSONObject();
        packedObject.put(Config.NAME, strName);
        packedObject.put(Config.VALUE, value);
        return packedObject;
    }

    /**
     * Packs an error JSON String into JSONObject
     *
     * @param errorMessage Error message
     * @param statusCode   Status code
     * @return JSONObject
     * @throws JSONException Exception
     */
    public static JSONObject packErrorJSONObject(String errorMessage, int statusCode) throws JSONException {
        JSONObject errorJSONObject = new JSONObject();
        errorJSONObject.put(Config.MESSAGE, errorMessage);
        errorJSONObject.put(Config.STATUSCODE, statusCode);
        return errorJSONObject;
    }

    /**
     * Final response shape {"parameters": value, "statusCode": statusCode}; a null value leaves
     * out "parameters".
     */
    public static JSONObject packFinalJSONObject(Object value, int statusCode) throws JSONException {
        JSONObject packedObject = new JSONObject();
        packedObject.put(Config.PARAMETERS, value);
        packedObject.put(Config.STATUSCODE, statusCode);
        return packedObject;
    }

    /**
     * Create a Json for App Event Broadcast
     *
     * @param strStatus Status
     * @return The JSON Object
     * @throws JSONException The Exception
     */
    public static JSONObject packBlockAppEvent(String strStatus, String packageName, String isPlugIn) throws JSONException {
        JSONObject packedObject = new JSONObject();
        packedObject.put(Config.STATUS, strStatus);
        packedObject.put(Config.PACKAGENAME, packageName);
        packedObject.put(Config.ISPLUGIN, isPlugIn);

        return packedObject;
    }

    /**
     * To check if the required permission is granted or not
     *
     * @param context    - context of activity
     * @param permission - permission to be checked
     * @return boolean
     */
    public static boolean checkPermissionGranted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Create a Json for Event Broadcast
     *
     * @param strStatus Status
     * @return The JSON Object
     * @throws JSONException The Exception
     */
    public static JSONObject packEventJSONObject(String strStatus) throws JSONException {
        JSONObject packedObject = new JSONObject();
        packedObject.put(Config.STATUS, strStatus);

        return packedObject;
    }

    /**
     * Get UTC date in string format
     *
     * @param time The time in Long
     * @return String
     */
    public static String getUTCDate(long time) {
        Date date = new Date(time);
        // A fresh formatter per call, since SimpleDateFormat is not thread-safe. Example: time 0
        // gives "1970/01/01".
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(date);
    }

    /**
     * Get UTC time in string format
     *
     * @param time The time in Long
     * @return String
     */
    public static String getUTCTime(long time) {
        Date date = new Date(time);
        // Example: 3723000 ms (1 h 2 min 3 s) gives "010203".
        SimpleDateFormat df = new SimpleDateFormat("HHmmss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(date);
    }

    /**
     * Create folder with required name in App internal directory
     *
     * @param context    - context of activity
     * @param folderName - name of folder
     */
    public static void createFolder(Context context, final String folderName) {
        // The folder lives under the app's internal files directory and is never deleted itself.
        // An existing folder only has its direct entries deleted, and a non-empty subfolder fails
        // to delete and is logged.
        final String dir = context.getFilesDir().getAbsolutePath() + File.separator + folderName;
        File folder = new File(dir);

        if (!folder.exists()) {
            Logger.debug(Config.TAG, "createFolder: created folder: " + folderName + ", status: " + folder.mkdirs());
        } else {
            final File[] files = folder.listFiles();

            for (final File dvlFile : files) {
                if (!dvlFile.delete()){
                    Log.e(Config.TAG, "createFolder: file not deleted" );
                }
            }
        }
    }

    /**
     * Get IP Address
     *
     * @param strIPAddressVersion - IP Address Version
     * @return String
     */
    public static String getIpAddress(String strIPAddressVersion) {
        // Returns "" when the device IP object or the requested key is absent or null, when the
        // version is neither V4 nor V6, or on any exception. A null version throws in the switch
        // and also ends here.
        try {
            JSONObject deviceIpObject = DataModelExtractor.getDataModel().getDeviceIp();
            if (deviceIpObject != null) {
                switch (strIPAddressVersion) {
                    case Config.IP_ADDRESS_V4:
                        if (!deviceIpObject.isNull("ipv4")) {
                            Logger.debug(Config.TAG, "ipv4 " + deviceIpObject.getString("ipv4"));
                            // The IPv4 value is read as a string.
                            return deviceIpObject.getString("ipv4");
                        }
                        break;

                    case Config.IP_ADDRESS_V6:
                        if (!deviceIpObject.isNull("ipv6")) {
                            Logger.debug(Config.TAG, "ipv6 " + deviceIpObject.getJSONObject("ipv6").toString());
                            // IPv6 is a nested object, returned as its JSON text.
                            return deviceIpObject.getJSONObject("ipv6").toString();
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Log.e(Config.TAG, "inside catch getIpAddress" + e.getMessage());
        }

        return "";
    }

    /**
     * To get the PID
     *
     * @param context context
     * @return String
     */
    public static String getPID(Context context) {
        // The pseudo ID that registration stored; "" before the box is registered.
        return ManagementAgent.getPseudoId();
    }

    /**
     * To write data into file
     *
     * @param context  The context
     * @param key      The key
     * @param keyValue The key value
     */
    public static void writeToFile(Context context, String key, String keyValue) {
        // Read-modify-write of the whole file: the stored object is read, one key is set, and
        // everything is written back. Unparsable content makes readFromFile return null, so the
        // JSONObject constructor throws and nothing is written.
        try {
            File file = new File(context.getFilesDir(), "sharedFile");
            // A newly created file starts from an empty object.
            String data = "{}";
            if (!file.exists()) {
                Logger.debug(Config.TAG, "file created: " + file.createNewFile());
            } else {
                data = Utils.readFromFile(context, null);
            }
            JSONObject jsonObject = new JSONObject(data);
            jsonObject.put(key, keyValue);
            // FileWriter truncates, so the file always holds exactly one JSON object.
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
                bw.write(String.valueOf(jsonObject));
            }
        } catch (Exception e) {
            Log.e(Config.TAG, "writeToFile: ", e);
        }
    }

    /**
     * To read a value from the shared file
     *
     * @param context   - Of Application
     * @param valueFlag - Key to read; the whole content is returned when null
     * @return - Key Value
     */
    public static String readFromFile(Context context, String valueFlag) {
        // Returns null when the file is missing, the key is absent, or the content does not parse.
        // Lines are joined with no separator.
        String keyValue;

        File file = new File(context.getFilesDir(), "sharedFile");

        if (!file.exists()) {
            return null;
        }

        StringBuilder text = new StringBuilder();

        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
            }

            // Parsing runs even when valueFlag is null, so malformed content yields null rather
            // than the raw text. An empty file reads as an empty object.
            JSONObject jsonObject = new JSONObject(text.toString().isEmpty() ? "{}" : text.toString());

            if (valueFlag == null) {
                keyValue = text.toString().isEmpty() ? "{}" : text.toString();
            } else if (jsonObject.has(valueFlag)) {
                // getString also returns non-string values as their text.
                keyValue = jsonObject.getString(valueFlag);
            } else {
                keyValue = null;
            }

            return keyValue;
        } catch (Exception e) {
            Log.e(Config.TAG, "readFromFile: ", e);
        }

        return null;
    }

    /**
     * Event payload of a download speed test: {"Status", "UUID", "Speed", "Ping", "Jitter"}, plus
     * "Message" when one is given (a failure's reason).
     */
    public static JSONObject buildSpeedResult(String status, String uuid, double speed, double ping,
                                              double jitter, String message) throws JSONException {
        JSONObject result = buildUploadResult(status, uuid, speed, message);
        result.put("Ping", ping);
        result.put("Jitter", jitter);
        return result;
    }

    /**
     * Event payload of an upload speed test: {"Status", "UUID", "Speed"}, plus "Message" when one
     * is given.
     */
    public static JSONObject buildUploadResult(String status, String uuid, double speed, String message)
            throws JSONException {
        JSONObject result = packEventJSONObject(status);
        result.put("UUID", uuid);
        result.put("Speed", speed);
        result.put(Config.MESSAGE, message);
        return result;
    }

    /**
     * The current time as UTC "yyyy-MM-dd HH:mm:ss", the form the device readings use.
     */
    public static String getCurrentTimestamp() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(new Date());
    }

    /**
     * True when the object holds a non-empty value under key.
     */
    public static boolean hasValue(JSONObject jsonObject, String key) {
        return jsonObject.has(key) && !jsonObject.optString(key).isEmpty();
    }

    /**
     * A SET value must be given and, for a Boolean parameter, be "true" or "false" (any case);
     * otherwise the request is refused with 400.
     */
    public static void validateType(String value, Class<?> type) throws DataModelException {
        if (value == null || value.trim().isEmpty() || (type == Boolean.class
                && !value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false"))) {
            throw new DataModelException(400, "Invalid Parameters");
        }
    }

}
