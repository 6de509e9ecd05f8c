/*
 * Wraps several private SharedPreferences files behind typed getters and setters, one file per
 * kind of data; the setter, getter and clear method of each kind share one file name. Most writes
 * use apply and return nothing. incrementPairingAttempt and saveOfflineData use commit and return
 * whether the write succeeded. ConfigData is stored as one JSON string through the Gson instance
 * from AppContainer.
 */
package app.monitor;

import logging.Logger;

import android.content.Context;
import android.content.SharedPreferences;

import app.model.ConfigData;
import core.AppContainer;

public class PrefStore {
    private final Context context;
    /**
     * Taken from AppContainer in the constructor, so AppContainer must already provide a Gson when
     * a PrefStore is created.
     */
    private final com.google.gson.Gson gson;

    public PrefStore(Context context) {
        this.context = context;
        gson = AppContainer.getInstance().getGson();
    }

    /**
     * apply updates memory at once and writes to disk in the background, so a getDeviceIp right
     * after this sees the new value before it is saved.
     */
    public void setDeviceIp(String key, String ip) {
        SharedPreferences deviceIpPref = context.getSharedPreferences("deviceip", Context.MODE_PRIVATE);
        SharedPreferences.Editor deviceIpEditor = deviceIpPref.edit();
        deviceIpEditor.putString(key, ip);
        deviceIpEditor.apply();
    }

    public void setRootedStatus(String key, String isRooted) {
        SharedPreferences rootStatusPref = context.getSharedPreferences("rooted_status", Context.MODE_PRIVATE);
        SharedPreferences.Editor rootedStatusEditor = rootStatusPref.edit();
        rootedStatusEditor.putString(key, isRooted);
        rootedStatusEditor.apply();
    }

    public void setSystemParameter(String paramKey, String paramValue) {
        SharedPreferences systemParametersPref = context.getSharedPreferences("system_parameters", Context.MODE_PRIVATE);
        SharedPreferences.Editor systemParametersEditor = systemParametersPref.edit();
        systemParametersEditor.putString(paramKey, paramValue);
        systemParametersEditor.apply();
    }

    /**
     * The whole ConfigData is serialized under the single key PREF_KEY_CONFIG_DATA, replacing any
     * earlier copy; getConfigParameters reads it back.
     */
    public void saveConfig(ConfigData config) {
        SharedPreferences configParamsPref = context.getSharedPreferences("config_parameters_list", Context.MODE_PRIVATE);
        configParamsPref.edit()
                .putString("PREF_KEY_CONFIG_DATA", gson.toJson(config))
                .apply();
    }

    /**
     * Reads the stored count (0 when absent) and writes the count plus attemptNum as a separate
     * step. Example: a stored 2 with attemptNum 1 stores 3, and a negative attemptNum lowers the
     * count.
     */
    public boolean incrementPairingAttempt(String attemptKey, int attemptNum) {
        int existingAttemptNum = getPairingAttempt(attemptKey);
        int tempNum = existingAttemptNum + attemptNum;

        SharedPreferences rcuPairingAttemptPref = context.getSharedPreferences("RCU_PAIRING_ATTEMPT", Context.MODE_PRIVATE);
        SharedPreferences.Editor rcuPairingAttemptEditor = rcuPairingAttemptPref.edit();
        rcuPairingAttemptEditor.putInt(attemptKey, tempNum);
        // commit writes synchronously and returns false if the write to storage fails.
        return rcuPairingAttemptEditor.commit();
    }

    /**
     * Unlike most setters here, this commits synchronously, so the caller learns whether the data
     * reached storage.
     */
    public boolean saveOfflineData(String key, String savedJsonData) {

        SharedPreferences offlineDataPref = context.getSharedPreferences("offline_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor offlineDataEditor = offlineDataPref.edit();
        offlineDataEditor.putString(key, savedJsonData);
        return offlineDataEditor.commit();
    }

    /**
     * clear removes every key in the file; removeContentAdBannerStartTime drops a single key
     * instead.
     */
    public void clearContentAdBannerStartTimes() {
        context.getSharedPreferences("content_adbanner_start_times", Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();
    }

    public void clearConfigTime() {
        context.getSharedPreferences("config_time", Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();
    }

    public void removeContentAdBannerStartTime(String key) {
        context.getSharedPreferences("content_adbanner_start_times", Context.MODE_PRIVATE)
                .edit()
                .remove(key)
                .apply();
    }

    public void clearEpgData() {
        context.getSharedPreferences("epg_data_for_90_percent_channels", Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();
    }

    /**
     * KinesisUploader calls this after a fully successful upload, which removes every stored IP
     * key at once.
     */
    public void clearDeviceIp() {
        context.getSharedPreferences("deviceip", Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();
    }

    public void clearConfigParameters() {
        context.getSharedPreferences("config_parameters_list", Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();
    }

    /**
     * After KinesisUploader removes the failure and pairing attempt keys following a successful
     * upload, getPairingAttempt returns 0 for them.
     */
    public void removePairingAttempt(String key) {
        context.getSharedPreferences("RCU_PAIRING_ATTEMPT", Context.MODE_PRIVATE)
                .edit()
                .remove(key)
                .apply();
    }

    public void clearRootedStatus() {
        context.getSharedPreferences("rooted_status", Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();
    }

    public void removeOfflineData(String key) {
        // Clearing only with key
        context.getSharedPreferences("offline_data", Context.MODE_PRIVATE)
                .edit()
                .remove(key)
                .apply();
    }

    public void clearSystemParameters() {
        context.getSharedPreferences("system_parameters", Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();
    }

    /**
     * Reads the config_time file that putValue writes and clearConfigTime empties; returns null
     * when the key is missing.
     */
    public String getValue(String key) {
        SharedPreferences configTimePref = context.getSharedPreferences("config_time", Context.MODE_PRIVATE);
        return configTimePref.getString(key, null);
    }

    public String getContentAdBannerStartTime(String key) {
        SharedPreferences contentAdBannerPref = context.getSharedPreferences("content_adbanner_start_times", Context.MODE_PRIVATE);
        return contentAdBannerPref.getString(key, null);
    }

    /**
     * -1 marks a missing timestamp, so callers can tell it apart from a stored 0.
     */
    public long getEpgDataTimestamp(String key) {
        SharedPreferences epgDataPref = context.getSharedPreferences("epg_data_for_90_percent_channels", Context.MODE_PRIVATE);
        return epgDataPref.getLong(key, -1);
    }

    /**
     * Defaults to 0 when no end time was stored for the key.
     */
    public long getAppUsageEndTime(String key) {
        SharedPreferences appUsageEndTimePref = context.getSharedPreferences("appusage_endtime", Context.MODE_PRIVATE);
        return appUsageEndTimePref.getLong(key, 0);
    }

    /**
     * Returns an empty string, not null, for a missing key, unlike the other string getters in
     * this class.
     */
    public String getGenPrefValue(String key) {
        Logger.info("iCXMontAgent", "getGenPrefValue called: " + key);
        SharedPreferences genPref = context.getSharedPreferences("GEN_RMS_PREF", Context.MODE_PRIVATE);
        return genPref.getString(key, "");
    }

    public String getDeviceIp(String key) {
        SharedPreferences deviceIpPref = context.getSharedPreferences("deviceip", Context.MODE_PRIVATE);
        return deviceIpPref.getString(key, null);
    }

    public String getRootedStatus(String key) {
        SharedPreferences rootedStatusPref = context.getSharedPreferences("rooted_status", Context.MODE_PRIVATE);
        return rootedStatusPref.getString(key, null);
    }

    public String getSystemParameter(String key) {
        SharedPreferences systemParametersPref = context.getSharedPreferences("system_parameters", Context.MODE_PRIVATE);
        return systemParametersPref.getString(key, null);
    }

    /**
     * With nothing stored, jsonString is null and Gson's fromJson returns null, so callers must
     * handle a null ConfigData; malformed stored JSON makes fromJson throw JsonSyntaxException.
     */
    public ConfigData getConfigParameters() {
        SharedPreferences configParamsPref = context.getSharedPreferences("config_parameters_list", Context.MODE_PRIVATE);
        String jsonString = configParamsPref.getString("PREF_KEY_CONFIG_DATA", null);
        return gson.fromJson(jsonString,ConfigData.class);
    }

    /**
     * Returns 0 for a key that was never incremented or has been removed.
     */
    public int getPairingAttempt(String key) {
        SharedPreferences rcuPairingAttemptPref = context.getSharedPreferences("RCU_PAIRING_ATTEMPT", Context.MODE_PRIVATE);
        return rcuPairingAttemptPref.getInt(key, 0);
    }
    /**
     * Returns null when nothing is saved under key, for example after removeOfflineData.
     */
    public String getOfflineData(String key) {
        SharedPreferences offlineDataPref = context.getSharedPreferences("offline_data", Context.MODE_PRIVATE);
        return offlineDataPref.getString(key, null);
    }

    /**
     * Writes into config_time, pairing with getValue; values are strings, so callers store times
     * as text.
     */
    public void putValue(String key, String time) {
        SharedPreferences configTimePref = context.getSharedPreferences("config_time", Context.MODE_PRIVATE);
        SharedPreferences.Editor configTimePrefEdit = configTimePref.edit();
        configTimePrefEdit.putString(key, time);
        configTimePrefEdit.apply();
    }

    public void setContentAdBannerStartTime(String key, String time) {
        SharedPreferences contentAdBannerPref = context.getSharedPreferences("content_adbanner_start_times", Context.MODE_PRIVATE);
        SharedPreferences.Editor contentAdBannerPrefEdit = contentAdBannerPref.edit();
        contentAdBannerPrefEdit.putString(key, time);
        contentAdBannerPrefEdit.apply();
    }

    /**
     * Stores milliseconds as a long; getEpgDataTimestamp returns -1 for the key until this has
     * run.
     */
    public void setEpgDataTimestamp(String key, long millis) {
        SharedPreferences epgDataPref = context.getSharedPreferences("epg_data_for_90_percent_channels", Context.MODE_PRIVATE);
        SharedPreferences.Editor epgDataEditor = epgDataPref.edit();
        epgDataEditor.putLong(key, millis);
        epgDataEditor.apply();
    }

    public void setAppUsageEndTime(String key, long millis) {
        SharedPreferences appUsageEndTimePref = context.getSharedPreferences("appusage_endtime", Context.MODE_PRIVATE);
        SharedPreferences.Editor appUsageEndTimeEditor = appUsageEndTimePref.edit();
        appUsageEndTimeEditor.putLong(key, millis);
        appUsageEndTimeEditor.apply();
    }

    /**
     * Stores the text under key in GEN_RMS_PREF and logs only the key, not the value.
     */
    public void setGenPrefValue(String key, String jsonString) {
        SharedPreferences genPref = context.getSharedPreferences("GEN_RMS_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor genPrefEdit = genPref.edit();
        genPrefEdit.putString(key, jsonString);
        genPrefEdit.apply();
        Logger.info("iCXMontAgent", "setGenPrefValue called: key: " + key);
    }
}
