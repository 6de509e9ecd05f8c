/*
 * Runs a foreground service that gets monitoring config and then drives a repeating
 * collect-and-upload cycle on countdown timers. The config comes from the config server, or from
 * the local database when the stored build flavour is "preprod". startMonitoringThread starts the
 * flow. The server and repository answer through this object's callbacks, and each path ends in
 * startTelemetryTimers. Before stamping or scheduling from config, validateUTC must accept an NTP
 * time. Fields such as nextHitTime, telemetryIntervalSec, utcTime, configChanged, timersRunning
 * and rebootAfter48Hours are shared between main-thread callbacks and worker threads. The service
 * also listens for consent, logging and pairing broadcasts, and hands its event sender to binding
 * clients.
 */
package com.norvivo.remotemonitoringlib;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import retrofit2.Response;
import retrofit2.Retrofit;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.cpe.device.CPEParameters;

import app.model.ConfigData;
import app.model.ServerTimings;
import app.model.TelemetryData;

import logging.Logger;
import app.monitor.KeySetTracker;
import app.monitor.KinesisUploader;
import app.monitor.MonitorListeners;
import app.monitor.PrefStore;
import app.monitor.TelemetryAgent;
import app.monitor.InitialEvents;
import app.monitor.UtcTask;

import com.norvivo.icx.R;
import com.norvivo.remotemonitoringlib.room.ConfigDbCallback;
import com.norvivo.remotemonitoringlib.room.TelemetryRepository;

import control.ControlListener;

import core.AppContainer;
import app.AppResourceIds;

import api.HttpService;

import config.ConfigApiClient;

import receiver.ConsentChangeReceiver;
import receiver.RcuPairReceiver;

public class TelemetryService extends Service implements ConfigDbCallback, ControlListener, MonitorListeners.MonitorListener, ConsentChangeReceiver.ConsentListener {

    /**
     * True while a client is bound; sendBindingBroadcast announces the start only when this is
     * false.
     */
    private boolean bound;
    private Handler mainHandler;
    /**
     * Payload built by the collect timer a minute before each upload, then taken and cleared by
     * the upload timer.
     */
    private JSONObject collectedData;
    /**
     * Single timing record that storeUtcTime refills and saves on each call.
     */
    private ServerTimings configTimestamp;
    private BroadcastReceiver logLevelReceiver;
    private TelemetryRepository database;
    private RcuPairReceiver rcuPairReceiver;
    /**
     * All of these, along with cleanUpTimer, are cancelled in stopAllTimers.
     */
    private CountDownTimer configRetryTimer, retry15Timer, telemetryServerTimer,
            collectDataTimer, epgDataTimer;
    private CountDownTimer cleanUpTimer;
    private ConsentChangeReceiver consentReceiver;
    private KinesisUploader kinesisUploader;
    /**
     * Seconds until the next upload; startTelemetryTimers multiplies it by 1000 for the timers,
     * and each finished upload resets it.
     */
    private long nextHitTime = 0;
    /**
     * Latest UTC time string, set from NTP in getUTCTime or from the stored server hit time in
     * refreshUtcTime, and read by the handlers that run after validation.
     */
    private String utcTime = null;
    /**
     * When true, rescheduleConfigCall calls the config API at once instead of waiting
     * configTimerValue milliseconds.
     */
    private boolean rebootAfter48Hours = true;
    /**
     * configTimerValue is milliseconds until the next config call; startElapsedTime is
     * elapsedRealtime taken in onCreate and passed to reboot cleanup and payload building.
     */
    private long configTimerValue = 0, startElapsedTime = 0;
    private HttpService httpService;
    ConfigApiClient configApiClient;
    /**
     * Guards onStartCommand so initService runs once per service instance; onDestroy resets it.
     */
    private boolean started = false;
    /**
     * Set once stored config has been found or loaded; onConfigApiFailure then reloads the stored
     * config instead of only waiting.
     */
    boolean previousConfigAvailable = false;
    /**
     * Set when loaded config carries a new config time while timers run; the upload timer then
     * recomputes its hit time once and clears it.
     */
    boolean configChanged = false;
    PrefStore preferenceStore;
    TelemetryApiImpl eventSender;
    Retrofit retrofit;
    TelemetryAgent timeManager;
    MonitorAgent dataCollector;
    private Context appContext;
    /**
     * telemetryIntervalSec is in seconds; configHours is the gap between config calls, in hours.
     */
    private int telemetryIntervalSec = 0, configHours = 0;
    private boolean timersRunning = false;
    private int utcOffset = 0;
    private CPEParameters deviceInfo;

    private void saveConfigData(ConfigData response, boolean isRetried) {
        database.addConfigData(this, response, isRetried);
    }

    /**
     * One-shot six-hour timer that re-arms itself in onFinish, so cleanup repeats every six hours
     * until stopAllTimers cancels the current cleanUpTimer.
     */
    private void scheduleCleanUpTimer() {
        Logger.debug("iCXMontAgent", "inside cleanUpDataTimer()");
        cleanUpTimer = new CountDownTimer(6 * 60 * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Logger.debug("iCXMontAgent", "inside cleanUpDataTimer onFinish");
                // Timestamp and unprocessed-data cleanup run only while the upload cycle is idle;
                // the database clear runs every time. The join makes rescheduling and log clearing
                // wait for this work.
                Thread myThreadProcessData = new Thread(() -> {
                    if (!timersRunning) {
                        timeManager.updateTimeStamps();
                        timeManager.cleanUpNotProcessedData(telemetryIntervalSec);
                    }
                    timeManager.clearDatabase();
                });
                try {
                    myThreadProcessData.start();
                    myThreadProcessData.join();
                    myThreadProcessData.interrupt();
                } catch (InterruptedException e) {
                    Log.e("iCXMontAgent", "onFinish: ", e);
                    Thread.currentThread().interrupt();
                }
                scheduleCleanUpTimer();
                timeManager.clearLogFiles(appContext);
            }
        }.start();
    }

    /**
     * The channel id comes from resources and must match the id the builder uses in onCreate,
     * because the channel has to exist before startForeground posts the notification.
     */
    private void createNotificationChannel() {
        NotificationChannel serviceChannel = new NotificationChannel(getResources().getString(AppResourceIds.notificationChannelId),
                "Example Service Channel",
                NotificationManager.IMPORTANCE_NONE);
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(serviceChannel);
    }

    /**
     * If the NTP call throws, utcTime keeps its previous value, possibly null, and checkUtcAndRun
     * compares that value.
     */
    private void getUTCTime() {
        try {
            utcTime = timeManager.getNtpTime();
        } catch (Exception e) {
            Log.e("iCXMontAgent", "inside catch " + e.getMessage());
        }
    }

    /**
     * The check runs on a new thread, which keeps the NTP request off the caller's thread. The
     * callback itself is later posted to the main handler.
     */
    private void validateUTC(UtcTask onObtainingUtcTime) {
        try {
            Thread worker = new Thread(() -> checkUtcAndRun(onObtainingUtcTime));
            worker.start();
        } catch (Exception e) {
            Log.e("iCXMontAgent", " validateUTC() inside thread" + e.getMessage());
        }
    }

    /**
     * started is set first, so a repeated onStartCommand skips init even if a later step throws.
     * The cleanup timer is created on the calling thread, and the heavy startup work goes to a new
     * thread.
     */
    private void initService() {
        try {
            started = true;
            sendBindingBroadcast();
            scheduleCleanUpTimer();
            preferenceStore.clearSystemParameters();
            Thread startService = new Thread(this::startMonitoringThread);
            startService.start();
        } catch (Exception e) {
            Log.e("iCXMontAgent", "initService: " + e.getMessage());
        }
    }

    /**
     * The device is identified by its pseudo id, or by its serial number when the pseudo id is
     * empty. The client is given this object as its callback.
     */
    private void callConfigApi() {
        try {
            Logger.debug("iCXMontAgent", "@@@@@@@@@@ConfigServer Api is hitting@@@@@@@@@@");
            String pdid = timeManager.getPseudoId(appContext);
            if (pdid.isEmpty()) pdid = deviceInfo.getSerialNo();
            configApiClient.requestConfig(this, httpService, pdid,deviceInfo.getModel(),deviceInfo.getFirmwareVersion(),deviceInfo.getAppVersion(),deviceInfo.getCountryCode());
        } catch (Exception e) {
            Log.e("iCXMontAgent", "inside invokeConfigServerApi" + e.getMessage());
        }
    }

    /**
     * Used when a config change is pending. It turns the stored server hit time into UTC seconds
     * and combines it with the current offset and interval to get the new delay in seconds.
     */
    private void computeNextHitTime() {
        String serverHitTime = timeManager.getServerHitTime();
        int startTime = timeManager.parseUtcSeconds(serverHitTime);
        nextHitTime = timeManager.computeHitDelay(startTime, utcOffset, telemetryIntervalSec);
    }

    /**
     * Re-enters validateUTC, so every retry gets a fresh worker thread.
     */
    private void retryValidateUtc(UtcTask onObtainingUtcTime) {
        validateUTC(onObtainingUtcTime);
    }

    /**
     * A UTC time not later than the fixed reference timestamp is rejected, and the check is posted
     * again two minutes later with no retry limit. Otherwise the callback runs on the main thread,
     * so timers it creates use the main looper.
     */
    private void checkUtcAndRun(UtcTask onObtainingUtcTime) {
        try {
            getUTCTime();
            Logger.debug("iCXMontAgent", "run: if else inside thread");
            long timeDifference = timeManager.calculateTimeDifference(utcTime, "2023 07 23 00:00:00");
            if (timeDifference <= 0) {
                Logger.debug("iCXMontAgent", "wait for 2 minutes");
                mainHandler.postDelayed(() -> retryValidateUtc(onObtainingUtcTime), 2 * 60 * 1000);
            } else {
                Logger.debug("iCXMontAgent", "run: else utc time " + utcTime);
                mainHandler.post(onObtainingUtcTime::run);
            }
        } catch (Exception e) {
            Log.e("iCXMontAgent", "getUTCTime() run: " + e.getMessage());
        }
    }

    /**
     * Runs on the worker thread started by initService. It first resets reboot-related data, logs
     * and cached preferences, then picks the config source from the stored build flavour.
     */
    private void startMonitoringThread() {
        try {
            Logger.debug("iCXMontAgent", "startMonitoringThread() run: ");
            // Initialize data collection objects and perform various cleanup tasks
            telemetryIntervalSec = database.getConfigMonitoringInterval() * 60;
            // Any positive interval other than 900 seconds is replaced by 900, while zero or
            // negative values pass through. Example: a stored 5 minutes gives 300 s, which becomes
            // 900; a stored 15 gives 900, which stays.
            if (telemetryIntervalSec <= 0 || telemetryIntervalSec == 900) {
            } else {
                telemetryIntervalSec = 15 * 60;
            }
            database.updateTelemetryStatus("Not Processed", "Processing");
            timeManager.cleanUpAfterReboot(telemetryIntervalSec, InitialEvents.getInstance().getEventIds(), startElapsedTime);
            timeManager.clearDatabase();
            timeManager.clearLogFiles(appContext);
            timeManager.writeLogsToFile(appContext,deviceInfo);
            dataCollector.saveSystemParametersToPrefs();
            preferenceStore.clearRootedStatus();
            preferenceStore.clearEpgData();
            preferenceStore.clearDeviceIp();
            preferenceStore.clearContentAdBannerStartTimes();
            String buildFlavour = preferenceStore.getGenPrefValue("BUILD_FLAVOUR");

            // Any flavour other than "preprod", including none stored, calls the config server.
            // "preprod" asks the database for the stored config time, answered by
            // onConfigTimeIsAvailable or onConfigTimeIsNotAvailable.
            if (!"preprod".equalsIgnoreCase(buildFlavour)) {
                callConfigApi();
            } else {
                initDatabase();
            }

        } catch (Exception e) {
            Log.e("iCXMontAgent", "initService() inside Thread " + e.getMessage());
        }

    }

    /**
     * Runs on the main thread after validateUTC accepts the time. If the timing record fails to
     * save, the config is neither stamped nor stored.
     */
    private void handleUtcSuccess(ConfigData response) {
        //configData is received first then utc call is made
        try {
            Logger.debug("iCXMontAgent", "After successful utc time:" + utcTime);
            if (storeUtcTime(utcTime)) {
                response.getData().setCreatedAt(utcTime);
                String isConfigTimeAvailable = preferenceStore.getValue("configTime");
                // Only the first config time is kept here. onConfigDataLoaded compares later
                // configs against it to detect a change.
                if (isConfigTimeAvailable == null) {
                    preferenceStore.putValue("configTime", utcTime);
                }
                // Saved with the retry flag set, so a failed insert gets one more attempt through
                // onConfigDataNotInserted.
                saveConfigData(response, true);
            } else {
                Log.e("iCXMontAgent", "onConfigApiSuccess inside else update utc time failed");
            }
        } catch (Exception e) {
            Log.e("iCXMontAgent", "onObtainingUtcTime() :" + e.getMessage());
        }
    }

    /**
     * Uses the stored server hit time, not NTP; onConfigDataLoaded runs this on a worker thread
     * and joins it.
     */
    private void refreshUtcTime() {
         utcTime = timeManager.getServerHitTime();
    }

    /**
     * Example: with configHours 48 and config stored 10 hours ago, the difference is 36,000,000
     * ms, or 10.0 hours, which is below 48. Timers then start from the stored config, and the next
     * config call waits 172,800,000 − 36,000,000 = 136,800,000 ms, or 38 hours. At 50 hours,
     * rebootAfter48Hours turns true and the call happens at once.
     */
    private void handleConfigTime(ConfigData configData) {
        //if config time is available then check if configHours have passed or not
        //if passed then hit config api
        //if not passed then don't hit config api
        try {
            Logger.debug("iCXMontAgent", "After successful utc time:"+utcTime);
            if (database.updateServerTimeUtc(utcTime, SystemClock.elapsedRealtime())) {
                // Reset to the full period before any subtraction, so the remaining wait never
                // builds on an older value.
                configTimerValue = (long) configHours * 60 * 60 * 1000;
                String configTimeStamp = configData.getData().getConfigTime();
                Logger.debug("iCXMontAgent","configData time is available:" + configTimeStamp);
                Logger.debug("iCXMontAgent","UTC time from ntp server :" + utcTime);
                long difference = timeManager.calculateTimeDifference(utcTime, configTimeStamp);
                double differenceInHours = (double) difference / (1000 * 60 * 60);
                // Check if time difference is more than specified number of hours
                if (differenceInHours >= configHours) {
                    //call config server api
                    rebootAfter48Hours = true;
                    Logger.debug("iCXMontAgent", "inside if after " + configHours + "hrs");
                } else {
                    //don't call config server api
                    telemetryIntervalSec = configData.getData().getMonitoringInterval() * 60;//change to sec
                    Logger.debug("iCXMontAgent", "inside else before " + configHours + "hrs");
                    // The interval here is taken straight from the config, without the 900-second
                    // substitution done in startMonitoringThread.
                    int startTime = timeManager.parseUtcSeconds(utcTime);
                    utcOffset = configData.getData().getTimeOffset();
                    nextHitTime = timeManager.computeHitDelay(startTime, utcOffset, telemetryIntervalSec);
                    Logger.debug("iCXMontAgent", "telemetry server hit time after reboot :" + nextHitTime);
                    preferenceStore.saveConfig(configData);
                    startTelemetryTimers();
                    // Done after startTelemetryTimers, so the subtraction affects only the config
                    // call scheduled next.
                    configTimerValue = configTimerValue - difference;
                }
                rescheduleConfigCall();
            } else {
                Log.e("iCXMontAgent", "onConfigTimeIsAvailable inside else update utc time failed");
            }
        } catch (Exception e) {
            Log.e("iCXMontAgent", "onConfigTimeIsAvailable() :" + e.getMessage());
        }
    }

    /**
     * Without an immediate call, any earlier config timer is cancelled and replaced, so only one
     * scheduled config call is pending from here.
     */
    private void rescheduleConfigCall() {
        Logger.debug("iCXMontAgent", "inside reCallConfigApi, value of rebootAfter_48_hours:" + rebootAfter48Hours);
        if (rebootAfter48Hours) {
            Logger.debug("iCXMontAgent", "inside  reCallConfigApi rebootAfter_48_hours:" + rebootAfter48Hours);
            callConfigApi();
        } else {
            Logger.debug("iCXMontAgent", "inside else reCallConfigApi rebootAfter_48_hours:" + rebootAfter48Hours);
            Logger.debug("iCXMontAgent", "Config server timerValue:" + configTimerValue);
            if (configRetryTimer != null) {
                configRetryTimer.cancel();
            }
            configRetryTimer = new CountDownTimer(configTimerValue, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    try {
                        callConfigApi();
                    } catch (Exception e) {
                        Log.e("iCXMontAgent", "timersStop :" + e.getMessage());
                    }
                }
            }.start();
        }
    }

    /**
     * All three receivers are exported but accept only senders holding the named permissions. The
     * consent receiver handles both the consent-change and reboot actions, with this service as
     * its listener.
     */
    private void registerReceivers() {
        consentReceiver = new ConsentChangeReceiver(this);
        IntentFilter consentReceiverFilter = new IntentFilter("com.norvivo.remotemonitoring.consentchange");
        consentReceiverFilter.addAction("com.norvivo.remotemonitoring.reboot");
        registerReceiver(consentReceiver, consentReceiverFilter, "com.norvivo.icx.BROADCAST_PERMISSION", null, RECEIVER_EXPORTED);

        logLevelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Logging changes only when the extra is present; hasExtra is checked first, so
                // the false default never applies.
                if (intent != null && intent.hasExtra("IS_LOG_ENABLED")) {
                    boolean isLogEnabled = intent.getBooleanExtra("IS_LOG_ENABLED", false);
                      Logger.setLoggingEnabled(isLogEnabled);
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter("com.icx.logging");

        registerReceiver(logLevelReceiver, intentFilter, "com.norvivo.icx.BROADCAST_PERMISSION", null, RECEIVER_EXPORTED);

        rcuPairReceiver = new RcuPairReceiver();
        IntentFilter rcuPairFilter = new IntentFilter("net.mbcplus.tv.fti.ACTION_RCU_PAIR");
        registerReceiver(rcuPairReceiver, rcuPairFilter, "net.mbcplus.tv.fti.RCU_PAIR_BROADCAST_PERMISSION", null, RECEIVER_EXPORTED);


    }

    /**
     * The repository answers through onConfigTimeIsAvailable or onConfigTimeIsNotAvailable on this
     * object.
     */
    private void initDatabase() {
        database.fetchConfigTime(this);
    }

    /**
     * commit writes synchronously, so the stream name, offline stream name and region are stored
     * before this method returns.
     */
    @SuppressLint("ApplySharedPref")
    private void saveKinesisData(Context context, ConfigData response) {
        Logger.debug("iCXMontAgent", "inside saveKinesisData");
        SharedPreferences kinesisPreferences = context.getSharedPreferences("com.norvivo.icx.ICX_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = kinesisPreferences.edit();
        editor.putString("KINESIS_STREAM_NAME", response.getData().getKinesisStream());
        editor.putString("KINESIS_OFFLINE_STREAM_NAME", response.getData().getKinesisOfflineStream());
        editor.putString("KINESIS_AWS_REGION", response.getData().getAwsRegion());
        editor.commit();
    }

    /**
     * The start broadcast reaches only receivers holding the permission and is skipped while a
     * client is bound.
     */
    private void sendBindingBroadcast() {

        if (!bound) {
            Intent intent = new Intent();
            intent.setAction("com.norvivo.iCXMonitorServiceStart");
            sendBroadcast(intent, "com.norvivo.icx.BROADCAST_PERMISSION");
        }
        Logger.debug("iCXMontAgent", "sendBroadcastForBinding: isBound: "+bound);
    }

    /**
     * Fires 300 seconds before the upload; for example, nextHitTime 900 gives a 600,000 ms timer.
     * startTelemetryTimers calls this only when nextHitTime is at least 300, so the duration is
     * never negative.
     */
    private void startEpgDataTimer() {
        if (epgDataTimer != null) {
            epgDataTimer.cancel();
        }
        epgDataTimer = new CountDownTimer((nextHitTime - 300) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The work runs on a new thread. The EPG time is divided by 60,000, so minutes are
                // stored. Device IP is fetched only when tracked and not yet stored, and battery
                // monitoring needs both the config key and an active tracker.
                new Thread(() -> {
                    try {
                        KeySetTracker tracker = KeySetTracker.getInstance();

                        List<String> keys = preferenceStore.getConfigParameters().getData().getIntParams();
                        if (keys != null && keys.contains("epgdata")) {
                            Logger.debug("iCXMontAgent", "epgDataTimer run: ");

                            preferenceStore.setEpgDataTimestamp("epg_data", deviceInfo.getMaxEpgMillisForMostChannels("com.irdeto.tvinput") / (1000 * 60));
                        }
                        if (tracker.isActive("deviceip")) {
                           String deviceip = preferenceStore.getDeviceIp("deviceip");
                            if (deviceip == null) {
                                JSONArray devices = deviceInfo.getIpAddress(10);
                                if (devices != null) {
                                    preferenceStore.setDeviceIp("deviceip", String.valueOf(devices));
                                }
                            }
                        }
                        if (keys != null && keys.contains("rcubatterystatus") && tracker.isActive("rcubatterystatus")) {
                            dataCollector.startBatteryMonitoring(getApplicationContext());
                        }

                    } catch (Exception e) {
                        Log.e("iCXMontAgent", "inside exception epg data timer: " + e.getMessage());
                    }

                }).start();

            }
        };

        epgDataTimer.start();
    }

    /**
     * Builds one upload cycle: collection 60 s before the upload, the upload at nextHitTime, and
     * the EPG step 300 s before it when there is room. Example: nextHitTime 900 puts collection at
     * 840 s, EPG at 600 s and the upload at 900 s. Old timers are cancelled first, so cycles never
     * overlap.
     */
    @SuppressLint("MissingPermission")
    private void startTelemetryTimers() {

        if (collectDataTimer != null) {
            collectDataTimer.cancel();
        }
        collectDataTimer = new CountDownTimer((nextHitTime - 60) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Logger.debug("iCXMontAgent", "#####COLLECT DATA TIMER IS STOPPED#####");
                // An exception from the tuner call or the payload build leaves collectedData as it
                // was.
                try {
                    deviceInfo.getTunerService(false);
                    collectedData = dataCollector.buildParameterJson(telemetryIntervalSec, nextHitTime, startElapsedTime);
                } catch (Exception e) {
                    Log.e("iCXMontAgent", "collectSystemParametersData() :" + e.getMessage());
                }
            }
        };
        if (telemetryServerTimer != null) {
            telemetryServerTimer.cancel();
        }

        telemetryServerTimer = new CountDownTimer(nextHitTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                //the following code will trigger every interval time mentioned in config response.
                if (configChanged) {
                    calculateTelemetryHitTime();
                    Logger.debug("iCXMontAgent", "startTimerForTelemetryServerHitting inside if");
                    configChanged = false;
                } else {
                    Logger.debug("iCXMontAgent", "startTimerForTelemetryServerHitting inside else");
                    nextHitTime = telemetryIntervalSec;
                }
                Logger.debug("iCXMontAgent", "next telemetry server hit time " + nextHitTime + " Sec");
                // Take the current payload before the timers are rebuilt, so a cycle whose
                // collection fails uploads nothing rather than the last one again. The upload runs
                // after the restart, so upload time never shifts the next cycle.
                JSONObject info = collectedData;
                collectedData = null;
                startTelemetryTimers();
                Logger.debug("iCXMontAgent", "#####TELEMETRY SERVER HIT TIME (TELEMETRYSERVERTIMER IS STOPPED) IS COMPLETED#######");
                if (info != null) {
                    hitTelemetryServer(info);
                } else {
                    Log.e("iCXMontAgent", "onFinish: jsonObject is null");
                }
            }
        };

        // Special event parameters are prepared from the same delay before any timer starts.
        dataCollector.prepareSpecialEventParameters(nextHitTime);
        collectDataTimer.start();
        telemetryServerTimer.start();
        if (nextHitTime >= 300) {
            startEpgDataTimer();
        }
        // Other paths read this flag. The cleanup timer, onConfigDataLoaded and
        // onConfigApiFailure all act differently once the upload cycle is running.
        timersRunning = true;
        Logger.debug("iCXMontAgent", "##############countDown timers(collectDataTimer,telemetryServerTimer) are Started");
    }

    /**
     * Releases the collector first, then cancels every timer field and shuts the event sender
     * down. Null fields are skipped, so this can run before setup has finished.
     */
    private void stopAllTimers() {
        if (dataCollector != null) {
            dataCollector.releaseResources();
        }
        if (telemetryServerTimer != null) {
            telemetryServerTimer.cancel();
        }
        if (collectDataTimer != null) {
            collectDataTimer.cancel();
        }
        if (configRetryTimer != null) {
            configRetryTimer.cancel();
        }
        if (retry15Timer != null) {
            retry15Timer.cancel();
        }
        if (epgDataTimer != null) {
            epgDataTimer.cancel();
        }
        if (cleanUpTimer != null) {
            cleanUpTimer.cancel();
        }
        if (eventSender != null) {
            eventSender.shutdown();
        }
    }

    /**
     * The payload is logged in full and then handed to the Kinesis uploader.
     */
    private void hitTelemetryServer(JSONObject info) {
        Logger.debug("iCXMontAgent", "Telemetry Server Hit Api Calling" + info.toString());
        kinesisUploader.sendRecord(info);
    }

    private void unregisterReceivers() {
        try {
            if (consentReceiver != null) {
                unregisterReceiver(consentReceiver);
            }
            if (logLevelReceiver != null) {
                unregisterReceiver(logLevelReceiver);
            }
            if (rcuPairReceiver != null) {
                unregisterReceiver(rcuPairReceiver);
            }
        } catch (Exception e) {
            Log.e("iCXMontAgent", "unRegisterReceiver: " + e.getMessage());
        }
    }

    private boolean storeUtcTime(String utcTime) {
        // The same record object is reused for every store. Its created time holds the UTC time and
        // its up time holds elapsedRealtime.
        configTimestamp.setCreatedTime(utcTime);
        configTimestamp.setUpTime(SystemClock.elapsedRealtime());
        // Callers treat false as a failed UTC update and skip the work that depends on it.
        return database.insertOrUpdateServerTimings(configTimestamp);
    }

    /**
     * One-shot 15-minute retry of the config call, started after every config API failure.
     */
    private void scheduleConfigRetry() {
        retry15Timer = new CountDownTimer(15 * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Logger.debug("iCXMontAgent", "retrying config server hit after 15 minutes  ");
                try {
                    callConfigApi();
                } catch (Exception e) {
                    Log.e("iCXMontAgent", "wait15() :" + e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Runs computeNextHitTime on a new thread and joins it, so the caller goes on only after
     * nextHitTime is updated. If the wait is interrupted, the interrupt flag is restored.
     */
    public void calculateTelemetryHitTime() {
        Thread calculateServerTime = new Thread(this::computeNextHitTime);
        calculateServerTime.start();
        try {
            calculateServerTime.join();
        } catch (Exception e) {
            Log.e("iCXMontAgent", "calculateTelemetryHitTime: ", e);
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }

        calculateServerTime.interrupt();
    }

    @Override
    public void onConfigDataNotInserted(ConfigData response, boolean isRetried) {
        try {
            if (isRetried) {
                Log.e("iCXMontAgent", "config data not inserted into database retrying to insert data again");
                saveConfigData(response, false);
            } else {
                Log.e("iCXMontAgent", "config data not inserted into database retried 1 time");
            }
        } catch (Exception e) {
            Log.e("iCXMontAgent", "onConfigDataNotInserted() :" + e.getMessage());
        }
    }

    @Override
    public void onConfigDataNotRetrieved() {
        Log.e("iCXMontAgent", "config data not retrieved from database");
    }

    @Override
    public void onConfigApiSuccess(Response<ConfigData> response) {
        try {
            ConfigData configData = response.body();
            // A null body is handled as a failed call: stored config or the 15-minute retry.
            if (configData == null) {
                Log.d("iCXMontAgent", "onConfigApiSuccess: Config data is null");
                onConfigApiFailure();
                return;
            }
           Logger.debug("iCXMontAgent","$$config Server Response$$:"  + configData);
            configHours = configData.getData().getConfigIntervalHours();
            configTimerValue = (long) configHours * 60 * 60 * 1000;
            Logger.debug("iCXMontAgent", "config server time value" + configTimerValue);

            saveKinesisData(appContext, configData);
            rebootAfter48Hours = false;

            rescheduleConfigCall();
            validateUTC(() -> handleUtcSuccess(configData));
        } catch (Exception e) {
            Log.e("iCXMontAgent", "onConfigApiSuccess() :" + e.getMessage());
        }
    }

    @Override
    public void onConfigTimeIsNotAvailable() {
        Logger.debug("iCXMontAgent", "config Time Not Available");
        try {
            callConfigApi();
        } catch (Exception e) {
            Log.e("iCXMontAgent", "onConfigTimeIsNotAvailable() :" + e.getMessage());
        }
    }

    @Override
    public void onMonitorStop() {
        Logger.info("iCXMontAgent", "onControlMonitoring Stop service");
        try {
            Intent intent = new Intent();
            intent.setAction("com.norvivo.iCXMonitorServiceStop");
            appContext.sendBroadcast(intent, "com.norvivo.icx.BROADCAST_PERMISSION");
            if (eventSender != null) {
                eventSender.shutdown();
            }

            if (database != null) {
                database.clearTelemetryAsync().subscribe(new io.reactivex.CompletableObserver() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable result) {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Log.e("iCXMontAgent", "Error occurred during db operations deleteAll" + throwable.getMessage());
                        stopSelf();
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug("iCXMontAgent", "deleteAll inside onComplete()");
                        stopSelf();
                    }
                });

            } else {
                Logger.debug("iCXMontAgent", "onStopMonitoring: databaseClient is null");
                stopSelf();
            }
        } catch (Exception e) {
            Log.e("iCXMontAgent", "onStopMonitoring: " + e.getMessage());
        }
    }

    @Override
    public void onRebooted(long rebootTime) {
        Logger.debug("iCXMontAgent", "onRebooted: Event");
        if (eventSender != null) {
            eventSender.enqueue(
                    new TelemetryData(appContext.getPackageName(), "rebootcount", "event", rebootTime)
            );
        }
        KeySetTracker.getInstance().loadRcuDefaults();
    }

    @Override
    public void onConfigTimeIsAvailable(ConfigData configData) {
        previousConfigAvailable = true;
        rebootAfter48Hours = false;
        configHours = configData.getData().getConfigIntervalHours();

        kinesisUploader.initializeKinesis(appContext);
        validateUTC(() -> handleConfigTime(configData));
    }

    @Override
    public void onConfigDataLoaded(ConfigData configData) {
        try {
            kinesisUploader.initializeKinesis(appContext);
            previousConfigAvailable = true;
            if (configData != null) {
                // Marks the flavour as preprod, so later runs of startMonitoringThread read
                // config from the database instead of calling the config API.
                preferenceStore.setGenPrefValue("BUILD_FLAVOUR", "preprod");
                telemetryIntervalSec = configData.getData().getMonitoringInterval() * 60;
                preferenceStore.clearConfigParameters();
                utcOffset = configData.getData().getTimeOffset();
                // The thread is joined at once, so utcTime is set before parseUtcSeconds reads it.
                // An interrupt during the join ends in the catch, which restores the flag.
                Thread calculateServerTime = new Thread(this::refreshUtcTime);
                calculateServerTime.start();
                calculateServerTime.join();
                calculateServerTime.interrupt();
                int startTime = timeManager.parseUtcSeconds(utcTime);
                Logger.debug("iCXMontAgent", "actual configServer response time in utc:"+ configData.getData().getConfigTime());
                Logger.debug("iCXMontAgent", "utc time in sec :" + startTime);
                preferenceStore.saveConfig(configData);
                String presentConfigTime = preferenceStore.getValue("configTime");
                if (!presentConfigTime.equalsIgnoreCase(configData.getData().getConfigTime())) {
                    configChanged = true;
                    Logger.debug("iCXMontAgent", "inside  onConfigDataLoaded if :" + preferenceStore.getValue("configTime"));
                    preferenceStore.clearConfigTime();
                    preferenceStore.putValue("configTime", configData.getData().getConfigTime());
                    if (timersRunning) {
                        return;
                    } else {
                        Logger.debug("iCXMontAgent", " isTimerRunning " + timersRunning);
                        configChanged = false;
                        nextHitTime = timeManager.computeHitDelay(startTime, utcOffset, telemetryIntervalSec);
                    }

                } else {
                    Logger.debug("iCXMontAgent", "inside onConfigDataLoaded inside else:" + preferenceStore.getValue("configTime"));
                    configChanged = false;
                    nextHitTime = timeManager.computeHitDelay(startTime, utcOffset, telemetryIntervalSec);
                    Logger.debug("iCXMontAgent", "inside onConfigDataLoaded  else telemetryServerTime " + nextHitTime);
                }
                startTelemetryTimers();
            }

        } catch (Exception e) {
            Log.e("iCXMontAgent", "onConfigDataLoaded() :" + e.getMessage());
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void onConfigApiFailure() {
        try {
            if (previousConfigAvailable && !timersRunning) {
                Logger.debug("iCXMontAgent", "previous config data  available don't hit config server take previous config data and then wait for 15 min and hit config again ");
                database.fetchConfigData(this);
            } else {
                Logger.debug("iCXMontAgent", "onConfigApiFailure inside else  retry after 15 minutes  previous config data available:" + previousConfigAvailable);
            }
            scheduleConfigRetry();
        } catch (Exception e) {
            Log.e("iCXMontAgent", "onConfigApiFailure() :" + e.getMessage());
        }
    }

    @Override
    public void onConfigDataAdded() {
        Logger.debug("iCXMontAgent", "config Data saved to Room DB");
        database.fetchConfigData(this);
    }

    /**
     * The event sender is the binder handed to clients; setting bound suppresses the start
     * broadcast.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug("iCXMontAgent", "onBind: "+intent);
        bound = true;
        return eventSender;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this;
        createNotificationChannel();
        Intent notificationIntent = new Intent(appContext, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(appContext, getResources().getString(AppResourceIds.notificationChannelId))
                .setSmallIcon(R.drawable.ic_telemetry)
                .setContentTitle("Telemetry Service")
                .setContentText("service is running")
                .setContentIntent(pendingIntent)
                .build();
        startForeground(Integer.parseInt(getResources().getString(AppResourceIds.notificationId)), notification);

        new AppContainer(appContext);
        startElapsedTime = SystemClock.elapsedRealtime();
        retrofit = AppContainer.getInstance().getApiClient();

        timeManager = TelemetryAgent.getInstance();
        configApiClient = new ConfigApiClient();
        database = TelemetryRepository.getInstance();

        httpService = retrofit.create(HttpService.class);

        configTimestamp = new ServerTimings();
        eventSender = new TelemetryApiImpl();

        String isLogEnabled = timeManager.readSharedValue(appContext, "IS_LOG_ENABLED");

        boolean logEnabled = isLogEnabled != null && isLogEnabled.equalsIgnoreCase("true");
        deviceInfo = new CPEParameters(appContext, "iCXMontAgent", logEnabled);
        Logger.setLoggingEnabled(logEnabled);
        dataCollector = new MonitorAgent(appContext, eventSender, deviceInfo);

        Logger.debug("iCXMontAgent", "inside onCreate()");

        preferenceStore = AppContainer.getInstance().getPrefStore();
        mainHandler = new Handler(Looper.getMainLooper());
        kinesisUploader = KinesisUploader.getInstance();

        // The listener and receivers are registered after every field their callbacks read has
        // been set.
        MonitorListeners.getInstance().addListener(this);
        registerReceivers();
    }

    @Override
    public void onDestroy() {
        stopAllTimers();
        unregisterReceivers();
        MonitorListeners.getInstance().removeAllListeners();
        if (deviceInfo != null) {
            deviceInfo.unbindTunerService();
        }
        Logger.debug("iCXMontAgent", "service destroyed");
        started = false;
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        Logger.debug("iCXMontAgent", "inside onRebind()");
        // Reached because onUnbind returns true.
        bound = true;
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("iCXMontAgent", "###########Telemetry Agent Service is invoked############");
        if (!started) {
            Logger.debug("iCXMontAgent", "#######Telemetry Agent started ###########");
            initService();
        } else {
            Logger.debug("iCXMontAgent", "######Telemetry Agent already started###### ");
        }
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.debug("iCXMontAgent", "inside onUnbind()");
            eventSender.enqueue(
                    new TelemetryData(appContext.getPackageName(), "tvAppStopped", "stop", "stop",  "duration",timeManager.getCurrentTimeMillis())
            );
        bound = false;
        return true;
    }
}
