/*
 * Builds the Device.DeviceInfo branch of a parameter tree as JSON. Each getter reads one value and
 * wraps it with Utils.packJSONObject under its full parameter path. Values come from the shared
 * CPEParameters model, the app context, shared preferences, or a child status object. The
 * constructor takes the model and context from DataModelExtractor and creates the child objects;
 * later getters delegate to those children. getResponseJSONArray calls a fixed list of scalar
 * getters in order, then appends the flattened entries of the process, temperature, memory,
 * storage and location children, and getDeviceInfo packs that array under the branch prefix.
 */
package com.norvivo.icxdatamodel.model.Device.DeviceInfo;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.norvivo.icxdatamodel.DataModelExtractor;
import com.norvivo.icxdatamodel.model.Device.DeviceInfo.Location.Location;
import com.norvivo.icxdatamodel.model.Device.DeviceInfo.MemoryStatus.MemoryStatus;
import com.norvivo.icxdatamodel.model.Device.DeviceInfo.ProcessStatus.ProcessStatus;
import com.norvivo.icxdatamodel.model.Device.DeviceInfo.TemperatureStatus.TemperatureStatus;
import com.norvivo.icxdatamodel.model.Device.DeviceInfo.X_NORVIVO_COM_Display.X_NORVIVO_COM_Display;
import com.norvivo.icxdatamodel.model.Device.DeviceInfo.X_NORVIVO_COM_PairedDevices.X_NORVIVO_COM_PairedDevices;
import com.norvivo.icxdatamodel.model.Device.DeviceInfo.X_NORVIVO_COM_StorageStatus.X_NORVIVO_COM_StorageStatus;
import com.norvivo.icxdatamodel.model.Device.DeviceInfo.X_NORVIVO_COM_SystemAppStatus.X_NORVIVO_COM_SystemAppStatus;
import com.norvivo.icxdatamodel.model.Device.DeviceInfo.X_NORVIVO_COM_ThirdPartyAppStatus.X_NORVIVO_COM_ThirdPartyAppStatus;

import com.norvivo.icxdatamodel.utils.SharedData;
import logging.Logger;
import com.norvivo.icxdatamodel.utils.SharedPreferenceHelper;

import com.norvivo.icxdatamodel.common.Utils;

import com.norvivo.icxdatamodel.exception.DataModelException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cpe.device.CPEParameters;

public class DeviceInfo {

    /**
     * Device model that supplies most scalar values in this class; it is read once in the
     * constructor and shared by every getter that does not delegate to a child.
     */
    private final CPEParameters deviceInfo;

    /**
     * Child objects for sub-branches. Each single getter below calls the child's object-returning
     * method, while getResponseJSONArray uses the child's array-returning method instead.
     */
    private final ProcessStatus processStatus;
    private final TemperatureStatus temperatureStatus;
    private final MemoryStatus memoryStatus;
    private final Location location;
    /**
     * Used only for the shared preferences read and written in getX_NORVIVO_COM_RootedStatus and
     * for the power service in getX_NORVIVO_COM_State.
     */
    private final Context context;
    private final X_NORVIVO_COM_ThirdPartyAppStatus thirdPartyAppStatus;
    private final X_NORVIVO_COM_SystemAppStatus systemAppStatus;
    private final X_NORVIVO_COM_PairedDevices pairedDevices;
    private final X_NORVIVO_COM_Display display;
    private final X_NORVIVO_COM_StorageStatus storageStatus;


    /**
     * The model and context are captured here into final fields, so DataModelExtractor must
     * already hold them when a DeviceInfo is built. Every child is created eagerly, so each
     * DeviceInfo owns one instance of each for its whole life.
     */
    public DeviceInfo() {
        Logger.log("iCXMgmtAgent", "Inside DeviceInfo Constructor");
        deviceInfo = DataModelExtractor.getDataModel();
        context = DataModelExtractor.getContext();

        processStatus = new ProcessStatus();
        temperatureStatus = new TemperatureStatus();
        memoryStatus = new MemoryStatus();
        thirdPartyAppStatus = new X_NORVIVO_COM_ThirdPartyAppStatus();
        systemAppStatus = new X_NORVIVO_COM_SystemAppStatus();
        pairedDevices = new X_NORVIVO_COM_PairedDevices();
        display = new X_NORVIVO_COM_Display();
        location = new Location();
        storageStatus = new X_NORVIVO_COM_StorageStatus();

    }


    /**
     * Produces the whole branch in one object. Because it goes through getResponseJSONArray, any
     * exception from one included getter, such as the DataModelException from
     * getX_NORVIVO_COM_State, aborts the entire result rather than dropping one entry.
     */
    public JSONObject getDeviceInfo() throws JSONException, DataModelException {
        Logger.log("iCXMgmtAgent", "Inside getDeviceInfo() under DeviceInfo Class");
        return Utils.packJSONObject("Device.DeviceInfo.", getResponseJSONArray());
    }

    /**
     * Pure delegation: the returned object is whatever the memory child builds, and this class
     * adds nothing but a log line. The process, temperature, storage and location getters below
     * follow the same pattern with their own child.
     */
    public JSONObject getMemoryStatus() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getMemoryStatus() under DeviceInfo Class");
        return memoryStatus.getMemoryStatus();
    }

    public JSONObject getProcessStatus() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getProcessStatus() under DeviceInfo Class");
        return processStatus.getProcessStatus();
    }

    public JSONObject getTemperatureStatus() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getTemperatureStatus() under DeviceInfo Class");
        return temperatureStatus.getTemperatureStatus();
    }

    public JSONObject getX_NORVIVO_COM_StorageStatus() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_StorageStatus() under DeviceInfo Class");
        return storageStatus.getX_NORVIVO_COM_StorageStatus();
    }

    public JSONObject getLocation() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getLocationNumberOfEntries() in DeviceInfo");
        return location.getLocation();
    }

    /**
     * The count from the location child is turned into text before packing, so a count of 2 is
     * sent as the string "2", not as a JSON number.
     */
    public JSONObject getLocationNumberOfEntries() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getLocationNumberOfEntries() in DeviceInfo");
        return Utils.packJSONObject("Device.DeviceInfo.LocationNumberOfEntries",
                String.valueOf(location.getLocationNumberOfEntries()));
    }

    /**
     * The uptime value is passed on in whatever form the model returns it.
     */
    public JSONObject getUpTime() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getUpTime()");
        return Utils.packJSONObject("Device.DeviceInfo.UpTime", deviceInfo.getUpTime());
    }

    public JSONObject getX_NORVIVO_COM_ProductId() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_ProductId()");
        // Reads the value stored under the product_ID key through getContentProviderData. The
        // getters below that pass a key string follow the same pattern, each with its own key.
        return Utils.packJSONObject("Device.DeviceInfo." + "X_NORVIVO_COM_ProductId",
                deviceInfo.getContentProviderData("product_ID"));
    }

    /**
     * The parameter name and the content-provider key differ in spelling and case. This line is
     * the only place the two are tied together, so renaming either side means editing the call
     * here.
     */
    public JSONObject getX_NORVIVO_COM_ProductType() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_ProductType()");
        return Utils.packJSONObject("Device.DeviceInfo." + "X_NORVIVO_COM_ProductType",
                deviceInfo.getContentProviderData("product_type"));
    }

    /**
     * This getter and the next three pass the model's value through as returned. Unlike the
     * launcher, updater, tenant and power-save getters further down, they do not replace null with
     * an empty string.
     */
    public JSONObject getProductClass() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getProductClass()");
        return Utils.packJSONObject("Device.DeviceInfo." + "ProductClass", deviceInfo.getProductClass());
    }

    public JSONObject getManufacturer() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getManufacturer()");
        return Utils.packJSONObject("Device.DeviceInfo." + "Manufacturer", deviceInfo.getManufacturer());
    }

    public JSONObject getModelName() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getModelName()");
        return Utils.packJSONObject("Device.DeviceInfo." + "ModelName", deviceInfo.getModel());
    }

    public JSONObject getFirmwareVersion() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getFirmwareVersion()");
        return Utils.packJSONObject("Device.DeviceInfo." + "FirmwareVersion",
                deviceInfo.getFirmwareVersion());
    }


    /**
     * The key string here does not match the parameter name. The same holds for the error-status
     * and hardware-status getters below, so the key must be checked against the provider rather
     * than derived from the parameter name.
     */
    public JSONObject getX_NORVIVO_COM_InstallationActivationStatus() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_InstallationActivationStatus()");
        return Utils.packJSONObject("Device.DeviceInfo." + "X_NORVIVO_COM_InstallationActivationStatus",
                deviceInfo.getContentProviderData("STB_Installation_and_Activation_Status"));
    }

    public JSONObject getX_NORVIVO_COM_Source() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_Source()");
        return Utils.packJSONObject("Device.DeviceInfo." + "X_NORVIVO_COM_Source",
                deviceInfo.getContentProviderData("source"));
    }

    public JSONObject getX_NORVIVO_COM_SectorNumber() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_SectorNumber()");
        return Utils.packJSONObject("Device.DeviceInfo." + "X_NORVIVO_COM_SectorNumber",
                deviceInfo.getContentProviderData("sector_number"));
    }

    public JSONObject getX_NORVIVO_COM_CDSN() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_CDSN()");
        return Utils.packJSONObject("Device.DeviceInfo." + "X_NORVIVO_COM_CDSN",
                deviceInfo.getContentProviderData("cdsn"));
    }

    public JSONObject getX_NORVIVO_COM_Duration() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_Duration()");
        return Utils.packJSONObject("Device.DeviceInfo." + "X_NORVIVO_COM_Duration",
                deviceInfo.getContentProviderData("duration"));
    }

    public JSONObject getX_NORVIVO_COM_StartDate() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_StartDate()");
        return Utils.packJSONObject("Device.DeviceInfo." + "X_NORVIVO_COM_StartDate",
                deviceInfo.getContentProviderData("start_date"));
    }

    public JSONObject getX_NORVIVO_COM_CaClientNationality() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_CaClientNationality()");
        return Utils.packJSONObject("Device.DeviceInfo." + "X_NORVIVO_COM_CaClientNationality",
                deviceInfo.getContentProviderData("ca_client_nationality"));
    }

    public JSONObject getX_NORVIVO_COM_CSSN() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_CSSN()");
        return Utils.packJSONObject("Device.DeviceInfo." + "X_NORVIVO_COM_CSSN",
                deviceInfo.getContentProviderData("CSSN"));
    }


    public JSONObject getX_NORVIVO_COM_ChipId() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_ChipId()");
        return Utils.packJSONObject("Device.DeviceInfo." + "X_NORVIVO_COM_ChipId",
                deviceInfo.getContentProviderData("chipid"));
    }

    public JSONObject getX_NORVIVO_COM_STBErrorStatus() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_STBErrorStatus()");
        return Utils.packJSONObject("Device.DeviceInfo." + "X_NORVIVO_COM_STBErrorStatus",
                deviceInfo.getContentProviderData("STB_Error_Status"));
    }

    public JSONObject getX_NORVIVO_COM_STBHWStatus() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_STBHWStatus()");
        return Utils.packJSONObject("Device.DeviceInfo." + "X_NORVIVO_COM_STBHWStatus",
                deviceInfo.getContentProviderData("STB_Hardware_Status"));
    }
    public JSONObject getX_NORVIVO_COM_AmsSubmitURL() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_AmsSubmitURL()");
        return Utils.packJSONObject("Device.DeviceInfo." + "X_NORVIVO_COM_AmsSubmitURL",
                deviceInfo.getContentProviderData("ams_submit_url"));
    }

    public JSONObject getX_NORVIVO_COM_AmsPolicyURL() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_AmsPolicyURL()");
        return Utils.packJSONObject("Device.DeviceInfo." + "X_NORVIVO_COM_AmsPolicyURL" ,
                deviceInfo.getContentProviderData("ams_policy_url"));
    }

    /**
     * Computed once and then cached. The method first reads the ROOTED_STATUS string from shared
     * preferences, defaulting to null. Only when that read gives nothing does it ask the model and
     * store the answer. For example, the first call on an unrooted device stores "No", and every
     * later call returns "No" straight from preferences without checking again. A new check
     * therefore needs the stored entry removed.
     */
    public JSONObject getX_NORVIVO_COM_RootedStatus() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_RootedStatus()");
        String rootedStatus = (String) SharedPreferenceHelper.getInstance().getDataFromShared(context,
                "ROOTED_STATUS" , SharedData.STRING_DATA, null);
        // An empty stored string is treated the same as a missing one, so a blank entry triggers a
        // fresh check and an overwrite rather than being reported as an empty value.
        if (rootedStatus == null || rootedStatus.isEmpty()) {
            rootedStatus = deviceInfo.isDeviceRooted() ? "Yes" : "No";
            SharedPreferenceHelper.getInstance().setDataInShared(context, "ROOTED_STATUS", rootedStatus);
        }
        return Utils.packJSONObject("Device.DeviceInfo." + "X_NORVIVO_COM_RootedStatus", rootedStatus);
    }

    /**
     * Reports the version name of the package that DataModelExtractor describes, read each time it
     * is called; no null replacement is applied.
     */
    public JSONObject getX_NORVIVO_COM_iCXAgentVersion() throws JSONException {
        Logger.log("iCXMgmtAgent", "getX_NORVIVO_COM_iCXAgentVersion: ");
        return Utils.packJSONObject("Device.DeviceInfo." + "X_NORVIVO_COM_iCXAgentVersion",
                DataModelExtractor.getPackageInfo().versionName);
    }

    public JSONObject getX_NORVIVO_COM_BuildVersion() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_BuildVersion()");
        return Utils.packJSONObject("Device.DeviceInfo." + "X_NORVIVO_COM_BuildVersion",
                deviceInfo.getBuildVersion());
    }

    public JSONObject getX_NORVIVO_COM_Brand() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_Brand()");
        return Utils.packJSONObject("Device.DeviceInfo." + "X_NORVIVO_COM_Brand",
                deviceInfo.getBrandName());
    }

    public JSONObject getX_NORVIVO_COM_AndroidVersion() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_AndroidVersion()");
        return Utils.packJSONObject("Device.DeviceInfo." + "X_NORVIVO_COM_AndroidVersion",
                deviceInfo.getSoftwareVersion());
    }

    public JSONObject getX_NORVIVO_COM_ProductStatus() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_ProductStatus()");
        return Utils.packJSONObject("Device.DeviceInfo." + "X_NORVIVO_COM_ProductStatus",
                deviceInfo.getContentProviderData("product_status"));
    }

    public JSONObject getX_NORVIVO_COM_Hardware() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_Hardware()");
        return Utils.packJSONObject("Device.DeviceInfo." + "X_NORVIVO_COM_Hardware",
                deviceInfo.getHardware());
    }

    public JSONObject getX_NORVIVO_COM_ThirdPartyAppStatus() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_ThirdPartyAppStatus()");
        return thirdPartyAppStatus.getX_NORVIVO_COM_ThirdPartyAppStatus();
    }

    public JSONObject getX_NORVIVO_COM_SystemAppStatus() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_SystemAppStatus()");
        return systemAppStatus.getX_NORVIVO_COM_SystemAppStatus();
    }

    public JSONObject getX_NORVIVO_COM_TenantId() throws JSONException {
        Logger.log("iCXMgmtAgent", "inside getX_NORVIVO_COM_TenantId");
        // The tenant value is the build tag from the model. A null tag is sent as an empty string,
        // so the entry is always present in the response with a non-null value.
        String tenantId = deviceInfo.getBuildTag();
        Logger.log("iCXMgmtAgent", "getX_NORVIVO_COM_TenantId: " + tenantId);
        return Utils.packJSONObject("Device.DeviceInfo." + "X_NORVIVO_COM_TenantId",
                tenantId == null ? "" : tenantId);
    }

    public JSONObject getX_NORVIVO_COM_PairedDevices() throws JSONException {
        Logger.log("iCXMgmtAgent", "inside getX_NORVIVO_COM_PairedDevices");
        return pairedDevices.getX_NORVIVO_COM_PairedDevices();
    }

    public JSONObject getX_NORVIVO_COM_Display() throws  JSONException {
        Logger.log("iCXMgmtAgent", "inside getX_NORVIVO_COM_Display");
        return display.getX_NORVIVO_COM_Display();
    }

    public JSONObject getX_NORVIVO_COM_MACAddress() throws JSONException {
        Logger.log("iCXMgmtAgent", "getX_NORVIVO_COM_MACAddress: ");
        String macAddress = "";
        // Any exception from the model is logged and swallowed, leaving the empty default. This
        // keeps the MAC entry in getResponseJSONArray instead of failing the whole branch. A null
        // result is likewise sent as an empty string.
        try {
            macAddress = deviceInfo.getMacAddress();
        } catch (Exception e) {
            // This failure is written with android.util.Log rather than the project Logger used
            // everywhere else in the class, so it appears only in the system log.
            Log.e("iCXMgmtAgent", "getX_NORVIVO_COM_MACAddress: " + e.getMessage());
        }
        return Utils.packJSONObject("Device.DeviceInfo." + "X_NORVIVO_COM_MACAddress",
                macAddress == null ? "" : macAddress);
    }

    public JSONObject getX_NORVIVO_COM_LauncherAppPackage() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_LauncherAppPackage()");
        // A null package name becomes an empty string. The three version getters and the
        // power-save getter below apply the same null-to-empty rule to their model values.
        String launcherAppPackage = deviceInfo.getLauncherAppPackage();
        return Utils.packJSONObject("Device.DeviceInfo." + "X_NORVIVO_COM_LauncherAppPackage",
                launcherAppPackage == null ? "" : launcherAppPackage);
    }

    public JSONObject getX_NORVIVO_COM_LauncherAppVersion() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_LauncherAppVersion()");
        String launcherAppVersion = deviceInfo.getLauncherAppVersion();
        return Utils.packJSONObject("Device.DeviceInfo."
                        + "X_NORVIVO_COM_LauncherAppVersion",
                launcherAppVersion == null ? "" : launcherAppVersion);
    }

    public JSONObject getX_NORVIVO_COM_AppsUpdaterVersion() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_AppsUpdaterVersion()");
        String appsUpdaterVersion = deviceInfo.getAppsUpdaterVersion();
        return Utils.packJSONObject("Device.DeviceInfo." + "X_NORVIVO_COM_AppsUpdaterVersion",
                appsUpdaterVersion == null ? "" : appsUpdaterVersion);
    }

    public JSONObject getX_NORVIVO_COM_FirmwareUpdaterVersion() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_FirmwareUpdaterVersion()");
        String firmwareUpdaterVersion = deviceInfo.getFirmwareUpdaterVersion();
        return  Utils.packJSONObject("Device.DeviceInfo."
                        + "X_NORVIVO_COM_FirmwareUpdaterVersion",
                firmwareUpdaterVersion == null ? "" : firmwareUpdaterVersion);
    }

    public JSONObject getX_NORVIVO_COM_OnlineStatus() throws JSONException {
        Logger.log("iCXMgmtAgent", "inside getX_NORVIVO_COM_OnlineStatus");
        // Fixed string with no check of connectivity or device state, so every response reports
        // "true".
        return Utils.packJSONObject("Device.DeviceInfo." + "X_NORVIVO_COM_OnlineStatus", "true");
    }

    public JSONObject getX_NORVIVO_COM_PowerSaveMode() throws JSONException {
        Logger.log("iCXMgmtAgent", "inside getX_NORVIVO_COM_PowerSaveMode");
        String powerSaveMode = deviceInfo.getPowerSaveMode();
        return Utils.packJSONObject("Device.DeviceInfo." + "X_NORVIVO_COM_PowerSaveMode",
                powerSaveMode == null ? "" : powerSaveMode);
    }

    public JSONObject getX_NORVIVO_COM_Type() throws JSONException {
        Logger.log("iCXMgmtAgent", "inside getX_NORVIVO_COM_Type");
        // Fixed value; the device class is not read from the model.
        return Utils.packJSONObject("Device.DeviceInfo." + "X_NORVIVO_COM_Type", "STB");
    }

    public JSONObject getX_NORVIVO_COM_DeviceType() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_DeviceType()");
        // Read from a vendor system property through the model. The result is packed as returned,
        // with no empty-string replacement for null.
        String deviceType = deviceInfo.readSystemProperty("ro.vendor.skyworthdigital.stb.type");
        return Utils.packJSONObject("Device.DeviceInfo." + "X_NORVIVO_COM_DeviceType", deviceType);
    }

    /**
     * Maps the power service's interactive flag to text: an interactive device gives "Active" and
     * anything else gives "Standby". If the context does not supply a PowerManager, the method
     * throws DataModelException with code 520. Since getResponseJSONArray calls this getter, that
     * exception also stops getDeviceInfo.
     */
    public JSONObject getX_NORVIVO_COM_State() throws DataModelException,
            JSONException {
        Logger.log("iCXMgmtAgent", "getX_NORVIVO_COM_State: ");
        PowerManager powerManager = null;
        // The instanceof test guards the cast and is false for a null service, so the lookup that
        // follows and its cast are reached only for a real PowerManager.
        if (context.getSystemService(Context.POWER_SERVICE)
                instanceof PowerManager) {
            powerManager = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
        }
        if (powerManager == null) {
            throw new DataModelException(520, "Failed to get data");
        }
        return Utils.packJSONObject("Device.DeviceInfo." + "X_NORVIVO_COM_State",
                powerManager.isInteractive() ? "Active" : "Standby"
        );
    }

    /**
     * The order of put calls is the order of entries in the reply: 21 scalar getters first, then
     * flattened child entries. Getters left out of this list, such as the content-provider values,
     * LauncherAppPackage, the app status getters, paired devices and display, are reachable only
     * when called on their own.
     */
    public JSONArray getResponseJSONArray() throws JSONException, DataModelException {
        final JSONArray deviceInfoViaTR = new JSONArray();

        deviceInfoViaTR.put(getX_NORVIVO_COM_Brand());
        deviceInfoViaTR.put(getModelName());
        deviceInfoViaTR.put(getX_NORVIVO_COM_BuildVersion());
        deviceInfoViaTR.put(getManufacturer());
        deviceInfoViaTR.put(getProductClass());
        deviceInfoViaTR.put(getX_NORVIVO_COM_Hardware());
        deviceInfoViaTR.put(getUpTime());
        deviceInfoViaTR.put(getX_NORVIVO_COM_State());
        deviceInfoViaTR.put(getFirmwareVersion());
        deviceInfoViaTR.put(getX_NORVIVO_COM_iCXAgentVersion());
        deviceInfoViaTR.put(getX_NORVIVO_COM_MACAddress());
        deviceInfoViaTR.put(getX_NORVIVO_COM_LauncherAppVersion());
        deviceInfoViaTR.put(getX_NORVIVO_COM_AppsUpdaterVersion());
        deviceInfoViaTR.put(getX_NORVIVO_COM_FirmwareUpdaterVersion());
        deviceInfoViaTR.put(getX_NORVIVO_COM_AndroidVersion());
        deviceInfoViaTR.put(getX_NORVIVO_COM_TenantId());
        deviceInfoViaTR.put(getX_NORVIVO_COM_PowerSaveMode());
        deviceInfoViaTR.put(getX_NORVIVO_COM_OnlineStatus());
        deviceInfoViaTR.put(getX_NORVIVO_COM_Type());
        deviceInfoViaTR.put(getX_NORVIVO_COM_RootedStatus());
        deviceInfoViaTR.put(getX_NORVIVO_COM_DeviceType());

        // Process Status ---
        final JSONArray processStatusJSONArray = processStatus.getProcessStatusJSONArray();
        // Each child object is copied in one by one, so the result is a single flat array of
        // parameter entries rather than nested arrays. An empty child array adds nothing.
        for (int index = 0; index < processStatusJSONArray.length(); index++) {
            deviceInfoViaTR.put(processStatusJSONArray.getJSONObject(index));
        }

        // Temprature Status ---
        final JSONArray temperatureStatusArray = temperatureStatus.getTemperatureStatusArray();
        for (int index = 0; index < temperatureStatusArray.length(); index++) {
            deviceInfoViaTR.put(temperatureStatusArray.getJSONObject(index));
        }

        // Memory Status ---
        final JSONArray memoryStatusArray = memoryStatus.getMemoryStatusArray();
        for (int index = 0; index < memoryStatusArray.length(); index++) {
            deviceInfoViaTR.put(memoryStatusArray.getJSONObject(index));
        }

        // Storage Status ---
        final JSONArray storageStatusArray = storageStatus.getStorageStatusArray();
        for (int index = 0; index < storageStatusArray.length(); index++) {
            deviceInfoViaTR.put(storageStatusArray.getJSONObject(index));
        }

        // Location
        final JSONArray locationArray = location.getLocationArray();
        // The location count goes in before the location entries. It comes from a separate call on
        // the location child rather than from the length of the array fetched above, so the two
        // come from two calls on the child.
        deviceInfoViaTR.put(getLocationNumberOfEntries());
        for (int index = 0; index < locationArray.length(); index++) {
            deviceInfoViaTR.put(locationArray.getJSONObject(index));
        }
        // Returns the assembled array unwrapped. getDeviceInfo adds the branch prefix, so callers
        // that need the packed form should use that method instead.
        return deviceInfoViaTR;
    }

}
