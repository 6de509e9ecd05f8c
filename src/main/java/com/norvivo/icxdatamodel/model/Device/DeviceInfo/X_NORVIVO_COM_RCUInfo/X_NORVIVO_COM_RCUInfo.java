package com.norvivo.icxdatamodel.model.Device.DeviceInfo.X_NORVIVO_COM_RCUInfo;

import android.content.Context;
import android.util.Log;

import com.norvivo.icxdatamodel.DataModelExtractor;

import com.norvivo.icxdatamodel.common.Utils;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bluetooth.BleEventListener;
import app.bluetooth.BluetoothHelper;

/**
 * Provides methods to retrieve remote control unit (RCU) battery level, name and version.
 * The information is:
 * <ul>
 *   <li>Obtained asynchronously through callbacks of the Bluetooth helper.</li>
 *   <li>Stored locally and used as a fallback when the callbacks do not arrive in time.</li>
 * </ul>
 */
public class X_NORVIVO_COM_RCUInfo {

    private static final String TAG = "iCXMgmtAgent";
    private static final String DEVICE_INFO = "Device.DeviceInfo.";
    private static final String X_NORVIVO_COM_RCU_INFO = "X_NORVIVO_COM_RCUInfo.";

    private final Context context;
    private final BluetoothHelper rcuManager;

    public X_NORVIVO_COM_RCUInfo() {
        context = DataModelExtractor.getContext();
        rcuManager = BluetoothHelper.getInstance();
    }

    /**
     * Builds the stored RCU details array: battery level, name and timestamp.
     */
    private JSONArray buildRcuDetails(String batteryLevel, String name, String timestamp) {
        JSONArray rcuDetails = new JSONArray();
        rcuDetails.put(batteryLevel);
        rcuDetails.put(name);
        rcuDetails.put(timestamp);
        return rcuDetails;
    }

    /**
     * Main logic for building and returning the RCU info JSON.
     *
     * @param status A single-element array that reaches 2 once both the battery level
     *               and the version callbacks have been received.
     * @param rcuInfo A JSONObject to accumulate the final response fields.
     * @return The final JSON object for the "RCUInfo" response.
     * @throws InterruptedException Thrown if Thread.sleep() is interrupted.
     * @throws JSONException        Thrown if building or parsing the JSON data fails.
     */
    private JSONObject buildRcuInfo(int[] status, JSONObject rcuInfo)
            throws InterruptedException, JSONException {
        // Wait until we have all required data or until we timeout
        int timeoutCount = 0;
        // Polls every 500 ms for at most 30 rounds, which blocks the calling thread for up to
        // about 15 s. status counts callback invocations of either kind, not distinct kinds.
        while (status[0] != 2 && timeoutCount < 30) {
            Thread.sleep(500);
            timeoutCount++;
            Logger.log(TAG, "getRCUInfo: timeoutCount: " + timeoutCount);
        }
        // ConnectionStatus stays true only when two callbacks arrived before the timeout. The
        // fallback branch overwrites it with false.
        rcuInfo.put("ConnectionStatus", true);
        Logger.log(TAG, "getRCUInfo: Status: "+status[0]);
        if (status[0] != 2) {
            // If not fully retrieved, use the stored info
            String rcuDetails = Utils.readFromFile(context, "RCUDetails");
            Logger.log(TAG, "getRCUInfo: rcuDetails: " + rcuDetails);
            // With nothing stored, battery and name are sent as empty strings and the timestamp is
            // the current time, not a stored one.
            if (rcuDetails == null || rcuDetails.isEmpty()) {
                rcuInfo.put("BatteryLevel", "");
                rcuInfo.put("Name", "");
                rcuInfo.put("Timestamp", Utils.getCurrentTimestamp());
            } else {
                // The stored text must be a JSON array of at least three elements. Otherwise the
                // parse or get() throws JSONException out of getRCUInfo.
                JSONArray rcuDetailsArray = new JSONArray(rcuDetails);
                // index 0 = battery, index 1 = name, index 2 = timestamp
                rcuInfo.put("BatteryLevel", rcuDetailsArray.get(0));
                rcuInfo.put("Name", rcuDetailsArray.get(1));
                rcuInfo.put("Timestamp", rcuDetailsArray.get(2));
            }

            // The version is read separately from the details, so a stored version can be returned
            // even when no details were ever stored.
            String rcuVersion = Utils.readFromFile(context, "RCUVersion");
            Logger.log(TAG, "getRCUInfo: rcuVersion: "+ rcuVersion);
            rcuInfo.put("Version", rcuVersion);

            // set connectionStatus = false because we used stored data
            rcuInfo.put("ConnectionStatus", false);
        }

        // The key here is "Device.DeviceInfo.X_NORVIVO_COM_RCUInfo.RCUInfo".
        // getX_NORVIVO_COM_RCUInfo then wraps this object again under the parent key.
        return Utils.packJSONObject(
                DEVICE_INFO + X_NORVIVO_COM_RCU_INFO + "RCUInfo",
                rcuInfo
        );
    }

    /**
     * Retrieve RCU info (battery level, name, version) asynchronously.
     * If not fully retrieved, fall back to the stored info.
     *
     * @return JSONObject containing the RCUInfo data.
     * @throws Exception In case JSON building or Bluetooth retrieval fails.
     */
    public JSONObject getRCUInfo() throws Exception {
        Logger.log(TAG, "Inside getRCUInfo");
        // A single-element array lets the anonymous listener increment a count that a captured
        // local variable could not be assigned to.
        int[] status = {0};
        JSONObject rcuInfo = new JSONObject();

        rcuManager.checkBatteryLevel(context, new BleEventListener() {
            @Override
            public void onDeviceBatteryLevelChanged(int deviceBatteryLevel, String deviceName) {
                try {
                    Logger.log(TAG, "onDeviceBatteryLevelChanged: Call back received"+ deviceBatteryLevel);
                    String deviceBatteryLevelString = String.valueOf(deviceBatteryLevel);
                    String timeStamp = Utils.getCurrentTimestamp();
                    rcuInfo.put("BatteryLevel", deviceBatteryLevelString);
                    // A null name is normalised to "" both in the response and in the stored
                    // details.
                    rcuInfo.put("Name", deviceName != null ? deviceName : "");
                    rcuInfo.put("Timestamp", timeStamp);
                    // The count is raised after the response fields are set and before storing. A
                    // failure in storeValue therefore still counts the callback, while a failure
                    // in put does not.
                    status[0]++;
                    JSONArray rcuDetails = buildRcuDetails(
                            deviceBatteryLevelString,
                            (deviceName != null ? deviceName : ""),
                            timeStamp
                    );
                    Utils.writeToFile(context, "RCUDetails", rcuDetails.toString());
                } catch (Exception ex) {
                    Log.e(TAG, "getRCUInfo: " + ex.getMessage());
                }
            }

            @Override
            public void onVersionObtained(String version) {
                try {
                    Logger.log(TAG, "onVersionObtained: " + version);
                    rcuInfo.put("Version", version);
                    // The version is persisted on every callback, so later timeouts fall back to
                    // the last version received.
                    status[0]++;
                    Utils.writeToFile(context, "RCUVersion", version);
                } catch (Exception ex) {
                    Log.e(TAG, "getRCUInfo: " + ex.getMessage());
                }
            }
        });

        // Wait until data retrieved or 15s timeout
        return buildRcuInfo(status, rcuInfo);
    }

    /**
     * Returns the RCU info as a JSONObject.
     *
     * @return The RCU info as a JSONObject.
     * @throws Exception If there is an error while retrieving the RCU info.
     */
    public JSONObject getX_NORVIVO_COM_RCUInfo() throws Exception {
        Logger.log(TAG, "Inside getX_NORVIVO_COM_RCUInfo()");
        JSONArray rcuInfoArray = new JSONArray();
        // The single RCU object is sent as a one-element array under the parent key.
        rcuInfoArray.put(getRCUInfo());
        return Utils.packJSONObject(DEVICE_INFO + X_NORVIVO_COM_RCU_INFO, rcuInfoArray);
    }
}
