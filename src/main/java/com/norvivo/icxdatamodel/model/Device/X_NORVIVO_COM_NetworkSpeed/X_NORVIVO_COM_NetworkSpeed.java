/*
 * Exposes speed-test operations for the device data model: setSpeedTest starts a
 * ping-then-download test and setUploadSpeedTest starts an upload test, and both return a trigger
 * message without waiting for results. Results arrive later through SpeedTester callbacks. Each
 * callback rewrites a JSON record in shared preferences under NetworkSpeedStats or
 * UploadSpeedStats and sends an event on the agent event bus. The get methods read those stored
 * records back and wrap them under their data-model path. The download flow is chained: the ping
 * callback stores ping and jitter and only then starts the download test, whose callback writes
 * the final record using fields this instance shares with its listener.
 */
package com.norvivo.icxdatamodel.model.Device.X_NORVIVO_COM_NetworkSpeed;

import android.content.Context;
import android.util.Log;

import com.norvivo.icxdatamodel.DataModelExtractor;

import app.cpe.device.SpeedTester;

import com.norvivo.icxdatamodel.common.Utils;

import com.norvivo.icxdatamodel.exception.DataModelException;

import com.norvivo.icxdatamodel.utils.SharedData;
import logging.Logger;
import com.norvivo.icxdatamodel.utils.SharedPreferenceHelper;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class X_NORVIVO_COM_NetworkSpeed {
    private static final String TAG = "iCXMgmtAgent";
    private static final String STATUS = "Status";
    /**
     * Shared-preference key for the ping/download record, written by setSpeedTest and its listener
     * and read by getLastNetworkStats and getSpeedTestResult.
     */
    private static final String NETWORK_SPEED_STATS = "NetworkSpeedStats";
    /**
     * Shared-preference key for the upload record; isUploadTestRunning also reads it to detect a
     * test in progress.
     */
    private static final String NETWORK_UPLOAD_STATS = "UploadSpeedStats";
    private static final String DOWNLOAD_URL = "DownloadUrl";
    private static final String PING_HOST_1 = "PingHost1";
    private static final String PING_HOST_2 = "PingHost2";
    private static final String UUID = "UUID";
    private static final String SECRET_KEY = "SecretKey";
    private static final String ACCESS_KEY = "AccessKey";
    private static final String BUCKET = "Bucket";
    private static final String REGION = "Region";
    private static final String SESSION_TOKEN = "SessionToken";
    private static final String TIMESTAMP = "Timestamp";
    private static final String PING = "Ping";
    private static final String JITTER = "Jitter";
    private static final String SPEED = "Speed";
    private static final String PING_HOST = "PingHost";
    /**
     * Event-bus names that carry results to the agent, one for the ping/download test and one for
     * the upload test.
     */
    private static final String EVENT_BUS_SPEED_TEST = "speed-test";
    private static final String EVENT_BUS_UPLOAD_SPEED_RESULT = "upload-speed-result";
    /**
     * These status values go into the event payloads, while the stored records use the literals
     * "Success", "Failed" and "In progress" written inline.
     */
    private static final String STATUS_SUCCESS = "Success";
    private static final String STATUS_FAILURE = "Failed";
    private static final String ERR_INVALID_PARAM = "Invalid Parameters";

    /**
     * Used for every shared-preference read and write, and passed into the upload test.
     */
    private final Context context;
    /**
     * Latest values reported by the listener callbacks, and the ones that onError reports.
     * setSpeedTest does not reset them, so on a reused instance they keep the values from an
     * earlier run until new updates arrive.
     */
    private double ping, jitter, speed;
    /**
     * Set by parseSpeedTestParams and read by the listener callbacks after setSpeedTest has
     * returned.
     */
    private String uuid, downloadUrl, pingHost1, pingHost2;

    public X_NORVIVO_COM_NetworkSpeed() {
        Logger.info(TAG, "Inside constructor: X_NORVIVO_COM_NetworkSpeed");
        context = DataModelExtractor.getContext();
        ping = 0;
        jitter = 0;
        speed = 0;
        uuid = null;
    }

    /**
     * Returns true only when the stored upload record has a Status equal to "In progress",
     * ignoring case. A missing or empty record returns false, and so does unparsable JSON or a
     * missing Status, because the JSONException is caught.
     */
    private boolean isUploadTestRunning() {
        try {
            Object val = SharedPreferenceHelper.getInstance().getDataFromShared(context, NETWORK_UPLOAD_STATS, SharedData.STRING_DATA, null);
            if (val != null && !val.toString().isEmpty()) {
                JSONObject uploadStat = new JSONObject(val.toString());
                String status = uploadStat.getString(STATUS);
                if (status.equalsIgnoreCase("In progress"))
                    return true;
            }
            return false;
        } catch (JSONException e) {
            Log.e(TAG, "isUploadTestRunning: ", e);
            return false;
        }
    }

    /**
     * All four keys must pass Utils.hasValue, otherwise the request fails with 400. The fields are
     * assigned only after that check, so a rejected request leaves the earlier values in place.
     * Non-JSON input throws JSONException from the constructor.
     */
    private void parseSpeedTestParams(String params) throws JSONException, DataModelException {
        JSONObject arg = new JSONObject(params);
        if (!Utils.hasValue(arg, DOWNLOAD_URL) || !Utils.hasValue(arg, PING_HOST_1) || !Utils.hasValue(arg, PING_HOST_2) || !Utils.hasValue(arg, UUID))
            throw new DataModelException(HttpsURLConnection.HTTP_BAD_REQUEST, ERR_INVALID_PARAM);
        downloadUrl = arg.getString(DOWNLOAD_URL);
        pingHost1 = arg.getString(PING_HOST_1);
        pingHost2 = arg.getString(PING_HOST_2);
        uuid = arg.getString(UUID);
    }

    /**
     * Checks the type first, then requires all six keys. It returns the parsed object so the
     * caller can read the credentials without parsing the input again.
     */
    private JSONObject validateUploadParams(String params) throws DataModelException, JSONException {
        Utils.validateType(params, String.class);
        JSONObject detailObj = new JSONObject(params);
        if (!Utils.hasValue(detailObj, SECRET_KEY) || !Utils.hasValue(detailObj, ACCESS_KEY) || !Utils.hasValue(detailObj, BUCKET) || !Utils.hasValue(detailObj, REGION) || !Utils.hasValue(detailObj, SESSION_TOKEN) || !Utils.hasValue(detailObj, UUID))
            throw new DataModelException(HttpsURLConnection.HTTP_BAD_REQUEST, ERR_INVALID_PARAM);
        return detailObj;
    }

    /**
     * Returns the stored record only when its Status is "Success", with Status removed before
     * packing. An absent, in-progress or failed record gives code 520. For example,
     * {"Status":"Success","Ping":12.0,"Speed":48.5} is returned as {"Ping":12.0,"Speed":48.5}
     * under LastNetworkStats.
     */
    public JSONObject getLastNetworkStats() throws JSONException, DataModelException {
        Logger.info(TAG, "inside getLastNetworkStats");
        Object val = SharedPreferenceHelper.getInstance().getDataFromShared(context, NETWORK_SPEED_STATS, SharedData.STRING_DATA, null);
        if (val != null) {
            JSONObject networkStats = new JSONObject(val.toString());

            if (networkStats.has(STATUS) && networkStats.getString(STATUS) != null && networkStats.getString(STATUS).equalsIgnoreCase("Success")) {
                networkStats.remove(STATUS);
                return Utils.packJSONObject("Device.X_NORVIVO_COM_NetworkSpeed.LastNetworkStats", networkStats);
            }
        }
        throw new DataModelException(520, "Network stats not available");
    }

    /**
     * Unlike getLastNetworkStats, this returns the stored record as it is, Status included, so
     * callers can see "In progress" or "Failed". It gives 520 only when nothing is stored.
     */
    public JSONObject getSpeedTestResult() throws JSONException, DataModelException {
        Logger.info(TAG, "inside getSpeedTestResult");
        Object val = SharedPreferenceHelper.getInstance().getDataFromShared(context, NETWORK_SPEED_STATS, SharedData.STRING_DATA, null);
        if (val == null || val.toString().isEmpty())
            throw new DataModelException(520, "Failed to obtain network statistics");
        JSONObject networkInfo = new JSONObject(val.toString());
        return Utils.packJSONObject("Device.X_NORVIVO_COM_NetworkSpeed.SpeedTestResult", networkInfo);
    }

    /**
     * Mirrors getSpeedTestResult for the upload record.
     */
    public JSONObject getUploadSpeedTestResult() throws DataModelException, JSONException {
        Logger.info(TAG, "inside getUploadSpeedTestResult");
        Object val = SharedPreferenceHelper.getInstance().getDataFromShared(context, NETWORK_UPLOAD_STATS, SharedData.STRING_DATA, null);
        if (val == null || val.toString().isEmpty())
            throw new DataModelException(520, "Failed to obtain network statistics");
        JSONObject networkInfo = new JSONObject(val.toString());
        return Utils.packJSONObject("Device.X_NORVIVO_COM_NetworkSpeed.UploadSpeedTestResult", networkInfo);

    }

    public String setSpeedTest(String param) throws JSONException, DataModelException {
        // Invalid input fails with 400 during validation and parsing, before the 409 conflict
        // check below.
        Utils.validateType(param, String.class);
        parseSpeedTestParams(param);
        SpeedTester speedTester = SpeedTester.getInstance();
        // Both flags belong to the SpeedTester singleton. While either is set, a new request is
        // rejected with 409.
        if(speedTester.pingRunning || speedTester.speedTestRunning)
            throw new DataModelException(HttpsURLConnection.HTTP_CONFLICT, "Rejected as another speed test is in progress");
        // One object is shared by the initial write and all three callbacks. Each write persists
        // the whole object, so UUID, DownloadURL and PingHost stay in the record alongside the
        // later results.
        JSONObject networkStats = new JSONObject();
        // Sets the listener on the singleton before any test starts, so that callbacks from this
        // run reach this instance's fields.
        speedTester.setListener(new SpeedTester.SpeedTestListener() {
            @Override
            public void onDownloadUpdate(double downloadSpeed) {
                Logger.info(TAG, "onDownloadUpdate: " + downloadSpeed);
                // Each call overwrites the stored record with Status "Success" and the current
                // ping, jitter and speed, then emits an event, so repeated updates emit repeated
                // events.
                speed = downloadSpeed;
                try {
                    networkStats.put(STATUS, "Success");
                    // The timestamp is formatted by the data model from the current wall-clock
                    // time.
                    networkStats.put(TIMESTAMP, DataModelExtractor.getDataModel().formatDate(System.currentTimeMillis()));
                    networkStats.put(PING, ping);
                    networkStats.put(JITTER, jitter);
                    networkStats.put(SPEED, speed);
                    SharedPreferenceHelper.getInstance().setDataInShared(context, NETWORK_SPEED_STATS, networkStats.toString());
                    DataModelExtractor.getAgentConfig().sendEvent(EVENT_BUS_SPEED_TEST, Utils.buildSpeedResult(STATUS_SUCCESS, uuid, speed, ping, jitter, null));
                } catch (JSONException e) {
                    Log.e(TAG, "onDownloadUpdate: " + e.getMessage());
                }
            }

            @Override
            public void onError(String message) {
                Log.e(TAG, "onError: " + message);
                try {
                    // Keeps the fields already gathered and flips Status to "Failed". The event
                    // carries the last known speed, ping and jitter along with the error message.
                    networkStats.put(STATUS, "Failed");
                    SharedPreferenceHelper.getInstance().setDataInShared(context, NETWORK_SPEED_STATS, networkStats.toString());
                    DataModelExtractor.getAgentConfig().sendEvent(EVENT_BUS_SPEED_TEST, Utils.buildSpeedResult(STATUS_FAILURE, uuid, speed, ping, jitter, message));
                } catch (JSONException e) {
                    Log.e(TAG, "onError: " + e.getMessage());
                }
            }

            @Override
            public void onPingJitterUpdate(String server, double pingValue, double jitterValue) {
                Logger.info(TAG, "onPingJitterUpdate: " + pingValue + "_" + jitterValue);
                try {
                    // Ping and jitter are stored before the download starts, so the record written
                    // in onDownloadUpdate includes them. Because the download starts only here, it
                    // never runs unless a ping result arrives.
                    ping = pingValue;
                    jitter = jitterValue;
                    networkStats.put(PING_HOST, server);
                    speedTester.startDownloadSpeedTest(downloadUrl);
                } catch (JSONException e) {
                    Log.e(TAG, "onPingJitterUpdate: ", e);
                }
            }
        });
        // The "In progress" record is persisted before the ping starts, so getSpeedTestResult sees
        // it straight away and callback writes overwrite it later.
        networkStats.put(UUID, uuid);
        networkStats.put(STATUS, "In progress");
        networkStats.put("DownloadURL", downloadUrl);
        SharedPreferenceHelper.getInstance().setDataInShared(context, NETWORK_SPEED_STATS, networkStats.toString());
        // Starts the ping test against both hosts and returns at once; the listener carries the
        // work on from here.
        speedTester.startPingTest(pingHost1, pingHost2);
        return "Triggered speed test";
    }

    public String setUploadSpeedTest(String param) throws DataModelException, JSONException {
        JSONObject detailObj = validateUploadParams(param);
        // The conflict check reads only the stored record, not any SpeedTester flag. It keeps
        // rejecting requests until a callback or the catch block below writes "Success" or
        // "Failed".
        if(isUploadTestRunning())
            throw new DataModelException(HttpsURLConnection.HTTP_CONFLICT, "Rejected as another upload speed test is in progress");
        // This local uuid comes from the upload request and is separate from the uuid field. The
        // callbacks capture this local value.
        String uuid = detailObj.getString(UUID);
        JSONObject uploadStat = new JSONObject();
        uploadStat.put(STATUS, "In progress");
        uploadStat.put(UUID, uuid);
        // Writing "In progress" before the start is what makes isUploadTestRunning block
        // concurrent requests.
        SharedPreferenceHelper.getInstance().setDataInShared(context, NETWORK_UPLOAD_STATS, uploadStat.toString());
        SpeedTester speedTester = SpeedTester.getInstance();
        try {
            // The credential, bucket and region values are passed through unchanged, and the
            // result comes back through the UploadCallback.
            speedTester.startUploadSpeedTest(context, detailObj.getString(SECRET_KEY), detailObj.getString(ACCESS_KEY), detailObj.getString(BUCKET), detailObj.getString(REGION), detailObj.getString(SESSION_TOKEN), "iCX", new SpeedTester.UploadCallback() {
                /**
                 * @param errMsg error message of the upload test
                 */
                @Override
                public void onFailed(String errMsg) {
                    try {
                        Logger.info(TAG, "onFailed: " + errMsg);
                        // Marks the record "Failed", and the event reports a speed of 0.0 with the
                        // error message.
                        uploadStat.put(STATUS, "Failed");
                        SharedPreferenceHelper.getInstance().setDataInShared(context, NETWORK_UPLOAD_STATS, uploadStat.toString());
                        DataModelExtractor.getAgentConfig().sendEvent(EVENT_BUS_UPLOAD_SPEED_RESULT, Utils.buildUploadResult(STATUS_FAILURE, uuid, 0.0, errMsg));
                    } catch (JSONException e) {
                        Log.e(TAG, "onFailed: ", e);
                    }
                }

                /**
                 * @param result upload speed
                 */
                @Override
                public void onFinished(double result) {
                    try {
                        Logger.info(TAG, "onFinished: " + result);
                        // Stores the measured speed in the record and sends it in the success
                        // event.
                        uploadStat.put(STATUS, "Success");
                        uploadStat.put(SPEED, result);
                        SharedPreferenceHelper.getInstance().setDataInShared(context, NETWORK_UPLOAD_STATS, uploadStat.toString());
                        DataModelExtractor.getAgentConfig().sendEvent(EVENT_BUS_UPLOAD_SPEED_RESULT, Utils.buildUploadResult(STATUS_SUCCESS, uuid, result, null));
                    } catch (JSONException e) {
                        Log.e(TAG, "onFinished: ", e);
                    }
                }
            });
        } catch (Exception e) {
            // Covers exceptions raised while starting the test. The record is marked "Failed" so
            // it does not stay "In progress" and block later requests. The method still returns
            // the trigger message instead of throwing, though a JSONException from put here would
            // propagate.
            Log.e(TAG, "setUploadSpeedTest: ", e);
            uploadStat.put(STATUS, "Failed");
            SharedPreferenceHelper.getInstance().setDataInShared(context, NETWORK_UPLOAD_STATS, uploadStat.toString());
            DataModelExtractor.getAgentConfig().sendEvent(EVENT_BUS_UPLOAD_SPEED_RESULT, Utils.buildUploadResult(STATUS_FAILURE, uuid, 0.0, e.getMessage()));
        }

        return "Triggered upload speed test";
    }

}
