/*
 * Registers the device with a provisioning server and starts the app's services once a pseudo ID
 * is known. doDpAction is the entry point: with a stored pseudo ID and the preprod flag it starts
 * the services at once; otherwise it clears the helper's data and schedules callDpms. callDpms
 * posts the serial number and tenant ID asynchronously, and ManagementCallback routes the result
 * to handleSuccess, handleFailure or startIcxServices. Each failure reposts callDpms on the
 * main-thread handler after a minute. The loop ends only on a 200 carrying a pseudo ID, or on a
 * 400 or 520 status.
 */
package app.mgmt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import com.norvivo.icx.ICXApplication;
import com.norvivo.icx.ICXService;
import com.norvivo.icxdatamodel.common.Utils;
import com.norvivo.remotemonitoringlib.TelemetryService;

import controller.ServiceController;

import network.NetworkUtils;

import com.norvivo.icxdatamodel.utils.SharedData;
import logging.Logger;
import com.norvivo.icxdatamodel.utils.SharedPreferenceHelper;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagementAgent {

    private static final String TAG = "iCXMgmtAgent";

    private static ManagementAgent instance;
    /**
     * Bound to the main looper, so every delayed callDpms runs on the main thread; the request
     * itself is only enqueued there.
     */
    private final Handler handler;
    // toggled on each request failure; when set, the next request resolves hosts over DNS over HTTPS
    boolean failed = false;
    /**
     * Replaced on every attempt; it holds only the most recently enqueued call.
     */
    private Call<ResponseBody> call;

    private ManagementAgent() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Calls immediately only when the device is connected and this is not a failure retry.
     * Otherwise it waits 60000 ms: a failure while online still waits a full minute.
     */
    @SuppressLint("MissingPermission")
    private void scheduleCall(Context context, boolean failureFlag) {

        int delay;
        boolean isConnected = NetworkUtils.isConnected(context);
        if (isConnected && !failureFlag) {
            delay = 0;
        } else {
            Logger.info(TAG, "inside no net " + isConnected);
            delay = 60000;
        }
        handler.postDelayed(() -> callDpms(context), delay);
    }


    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized ManagementAgent getInstance() {
        if (null == instance) {
            instance = new ManagementAgent();
        }
        return instance;
    }

    /**
     * Reads a named preference file, not the default one that AgentUtils.clearPreferences wipes.
     * Returns an empty string until savePseudoId has run, and doDpAction treats that as
     * unregistered.
     */
    public static String getPseudoId() {
        SharedPreferences sharedPreferences = ICXApplication.getAppContext()
                .getSharedPreferences("com.norvivo.icx.ICX_RMT_PREF", Context.MODE_PRIVATE);
        return sharedPreferences.getString("PSEUDO_ID", "");
    }



    /**
     * Every failure path ends here; passing true always forces the one-minute delay.
     */
    final void handleFailure(Context context) {
        Logger.debug(TAG, "inside handleFailureCondition");

        scheduleCall(context, true);
    }

    /**
     * string() consumes the body, so it is read exactly once. A missing pId makes getString throw
     * JSONException, which reaches the callback's catch and becomes a failure as well.
     */
    final void handleSuccess(Context context, Response<ResponseBody> response) throws IOException, JSONException {
        Logger.info(TAG, "inside handleSuccessCondition");

        if (response.body() != null) {
            String body = response.body().string();
            JSONObject jsonObject = new JSONObject(body);
            String pseudoId = jsonObject.getString("pId");

            // A non-empty ID is saved and the flavour flag set, so the next doDpAction skips
            // registration; an empty one is retried.
            if (pseudoId != null && !pseudoId.isEmpty()) {
                savePseudoId(pseudoId);

                SharedPreferenceHelper.getInstance().setDataInShared(context,
                        "ICX_BUILD_FLAVOUR",
                        "preprod");

                startIcxServices(context, true);

            } else {
                //handling invalid pseudoid
                handleFailure(context);
            }
        } else {
            //handling the case in which the response body is null;
            Logger.debug(TAG, "handleSuccessCondition: body is null");
            handleFailure(context);
        }
    }

    private void callDpms(Context context) {

        // Any exception while building the request, including from Build.getSerial or the resolver
        // setup, falls to the catch and is retried after a minute.
        try {
            JSONObject jsonObject = new JSONObject()
                    .put("serialNumber", Build.getSerial())
                    .put("tenantId", AgentUtils.getTenantId());

            Logger.info(TAG, "callDPMS: " + jsonObject);
            RequestBody body = RequestBody
                    .create(jsonObject.toString(),
                            MediaType.get("application/json; charset=utf-8"));
            OkHttpClient.Builder clientbuilder = new OkHttpClient.Builder()
                    .connectionSpecs(Collections.singletonList(AgentUtils.createTlsSpec()));

            Logger.info(TAG, "useCustomDNS: " + failed);
            // A fresh client is built per attempt, so the DNS choice follows the current value of
            // failed. After one transport failure the next attempt uses DNS over HTTPS; after a
            // second it returns to system DNS.
            if (failed) {
                Logger.info(TAG, "using custom DNS");
                clientbuilder.dns(AgentUtils.createDnsResolver());
            }

            OkHttpClient client = clientbuilder.build();

            // The DPM_BASE_URL setting, when set, names another provisioning server.
            String baseUrl = Utils.readFromFile(context, "DPM_BASE_URL");
            // A null setting falls back to the built-in URL; Retrofit rejects a base URL that
            // lacks a trailing slash.
            DeviceIdApi api = new Retrofit.Builder()
                    .baseUrl(baseUrl != null ? baseUrl : "https://provisioning.example:8000/dpms/")
                    .client(client)
                    .build()
                    .create(DeviceIdApi.class);

            call = api.registerDevice(body);
            // Returns immediately; the outcome arrives later in ManagementCallback.
            call.enqueue(new ManagementCallback(this, context));
        } catch (Exception e) {
            Log.e(TAG, "callDPMS: " + e.getMessage());
            handleFailure(context);
        }
    }

    /**
     * Passes false, so a connected device calls again without the one-minute wait.
     */
    private void scheduleRetry(Context context) {
        scheduleCall(context, false);
    }

    /**
     * Only receivers holding the named permission get the stored timestamp. Resetting it to zero
     * afterwards keeps a later startIcxServices from repeating the broadcast.
     */
    private static void sendRebootBroadcast(Context context) {

        Intent intent = new Intent("com.norvivo.remotemonitoring.reboot")
                .putExtra("TIMESTAMP", AgentUtils.getTimestamp());

        context.sendBroadcast(intent, "com.norvivo.icx.BROADCAST_PERMISSION");
        AgentUtils.setTimestamp(0);
    }

    /**
     * commit writes synchronously, so the ID is stored before the services start.
     */
    private void savePseudoId(String pseudoId) {

        SharedPreferences preferences = ICXApplication.getAppContext()
                .getSharedPreferences("com.norvivo.icx.ICX_RMT_PREF", Context.MODE_PRIVATE);

        preferences.edit()
                .putString("PSEUDO_ID", pseudoId)
                .commit();
    }

    /**
     * With false (a 400 or 520 response), the ICX service thread and controller are skipped, but
     * telemetry still starts and the timestamp is still handled.
     */
    final void startIcxServices(Context context, boolean startService) {
        Logger.info(TAG, "inside startICXServices");

        if (startService) {
            ICXService.getInstance().startServiceThread();
            ServiceController.getInstance().start(context, null);
        }
        //start the telemetry service
        Intent intent = new Intent(context, TelemetryService.class);
        context.getApplicationContext().startForegroundService(intent);

        // a stored timestamp triggers the reboot broadcast after a delay
        if (AgentUtils.getTimestamp() != 0) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                sendRebootBroadcast(context);
            }, 5000);
        } else {
            AgentUtils.setTimestamp(-1);
        }
    }

    @SuppressLint("MissingPermission")
    public void doDpAction(Context context) {
        Logger.info(TAG, "doDPAction: called");
        // String.valueOf turns a null result into "null", which never matches "preprod".
        String isPreProdVersion = String.valueOf(SharedPreferenceHelper.getInstance()
                .getDataFromShared(context,
                        "ICX_BUILD_FLAVOUR",
                        SharedData.STRING_DATA,
                        ""));

        // Both a saved ID and the flag are needed. Otherwise all helper data, flag included, is
        // cleared, and registration runs after five seconds: at once if connected, else after
        // another minute.
        if (!getPseudoId().isEmpty() &&
                "preprod".equalsIgnoreCase(isPreProdVersion)) {
            startIcxServices(context, true);

        } else {
            SharedPreferenceHelper.getInstance().clearDataInShared(context);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                scheduleRetry(context);
            }, 5000);
        }
    }
}
