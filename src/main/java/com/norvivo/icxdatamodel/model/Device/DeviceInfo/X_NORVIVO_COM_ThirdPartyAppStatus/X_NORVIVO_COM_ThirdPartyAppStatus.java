/*
 * Exposes the device's third-party app list as data-model parameters under
 * Device.DeviceInfo.X_NORVIVO_COM_ThirdPartyAppStatus. loadApps reads the app array from the CPE
 * data source, parses it into AppInfo objects and caches them in the apps field for the life of
 * the instance. Each public getter first makes sure the list is loaded, then emits all entries,
 * one 1-based entry, or one field of one entry. The private helpers appendAppStatus and
 * validateIndex read apps directly, so they rely on that load having already happened.
 */
package com.norvivo.icxdatamodel.model.Device.DeviceInfo.X_NORVIVO_COM_ThirdPartyAppStatus;

import com.norvivo.icxdatamodel.DataModelExtractor;

import com.norvivo.icxdatamodel.common.Utils;

import com.norvivo.icxdatamodel.exception.DataModelException;

import logging.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cpe.device.CPEParameters;

public class X_NORVIVO_COM_ThirdPartyAppStatus {
    /**
     * Taken from DataModelExtractor at construction; only loadApps reads it.
     */
    private final CPEParameters dataSource;
    private List<AppInfo> apps;

    public X_NORVIVO_COM_ThirdPartyAppStatus() {
        Logger.info("iCXMgmtAgent", "Inside Constructor Device.DeviceInfo.X_NORVIVO_COM_ThirdPartyAppStatus.");
        dataSource = DataModelExtractor.getDataModel();
    }

    /**
     * Returns the cached list when there is one, so later calls see the app list as it was at the
     * first successful load. getString throws JSONException when any of the seven required keys is
     * absent, which aborts the whole load.
     */
    private List<AppInfo> loadApps() throws JSONException {
        if (apps != null) {
            return apps;
        }
        JSONArray appsInfo = dataSource.getBlockedAppInfo();
        // Kept only once every entry is read, so a failed load is tried again on the next call.
        List<AppInfo> loaded = new ArrayList<>();
        for (int i = 0; i < appsInfo.length(); i++) {
            AppInfo app = new AppInfo();
            JSONObject appInfo = appsInfo.getJSONObject(i);
            app.setName(appInfo.getString("Name"));
            app.setPackageName(appInfo.getString("PackageName"));
            app.setLastInstalled(appInfo.getString("LastInstalled"));
            app.setLastUpdated(appInfo.getString("LastUpdated"));
            app.setVersion(appInfo.getString("Version"));
            app.setIcon(appInfo.getString("Icon"));
            app.setIsBlocked(appInfo.getString("IsBlocked"));
            if (appInfo.has("AppSize")) {
                // getDouble yields a double, so concatenation always shows a decimal: 12 becomes
                // "12.0MB" and 12.5 becomes "12.5MB".
                app.setAppSize(appInfo.getDouble("AppSize") + "MB");
            }
            if (appInfo.has("StorageUsed")) {
                app.setStorageUsed(appInfo.getDouble("StorageUsed") + "MB");
            }

            // Adding at index i to a list of size i appends, so the list order matches the source
            // array order.
            loaded.add(i, app);
        }
        apps = loaded;
        return apps;
    }

    /**
     * Appends nine name/value pairs for the entry at the 0-based position and uses position + 1 in
     * each path; position 0 yields keys such as ThirdPartyAppStatus.1.Name. It adds to the
     * caller's array and returns that same array.
     */
    private JSONArray appendAppStatus(int position, JSONArray jsonArray)
            throws JSONException {
        Logger.info("iCXMgmtAgent", "Inside getThirdPartyStatusArray(int i)");
        AppInfo appInfo = apps.get(position);
        String count = String.valueOf(position + 1);
        jsonArray.put(Utils.packJSONObject("Device.DeviceInfo.X_NORVIVO_COM_ThirdPartyAppStatus." + count + ".Name", appInfo.getName()));
        jsonArray.put(Utils.packJSONObject("Device.DeviceInfo.X_NORVIVO_COM_ThirdPartyAppStatus." + count + ".PackageName", appInfo.getPackageName()));
        jsonArray.put(Utils.packJSONObject("Device.DeviceInfo.X_NORVIVO_COM_ThirdPartyAppStatus." + count + ".Version", appInfo.getVersion()));
        jsonArray.put(Utils.packJSONObject("Device.DeviceInfo.X_NORVIVO_COM_ThirdPartyAppStatus." + count + ".LastInstalled", appInfo.getLastInstalled()));
        jsonArray.put(Utils.packJSONObject("Device.DeviceInfo.X_NORVIVO_COM_ThirdPartyAppStatus." + count + ".LastUpdated", appInfo.getLastUpdated()));
        jsonArray.put(Utils.packJSONObject("Device.DeviceInfo.X_NORVIVO_COM_ThirdPartyAppStatus." + count + ".Icon", appInfo.getIcon()));
        jsonArray.put(Utils.packJSONObject("Device.DeviceInfo.X_NORVIVO_COM_ThirdPartyAppStatus." + count + ".IsBlocked", appInfo.getIsBlocked()));
        jsonArray.put(Utils.packJSONObject("Device.DeviceInfo.X_NORVIVO_COM_ThirdPartyAppStatus." + count + ".AppSize", appInfo.getAppSize()));
        jsonArray.put(Utils.packJSONObject("Device.DeviceInfo.X_NORVIVO_COM_ThirdPartyAppStatus." + count + ".StorageUsed", appInfo.getStorageUsed()));
        return jsonArray;
    }

    /**
     * A non-numeric index is only logged and leaves position at 0, so it fails the range check
     * just as "0" does. The accepted range is 1 to apps.size(): with three apps, "3" passes and
     * "4" throws 400.
     */
    private void validateIndex(String i) throws DataModelException {
        int position = 0;
        try {
            position = Integer.parseInt(i);
        } catch (NumberFormatException nfe) {
            Logger.info("iCXMgmtAgent", "validateIndex: " + nfe.getMessage());
        }
        if (position <= 0 || position > apps.size()) {
            throw new DataModelException(400, "Invalid Parameter");
        }
    }

    public JSONObject getThirdPartyAppNumberOfEntries() throws JSONException {
        Logger.info("iCXMgmtAgent", "Inside getThirdPartyAppNumberOfEntries()");
        loadApps();
        return Utils.packJSONObject("Device.DeviceInfo.X_NORVIVO_COM_ThirdPartyAppStatus.ThirdPartyAppNumberOfEntries", String.valueOf(apps.size()));
    }

    /**
     * The count entry goes first, followed by nine entries per app, so n apps give 1 + 9n
     * elements.
     */
    public JSONArray getThirdPartyStatusArray() throws JSONException {
        List<AppInfo> apps = loadApps();
        int size = apps.size();
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(getThirdPartyAppNumberOfEntries());
        for (int i = 0; i < size; i++) {
            appendAppStatus(i, jsonArray);
        }
        return jsonArray;
    }

    public JSONObject getX_NORVIVO_COM_ThirdPartyAppStatus() throws JSONException {
        Logger.info("iCXMgmtAgent", "Inside getThirdPartyAppStatus()");
        return Utils.packJSONObject("Device.DeviceInfo.X_NORVIVO_COM_ThirdPartyAppStatus.", getThirdPartyStatusArray());
    }

    public JSONObject getX_NORVIVO_COM_ThirdPartyAppStatus(String i) throws JSONException, DataModelException {
        Logger.info("iCXMgmtAgent", "Inside getThirdPartyAppStatus(String i)");
        loadApps();
        // Validation runs after loadApps because validateIndex reads apps.size(); the 1-based
        // index is then shifted down by one for appendAppStatus.
        validateIndex(i);
        JSONArray jsonArray = new JSONArray();
        return Utils.packJSONObject("Device.DeviceInfo.X_NORVIVO_COM_ThirdPartyAppStatus." + i,
                appendAppStatus(Integer.parseInt(i) - 1, jsonArray));
    }

    public JSONObject getX_NORVIVO_COM_ThirdPartyAppStatus(String i, String parameter) throws JSONException, DataModelException, InvocationTargetException, IllegalAccessException, NoSuchMethodException {
        Logger.info("iCXMgmtAgent", "Inside getThirdPartyAppStatus(String i, String parameter)");
        List<AppInfo> apps = loadApps();
        validateIndex(i);
        String methodName = "get" + parameter;
        int index = Integer.parseInt(i);
        AppInfo app = apps.get(index - 1);
        // Resolves the AppInfo getter named "get" + parameter, so "Version" calls getVersion; an
        // unknown name surfaces as NoSuchMethodException.
        Method getter = app.getClass().getDeclaredMethod(methodName);
        Object value = getter.invoke(app);
        return Utils.packJSONObject("Device.DeviceInfo.X_NORVIVO_COM_ThirdPartyAppStatus." + index + "." + parameter, value);
    }
}
