/*
 * Builds the JSON telemetry payload for each upload cycle and keeps the event listeners that feed
 * it. A cycle starts in buildParameterJson. On a worker thread it moves pending database rows into
 * the Processing status and fills the shared json field: first with core device fields, then with
 * configured internal parameters, then with external parameters consolidated from those rows.
 * Afterwards it marks the rows Processed. Screen, package, Bluetooth bond, account and
 * connectivity listeners run between cycles. They either enqueue events through the event
 * collector or set KeySetTracker keys, and those keys decide whether one-time fields go into the
 * next payload. The constructor registers every listener, and releaseResources must be called to
 * remove them.
 */
package com.norvivo.remotemonitoringlib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.SyncConfig;
import app.model.TelemetryData;

import app.bluetooth.BleEventListener;
import app.bluetooth.BluetoothHelper;

import core.AppContainer;

import app.cpe.device.CPEParameters;

import logging.Logger;
import app.monitor.KeySetTracker;
import app.monitor.MonitorFields;
import app.monitor.PrefStore;
import app.monitor.InitialEvents;
import app.monitor.TelemetryAgent;

import app.usage.AppUsageCollector;

import com.norvivo.remotemonitoringlib.internetconnectivitycheck.InternetConnectivityCheck;
import com.norvivo.remotemonitoringlib.room.TelemetryRepository;

import androidx.core.content.ContextCompat;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Builds the telemetry payload for each upload cycle.
 */

public class MonitorAgent {

    private static final String TAG = "iCXMontAgent";

    /**
     * Preference store taken from AppContainer. It holds cached system parameters, the
     * carried-over viewing start time and channel, the app-usage end time and pairing counters, so
     * values survive from one cycle to the next.
     */
    private PrefStore sharedPrefs;
    /**
     * Polling value passed to observeInternetConnectivity. ScreenStateReceiver sets it to 15000 on
     * screen on and 60000 on screen off, then restarts the observer so the new value takes effect.
     */
    private long interval = 15000L;
    /**
     * Payload under construction. buildParameterJson sets it to null and prepareTsJsonObject
     * replaces it with a new object. Every put helper and switch case writes into it, so those
     * helpers may only run after prepareTsJsonObject has created it.
     */
    private JSONObject json;
    private Context context;
    /**
     * App start statistics read once per cycle at the start of prepareParameters. Only slots 0 and
     * 1 are read, by the launcherlaunchtime and launcherlaunchcount cases.
     */
    private int bootCounts[];

    private TelemetryRepository database;
    private CPEParameters deviceInfo;
    private TelemetryAgent timeUtil;
    private PowerManager powerManager;
    private BluetoothHelper bluetoothHandler;
    private TelemetryApiImpl eventCollector;
    /**
     * Current connectivity subscription. It is disposed and replaced on every screen on/off
     * broadcast, and disposed in releaseResources.
     */
    private Disposable connectivityDisposable;

    /**
     * The three receivers are kept in fields so that releaseResources can unregister the same
     * instances that registerReceivers registered.
     */
    private BluetoothBondReceiver bluetoothReceiver;
    private ScreenStateReceiver screenReceiver;
    private PackageChangeReceiver packageReceiver;

    /**
     * True until the first collection has run its one-time cleanup. prepareSpecialEvents also
     * reads it, so RCU defaults load only while no collection has completed.
     */
    private boolean firstRun = true;
    /**
     * Starts empty so that the first connectivity emission, whether connected or disconnected,
     * always records an event. After that, a repeated emission of the same state is ignored.
     */
    private String connectionState = "";

    /**
     * Gets the repository, time, Bluetooth and preference singletons, then registers all listeners
     * straight away. Constructing an instance therefore starts connectivity polling and broadcast
     * delivery at once.
     */
    public MonitorAgent(Context context, TelemetryApiImpl eventCollector, CPEParameters deviceInfo) {
        this.context = context;
        database = TelemetryRepository.getInstance();
        this.deviceInfo = deviceInfo;
        timeUtil = TelemetryAgent.getInstance();
        bluetoothHandler = BluetoothHelper.getInstance();
        this.eventCollector = eventCollector;
        sharedPrefs = AppContainer.getInstance().getPrefStore();
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Called last because receiver callbacks use eventCollector, timeUtil and deviceInfo, and
        // those must already be assigned when the first broadcast arrives.
        registerReceivers();
    }

    /**
     * A stored value, where -1 means none, is returned unchanged and then cleared, so it is sent
     * only once. Otherwise the getCurrentEpgMillis reading is divided by 60000 into whole minutes, e.g.
     * 5_430_000 gives 90.
     */
    private long getEpgDataMinutes() {
        long durationMs = sharedPrefs.getEpgDataTimestamp("epg_data");
        if (durationMs != -1) {
            sharedPrefs.clearEpgData();
            Logger.info(TAG, "getEpgData: for 90% channels :" + durationMs);
        } else {
            Logger.info(TAG, "getEpgData: for max channel :");
            // This live-reading path stores nothing, so each call reads the current EPG figure
            // again and converts it to minutes.
            durationMs = deviceInfo.getCurrentEpgMillis("com.irdeto.tvinput") / 60000;
        }
        return durationMs;
    }

    /**
     * Returns {"total": seconds, "details": {channel: seconds}} for live viewing in this cycle. A
     * start time carried over from the last cycle becomes a synthetic first start. Pending rows
     * for the parameter and for tvAppStopped are added, consecutive starts are merged by
     * compactEvents, and the result is split into start and stop lists for buildViewingTimes. Only
     * channels with positive seconds are kept. The latest argument is the sampling interval in
     * seconds, and it trims a lone channel that overshoots it slightly.
     */
    private JSONObject getLiveContentViewingTime(String parameterName, String sharedKey, long latest) throws JSONException {
        List<TelemetryData> details = new ArrayList<>();
        TelemetryData telemetryData = new TelemetryData();
        // Epoch-millisecond string saved under sharedKey by buildViewingTimes at the end of the
        // previous cycle. It is null when nothing was left open.
        String previousContentViewStartTime = sharedPrefs.getContentAdBannerStartTime(sharedKey);
        if (previousContentViewStartTime != null) {
            Logger.info(TAG, "getLiveContentViewingTime: sharedPreviousContentViewStartTime is not null");
            telemetryData.setParameterName(parameterName);
            // The channel comes from the separate "channelName" key written alongside the start
            // time, so the carried start is credited to the channel that was open when the last
            // cycle ended.
            telemetryData.setParameterValue(String.valueOf(sharedPrefs.getContentAdBannerStartTime("channelName")));
            telemetryData.setDurationType("start");
            telemetryData.setTimeStamp(Long.parseLong(previousContentViewStartTime));
            details.add(telemetryData);
        }
        // Pending Processing rows for this parameter and for tvAppStopped, in the order the
        // repository returns them. restorePendingStart may trim this list before it is merged.
        List<TelemetryData> itemList = database.getTelemetryRecords(parameterName, "tvAppStopped", "Processing");
        Logger.info(TAG, "getLiveContentViewingTime: " + itemList.size());

        // restorePendingStart runs only when there is no carried start. When a carried start
        // exists, it already supplies the start for any leading stop.
        if (!itemList.isEmpty() && previousContentViewStartTime == null) {
            Logger.info(TAG, "getLiveContentViewingTime: inside previousContentViewStartTime is null");
            restorePendingStart(parameterName, details, telemetryData, itemList);
        }
        details.addAll(itemList);
        // compactEvents empties details and returns a new list. In it, a run of starts keeps only
        // the latest start, a run of stops keeps only the first stop, and a stop next to a focus
        // Out is dropped.
        details = compactEvents(details, "start");
        Logger.info(TAG, "getLiveContentViewingTime: list.size: " + details.size());
        List<TelemetryData> subList2 = new ArrayList<>();
        List<TelemetryData> subList1 = new ArrayList<>();
        // Only start and stop rows take part in pairing. Any other duration type left after
        // compaction is ignored here.
        for (int i = 0; i < details.size(); i++) {
            switch (details.get(i).getDurationType()) {
                case "start":
                    subList1.add(details.get(i));
                    break;
                case "stop":
                    subList2.add(details.get(i));
                    break;
            }
        }
        JSONObject durationJson = buildViewingTimes(subList1, subList2, previousContentViewStartTime, sharedKey);
        Iterator<String> keys = durationJson.keys();
        JSONObject channelJson = new JSONObject();
        long total = 0;
        while (keys.hasNext()) {
            String key = keys.next();
            // Values are read back as long because buildViewingTimes only ever puts long second
            // counts into the object.
            long value = (long) durationJson.get(key);
            if (value > 0) {
                // If there is one channel, a value just above the interval is trimmed down to it.
                // Example: latest 900 and value 903 gives 900, but 905 stays 905 because the bound
                // (latest + 5) is excluded. With two or more channels, no value is trimmed.
                if (durationJson.length() == 1 && value > latest && value < (latest + 5)) {
                    value = latest;
                }
                total += value;
                channelJson.put(key, value);
            }
        }
        JSONObject finalJson = new JSONObject();
        finalJson.put("total", total);
        finalJson.put("details", channelJson);
        return finalJson;
    }


    /**
     * Pairs starts.get(i) with stops.get(i) by index and adds whole seconds per channel into root,
     * summing repeats of the same channel. A carried start (prevState) replaces the first start's
     * time for its pair. A start with no matching stop is counted up to now, and now becomes the
     * new carried start. The open start time and its channel are written back to preferences for
     * the next cycle. Null is written when nothing is left open.
     */
    private JSONObject buildViewingTimes(List<TelemetryData> starts, List<TelemetryData> stops, String prevState, String keySuffix) throws JSONException {
        JSONObject root = new JSONObject();
        String channelName = sharedPrefs.getContentAdBannerStartTime("channelName");
        String lastStartTime;
        if (!starts.isEmpty()) {
            // A channel stored from the last cycle takes priority. Otherwise the first start's
            // value names the channel for the carried-over pair.
            channelName = (channelName == null) ? starts.get(0).getParameterValue() : channelName;
            lastStartTime = prevState;
            for (int i = 0; i < starts.size(); i++) {
                if (!stops.isEmpty()) {
                    if (stops.size() > i) {
                        if (lastStartTime != null) {
                            // Carried-start pair. Example: stop at 1_000_090_500 and carried start
                            // 1_000_000_000 give 90_500 ms. Division floors this to 90 seconds,
                            // which is added to any earlier total for the channel. The carry is
                            // then cleared so later pairs use their own starts.
                            long totalStart = 0 + (stops.get(i).getTimeStamp() - Long.parseLong(lastStartTime));
                            Logger.info(TAG, "Previous " + keySuffix + "time1:" + null);
                            if (!root.isNull(channelName)) {
                                long previousDuration = root.getLong(channelName);
                                root.remove(channelName);
                                totalStart = (totalStart / 1000) + previousDuration;
                            } else {
                                totalStart = (totalStart / 1000);
                            }
                            root.put(channelName, totalStart);
                            lastStartTime = null;
                            channelName = null;
                        } else {
                            // Ordinary pair, credited to the start's own channel value. The
                            // channel name is cleared, so nothing is carried unless a later start
                            // is left open.
                            long totalStart = 0 + (stops.get(i).getTimeStamp() - starts.get(i).getTimeStamp());
                            String name = starts.get(i).getParameterValue();
                            if (!root.isNull(name)) {
                                long previousDuration = root.getLong(name);
                                root.remove(name);
                                totalStart = (totalStart / 1000) + previousDuration;
                            } else {
                                totalStart = (totalStart / 1000);
                            }
                            root.put(name, totalStart);
                            channelName = null;
                        }
                    } else {
                        // More starts than stops: this start is still open. It is counted up to
                        // now and becomes the carried start, with its channel, for the next cycle.
                        long totalStart = 0 + (timeUtil.getCurrentTimeMillis()) - starts.get(i).getTimeStamp();
                        lastStartTime = String.valueOf(timeUtil.getCurrentTimeMillis());
                        channelName = starts.get(i).getParameterValue();
                        Logger.info(TAG, "Previous " + keySuffix + "time2:" + lastStartTime);
                        if (!root.isNull(channelName)) {
                            long previousDuration = root.getLong(channelName);
                            root.remove(channelName);
                            totalStart = (totalStart / 1000) + previousDuration;
                        } else {
                            totalStart = (totalStart / 1000);
                        }
                        root.put(channelName, totalStart);
                    }
                } else if (lastStartTime != null) {
                    // No stops at all but a carried start: time from the carried start to now goes
                    // to the stored channel, and the carry moves forward to now. On later loop
                    // passes the carry has just moved to now, so each pass adds almost nothing.
                    long totalStart = 0 + (timeUtil.getCurrentTimeMillis() - Long.parseLong(lastStartTime));
                    lastStartTime = String.valueOf(timeUtil.getCurrentTimeMillis());
                    long previousPlusPriorDuration;
                    if (!root.isNull(channelName)) {
                        long previousDuration = root.getLong(channelName);
                        root.remove(channelName);
                        previousPlusPriorDuration = (totalStart / 1000) + previousDuration;
                    } else {
                        previousPlusPriorDuration = (totalStart / 1000);
                    }
                    root.put(channelName, previousPlusPriorDuration);
                    Logger.info(TAG, "PREVIOUS " + keySuffix + "time3:" + lastStartTime);
                } else {
                    // No stops and no carry: the start is counted up to now, then carried forward
                    // as now with its own channel.
                    long totalStart = 0 + (timeUtil.getCurrentTimeMillis() - starts.get(i).getTimeStamp());
                    lastStartTime = String.valueOf(timeUtil.getCurrentTimeMillis());
                    channelName = starts.get(i).getParameterValue();
                    long ultimate;
                    if (!root.isNull(channelName)) {
                        long previousDuration = root.getLong(channelName);
                        root.remove(channelName);
                        ultimate = (totalStart / 1000) + previousDuration;
                    } else {
                        ultimate = (totalStart / 1000);
                    }
                    root.put(channelName, ultimate);
                    Logger.info(TAG, "PREVIOUS " + keySuffix + "time4:" + lastStartTime);
                }
            }
        } else {
            // With no starts, the previous carried time stays unchanged. The channel written below
            // is whatever was already stored.
            lastStartTime = prevState;
        }
        // Removing and then setting both keys leaves exactly the values computed in this call. A
        // null value means no viewing is carried into the next cycle.
        sharedPrefs.removeContentAdBannerStartTime(keySuffix);
        sharedPrefs.setContentAdBannerStartTime(keySuffix, lastStartTime);
        sharedPrefs.removeContentAdBannerStartTime("channelName");
        sharedPrefs.setContentAdBannerStartTime("channelName", channelName);
        return root;
    }


    /**
     * Fills one core device field. A value cached in preferences always wins. Otherwise the value
     * is read from deviceInfo or the package manager and, for most fields, cached so later cycles
     * skip the read. deviceid and launcherappversion are not cached here, so they are read each
     * cycle unless another path stores them.
     */
    private void getMandateParameterValue(String paramName) {
        try {
            if (sharedPrefs.getSystemParameter(paramName) != null) {
                json.put(paramName, sharedPrefs.getSystemParameter(paramName));
                return;
            }
            switch (paramName) {
                case "deviceid":
                    try {
                        // Sources that can throw have their own try, so a failed read only logs
                        // and leaves that one field out of json.
                        String deviceId = timeUtil.getPseudoId(context);
                        json.put(paramName, deviceId);
                    } catch (Exception e) {
                        Log.e(TAG, "getMandateParameterValue: " + e.getLocalizedMessage());
                    }
                    break;
                case "mac":
                    try {
                        String macAddress = deviceInfo.getMacAddress();
                        json.put(paramName, macAddress);
                        sharedPrefs.setSystemParameter(paramName, macAddress);
                    } catch (Exception e) {
                        Log.e(TAG, "getMandateParameterValue: " + e.getLocalizedMessage());
                    }
                    break;
                case "serialnumber":
                    try {
                        String serialNo = deviceInfo.getSerialNo();
                        sharedPrefs.setSystemParameter(paramName, serialNo);
                        json.put(paramName, serialNo);
                    } catch (Exception e) {
                        Log.e(TAG, "inside serialnumber" + e.getMessage());
                    }
                    break;
                case "androidversion":
                    String softwareVersion = deviceInfo.getSoftwareVersion();
                    sharedPrefs.setSystemParameter(paramName, softwareVersion);
                    json.put(paramName, softwareVersion);
                    break;
                case "launcherappversion":
                    String launcherAppVersion = deviceInfo.getLauncherAppVersion();
                    json.put(paramName, launcherAppVersion);
                    break;
                case "agentappversion":
                    try {
                        // The agent's own versionName, trimmed, from the package manager for this
                        // context's package.
                        String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.trim();
                        Logger.debug(TAG, "getMandateParameterValue: agentVersion: " + version);
                        sharedPrefs.setSystemParameter(paramName, version);
                        json.put(paramName, version);
                    } catch (Exception e) {
                        Log.e(TAG, "getMandateParameterValue: " + e.getMessage());
                    }
                    break;
                case "devicetype":
                    String model = deviceInfo.getModel();
                    sharedPrefs.setSystemParameter(paramName, model);
                    json.put(paramName, model);
                    break;
                case "fwversion":
                    String firmwareVersion = deviceInfo.getFirmwareVersion();
                    sharedPrefs.setSystemParameter(paramName, firmwareVersion);
                    json.put(paramName, firmwareVersion);
                    break;
                case "tenantid":
                    String tagId = deviceInfo.getBuildTag();
                    sharedPrefs.setSystemParameter(paramName, tagId);
                    json.put(paramName, tagId);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "inside catch getMandateParameters " + paramName + ": " + e.getMessage());
        }
    }

    /**
     * Writes one internal or "special" external parameter into json. samplingInterval is in
     * seconds (the millisecond copy is used only for app usage). key is the output name. keySet is
     * the database parameter name and defaults to key when null or empty. Each case either writes
     * a value or leaves the key out. Any exception is logged and skips only this key.
     */
    private void prepareConfigureParameter(long samplingInterval, String key, String keySet) {

        long sampingIntervalMilliseconds = samplingInterval * 1000;

        try {
            // Latest Processing timestamps for the boot, standby and service-update events. They
            // are read for every key, but only the four EPG cases use them, to find which event
            // happened last.
            long bootUpStartTnTnS = database.getLatestTimestamp("stbboottime", "Processing");
            long standByTnTnS = database.getLatestTimestamp("StandBy Channel Information", "Processing");
            long serviceUpdateTnTnS = database.getLatestTimestamp("Service Update Channel Information", "Processing");


            if (keySet == null || keySet.isEmpty()) {
                keySet = key;
            }
            Logger.debug(TAG, " prepareConfigureParameters: paramName " + key + " dbParamName " + keySet);


            switch (key) {
                case "cpuinfo":
                    try {
                        // A null reading is replaced by "0" and reported as 0.0 rather than left
                        // out. A non-numeric string throws and is caught, so the key is left out.
                        json.put(key, Double.parseDouble(deviceInfo.getCpuUsage() != null ? deviceInfo.getCpuUsage() : "0"));
                    } catch (Exception e) {
                        Log.e(TAG, "inside cpuinfo " + e.getMessage());
                    }
                    break;
                case "memtotal":
                    try {
                        json.put(key, deviceInfo.getTotalMemory());
                    } catch (Exception e) {
                        Log.e(TAG, "inside memtotal " + e.getMessage());
                    }
                    break;
                case "memfree":
                    try {
                        json.put(key, deviceInfo.getAvailableMemory());
                    } catch (Exception e) {
                        Log.e(TAG, "inside memfree " + e.getMessage());
                    }
                    break;
                case "rssi":
                    int rssi = deviceInfo.getWifiRssi();
                    // A reading of 0 means no value, so the key is left out.
                    if (rssi != 0)
                        json.put(key, rssi);
                    break;
                case "devicestate":
                    try {
                        if (powerManager != null) {
                            // Active when the power manager reports the device as interactive,
                            // otherwise Standby.
                            json.put(key, powerManager.isInteractive() ? "Active" : "Standby");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "devicestate " + e.getMessage());
                    }
                    break;
                case "appusage":
                    // The window runs from getAppUsageDuration's start to now. The end is stored
                    // afterwards, so the next cycle can continue from this end.
                    long latest = System.currentTimeMillis();
                    long appUsageLatest = getAppUsageDuration(sampingIntervalMilliseconds, latest);
                    json.put(key, AppUsageCollector.getInstance().collectAppUsage(context, appUsageLatest, latest, sampingIntervalMilliseconds, deviceInfo));
                    sharedPrefs.setAppUsageEndTime("appusage_endtime", latest);
                    break;
                case "storagetotal":
                    try {
                        // Kilobytes divided by 1000, rounded to one decimal. Example: 1_234_567
                        // becomes 1234.567, then 12345.67 after ×10, then 12346 after rounding,
                        // then 1234.6.
                        json.put(key, Math.round(deviceInfo.getTotalStorageKb() / 1000d * 10d) / 10d);
                    } catch (Exception e) {
                        Log.e(TAG, "storagetotal" + e.getMessage());
                    }
                    break;
                case "storagefree":
                    try {
                        json.put(key, Math.round(deviceInfo.getFreeStorageKb() / 1000d * 10d) / 10d);
                    } catch (Exception e) {
                        Log.e(TAG, "storagefree " + e.getMessage());
                    }
                    break;
                case "cputemp":
                    try {
                        json.put(key, Double.parseDouble(deviceInfo.getCpuTemperature() != null ? deviceInfo.getCpuTemperature() : "0"));
                    } catch (Exception e) {
                        Log.e(TAG, "inside cputemp " + e.getMessage());
                    }
                    break;
                case "loadaverage":
                    try {
                        json.put(key, deviceInfo.getNullJsonArray());
                    } catch (Exception e) {
                        Log.e(TAG, "inside loadaverage" + e.getMessage());
                    }
                    break;
                case "exceptions":
                    putInstalledAppUsage(key);
                    break;
                case "googlelogincount":
                    // Sent only after the account listener has set the key and while READ_CONTACTS
                    // is granted. Deactivating the key makes the count go out once per account
                    // change.
                    if (KeySetTracker.getInstance().isActive(key) && ContextCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED) {
                        json.put(key, timeUtil.getGoogleAccountCount(context));
                        KeySetTracker.getInstance().deactivateKey(key);
                    }
                    break;
                case "thirdpartyapplist":
                    putThirdPartyAppList(key);
                    break;
                case "sysapplist":
                    putSysAppList(key);
                    break;
                case "netavailability":
                    // Seconds from getDuration without binderappinit rows, capped at the sampling
                    // interval. Example: an open start 1200 s ago with interval 900 reports 900.
                    long networkAvailDuration = getDuration(key, false);
                    if (networkAvailDuration > 0) {
                        json.put(key, Math.min(networkAvailDuration, samplingInterval));
                    }
                    break;
                case "netdisruptioncount":
                    // Number of Processing rows for the parameter in this cycle, taken as an event
                    // count.
                    json.put(key, database.getProcessingCount(keySet));
                    break;
                case "rebootcount":
                    json.put(key, database.getProcessingCount(keySet));

                    break;
                case "rcubatterystatus":
                    putIntParam(key, keySet);
                    break;
                case "rcuversion":
                    putStringParam(key, keySet);
                    break;
                case "paireddevices":
                    // The key is set by BluetoothBondReceiver on any bond change. The full paired
                    // list is sent once and the key is then deactivated.
                    if (KeySetTracker.getInstance().isActive(key)) {
                        Logger.info(TAG, "prepareConfigureParameters: setting pairedDevicesUploaded to false");
                        json.put(key, BluetoothHelper.getInstance().getPairedDevicesList());
                        KeySetTracker.getInstance().deactivateKey(key);
                    }
                    break;
                case "lastnetconntime":
                    // elapsedRealtime stored by onInternetConnectionChanged. registerReceivers
                    // removes it, so 0 means no connection has been seen since then and the field
                    // is left out.
                    long connectionTime = context.getSharedPreferences("com.norvivo.icx.ICX_PREF", Context.MODE_PRIVATE).getLong("connection_time", 0L);
                    if (connectionTime != 0L) {
                        String lastConnectionTime = timeUtil.getServerHitTimeAt(connectionTime);
                        String connectionTimes = timeUtil.formatUploadTime(lastConnectionTime);
                        Logger.info(TAG, "getSpecialParam: lastnetconntime: " + connectionTimes);
                        json.put(key, connectionTimes);

                    }
                    break;
                case "launcherlaunchtime":
                    // Slot 0 is sent only when both slots are positive.
                    if (bootCounts != null)
                        if (bootCounts[0] > 0 && bootCounts[1] > 0)
                            json.put(key, bootCounts[0]);
                    break;
                case "launcherlaunchcount":
                    if (bootCounts != null && bootCounts.length > 1) {
                        // Offset arithmetic. Example: a table count of 3 and slot 1 of 2 give 3 +
                        // 2 - 1 = 4. If either is 0, slot 1 is used as it is. A negative result is
                        // not sent.
                        int countFromTable = database.getProcessingCount("rebootcount");
                        int offset = bootCounts[1];
                        if (countFromTable > 0 && offset > 0) {
                            offset = countFromTable + offset - 1;
                        }
                        if (offset >= 0)
                            json.put(key, offset);
                    }
                    break;
                case "wifiband":
                    json.put(key, deviceInfo.getWifiBand());
                    break;
                case "wifichannel":
                    json.put(key, deviceInfo.getWifiChannel());
                    break;
                case "wifilinkspeed":
                    json.put(key, deviceInfo.getWifiLinkSpeed());
                    break;
                // Matched but writes nothing, so this key never appears in the payload.
                case "audioformat":
                    break;
                case "displayres":
                    json.put(key, deviceInfo.getDisplayResolution());
                    break;
                case "hdmistatus":
                    json.put(key, deviceInfo.isHdmiConnected());
                    break;
                case "tunertemp":
                    try {
                        String tempStr = deviceInfo.getTunerTemp();
                        if (tempStr != null) {
                            json.put(key, Double.parseDouble(tempStr));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "getSpecialParam: tunertemp", e);
                    }
                    break;
                case "powersavemode":
                    json.put(key, deviceInfo.getPowerSaveMode());
                    break;
                case "videores":
                    String resolution = deviceInfo.getVideoResolution();
                    if (resolution != null && !resolution.isEmpty()) {
                        json.put(key, resolution);
                    }
                    break;
                case "srcupairingattempt":
                    int retryCount = sharedPrefs.getPairingAttempt("srcupairingattempt");
                    if (retryCount > 0) {
                        json.put(key, retryCount);
                    }
                    break;
                case "srcufailureattempt":
                    int failureCount = sharedPrefs.getPairingAttempt("srcufailureattempt");
                    if (failureCount > 0) {
                        json.put(key, failureCount);
                    }
                    break;
                case "tunerfreq":
                    String tunerFrequency = deviceInfo.getTunerFrequency();
                    String valueInhz = tunerFrequency;
                    // The tuner and content-provider string cases below all follow the same rule:
                    // a null or empty reading leaves the key out, and any other value is sent
                    // unchanged as a string.
                    if (valueInhz != null && !tunerFrequency.isEmpty()) {
                        json.put(key, valueInhz);

                    }
                    break;
                case "tunersigquality":
                    String tunerSignalQuality = deviceInfo.getTunerSignalQuality();
                    String val = tunerSignalQuality;
                    if (val != null && !tunerSignalQuality.isEmpty()) {
                        json.put(key, val);

                    }
                    break;
                case "tunersigstrength":
                    String tunerSignalStrength = deviceInfo.getTunerSignalStrength();
                    String tunerSignalStrengthValue = tunerSignalStrength;
                    if (tunerSignalStrengthValue != null && !tunerSignalStrength.isEmpty()) {
                        json.put(key, tunerSignalStrengthValue);

                    }
                    break;
                case "tunersymbolrate":
                    String tunerSymbolRate = deviceInfo.getTunerSymbolRate();
                    if (tunerSymbolRate != null && !tunerSymbolRate.isEmpty()) {
                        // Parsed as a double and truncated. Example: "27500.0" gives 27500. A
                        // non-numeric string throws into the outer catch and the key is left out.
                        json.put(key, Double.valueOf(tunerSymbolRate).intValue());
                    }
                    break;
                case "tunerlockstatus":
                    String tunerLockStatus = deviceInfo.getTunerLockStatus();
                    String tunerLockStatusString = tunerLockStatus;
                    if (tunerLockStatusString != null && !tunerLockStatus.isEmpty()) {
                        json.put(key, tunerLockStatusString);

                    }
                    break;
                case "tunertype":
                    // Uses the lock status reading, and writes the fixed label only when that
                    // reading is the string "true".
                    String trueStatus = deviceInfo.getTunerLockStatus();
                    if (trueStatus != null && trueStatus.equals("true")) {
                        json.put(key, "Satellite tuner");
                    }
                    break;
                case "currentlytunedlcn":
                    String currentlyTunedLcn = deviceInfo.getContentProviderData("currently_tuned_lcn");
                    String currentlyTunedLcnString = currentlyTunedLcn;
                    if (currentlyTunedLcnString != null && !currentlyTunedLcn.isEmpty()) {
                        json.put(key, currentlyTunedLcnString);

                    }
                    break;
                case "signalqualityber":
                    String signalQualityBer = deviceInfo.getTunerSignalQualityBer();
                    String signalQualityBerValue = signalQualityBer;
                    if (signalQualityBerValue != null && !signalQualityBer.isEmpty()) {
                        json.put(key, signalQualityBerValue);

                    }
                    break;
                case "signalqualitylinkmargin":
                    String signalQualityLinkMargin = deviceInfo.getTunerSignalQualityLinkMargin();
                    String signalQualityLinkMarginValue = signalQualityLinkMargin;
                    if (signalQualityLinkMarginValue != null && !signalQualityLinkMargin.isEmpty()) {
                        json.put(key, signalQualityLinkMarginValue);

                    }
                    break;
                case "signalqualitycnr":
                    String signalQualityCnr = deviceInfo.getTunerSignalQualityCnr();
                    String signalQualityCnrValue = signalQualityCnr;
                    if (signalQualityCnrValue != null && !signalQualityCnr.isEmpty()) {
                        json.put(key, signalQualityCnrValue);

                    }
                    break;
                case "satelliteconnectionstatus":
                    String satelliteConnectionStatus = deviceInfo.getContentProviderData("satellite_connection_status");
                    String satelliteConnectionStatusString = satelliteConnectionStatus;
                    if (satelliteConnectionStatusString != null && !satelliteConnectionStatus.isEmpty()) {
                        json.put(key, satelliteConnectionStatusString);

                    }
                    break;
                case "livetvviewtime":
                    // The sampling interval in seconds is passed as the trim bound for a single
                    // overshooting channel. The object is sent only when its total is positive.
                    JSONObject tvViewTime = getLiveContentViewingTime("Live Content Watching Time", key, samplingInterval);
                    JSONObject tvViewTimeJson = tvViewTime;
                    if (tvViewTimeJson != null && tvViewTime.getInt("total") > 0) {
                        json.put(key, tvViewTimeJson);

                    }
                    break;
                case "channelinfoupdatetime":
                    // Median of the payloads of all Processing "Channel Info Time" rows, parsed as
                    // numbers.
                    json.put(key, timeUtil.getMedian(timeUtil.parseDoubles(database.getProcessingIds("Channel Info Time"))));
                    break;
                case "epgdatabootup":
                    // Sent only when the boot event is present and strictly newer than both the
                    // standby and service-update events. The strict comparisons mean at most one
                    // of the three event-based EPG cases can match in a cycle.
                    if (bootUpStartTnTnS != 0 && bootUpStartTnTnS - standByTnTnS > 0 && bootUpStartTnTnS - serviceUpdateTnTnS > 0) {
                        long durationMs = getEpgDataMinutes();
                        Logger.info(TAG, "epgdatabootup" + durationMs + "minutes");
                        // Negative values are left out. getEpgDataMinutes clears the stored value
                        // when it returns it, so the first matching EPG case to run in a cycle
                        // takes that value.
                        if (durationMs >= 0) {
                            json.put(key, durationMs);
                        }
                    }
                    break;
                case "epgdatastandby":
                    if (standByTnTnS != 0 && standByTnTnS - bootUpStartTnTnS > 0 && standByTnTnS - serviceUpdateTnTnS > 0) {
                        long durationMs = getEpgDataMinutes();
                        Logger.info(TAG, "epgdatastandby" + durationMs + "minutes");

                        if (durationMs >= 0) {
                            json.put(key, durationMs);
                        }
                    }
                    break;
                case "epgdataserviceupdate":
                    if (serviceUpdateTnTnS != 0 && serviceUpdateTnTnS - bootUpStartTnTnS > 0 && serviceUpdateTnTnS - standByTnTnS > 0) {
                        long durationMs = getEpgDataMinutes();
                        Logger.info(TAG, "epgdataserviceupdate" + durationMs + "Minutes");
                        if (durationMs >= 0) {
                            json.put(key, durationMs);
                        }
                    }
                    break;
                case "epgdataavailable":
                    // Applies only when none of the three events has a Processing row. That never
                    // happens together with the event-based cases, which each need a non-zero
                    // timestamp.
                    if (bootUpStartTnTnS == 0 && standByTnTnS == 0 && serviceUpdateTnTnS == 0) {
                        long durationMs = getEpgDataMinutes();
                        String durationMsString = "epg data available " + durationMs + "Minutes";
                        Logger.info(TAG, durationMsString);
                        if (durationMs >= 0) {
                            json.put(key, durationMs);
                        }
                    }
                    break;

                default:
                    break;
            }

        } catch (Exception e) {
            Log.e(TAG, "prepareConfigureParameters: " + key + ": " + e.getMessage());
        }

    }

    /**
     * Chooses the start of the app-usage window. If the last stored end is within one sampling
     * interval plus two minutes of now, the window continues from it, leaving no gap. Otherwise it
     * covers just the last interval. Example with an interval of 900_000 and latest 10_000_000: an
     * end of 9_000_000 (gap 1_000_000 < 1_020_000) gives 9_000_000, and an end of 8_000_000 gives
     * 9_100_000.
     */
    private long getAppUsageDuration(long sampingIntervalMilliseconds, long latest) {
        long appUsageLatest;
        long previousAppUsageEndTime = sharedPrefs.getAppUsageEndTime("appusage_endtime");
        if (((latest - previousAppUsageEndTime) < (sampingIntervalMilliseconds + (1000 * 60 * 2))))
            appUsageLatest = previousAppUsageEndTime;
        else {
            appUsageLatest = latest - sampingIntervalMilliseconds;
        }
        return appUsageLatest;
    }

    /**
     * For each key, converts calculateDuration's milliseconds to whole seconds and adds them to
     * total. A key is listed in details only when its seconds are positive, and keys with a null
     * list are skipped.
     */
    private long sumDurationDetails(long total, JSONObject details, Map<String, List<TelemetryData>> resultsMap) throws JSONException {
        for (String key : resultsMap.keySet()) {
            List<TelemetryData> value = resultsMap.get(key);
            if (value != null) {
                long calculatedDurationInSecs = calculateDuration(value) / 1000;
                total += calculatedDurationInSecs;
                if (calculatedDurationInSecs > 0) {
                    details.put(key, calculatedDurationInSecs);
                }
            }
        }
        return total;
    }


    /**
     * Routes an external parameter by its consolidation type, ignoring case. "event" counts rows.
     * "value" consolidates payloads. "duration" gives seconds including binderappinit boundaries.
     * "durationsubparam" gives a per-value breakdown. Any other type writes nothing.
     */
    private void prepareExternalParam(SyncConfig.ExternalParam telemetryMonitoringParam, String key, String keySet) throws JSONException {

        switch (telemetryMonitoringParam.getCnsldType().toLowerCase()) {
            case "event":
                json.put(key, database.getProcessingCount(keySet));
                break;
            case "value":
                prepareValueParam(telemetryMonitoringParam, keySet);
                break;
            case "duration":
                // Positive seconds only. Zero, no rows and failures all give 0 from getDuration,
                // and the key is left out.
                long duration = getDuration(keySet, true);
                if (duration > 0) {
                    json.put(key, duration);
                }
                break;
            case "durationsubparam":
                putDurationSubParam(key, keySet);

                break;

            default:
                break;
        }
    }


    /**
     * A missing consolidation method counts as "", which reaches the default branch and sends the
     * newest payload as a string. String.valueOf turns a null payload into "null". The helpers
     * take the database name first and the output name second, which is why keySet is passed
     * before key.
     */
    private void prepareValueParam(SyncConfig.ExternalParam externalParam, String keySet) throws JSONException {
        String key = externalParam.getName();
        if (!isParamNameValid(externalParam, key)) {
            return;
        }
        String consolidatedMethod = externalParam.getCnsldMethod() == null ? "" : externalParam.getCnsldMethod();
        String type = externalParam.getCnsldValType();
        switch (consolidatedMethod.toLowerCase()) {
            case "last":
                putLastValueParam(keySet, key, type);
                break;
            case "average":
                putAverageParam(keySet, key, type);
                break;
            case "median":
                putMedianParam(keySet, key, type);
                break;

            default:
                json.put(key, String.valueOf(database.getProcessingPayload(keySet)));
                break;
        }
    }

    /**
     * Removes tvAppStopped rows from the front of itemList. If the first remaining row is a stop,
     * a start with the same channel and timestamp is added before it. That pair comes to zero
     * seconds, which is later dropped, so the unmatched stop does not shift the index pairing of
     * the starts and stops that follow. itemList is changed in place, which the caller relies on
     * when it appends the list.
     */
    private void restorePendingStart(String parameterName, List<TelemetryData> details, TelemetryData telemetryData, List<TelemetryData> itemList) {
        while (!itemList.isEmpty()) {
            if (itemList.get(0).getParameterName().equalsIgnoreCase("tvAppStopped")) {
                itemList.remove(0);
                Logger.info(TAG, "getLiveContentViewingTime: size after removing tvAppStopped: " + itemList.size());
                continue;
            }
            if (itemList.get(0).getDurationType().equalsIgnoreCase("stop")) {
                telemetryData.setParameterName(parameterName);
                telemetryData.setDurationType("start");
                telemetryData.setParameterValue(itemList.get(0).getParameterValue());
                telemetryData.setTimeStamp(itemList.get(0).getTimeStamp());
                details.add(telemetryData);
            }
            break;
        }
    }

    /**
     * Rejects a null or empty output name, so the parameter is skipped without writing anything.
     */
    private boolean isParamNameValid(SyncConfig.ExternalParam externalParam, String key) {
        if (key == null || key.isEmpty()) {
            Log.e(TAG, " TelemetryUploader isParamNameValid: Invalid value param" + externalParam.toString());
            return false;
        }

        return true;
    }


    /**
     * Any account change of the listed type sets the googlelogincount key. The count itself is
     * read later, in prepareConfigureParameter.
     */
    private static void onAccountsUpdated(Account[] accounts) {
        Logger.info(TAG, "onAccountsUpdated: " + accounts.length);
        KeySetTracker.getInstance().addKey("googlelogincount");
    }

    /**
     * Runs one collection on the worker thread. On the first run, time stamps are updated and
     * pre-upload and post-reboot rows are cleaned first. Rows marked Not Processed and Pre Reboot
     * then move into the Processing status that every query here reads. The finally block marks
     * them Processed even if building failed. calculateDuration re-marks still-open starts as Not
     * Processed, so those rows are read again next cycle. When the table holds more than 20000
     * rows, processed data is cleared.
     */
    private void collectSystemParametersData(long uploadTime, long latest, long sampingStartTime) {
        try {
            if (firstRun) {
                timeUtil.updateTimeStamps();
                timeUtil.cleanUpBeforeFirstUpload(uploadTime);
                timeUtil.cleanUpAfterReboot(uploadTime, InitialEvents.getInstance().getEventIds(), latest);
                // Set only after all three cleanup calls succeed. If one throws, the cleanup runs
                // again on the next cycle.
                firstRun = false;
            }
            database.updateTelemetryStatus("Processing", "Not Processed");
            database.updateTelemetryStatus("Processing", "Pre Reboot");
            prepareTsJsonObject(uploadTime, sampingStartTime);
        } catch (Exception e) {
            Log.e(TAG, "collectSystemParametersData() :" + e.getMessage());
        } finally {
            try {
                database.updateTelemetryStatus("Processed", "Processing");
                database.updateTelemetryStatus("Processed", "Pre Reboot");
                if (database.getTelemetryCount() > 20000) {
                    Logger.info(TAG, "No of entries are more than 20000");
                    database.clearProcessedData();
                }
            } catch (Exception e) {
                Log.e(TAG, "collectSystemParametersData() finally :" + e.getMessage());
            }
        }
    }

    /**
     * Reloads the system app-list defaults when the time falls in the app-list window. RCU
     * defaults load only while firstRun is still true and there are pending reboot rows in either
     * status.
     */
    private void prepareSpecialEvents(long latest) {
        if (timeUtil.isInAppListWindow(latest)) {
            KeySetTracker.getInstance().loadSystemDefaults();
        }
        if (firstRun && database.countTelemetry("rebootcount", "Not Processed", "Pre Reboot") > 0) {
            KeySetTracker.getInstance().loadRcuDefaults();
        }
    }

    /**
     * Records connectivity changes, not every poll result. A change to connected enqueues a
     * netavailability start, stores the connection time in elapsedRealtime and sets deviceip. A
     * change to disconnected enqueues one netdisruptioncount event and a netavailability stop.
     * These rows are what the netavailability and netdisruptioncount cases read later.
     */
    private void onInternetConnectionChanged(Boolean isConnected) throws Exception {
        try {
            Logger.info(TAG, "accept: isConnected :" + isConnected);
            if (isConnected) {
                if (!connectionState.equalsIgnoreCase("connected")) {
                    connectionState = "connected";
                    eventCollector.enqueue(new TelemetryData(context.getPackageName(), "netavailability", "", "start", "duration", System.currentTimeMillis()));
                    context.getSharedPreferences("com.norvivo.icx.ICX_PREF", Context.MODE_PRIVATE).edit().putLong("connection_time", SystemClock.elapsedRealtime()).apply();
                    Logger.info(TAG, "Internet connected");
                    KeySetTracker.getInstance().addKey("deviceip");
                }
            } else {

                if (!connectionState.equalsIgnoreCase("disconnected")) {
                    connectionState = "disconnected";
                    eventCollector.enqueue(new TelemetryData(context.getPackageName(), "netdisruptioncount", "event", System.currentTimeMillis()));
                    eventCollector.enqueue(new TelemetryData(context.getPackageName(), "netavailability", "", "stop", "duration", System.currentTimeMillis()));

                    Logger.info(TAG, "Internet disconnected");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "accept of observer : inside catch  " + e.getMessage());
        }
    }

    /**
     * Inner class because it calls updateAppList, which needs deviceInfo. Any exception, including
     * a null action, is caught and logged.
     */
    public class PackageChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                if (intent != null && (intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED) || intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED))) {
                    String packageName = null;
                    if (intent.getData() != null) {
                        // The package name is the URI part after the scheme. Example:
                        // "package:com.example.app" gives "com.example.app".
                        packageName = intent.getData().getEncodedSchemeSpecificPart();
                    }
                    Logger.info(TAG, "onReceive: package:" + packageName);
                    updateAppList(context, packageName, intent);
                    Logger.info(TAG, "onReceive:PackageInstalledBroadcast " + intent.getAction());
                }
            } catch (Exception e) {
                Log.e(TAG, "onReceive: inside catch" + e.getMessage());
            }
        }

    }

    /**
     * Static because it only touches the KeySetTracker singleton. Each bond state change sets the
     * key so the next payload sends the paired device list once.
     */
    public static class BluetoothBondReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info(TAG, "onReceive: inside bluetooth pair unpair broadcast");
            if (intent != null) {
                if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                    KeySetTracker.getInstance().addKey("paireddevices");
                    Logger.info(TAG, "onReceive: sendPairedDevices set to true");
                }
            }

        }
    }

    /**
     * Looks the package up and sets the system or third-party list key, depending on deviceInfo's
     * system flag. A package that can no longer be found during a removal broadcast sets the
     * third-party key. A lookup that cannot be found during an add only logs.
     */
    private void updateAppList(Context context, String packageName, Intent intent) {
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null && packageName != null) {
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                if (packageInfo != null) {
                    if (!deviceInfo.isSystemFlagged(packageInfo)) {
                        Logger.info(TAG, "onReceive:updateAppList: not a system app :" + packageName);
                        KeySetTracker.getInstance().addKey("thirdpartyapplist");

                    } else {
                        Logger.info(TAG, "onReceive:updateAppList: is a system app :" + packageName);
                        KeySetTracker.getInstance().addKey("sysapplist");
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED)) {
                KeySetTracker.getInstance().addKey("thirdpartyapplist");

            }
            Log.e(TAG, "onReceive: " + e.getMessage());
        }
    }

    /**
     * For each external parameter, the source name is cnsldFrom, or the parameter name when
     * cnsldFrom is empty. Only parameters whose source has Processing rows in this cycle are
     * handled. "special" parameters go through prepareConfigureParameter with the source as
     * keySet. Each parameter has its own catch, so one failure does not stop the rest.
     */
    private void prepareExternalParams(long latest, List<String> dbList, List<SyncConfig.ExternalParam> externalParamList) {
        for (SyncConfig.ExternalParam externalParam : externalParamList) {
            try {
                String paramName = externalParam.getName();
                String paramKey = externalParam.getCnsldFrom();
                if (paramKey == null || paramKey.isEmpty()) {
                    paramKey = paramName;
                }
                if (dbList.contains(paramKey)) {
                    if (externalParam.getCnsldType().equalsIgnoreCase("special")) {
                        Logger.debug(TAG, "prepareExternalParams: Special" + " type external param" + externalParam.toString());
                        prepareConfigureParameter(latest, paramName, paramKey);
                    } else {
                        prepareExternalParam(externalParam, paramName, paramKey);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "inside prepareExternalParams(): param name: " + externalParam.toString() + " Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Creates a new payload, then fills core fields before configured ones. If a configured
     * parameter has the same name as a core field, its value replaces the core one.
     */
    @SuppressLint("MissingPermission")
    private void prepareTsJsonObject(long uploadTime, long sampingStartTime) {
        try {
            json = new JSONObject();
            prepareMandateParameters(uploadTime, sampingStartTime);
            prepareParameters(uploadTime);
        } catch (Exception e) {
            Log.e(TAG, "inside prepare_ts_json_object()" + e.getMessage());
        }

    }

    /**
     * Walks MonitorFields.CORE_FIELDS and fills each field it recognises. Each field has its own
     * catch. rootedstatus is worked out once and then cached. sampletime is left out when it
     * equals the upload time. deviceip is sent from the cached JSON array string and its key is
     * then deactivated.
     */
    private void prepareMandateParameters(long latest, long sampingStartTime) {
        for (String paramName : MonitorFields.CORE_FIELDS) {
            try {
                switch (paramName) {
                    case "agentappversion":
                    case "androidversion":
                    case "deviceid":
                    case "fwversion":
                    case "launcherappversion":
                    case "mac":
                    case "serialnumber":
                    case "devicetype":
                    case "tenantid":
                        getMandateParameterValue(paramName);
                        break;
                    case "rootedstatus":
                        String rootedStatus = sharedPrefs.getRootedStatus("rootedstatus");
                        if (rootedStatus == null) {
                            if (deviceInfo.isDeviceRooted()) {
                                rootedStatus = "Yes";
                            } else {
                                rootedStatus = "No";
                            }
                            sharedPrefs.setRootedStatus(paramName, rootedStatus);
                        }
                        json.put(paramName, rootedStatus);
                        break;
                    case "connectiontype":
                        String networkType = deviceInfo.getActiveNetworkType();
                        Logger.info(TAG, "connectiontype: " + networkType);
                        if (networkType != null)
                            json.put(paramName, networkType);
                        break;
                    case "sampletime":
                        if (latest != sampingStartTime)
                            json.put(paramName, sampingStartTime);
                        break;
                    case "timestamp":
                        json.put(paramName, timeUtil.formatUploadTime(timeUtil.getServerHitTime()));
                        break;
                    case "deviceip":
                        try {
                            String deviceIp = sharedPrefs.getDeviceIp("deviceip");
                            if (deviceIp != null) {
                                JSONArray values = new JSONArray(deviceIp);
                                json.put(paramName, values);
                                KeySetTracker.getInstance().deactivateKey(paramName);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "prepareMandateParameters: deviceip" + e.getMessage());
                        }
                        break;
                    case "uptime":
                        // Uptime in minutes, rounded up. Example: 90_500 ms gives 1.508, which
                        // rounds up to 2.
                        long uptime = (long) Math.ceil(SystemClock.elapsedRealtime() / 1000.0 / 60.0);
                        json.put(paramName, uptime);
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                Log.e(TAG, "prepareMandateParameters: " + paramName + ": " + e.getMessage());
            }
        }
    }

    private void prepareParameters(long latest) {
        // Internal parameter names from the stored sync configuration. Each is handled with a null
        // keySet, so it reads rows under its own name.
        List<String> configuredParams = sharedPrefs.getConfigParameters().getData().getIntParams();
        Logger.info(TAG, "prepareParameters: internalParameters " + configuredParams.size());
        // Read before the loop so the launcher cases in prepareConfigureParameter see this cycle's
        // statistics.
        bootCounts = timeUtil.readAppStartStats(context, deviceInfo);
        for (String configParam : configuredParams) {
            prepareConfigureParameter(latest, configParam, null);
        }

        List<String> dbList = database.getParameterNamesByStatus("Processing");
        Logger.debug(TAG, "prepareParameters: db parameters " + dbList.size());
        // Without Processing rows no external parameter can match, so the external list is not
        // read.
        if (dbList.isEmpty()) {
            return;
        }
        List<SyncConfig.ExternalParam> externalParams = sharedPrefs.getConfigParameters().getData().getExtParams();
        if (externalParams == null || externalParams.isEmpty()) {
            return;
        }
        Logger.info(TAG, "prepareParameters: externalParameters " + externalParams.size());
        prepareExternalParams(latest, dbList, externalParams);
        bootCounts = null;
    }


    /**
     * Groups rows into lists keyed by their parameter value. A binderappinit row does not open a
     * group. In multi mode it is added to the most recent group as a boundary for
     * calculateDuration. Before any group exists it is dropped. sumDurationDetails then adds up
     * the seconds per group.
     */
    private JSONObject processDurationSubParams(List<TelemetryData> list, boolean isMulti) throws JSONException {
        Logger.debug(TAG, "processDurationSubParam size " + list.size());
        JSONObject root = new JSONObject();
        JSONObject details = new JSONObject();
        long total = 0;
        String keyForList = null;
        Map<String, List<TelemetryData>> resultsMap = new HashMap<>();
        for (TelemetryData telemetryData : list) {

            if (telemetryData.getParameterName().equals("binderappinit")) {
                addToDurationMap(isMulti, keyForList, resultsMap, telemetryData);

            } else {
                keyForList = telemetryData.getParameterValue();
                List<TelemetryData> interList = null;
                if (resultsMap.containsKey(keyForList)) {
                    interList = resultsMap.get(keyForList);
                } else {
                    interList = new ArrayList<>();
                }
                if (interList != null) {
                    interList.add(telemetryData);
                }
                resultsMap.put(keyForList, interList);
            }
        }


        Logger.info(TAG, "processDurationSubParam: Map" + resultsMap);

        total = sumDurationDetails(total, details, resultsMap);

        root.put("total", total);
        root.put("details", details);
        return root;
    }

    /**
     * Appends the boundary row only in multi mode and only when the current group already exists.
     * Otherwise the row is discarded.
     */
    private void addToDurationMap(boolean isMulti, String keyForList, Map<String, List<TelemetryData>> resultsMap, TelemetryData telemetryData) {
        if (isMulti && keyForList != null) {
            List<TelemetryData> interList;
            interList = resultsMap.get(keyForList);
            if (interList != null) {
                interList.add(telemetryData);
                resultsMap.put(keyForList, interList);
            }
        }
    }

    /**
     * Removes the same listener instance that registerAccountListener added.
     */
    private void unregisterAccountListener() {
        AccountManager accountMgr = AccountManager.get(context);
        accountMgr.removeOnAccountsUpdatedListener(accountsListener);
    }

    /**
     * Does nothing for a null subscription or one that is already disposed, so it can be called
     * more than once.
     */
    private void disposeSubscription(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    private void startObservingConnectivity() {
        try {
            Logger.info(TAG, "startInternetObserving: ");

            // Each new subscription uses the current interval value. Results are delivered on the
            // Android main thread before onInternetConnectionChanged runs.
            connectivityDisposable = InternetConnectivityCheck.getInstance().observeInternetConnectivity(interval).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onInternetConnectionChanged);
        } catch (Exception e) {
            Log.e(TAG, "startObservingConnectivity: inside catch " + e.getMessage());
        }
    }

    /**
     * One shared listener instance, so the add and remove calls refer to the same object.
     */
    private final OnAccountsUpdateListener accountsListener = (accounts) -> onAccountsUpdated(accounts);
    /**
     * Consumes list and returns the compacted copy. Each incoming row is compared only with the
     * last kept row. For two rows of the same type, a row of the given durationType replaces the
     * kept one, and any other type keeps the earlier row. A stop next to a focus Out, in either
     * order, drops the incoming row. Example with "start": [start A t1, start B t2, stop t3, stop
     * t4] becomes [start B t2, stop t3].
     */
    private List<TelemetryData> compactEvents(List<TelemetryData> list, String durationType) {
        List<TelemetryData> details = new ArrayList<>();
        while (!list.isEmpty()) {
            if (!details.isEmpty()) {
                TelemetryData tmp = details.get(details.size() - 1);
                if (tmp.getDurationType().equalsIgnoreCase(list.get(0).getDurationType())) {
                    if (list.get(0).getDurationType().equalsIgnoreCase(durationType)) {
                        details.remove(details.size() - 1);
                        details.add(list.get(0));
                    }
                } else if ((list.get(0).getDurationType().equalsIgnoreCase("stop") && tmp.getDurationType().equalsIgnoreCase("focus Out")) || (list.get(0).getDurationType().equalsIgnoreCase("focus Out") && tmp.getDurationType().equalsIgnoreCase("stop"))) {
                    // a stop directly next to a focus out is dropped
                } else {
                    details.add(list.get(0));
                }
            } else {
                details.add(list.get(0));
            }
            list.remove(0);
        }
        return details;
    }


    /**
     * Averages the numeric payloads of the source rows. Type "long" rounds to the nearest whole
     * number. Any other type rounds to two decimals: 3.14159 becomes 314.159, then 314, then 3.14.
     */
    private void putAverageParam(String key, String keySet, String type) throws JSONException {
        List<Double> ids = timeUtil.parseDoubleValues(database.getProcessingIds(key));
        double average = timeUtil.getAverage(ids);
        if ("long".equalsIgnoreCase(type)) {
            json.put(keySet, Math.round(average));
        } else {
            json.put(keySet, Math.round(average * 100.0) / 100d);
        }
    }

    /**
     * Takes the breakdown from getDurationJson, including binderappinit rows. It writes the
     * breakdown only when the total is positive, so an empty result ({}) writes nothing.
     */
    private void putDurationSubParam(String key, String keySet) throws JSONException {
        JSONObject jsonObject = getDurationJson(keySet, true);
        if (jsonObject != null) {
            JSONObject jsonObject1 = jsonObject.optJSONObject(keySet);
            if (jsonObject1 != null && jsonObject1.getInt("total") > 0) {
                json.put(key, jsonObject1);
            }
        }
    }

    /**
     * Builds the exceptions object from the crash log that timeUtil reads, and writes it only when
     * its total is positive. buildParameterJson clears the log files after each payload.
     */
    private void putInstalledAppUsage(String keySet) throws JSONException {
        JSONObject exceptionJson = timeUtil.buildExceptionsJson(timeUtil.readCrashLog(context));
        if (exceptionJson.getInt("total") > 0) {
            json.put(keySet, exceptionJson);
        }
    }


    /**
     * Writes the newest payload of the source. "long" rounds to a whole number, "double" rounds to
     * two decimals, and other types are sent as the raw string. A null or empty payload writes
     * nothing.
     */
    private void putLastValueParam(String key, String keySet, String type) throws JSONException {
        String payload = database.getProcessingPayload(key);
        if (payload != null && !payload.isEmpty()) {
            if ("long".equalsIgnoreCase(type))
                json.put(keySet, Math.round(Double.parseDouble(payload)));
            else if ("double".equalsIgnoreCase(type))
                json.put(keySet, Math.round(Double.parseDouble(payload) * 100.0) / 100.0);
            else
                json.put(keySet, payload);
        }
    }


    /**
     * Like putAverageParam but uses the median. Example: values 1, 2 and 10 give 2 however large
     * the outlier is.
     */
    private void putMedianParam(String key, String keySet, String type) throws JSONException {
        List<Double> list = timeUtil.parseDoubleValues(database.getProcessingIds(key));
        double median = timeUtil.getMedian(list);
        if ("long".equalsIgnoreCase(type)) {
            json.put(keySet, Math.round(median));
        } else {
            json.put(keySet, Math.round(median * 100.0) / 100d);
        }
    }

    /**
     * Listens only for the one listed account type. The null handler delivers callbacks on the
     * main thread. The false flag means registering does not fire at once, so the login count goes
     * out only after a real change.
     */
    private void registerAccountListener(Context context) {
        AccountManager accountMgr = AccountManager.get(context);
        String[] authorities = {"com.google"};
        accountMgr.addOnAccountsUpdatedListener(accountsListener, null, false, authorities);
    }

    /**
     * Returns milliseconds of paired time from one pass of an iterator. Each start that is not
     * binderappinit scans forward. A stop adds stop - start, a binderappinit row ends the scan
     * without adding anything, and any other row becomes the new start. Example: start 1000, stop
     * 4000, then a last start at 10000 with now at 12000 gives 3000 + 2000 = 5000. The open start
     * is also written back to the database.
     */
    private long calculateDuration(List<TelemetryData> list) {
        long total = 0;
        ListIterator<TelemetryData> li = list.listIterator();
        TelemetryData previousData;
        while (li.hasNext()) {
            previousData = li.next();
            if ((previousData.getDurationType().equals("start"))) {
                if (!previousData.getParameterName().equalsIgnoreCase("binderappinit")) {
                    TelemetryData currentData = null;
                    Logger.debug(TAG, "calculateDuration: First " + previousData);
                    while (li.hasNext()) {
                        currentData = li.next();
                        if (currentData.getParameterName().equalsIgnoreCase("binderappinit")) {
                            break;
                        }
                        if (currentData.getDurationType().equals("stop")) {
                            final TelemetryData secondData = currentData;
                            Logger.debug(TAG, "calculateDuration:  secondData " + secondData);
                            total += secondData.getTimeStamp() - previousData.getTimeStamp();
                            break;
                        }
                        previousData = currentData;
                        Logger.debug(TAG, "calculateDuration: Updated First " + previousData);
                    }
                    // A run that ends the list on a start is still open and is counted up to now.
                    // The row is then re-stamped to now, given the current elapsed time and status
                    // Not Processed, and written back with updateTelemetryRow for the next cycle.
                    if ((currentData == null || !currentData.getParameterName().equalsIgnoreCase("binderappinit")) && (currentData == null || currentData.getDurationType().equals("start"))) {
                        total = total + timeUtil.getCurrentTimeMillis() - previousData.getTimeStamp();
                        Logger.debug(TAG, "calculateDuration: Last start " + previousData + " Duration " + total);
                        previousData.setTimeStamp(timeUtil.getCurrentTimeMillis());
                        previousData.setUptime(timeUtil.getElapsedRealtime());
                        previousData.setStatus("Not Processed");
                        database.updateTelemetryRow(previousData);
                    }
                }
            }
        }
        return total;
    }


    /**
     * Sends the newest payload parsed as an int, for example the battery level enqueued by
     * startBatteryMonitoring, then deactivates the key. A non-integer payload throws to the
     * caller's catch.
     */
    private void putIntParam(String key, String keySet) throws JSONException {
        String payload = database.getProcessingPayload(keySet);
        if (payload != null) {
            json.put(key, Integer.parseInt(payload));
            KeySetTracker.getInstance().deactivateKey(key);
        }
    }

    /**
     * Sends the newest payload unchanged, for example the remote version enqueued by
     * onVersionObtained, then deactivates the key.
     */
    private void putStringParam(String key, String keySet) throws JSONException {
        String value = database.getProcessingPayload(keySet);
        if (value != null) {
            json.put(key, value);
            KeySetTracker.getInstance().deactivateKey(key);
        }
    }


    /**
     * Only while the key is active. It sends deviceInfo.getThirdPartyAppDetails when its total is
     * present and positive, and only then deactivates the key, so an empty result is tried again
     * next cycle.
     */
    private void putSysAppList(String keySet) throws JSONException {
        if (KeySetTracker.getInstance().isActive(keySet)) {
            Logger.info(TAG, "if sysapplist ");
            JSONObject appDetails = deviceInfo.getThirdPartyAppDetails();
            if (!appDetails.isNull("total")) {
                if (appDetails.getInt("total") > 0) {
                    json.put(keySet, appDetails);
                    KeySetTracker.getInstance().deactivateKey(keySet);
                }
            }
        }
    }

    /**
     * Only while the key is active. It sends deviceInfo.getBlockedAppDetails whenever a total is
     * present, including 0, and then deactivates the key.
     */
    private void putThirdPartyAppList(String keySet) throws JSONException {
        if (KeySetTracker.getInstance().isActive(keySet)) {
            Logger.info(TAG, "if thirdpartyapplist ");

            JSONObject appDetails = deviceInfo.getBlockedAppDetails();
            if (!appDetails.isNull("total")) {
                json.put(keySet, appDetails);
                KeySetTracker.getInstance().deactivateKey(keySet);
            }
        }
    }


    /**
     * Each write is wrapped, so a failed save for one parameter is logged and the rest are still
     * saved.
     */
    private void saveSystemParam(String systemParameter, String value) {
        try {
            sharedPrefs.setSystemParameter(systemParameter, value);
        } catch (Exception e) {
            Log.e(TAG, "addToSystemParameterSharedPrefs: " + systemParameter + ": " + e.getMessage());
        }

    }

    /**
     * Returns {parameterName: {"total", "details"}} built from this cycle's Processing rows. The
     * package name looked up for the parameter is used as an extra filter, and binderappinit rows
     * are included when isMulti is set. When there are no rows or the build fails, the result is
     * an empty object rather than null.
     */
    public JSONObject getDurationJson(String parameterName, boolean isMulti) {
        Logger.debug(TAG, "getDurationJson: Parameter - " + parameterName);
        List<TelemetryData> telemetryList;
        JSONObject root = new JSONObject();
        try {
            String jsonKey = database.getPackageName(parameterName);
            telemetryList = database.getTelemetryDataFiltered(parameterName, isMulti ? "binderappinit" : "", "Processing", jsonKey);
            if (telemetryList != null && !telemetryList.isEmpty()) {
                Logger.info(TAG, "getDurationJson: full list" + telemetryList);
                root.put(parameterName, processDurationSubParams(telemetryList, isMulti));
            } else {
                Log.e(TAG, "getParamDurationData: durationDataList is null or empty");
            }
        } catch (Exception e) {
            Log.e(TAG, "getParamDurationData: " + e);
        }
        Logger.info(TAG, "getParamDurationData: #######" + root);
        return root;
    }

    /**
     * Runs prepareSpecialEvents on a new thread and waits for it, so the caller blocks until the
     * defaults are loaded. An interrupt during the wait is logged and the interrupt flag is set
     * again.
     */
    public void prepareSpecialEventParameters(long latest) {
        Thread prepareSpecialEventThread = new Thread(() -> prepareSpecialEvents(latest));
        try {
            prepareSpecialEventThread.start();
            prepareSpecialEventThread.join();
        } catch (Exception exp) {
            Log.e(TAG, "prepareSpecialEventParameters: " + exp.getMessage());
            if (exp instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Screen on enqueues a standby value event, which the EPG cases later compare by timestamp,
     * and sets the faster interval. Screen off only sets the slower interval. Both restart the
     * connectivity observer. connectionState is kept, so the restart does not enqueue a repeat
     * event for an unchanged state.
     */
    class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
                eventCollector.enqueue(new TelemetryData(context.getPackageName(), "StandBy Channel Information", "Stand By", "value", timeUtil.getCurrentTimeMillis()));
                Logger.info(TAG, "STB State:Active");
                interval = 15000;

            } else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
                interval = 60000;

            }
            disposeSubscription(connectivityDisposable);
            startObservingConnectivity();
        }
    }

    /**
     * Registers every listener this class uses. The screen and package receivers require
     * broadcasters to hold the named permission, and the bond receiver requires no permission. The
     * stored connection time is removed synchronously with commit before the observer starts, so
     * only a connection seen from now on can set lastnetconntime.
     */
    public void registerReceivers() {
        // screen on/off listener
        screenReceiver = new ScreenStateReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(Intent.ACTION_SCREEN_ON);
        mFilter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(screenReceiver, mFilter, "com.norvivo.icx.BROADCAST_PERMISSION", null);

        //remove connection_time
        context.getSharedPreferences("com.norvivo.icx.ICX_PREF",
                Context.MODE_PRIVATE).edit().remove("connection_time").commit();

        //start observing connectivity
        startObservingConnectivity();

        //package change listener
        packageReceiver = new MonitorAgent.PackageChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // The package scheme filter is needed for package added and removed broadcasts to match,
        // because those broadcasts carry a package: data URI.
        filter.addDataScheme("package");
        context.registerReceiver(packageReceiver, filter, "com.norvivo.icx.BROADCAST_PERMISSION", null);


        // Register for the BOND_STATE_CHANGED broadcast
        bluetoothReceiver = new BluetoothBondReceiver();
        IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context.registerReceiver(bluetoothReceiver, intentFilter, null, null);

        //google account count
        registerAccountListener(context);

    }

    /**
     * Caches six core fields (agentappversion, androidversion, devicetype, fwversion, mac and
     * serialnumber), so that getMandateParameterValue returns these cached values instead of
     * reading the device again. The other core fields are not cached here.
     */
    public void saveSystemParametersToPrefs() {
        for (String key : MonitorFields.CORE_FIELDS) {

            switch (key) {
                case "agentappversion":
                    try {
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                        String version = packageInfo.versionName.trim();
                        saveSystemParam(key, version);
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e(TAG, "systemParametersSaveToSharePrefs: " + e.getMessage());
                    }
                    break;
                case "androidversion":
                    String softwareVersion = deviceInfo.getSoftwareVersion();
                    saveSystemParam(key, softwareVersion);

                    break;

                case "devicetype":
                    String model = deviceInfo.getModel();
                    saveSystemParam(key, model);

                    break;

                case "fwversion":
                    String firmwareVersion = deviceInfo.getFirmwareVersion();
                    saveSystemParam(key, firmwareVersion);
                    break;


                case "mac":
                    String macAddress = deviceInfo.getMacAddress();
                    saveSystemParam(key, macAddress);
                    break;

                case "serialnumber":
                    String serialNo = deviceInfo.getSerialNo();
                    saveSystemParam(key, serialNo);
                    break;
            }
        }

    }

    /**
     * Unregisters the three receivers inside one try block. Then, outside that try, it disposes of
     * the connectivity subscription and removes the account listener, so those two steps run even
     * if unregistering fails.
     */
    public void releaseResources() {
        try {
            // Unregister the receiver
            context.unregisterReceiver(screenReceiver);
            context.unregisterReceiver(packageReceiver);
            context.unregisterReceiver(bluetoothReceiver);
        } catch (Exception e) {
            Log.e(TAG, "unregisterReceiver: Exception" + e.getMessage());
        }
        // Cancel any subscriptions or timers
        disposeSubscription(connectivityDisposable);
        unregisterAccountListener();
    }


    /**
     * Returns whole seconds of paired duration, floored. Example: 5_999 ms gives 5. No rows, or an
     * exception, give 0.
     */
    public long getDuration(String parameterName, boolean isMultiParam) {
        Logger.debug(TAG, "getDuration: Parameter - " + parameterName);
        List<TelemetryData> telemetryList;
        long durationInMilliSecs;
        try {
            String jsonKey = database.getPackageName(parameterName);
            telemetryList = database.getTelemetryDataFiltered(parameterName, isMultiParam ? "binderappinit" : "", "Processing", jsonKey);
            if (telemetryList != null && !telemetryList.isEmpty()) {
                Logger.debug(TAG, "getDuration: full list" + telemetryList);
                durationInMilliSecs = calculateDuration(telemetryList);
            } else {
                Log.e(TAG, "getDuration: durationDataList is null or empty");
                return 0;
            }
        } catch (Exception e) {
            Log.e(TAG, "getDuration: Exception " + e.getMessage());
            durationInMilliSecs = 0;
        }
        return durationInMilliSecs != 0 ? durationInMilliSecs / 1000 : 0;
    }

    /**
     * Asks the Bluetooth helper for battery and version callbacks. Each callback enqueues a value
     * event that putIntParam or putStringParam later sends as the newest payload. It also writes a
     * shared copy: RCUDetails is a JSON array of [level, name or "", formatted time], and
     * RCUVersion is the version string.
     */
    public void startBatteryMonitoring(Context context) {
        Logger.info(TAG, "getBatteryLevel: Start ");

        if (bluetoothHandler != null) {
            bluetoothHandler.checkBatteryLevel(context, new BleEventListener() {
                @Override
                public void onDeviceBatteryLevelChanged(int batteryLevel, String deviceName) {
                    try {
                        Logger.info(TAG, "onDeviceBatteryLevelChanged: Call back received" + batteryLevel);
                        eventCollector.enqueue(new TelemetryData(context.getPackageName(), "rcubatterystatus", String.valueOf(batteryLevel), "value", System.currentTimeMillis()));
                        JSONArray details = new JSONArray();
                        details.put(String.valueOf(batteryLevel));
                        details.put(deviceName == null ? "" : deviceName);
                        details.put(timeUtil.getCurrentFormattedTime());
                        timeUtil.writeSharedValue(context, "RCUDetails", details.toString());
                    } catch (Exception e) {
                        Log.e(TAG, "getBatteryLevel: " + e.getMessage());
                    }
                }

                @Override
                public void onVersionObtained(String version) {
                    try {
                        Logger.info(TAG, "onVersionObtained: " + version);
                        eventCollector.enqueue(new TelemetryData(context.getPackageName(), "rcuversion", version, "value", System.currentTimeMillis()));
                        timeUtil.writeSharedValue(context, "RCUVersion", version);
                    } catch (Exception e) {
                        Log.e(TAG, "onVersionObtained: " + e.getMessage());
                    }
                }


            });
        } else {
            Log.e(TAG, "prepare_ts_json_object: mBluetoothHandler is null");
        }
    }

    /**
     * Entry point for one upload cycle. It sets json to null, runs collectSystemParametersData on
     * a new thread and waits for it, so the caller blocks for the whole build. If the first-run
     * cleanup throws, json is never created and null is returned. Log files are cleared only after
     * the payload, including the exceptions entry, has been built.
     */
    public JSONObject buildParameterJson(long uploadTime, long sampingStartTime, long latest) throws InterruptedException {
        json = null;
        Thread prepareTsThread = new Thread(() -> collectSystemParametersData(uploadTime, latest, sampingStartTime));
        prepareTsThread.start();
        prepareTsThread.join();
        prepareTsThread.interrupt();
        Logger.info(TAG, "JSON Object  is ready to push" + json);

        timeUtil.clearLogFiles(context);
        return json;
    }
}
