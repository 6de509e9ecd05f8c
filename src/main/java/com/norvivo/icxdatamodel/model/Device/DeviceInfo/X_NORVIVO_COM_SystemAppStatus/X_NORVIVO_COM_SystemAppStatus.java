package com.norvivo.icxdatamodel.model.Device.DeviceInfo.X_NORVIVO_COM_SystemAppStatus;

import com.norvivo.icxdatamodel.DataModelExtractor;
import com.norvivo.icxdatamodel.model.Device.DeviceInfo.X_NORVIVO_COM_ThirdPartyAppStatus.AppInfo;

import logging.Logger;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cpe.device.CPEParameters;

import com.norvivo.icxdatamodel.common.Utils;

import com.norvivo.icxdatamodel.exception.DataModelException;

/**
 * This class provides methods to handle requests for system app details
 * such as app count, names, package names, versions, install dates, storage usage, etc.
 * <p>
 * The app details are fetched from {@link CPEParameters} of the device platform.
 */
public class X_NORVIVO_COM_SystemAppStatus {

    private static final String TAG = "iCXMgmtAgent";
    private static final String DEVICE_INFO = "Device.DeviceInfo.";
    private static final String X_NORVIVO_COM_APP_STATUS = "X_NORVIVO_COM_SystemAppStatus.";

    /**
     * Filled lazily by loadAppInfos and never refreshed for the life of this instance. Every other
     * method reads it only after loadAppInfos has run.
     */
    private List<AppInfo> appInfos;
    private final CPEParameters appManager;

    public X_NORVIVO_COM_SystemAppStatus() {
        Logger.log(TAG, "Inside Constructor Device.DeviceInfo.X_NORVIVO_COM_SystemAppStatus.");
        appManager = DataModelExtractor.getDataModel();
    }

    /**
     * Load application information from the app manager only once.
     *
     * @return List of {@link AppInfo} representing system apps.
     * @throws JSONException if app info conversion fails.
     */
    private List<AppInfo> loadAppInfos() throws JSONException {
        // Later calls return the list built the first time, even if the installed apps have
        // changed since.
        if (appInfos != null) {
            return appInfos;
        }

        JSONArray systemAppArray = appManager.getSystemAppInfo();
        // Kept only once every entry is read, so a failed load is tried again on the next call.
        List<AppInfo> loaded = new ArrayList<>();

        for (int i = 0; i < systemAppArray.length(); i++) {
            AppInfo info = new AppInfo();
            JSONObject appObject = systemAppArray.getJSONObject(i);
            // Name through IsBlocked are required, and getString throws JSONException when any is
            // missing. AppSize and StorageUsed are optional.
            info.setName(appObject.getString("Name"));
            info.setPackageName(appObject.getString("PackageName"));
            info.setLastInstalled(appObject.getString("LastInstalled"));
            info.setLastUpdated(appObject.getString("LastUpdated"));
            info.setVersion(appObject.getString("Version"));
            info.setIcon(appObject.getString("Icon"));
            info.setIsBlocked(appObject.getString("IsBlocked"));
            // The number gets an "MB" suffix. 12.5 becomes "12.5MB", and an integer 12 becomes
            // "12.0MB" because getDouble returns a double.
            if(appObject.has("AppSize"))
                info.setAppSize(appObject.getDouble("AppSize")+"MB");
            if(appObject.has("StorageUsed"))
                info.setStorageUsed(appObject.getDouble("StorageUsed") +"MB");

            // i always equals the current size here, so this appends.
            loaded.add(i, info);
        }
        appInfos = loaded;
        return appInfos;
    }

    /**
     * Helper method to add system app info parameters to a JSON array.
     *
     * @param appIndex index in appInfos list
     * @param appArray JSON array to populate
     * @return JSONArray of app details
     */
    private JSONArray addAppParameters(int appIndex, JSONArray appArray) throws JSONException {
        // appIndex is 0-based and keys are 1-based. For example, index 0 yields
        // "Device.DeviceInfo.X_NORVIVO_COM_SystemAppStatus.1.Name". This requires appInfos to be
        // loaded.
        Logger.log(TAG, "Inside getSystemApps(int i)");
        AppInfo app = appInfos.get(appIndex);
        String displayIndex = String.valueOf(appIndex + 1);

        appArray.put(Utils.packJSONObject(DEVICE_INFO + X_NORVIVO_COM_APP_STATUS + displayIndex + ".Name", app.getName()));
        appArray.put(Utils.packJSONObject(DEVICE_INFO + X_NORVIVO_COM_APP_STATUS + displayIndex + ".PackageName", app.getPackageName()));
        appArray.put(Utils.packJSONObject(DEVICE_INFO + X_NORVIVO_COM_APP_STATUS + displayIndex + ".Version", app.getVersion()));
        appArray.put(Utils.packJSONObject(DEVICE_INFO + X_NORVIVO_COM_APP_STATUS + displayIndex + ".LastInstalled", app.getLastInstalled()));
        appArray.put(Utils.packJSONObject(DEVICE_INFO + X_NORVIVO_COM_APP_STATUS + displayIndex + ".LastUpdated", app.getLastUpdated()));
        appArray.put(Utils.packJSONObject(DEVICE_INFO + X_NORVIVO_COM_APP_STATUS + displayIndex + ".Icon", app.getIcon()));
        appArray.put(Utils.packJSONObject(DEVICE_INFO + X_NORVIVO_COM_APP_STATUS + displayIndex + ".IsBlocked", app.getIsBlocked()));
        // AppSize and StorageUsed are passed as whatever the getters return when the source object
        // lacked those fields.
        appArray.put(Utils.packJSONObject(DEVICE_INFO + X_NORVIVO_COM_APP_STATUS + displayIndex + ".AppSize", app.getAppSize()));
        appArray.put(Utils.packJSONObject(DEVICE_INFO + X_NORVIVO_COM_APP_STATUS + displayIndex + ".StorageUsed", app.getStorageUsed()));

        return appArray;
    }

    /**
     * Validate the provided index string against the number of installed apps.
     *
     * @param indexStr input index string
     * @throws BlockedAppException if index is invalid (not a number or out of range)
     */
    private void validateIndex(String indexStr) throws DataModelException {

        // A non-numeric or null string leaves index at 0, which fails the range check. Bad format
        // and out-of-range input therefore both give 400 "Invalid Parameter".
        int index = 0;
        try {
            index = Integer.parseInt(indexStr);
        } catch (NumberFormatException e) {
            Logger.log(TAG, "validateIndex: "+e.getMessage());
        }
        // The valid range is 1 to size inclusive. With no system apps, every index is rejected.
        if (index < 1 || index > appInfos.size()) {
            throw new DataModelException(400, "Invalid Parameter");
        }
    }

    /**
     * Returns the total number of system apps installed.
     *
     * @return {@link JSONObject} with key: "SystemAppNumberOfEntries"
     * @throws JSONException if app info fetching fails
     */
    public JSONObject getSystemAppNumberOfEntries() throws JSONException {
        Logger.log(TAG, "Inside getSystemAppNumberOfEntries()");
        loadAppInfos();
        String key = DEVICE_INFO + X_NORVIVO_COM_APP_STATUS + "SystemAppNumberOfEntries";
        return Utils.packJSONObject(key, String.valueOf(appInfos.size()));
    }

    /**
     * Returns the list of all system apps along with their properties.
     * Uses helper methods to fetch each app's details.
     *
     * @return A {@link JSONArray} containing all system app objects.
     * @throws JSONException if any JSON error occurs.
     */
    public JSONArray getSystemAppStatusArray() throws JSONException {
        // Loading must happen first because addAppParameters reads appInfos directly.
        int appCount = loadAppInfos().size();
        JSONArray systemAppArray = new JSONArray();
        // The count entry comes first, then nine entries per app, so the array length is 1 + 9n.
        // For example, 3 apps give 28 entries.
        systemAppArray.put(getSystemAppNumberOfEntries());

        for (int i = 0; i < appCount; i++) {
            addAppParameters(i, systemAppArray);
        }

        return systemAppArray;
    }


    /**
     * Retrieves the entire X_NORVIVO_COM_SystemAppStatus block, including number of entries
     * and all system apps with their properties.
     *
     * @return A {@link JSONObject} with the key: "X_NORVIVO_COM_SystemAppStatus."
     * @throws JSONException if any fetching or building fails.
     */
    public JSONObject getX_NORVIVO_COM_SystemAppStatus() throws JSONException {
        Logger.log(TAG, "Inside getX_NORVIVO_COM_SystemAppStatus()");
        String key = DEVICE_INFO + X_NORVIVO_COM_APP_STATUS;
        return Utils.packJSONObject(key, getSystemAppStatusArray());
    }

    /**
     * Retrieves system app info based on index (1-based).
     *
     * @param index String - 1-based index
     * @return JSONObject
     * @throws JSONException if fetching or response building fails
     */
    public JSONObject getX_NORVIVO_COM_SystemAppStatus(String index)
            throws JSONException, DataModelException {
        Logger.log(TAG, "Inside getX_NORVIVO_COM_SystemAppStatus(String i)");
        loadAppInfos();
        validateIndex(index);
        JSONArray array = new JSONArray();
        // This key uses the raw input, so "01" stays "01" here, while the entries inside use the
        // normalised "1".
        String appKey = DEVICE_INFO + X_NORVIVO_COM_APP_STATUS + index;
        // The parse cannot throw at this point because validateIndex has already accepted the
        // string.
        array = addAppParameters(Integer.parseInt(index) - 1, array);
        return Utils.packJSONObject(appKey, array);
    }

    /**
     * Retrieves a specific parameter of a system app using index and parameter name.
     *
     * @param index     String, 1-based index
     * @param parameter Name of the parameter (e.g., "Name", "Version")
     * @return JSONObject
     * @throws JSONException     if fetching or response building fails
     * @throws BlockedAppException if validation fails
     * @throws NoSuchMethodException if method is not found
     * @throws InvocationTargetException if method invocation fails
     * @throws IllegalAccessException if access to the method is denied
     */
    public JSONObject getX_NORVIVO_COM_SystemAppStatus(String index, String parameter)
            throws JSONException, DataModelException, NoSuchMethodException,
            InvocationTargetException, IllegalAccessException {
        Logger.log(TAG, "Inside getX_NORVIVO_COM_SystemAppStatus(String i, String parameter)");
        loadAppInfos();
        validateIndex(index);

        int idx = Integer.parseInt(index);
        Object outputInfo;
        // The parameter is used case-sensitively as a getter suffix, so "Version" calls
        // getVersion(). A name with no matching no-argument method declared on AppInfo throws
        // NoSuchMethodException.
        String methodName = "get" + parameter;
        AppInfo app = appInfos.get(idx - 1);

        outputInfo = app.getClass().getDeclaredMethod(methodName).invoke(app);

        // The key uses the parsed number, so an input of "01" produces
        // "...SystemAppStatus.1.Version".
        String paramKey = DEVICE_INFO + X_NORVIVO_COM_APP_STATUS + idx + "." + parameter;
        return Utils.packJSONObject(paramKey, outputInfo);
    }

}
