package com.norvivo.icx.common;

import static com.norvivo.icx.common.Config.TAG;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norvivo.icx.BuildConfig;
import com.norvivo.icx.ICXApplication;
import com.norvivo.icx.ICXService;
import network.NetworkUtils;
import logging.Logger;
import com.norvivo.remotemonitoringlib.TelemetryService;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * @brief Manages interaction with DPMS server for getting PID and responding accordingly
 */
public class DPManager {
    private static final String PREF_PID = "PID";
    /**
     * 60 000 ms. Used before every retry, and before a first attempt made while offline.
     */
    private static final int DP_WAIT_TIME = 1 * 60 * 1000; //60 sec
    private static DPManager dPManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Call<ResponseBody> dpmsCall;

    private DPManager() {
    }

    /**
     * Synchronized so that concurrent first calls share a single instance.
     */
    public static synchronized DPManager getInstance() {
        if (dPManager == null) {
            dPManager = new DPManager();
        }
        return dPManager;
    }

    /**
     * @param context Current App context
     * @brief Start PID read procedure
     * Stores the device serial as PID and starts the services if it is present, otherwise requests it from DPMS
     **/
    public void doDPAction(Context context) {
        Logger.debug(TAG, "doDPAction: called");
        // The serial is stored on every call and overwrites any PID saved from an earlier DPMS
        // reply. DPMS is asked only when the serial is empty.
        String pid = Build.getSerial();
        setPID(pid);

        //if pid is not present,
        if (getPID().isEmpty()) {
            callDPMS(context, false);
        } else {
            startICXServices(context);
        }
    }

    /**
     * Check for network connectivity (Initially there might be n/w unavailability during boot)
     *
     * @param context Current App context
     * @param isRetry Indicates whether current request is a retry of a previous failed request or fresh try
     */
    private void callDPMS(final Context context, final boolean isRetry) {
        int waitTime;
        // A retry always waits. A first attempt waits only when offline, since the network may not
        // be up yet during boot.
        if (!(NetworkUtils.isConnected(context)) || isRetry) {
            waitTime = DP_WAIT_TIME;
            Logger.debug(TAG, "inside no net" + NetworkUtils.isConnected(context));
        } else waitTime = 0;

        // Runs on the main looper. The request itself is enqueued, so the network call does not
        // block that thread.
        mHandler.postDelayed(() -> {
            try {
                // A JSONException from put lands in the outer catch and schedules a retry.
                JSONObject requestBody = new JSONObject().put("deviceId", Build.getSerial()).put("tenantId", Utils.getTenantId());
                Logger.debug(TAG, "callDPMS: " + requestBody);

                RequestBody requestBody1 = RequestBody.create(requestBody.toString(), MediaType.parse("application/json; charset=utf-8"));

                // A new client is built on every attempt. Retrofit requires the base URL to end
                // with "/", as DPM_BASE_URL does.
                APIInterface apiService = new Retrofit.Builder()
                        .baseUrl(BuildConfig.DPM_BASE_URL)
                        .build()
                        .create(APIInterface.class);

                //send the DP request
                dpmsCall = apiService.getPID(requestBody1);
                dpmsCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // Only exactly 200 counts as success; any other code, including other
                            // 2xx, is retried.
                            if (response.code() != 200) {
                                Logger.info(TAG, "onResponse: " + response.message());
                                handleFailureCondition(context);
                            } else {
                                handleSuccessCondition(context, response);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "onResponse: ", e);
                            handleFailureCondition(context);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e(TAG, "onFailure: " + t.getMessage());
                        handleFailureCondition(context);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "callDPMS: " + e.getMessage());
                handleFailureCondition(context);
            }
        }, waitTime);
    }

    /**
     * Raised if PID fetch results in error due to an ongoing network error
     *
     * @param context Application Context
     */
    final void handleFailureCondition(Context context) {
        Logger.info(TAG, "inside handleFailureCondition");
        callDPMS(context, true);
    }

    /**
     * Raised if PID is fetched successfully.
     * Caches the PID in a local preference store
     *
     * @param context  Application Context
     * @param response Details of response from DPMS Server
     * @throws Exception Raised if there's an error parsing the response
     */
    final void handleSuccessCondition(Context context, Response<ResponseBody> response) throws Exception {
        Logger.debug(TAG, "inside handleSuccessCondition");
        ResponseBody responseBody;
        responseBody = response.body();

        if (responseBody != null) {
            // string() consumes the body, so it can be read only once.
            String jsonResponse = responseBody.string();
            String pid = new JSONObject(jsonResponse).getString("pId");
            // An empty pId is treated like a failed request and retried.
            if (pid != null && !pid.isEmpty()) {
                setPID(pid);
                startICXServices(context);
            } else {
                handleFailureCondition(context);
            }
        } else {
            Logger.info(TAG, "handleSuccessCondition: body is null");
            handleFailureCondition(context);
        }
    }

    /**
     * Start ICX service & Telemetry service if not started
     *
     * @param context Activity Context
     */
    private void startICXServices(Context context) {
        Logger.debug(TAG, "inside startICXServices");
        // Skipped while an ICXService instance exists, so a later success does not start
        // the services again.
        if (ICXService.getInstance() == null) {
            Intent intentTelemetryService = new Intent(context, TelemetryService.class);
            Intent intent = new Intent(context, ICXService.class);

            // From Android O, a service started in the background must go through
            // startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.getApplicationContext().startForegroundService(intent);
                context.getApplicationContext().startForegroundService(intentTelemetryService);
            } else {
                context.getApplicationContext().startService(intent);
                context.getApplicationContext().startService(intentTelemetryService);
            }
        }
    }

    private void setPID(String pid) {
        SharedPreferences sharedPreferences = ICXApplication.getAppContext().getSharedPreferences(Config.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // commit() writes synchronously, so a getPID() call right after sees the new value.
        editor.putString(PREF_PID, pid).commit();
    }

    /**
     * Returns "" when no PID has been stored.
     */
    public static String getPID() {
        SharedPreferences sharedPreferences = ICXApplication.getAppContext().getSharedPreferences(Config.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PREF_PID, "");
    }
}
