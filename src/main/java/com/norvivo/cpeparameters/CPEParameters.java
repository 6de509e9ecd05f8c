package com.norvivo.cpeparameters;

import android.app.ActivityManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkAddress;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.StrictMode;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;

import com.skyworthdigital.system.ISkySystemDT;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.validator.routines.InetAddressValidator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CPEParameters {

    private static final String iCXPackageName = "com.norvivo.icx";
    private static String TAG = CPEParameters.class.getSimpleName();
    private static final long TO_KB = 1000;
    private static final int LAUNCHABLE_BLOCKED = 0;
    private static final int LAUNCHABLE_UNBLOCKED = 1;
    private final WifiManager wifiMgr;
    private final ConnectivityManager connectivityManager;
    private final Context mContext;
    private final AudioManager mAudioManager;
    private volatile ISkySystemDT systemDTapi = null;

    //Constructor
    public CPEParameters(Context context, String tag, boolean logOption) {
        // TAG is static, so each construction replaces the log tag for every instance.
        TAG = tag;
        CPELog.setLoggable(logOption);

        CPELog.d(TAG, "Inside CPEParameters Constructor");
        mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Binding only starts the connection. The binder stays null until onServiceConnected runs
        // later.
        bindDTApiService();
    }

    public void bindDTApiService() {
        Intent i = new Intent();
        i.setAction("com.skyworthdigital.system.skyworthdt");
        i.setPackage("com.skyworthdigital.system.server");
        mContext.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            CPELog.d(TAG, "onServiceConnected: ");
            systemDTapi = ISkySystemDT.Stub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            CPELog.d(TAG, "onServiceDisconnected: ");
            // Cleared on disconnect so that the next connectDtService call binds again.
            systemDTapi = null;
        }
    };

    /**
     * Returns the string representing the human readable device description
     *
     * @return - value of device description
     */
    public String getDeviceDescription() {
        String deviceDesc = Build.DISPLAY;
        CPELog.d(TAG, "DeviceDescription: " + deviceDesc);
        return deviceDesc != null ? deviceDesc : "";
    }

    /**
     * Returns the string representing the product friendly name
     *
     * @return - value of product friendly name
     */
    public String getDeviceModelName() {
        // This reports Build.BRAND; the model itself comes from getDeviceModelNumber.
        String modelName = Build.BRAND;
        CPELog.d(TAG, "ModelName: " + modelName);
        return modelName != null ? modelName : "";
    }

    /**
     * Returns the string representing the product model number
     *
     * @return - value of product model number
     */
    public String getDeviceModelNumber() {
        String modelNumber = Build.MODEL;
        CPELog.d(TAG, "ModelNumber: " + modelNumber);
        return modelNumber != null ? modelNumber : "";
    }

    /**
     * Returns the string representing the product serial number
     *
     * @return - value of product serial number
     */
    public String getDeviceSerialNumber() {
        CPELog.d(TAG, "inside SerialNo: ");
        // getSerial needs a phone-state permission and throws SecurityException without it. The
        // exception is not caught here.
        String serialNo = Build.getSerial();
        return serialNo != null ? serialNo : "";
    }

    /**
     * Returns the string representing the Android release version of the system
     *
     * @return - value of software version
     */
    public String getSoftwareVersion() {
        String versionName = Build.VERSION.RELEASE;
        CPELog.d(TAG, "SoftwareVersion: " + versionName);
        return versionName != null ? versionName : "";
    }

    /**
     * Returns the string representing the firmware version information of the system
     *
     * @return - firmware version
     */
    public String getFirmwareVersion() {
        CPELog.d(TAG, "inside getFirmwareVersion");
        String firmwareVersion = Build.VERSION.INCREMENTAL;
        return firmwareVersion != null ? firmwareVersion : "";
    }

    /**
     * @return - String - The name of the manufacturer
     */
    public String getDeviceManufacturer() {
        CPELog.d(TAG, "Manufacturer: " + Build.MANUFACTURER);
        return Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
    }

    /**
     * Returns the product class string
     *
     * @return - String - The product class string
     */
    public String getProductClass() {
        CPELog.d(TAG, "ProductClass: " + Build.PRODUCT);
        return Build.PRODUCT != null ? Build.PRODUCT : "";
    }

    /**
     * @return - String - The name of the hardware
     */
    public String getHardware() {
        CPELog.d(TAG, "Hardware: " + Build.HARDWARE);
        return Build.HARDWARE != null ? Build.HARDWARE : "";
    }

    /**
     * @return - returns Long type size value of available memory in KB
     */
    public long getFreeRamMemorySize() {
        // If ActivityManager is unavailable, memoryInfo stays zeroed and 0 is returned. Dividing
        // by 1000 gives decimal kilobytes: 2,000,000,000 bytes gives 2,000,000.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }
        long availableMemory = memoryInfo.availMem / TO_KB;
        CPELog.d(TAG, "FreeMemory: " + availableMemory);
        return availableMemory;
    }

    //this method returns the total RAM size of the device
    public long getTotalRamMemorySize() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }
        long totalMemory = memoryInfo.totalMem / TO_KB;
        CPELog.d(TAG, "TotalMemory: " + totalMemory);
        return totalMemory;
    }

    /**
     * Returns the string representing the MAC address of ethernet interface of the device
     *
     * @return - String - MAC address of eth0, empty string if it has none, or null if eth0 is not found
     */
    public String getMACAddress() {
        try {
            // getNetworkInterfaces may return null when no interface exists. Collections.list then
            // throws, the exception is caught below, and the method returns null.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface interf : interfaces) {
                if (!interf.getName().equalsIgnoreCase("eth0")) continue;
                byte[] mac = interf.getHardwareAddress();
                if (mac == null) return "";
                StringBuilder buf = new StringBuilder();
                // %02X on a byte prints its unsigned value, so 0xAB gives "AB". The trailing colon
                // is trimmed below, giving e.g. "00:1A:2B:3C:4D:5E".
                for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ex) {
            Log.e(TAG, "getMACAddress: " + ex.getMessage());
        }
        return null;
    }

    public String getWifiMacAddress() {
        return null;
    }

    public String getCustomerId() {
        return null;
    }

    public String getTenantId() {
        return "AT";
    }

    /**
     * CPU load average is not provided on this device
     *
     * @return - always null
     */
    public JSONArray getCPULoadAverage() {
        return null;
    }

    //RAM usage in percentage i.e. percent of RAM that is in use
    public double getMemoryUsage() {//In Percentage
        // Example: a total of 2,000,000 and a free amount of 500,000 give 75.0. When the total is
        // 0, the result is NaN from 0.0 / 0.0.
        long totalRAM = getTotalRamMemorySize();
        long freeRAM = getFreeRamMemorySize();
        double memUsage = ((double) (totalRAM - freeRAM) / (double) totalRAM) * 100;
        CPELog.d(TAG, "Memory Usage: " + memUsage);
        return memUsage;
    }

    /**
     * @return - JSONArray with Name, Package Name, Icon, Last Install Date, Last Update Date, Version, blocked state and size details of only third party apps
     * @throws JSONException - if a value cannot be added to the JSON object
     */
    public JSONArray getThirdPartyAppInfo() throws JSONException {
        PackageManager packageManager = mContext.getPackageManager();
        JSONArray appDetailsArray = new JSONArray();
        List<PackageInfo> packageList = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        StorageStatsManager storageStatsManager = null;
        UserHandle uh = null;
        if (Build.VERSION.SDK_INT >= 26) {
            storageStatsManager = (StorageStatsManager) (mContext).getSystemService(Context.STORAGE_STATS_SERVICE);
            uh = android.os.Process.myUserHandle();
        }

        // An ACTION_MAIN intent with no category matches every main activity, and flags 0 exclude
        // disabled components. A package is therefore reported unblocked only when at least one of
        // its main activities is enabled.
        List<ResolveInfo> infos = mContext.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_MAIN, null), 0);
        for (PackageInfo packageInfo : packageList) {//retrieve the details of user installed application packages
            if (!isSystemPackage(packageInfo)) {
                JSONObject appDetailsObject = new JSONObject();
                String icon = encodeIcon(packageManager.getApplicationIcon(packageInfo.applicationInfo));
                // Keys here are capitalised ("Name", "IsBlocked", ...), while the Details methods
                // use lower camel case. Consumers depend on the exact spelling.
                appDetailsObject.put("Name", packageManager.getApplicationLabel(packageInfo.applicationInfo).toString());
                appDetailsObject.put("PackageName", packageInfo.packageName != null ? packageInfo.packageName : "");
                CPELog.d(TAG, "Package: " + packageInfo.packageName);
                appDetailsObject.put("LastInstalled", getUTCDate(packageInfo.firstInstallTime));
                appDetailsObject.put("LastUpdated", getUTCDate(packageInfo.lastUpdateTime));
                appDetailsObject.put("Version", packageInfo.versionName != null ? packageInfo.versionName : "");
                appDetailsObject.put("Icon", icon != null ? icon : "");
                // The default is "TRUE", so a package with no main activity at all stays marked
                // blocked.
                appDetailsObject.put("IsBlocked", "TRUE");
                for (ResolveInfo resolveInfo : infos) {
                    if (resolveInfo.activityInfo.packageName.equalsIgnoreCase(packageInfo.packageName)) {
                        appDetailsObject.put("IsBlocked", "FALSE");
                        CPELog.d(TAG, "getThirdPartyAppInfo: " + resolveInfo.activityInfo.packageName);
                        break;
                    }
                }
                if (Build.VERSION.SDK_INT >= 26) {
                    StorageStats storageStats = getStorageStats(storageStatsManager, uh, packageInfo);
                    if (storageStats != null) {
                        long kbFactor = 1000000;
                        // Sizes are bytes divided by 1,000,000 and rounded to one decimal:
                        // 12,345,678 bytes gives 123.45678 * 10, which rounds to 123, so 12.3.
                        // When no stats are available both keys are left out rather than set to
                        // zero.
                        appDetailsObject.put("AppSize", Math.round((storageStats.getAppBytes() / (double) kbFactor) * 10) / 10.0);
                        appDetailsObject.put("StorageUsed", Math.round((storageStats.getDataBytes() / (double) kbFactor) * 10) / 10.0);
                    }
                }
                appDetailsArray.put(appDetailsObject);
            }
        }
        return appDetailsArray;
    }

    public JSONArray getSystemAppInfo() throws JSONException {
        PackageManager packageManager = mContext.getPackageManager();
        JSONArray appDetailsArray = new JSONArray();
        List<PackageInfo> packageList = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        StorageStatsManager storageStatsManager = null;
        UserHandle uh = null;
        if (Build.VERSION.SDK_INT >= 26) {
            storageStatsManager = (StorageStatsManager) (mContext).getSystemService(Context.STORAGE_STATS_SERVICE);
            uh = android.os.Process.myUserHandle();
        }
        // The timing covers only the filtering loop, not the package listing above, and is only
        // logged.
        long startTime = System.currentTimeMillis();
        for (PackageInfo packageInfo : packageList) {//retrieve the details of system installed application packages
            if (!isInUnlistedApps(packageInfo.packageName)) {
                int isLaunchable = isLaunchableApp(packageManager, packageInfo);
                // Only system packages with a launch intent (1) or a disabled main activity (0)
                // are listed. Blocked state follows the isLaunchableApp result, not the
                // ACTION_MAIN scan used for third-party apps.
                if (isSystemPackage(packageInfo) && isLaunchable >= 0) {
                    JSONObject appDetailsObject = new JSONObject();
                    String icon = encodeIcon(packageManager.getApplicationIcon(packageInfo.applicationInfo));
                    appDetailsObject.put("Name", packageManager.getApplicationLabel(packageInfo.applicationInfo).toString());
                    appDetailsObject.put("PackageName", packageInfo.packageName);
                    CPELog.d(TAG, "Package: " + packageInfo.packageName);
                    appDetailsObject.put("LastInstalled", getUTCDate(packageInfo.firstInstallTime));
                    appDetailsObject.put("LastUpdated", getUTCDate(packageInfo.lastUpdateTime));
                    appDetailsObject.put("Version", packageInfo.versionName != null ? packageInfo.versionName : "");
                    appDetailsObject.put("Icon", icon != null ? icon : "");
                    if (isLaunchable == LAUNCHABLE_BLOCKED) {
                        appDetailsObject.put("IsBlocked", "TRUE");
                    } else {
                        appDetailsObject.put("IsBlocked", "FALSE");
                    }

                    if (Build.VERSION.SDK_INT >= 26) {
                        StorageStats storageStats = getStorageStats(storageStatsManager, uh, packageInfo);
                        if (storageStats != null) {
                            long kbFactor = 1000000;
                            // Same rounding as for third-party apps: bytes / 1,000,000 to one
                            // decimal, with both keys omitted when stats are missing.
                            appDetailsObject.put("AppSize", Math.round((storageStats.getAppBytes() / (double) kbFactor) * 10) / 10.0);
                            appDetailsObject.put("StorageUsed", Math.round((storageStats.getDataBytes() / (double) kbFactor) * 10) / 10.0);
                        }
                    }

                    appDetailsArray.put(appDetailsObject);
                }
            }
        }
        long endTime = System.currentTimeMillis();
        long timeTaken = endTime - startTime;
        CPELog.d(TAG, "getSystemAppInfo: time taken for filter and for: " + timeTaken);
        return appDetailsArray;
    }

    /**
     * The non-short-circuit | makes all four tests always run; the result is the same as with ||.
     * contains matches these prefixes anywhere in the name, not only at the start.
     */
    private boolean isInUnlistedApps(String packageName) {
        return packageName.equalsIgnoreCase(iCXPackageName)
                | packageName.equalsIgnoreCase("android")
                | packageName.contains("com.skyworthdigital.")
                | packageName.contains("com.android.");
    }

    /* Returns LAUNCHABLE_UNBLOCKED if the package has a launch or leanback launch intent,
     * LAUNCHABLE_BLOCKED if its main activity is only found among disabled components,
     * and -1 otherwise.
     */
    private int isLaunchableApp(PackageManager packageManager, PackageInfo packageInfo) {
        Intent mainIntent = packageManager.getLaunchIntentForPackage(packageInfo.packageName);
        boolean isActivityNotNull = mainIntent != null
                || packageManager.getLeanbackLaunchIntentForPackage(packageInfo.packageName) != null;

        if (isActivityNotNull) return LAUNCHABLE_UNBLOCKED;
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setPackage(packageInfo.packageName);
        List<ResolveInfo> activities = packageManager.queryIntentActivities(i, 0); //enabled main activities
        List<ResolveInfo> disabledIncluded = packageManager.queryIntentActivities(i, PackageManager.MATCH_DISABLED_COMPONENTS); //main activities including disabled ones
        if (!disabledIncluded.isEmpty() && activities.isEmpty()) {//the main activity exists but is disabled
            if (disabledIncluded.get(0).activityInfo.packageName.equalsIgnoreCase(packageInfo.packageName)) {
                return LAUNCHABLE_BLOCKED;
            }
        }
        return -1;
    }

    /* A package is blocked when its main activity is only found among disabled components. */
    private boolean isBlockedApp(PackageManager packageManager, PackageInfo packageInfo) {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setPackage(packageInfo.packageName);
        List<ResolveInfo> activities = packageManager.queryIntentActivities(i, 0); //enabled main activities
        List<ResolveInfo> disabledIncluded = packageManager.queryIntentActivities(i, PackageManager.MATCH_DISABLED_COMPONENTS); //main activities including disabled ones
        if (!disabledIncluded.isEmpty() && activities.isEmpty()) {//the main activity exists but is disabled
            return disabledIncluded.get(0).activityInfo.packageName.equalsIgnoreCase(packageInfo.packageName);
        }
        return false;
    }

    /**
     * Lists every installed package outside the unlisted set, system or third party, whose main
     * activity exists only as a disabled component. Each package costs two activity queries.
     */
    public List<String> getAllBlockedApps() {
        List<String> blockedApps = new ArrayList<>();
        PackageManager packageManager = mContext.getPackageManager();
        List<PackageInfo> packageList = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        for (PackageInfo packageInfo : packageList) {//check every installed package that is not unlisted
            if (!isInUnlistedApps(packageInfo.packageName)) {
                // Despite the variable name, true here means the package is blocked.
                boolean isAppActive = isBlockedApp(packageManager, packageInfo);
                if (isAppActive) blockedApps.add(packageInfo.packageName);
            }
        }
        return blockedApps;
    }

    /**
     * @return - JSONObject with the total count and the name, package name, last update date, version, blocked state and size details of only third party apps
     * @throws JSONException - if a value cannot be added to the JSON object
     */
    public JSONObject getThirdPartyAppDetails() throws JSONException {
        // Follows the same blocked and size rules as getThirdPartyAppInfo, but leaves out icon and
        // install date and uses lower camel keys. "total" always equals the number of entries in
        // "details".
        JSONObject appInfo = new JSONObject();
        PackageManager packageManager = mContext.getPackageManager();
        JSONArray appDetailsArray = new JSONArray();
        List<PackageInfo> packageList = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        StorageStatsManager storageStatsManager = null;
        UserHandle uh = null;
        if (Build.VERSION.SDK_INT >= 26) {
            storageStatsManager = (StorageStatsManager) (mContext).getSystemService(Context.STORAGE_STATS_SERVICE);
            uh = android.os.Process.myUserHandle();
        }
        List<ResolveInfo> infos = mContext.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_MAIN, null), 0);

        for (PackageInfo packageInfo : packageList) {//retrieve the details of user installed application packages
            if (!isSystemPackage(packageInfo)) {
                JSONObject appDetailsObject = new JSONObject();
                appDetailsObject.put("name", packageManager.getApplicationLabel(packageInfo.applicationInfo).toString());
                appDetailsObject.put("packageName", packageInfo.packageName);
                appDetailsObject.put("lastUpdated", getUTCDate(packageInfo.lastUpdateTime));
                appDetailsObject.put("version", packageInfo.versionName != null ? packageInfo.versionName : "");
                appDetailsObject.put("isBlocked", "TRUE");
                for (ResolveInfo resolveInfo : infos) {
                    if (resolveInfo.activityInfo.packageName.equalsIgnoreCase(packageInfo.packageName)) {
                        appDetailsObject.put("isBlocked", "FALSE");
                        CPELog.d(TAG, "getThirdPartyAppDetails: " + resolveInfo.activityInfo.packageName);
                        break;
                    }
                }
                if (Build.VERSION.SDK_INT >= 26) {
                    StorageStats storageStats = getStorageStats(storageStatsManager, uh, packageInfo);
                    if (storageStats != null) {
                        long kbFactor = 1000000;
                        appDetailsObject.put("appSize", Math.round((storageStats.getAppBytes() / (double) kbFactor) * 10) / 10.0);
                        appDetailsObject.put("storageUsed", Math.round((storageStats.getDataBytes() / (double) kbFactor) * 10) / 10.0);
                    }
                }
                appDetailsArray.put(appDetailsObject);
            }
        }
        appInfo.put("total", appDetailsArray.length());
        appInfo.put("details", appDetailsArray);

        return appInfo;
    }

    /**
     * @return - JSONObject with the total count and the name, package name, last update date, version, blocked state and size details of listed system apps
     * @throws JSONException - if a value cannot be added to the JSON object
     */
    public JSONObject getSystemAppDetails() throws JSONException {
        // Follows the same filter as getSystemAppInfo, without icon and install date, with lower
        // camel keys and a "total" count.
        JSONObject appInfo = new JSONObject();
        PackageManager packageManager = mContext.getPackageManager();
        JSONArray appDetailsArray = new JSONArray();
        List<PackageInfo> packageList = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        StorageStatsManager storageStatsManager = null;
        UserHandle uh = null;

        if (Build.VERSION.SDK_INT >= 26) {
            storageStatsManager = (StorageStatsManager) (mContext).getSystemService(Context.STORAGE_STATS_SERVICE);
            uh = android.os.Process.myUserHandle();
        }

        for (PackageInfo packageInfo : packageList) {//retrieve the details of system installed application packages
            if (!isInUnlistedApps(packageInfo.packageName)) {
                int isLaunchable = isLaunchableApp(packageManager, packageInfo);
                if (isSystemPackage(packageInfo) && isLaunchable >= 0) {
                    JSONObject appDetailsObject = new JSONObject();
                    appDetailsObject.put("name", packageManager.getApplicationLabel(packageInfo.applicationInfo).toString());
                    appDetailsObject.put("packageName", packageInfo.packageName);
                    appDetailsObject.put("lastUpdated", getUTCDate(packageInfo.lastUpdateTime));
                    appDetailsObject.put("version", packageInfo.versionName != null ? packageInfo.versionName : "");
                    if (isLaunchable == LAUNCHABLE_BLOCKED) {
                        appDetailsObject.put("isBlocked", "TRUE");
                    } else {
                        appDetailsObject.put("isBlocked", "FALSE");
                    }

                    if (Build.VERSION.SDK_INT >= 26) {
                        StorageStats storageStats = getStorageStats(storageStatsManager, uh, packageInfo);
                        if (storageStats != null) {
                            long kbFactor = 1000000;
                            appDetailsObject.put("appSize", Math.round((storageStats.getAppBytes() / (double) kbFactor) * 10) / 10.0);
                            appDetailsObject.put("storageUsed", Math.round((storageStats.getDataBytes() / (double) kbFactor) * 10) / 10.0);
                        }
                    }
                    appDetailsArray.put(appDetailsObject);
                }
            }
        }
        appInfo.put("total", appDetailsArray.length());
        appInfo.put("details", appDetailsArray);
        return appInfo;
    }

    /**
     * @param storageStatsManager - instance
     * @param uh                  - UserHandle, application context user details
     * @param packageInfo         - package details
     * @return - returns the storage usage details for the package
     */
    private StorageStats getStorageStats(StorageStatsManager storageStatsManager, UserHandle uh, PackageInfo packageInfo) {
        // Returns null when the manager is null (below API 26) or the query throws, for example
        // for an unknown package or missing usage access. Callers then omit the size keys.
        StorageStats storageStats = null;
        try {
            if (storageStatsManager != null) {
                storageStats = storageStatsManager.queryStatsForPackage(StorageManager.UUID_DEFAULT, packageInfo.packageName, uh);
            }
        } catch (Exception e) {
            Log.e(TAG, "getThirdPartyAppDetails: " + e.getMessage());
        }
        return storageStats;
    }

    public boolean isSystemPackage(PackageInfo pi) {
        // Only FLAG_SYSTEM is tested. Updated system apps keep that flag and so still count as
        // system packages.
        return (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    //utc date conversion
    public String getUTCDate(long time) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. The output
        // is 24-hour UTC with no zone suffix: 0 gives "1970-01-01 00:00:00".
        Date date = new Date(time);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(date);
    }

    //icon from drawable to Base64 encoded PNG
    private String encodeIcon(Drawable icon) {
        // PNG is lossless, so the quality value of 100 is ignored. Base64.DEFAULT wraps lines, so
        // the string contains line breaks. Null is returned only for a null drawable.
        String stringImage = null;
        if (icon != null) {
            Bitmap bitmap = getBitmapFromDrawable(icon);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] imageBytes = byteArrayOutputStream.toByteArray();
            stringImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        }
        return stringImage;
    }

    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        // createBitmap rejects sizes that are not positive. A drawable without an intrinsic size
        // (reported as -1) makes this throw, and the exception reaches the app-listing caller.
        Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

    /**
     * @return - returns null if the app is not installed or else returns version name of the launcher app
     */
    public String getLauncherAppVersion() {
        List<PackageInfo> packageList = mContext.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
        // Only a system package with exactly this name counts. The method returns "" when the
        // package is installed without a versionName and null when it is absent.
        String packageName = "com.telekom.onetv.launcher.at";
        for (PackageInfo packageInfo : packageList) {
            if (isSystemPackage(packageInfo)) {
                if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
                    CPELog.d(TAG, "LauncherAppVersion: " + packageInfo.versionName);
                    return packageInfo.versionName != null ? packageInfo.versionName : "";
                }
            }
        }
        return null;
    }

    /**
     * @return - returns null if the app is not installed or else returns version Name of the retail app
     */
    public String getRetailAppVersion() {
        List<PackageInfo> packageList = mContext.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
        // Same rules as getLauncherAppVersion: system package only, "" when versionName is
        // missing, null when not installed.
        String packageName = "com.telekom.onetv.tv.at";
        for (PackageInfo packageInfo : packageList) {
            if (isSystemPackage(packageInfo)) {
                if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
                    CPELog.d(TAG, "RetailAppVersion: " + packageInfo.versionName);
                    return packageInfo.versionName != null ? packageInfo.versionName : "";
                }
            }
        }
        return null;
    }


    /**
     * @return - returns the system uptime in seconds
     */
    public String getUpTime() {
        // elapsedRealtime includes time spent in deep sleep.
        double seconds = SystemClock.elapsedRealtime() / 1000.0;
        CPELog.d(TAG, "UpTime: " + seconds);
        return limitDecimalPoints(seconds);
    }

    private String limitDecimalPoints(Double value) {
        // "#.00" always gives two decimals and no leading zero: 12.5 gives "12.50" and 0.25 gives
        // ".25". The default locale's decimal separator is used, which may be a comma.
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        return decimalFormat.format(value);
    }

    //set the volume of the Media
    public String setVolume(int sv) {//set the volume of the Media
        //returns the current volume of the device after setting it
        if (sv > mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) || sv < 0) {
            return "value is Out of Range";
        } else {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, sv, AudioManager.FLAG_SHOW_UI);
            // The volume is read back after setting, so the reported value is what the stream
            // actually holds.
            return "CurrentVolume:" + mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    //DNSData,gateway and IpAddressinformation
    public NetworkInformation getDnsData() {
        NetworkInformation info = new NetworkInformation();
        try {
            // This replaces the calling thread's StrictMode policy with permit-all, and the policy
            // stays in place after the method returns, so later network or disk work on that
            // thread is no longer flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            if (connectivityManager != null) {
                if (connectivityManager.getActiveNetworkInfo() != null) {
                    // Only the Wi-Fi and Ethernet types fill the object. For any other type, or
                    // when DHCP info is missing, the returned object keeps its defaults.
                    if (connectivityManager.getActiveNetworkInfo().getTypeName().equalsIgnoreCase("WIFI")) {
                        DhcpInfo d = wifiMgr.getDhcpInfo();
                        if (d != null) {
                            ArrayList<String> dnsServers = new ArrayList<>();
                            info.setNetworkType(connectivityManager.getActiveNetworkInfo().getTypeName());
                            dnsServers.add(formatIP(d.dns1).replace("/", ""));
                            String dns2 = formatIP(d.dns2).replace("/", "");
                            if (!dns2.equalsIgnoreCase("0.0.0.0")) {
                                dnsServers.add(dns2);
                            }
                            info.setDnsServers(dnsServers);
                            info.setGateway(formatIP(d.gateway).replace("/", ""));
                            info.setLocalIp(formatIP(d.ipAddress).replace("/", ""));
                            return info;
                        }
                    } else if (connectivityManager.getActiveNetworkInfo().getTypeName().equalsIgnoreCase("Ethernet")) {//This condition will be true when device is using LAN...
                        InetAddressValidator validator = new InetAddressValidator();
                        ArrayList<String> dnsServers = new ArrayList<>();
                        List<InetAddress> dnsList = connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork()).getDnsServers();
                        if (!dnsList.isEmpty()) {
                            for (InetAddress ia : dnsList) {
                                // InetAddress.toString gives "hostname/address" with an empty
                                // hostname for literal addresses, so removing the slash leaves the
                                // bare address.
                                String dnsServer = ia.toString().replace("/", "");
                                if (!dnsServer.equalsIgnoreCase("0.0.0.0")) {
                                    dnsServers.add(dnsServer);
                                }
                            }
                        }

                        info.setDnsServers(dnsServers);//list of dns servers for lan from connectivitymanager.
                        info.setNetworkType(connectivityManager.getActiveNetworkInfo().getTypeName());

                        if (connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork()).getLinkAddresses().size() > 0)
                            for (LinkAddress linkAdd : connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork()).getLinkAddresses()) {
                                // LinkAddress.toString is "address/prefixLength", so the part
                                // before the slash is the address. The first IPv4 one wins.
                                if (validator.isValidInet4Address(linkAdd.toString().split("\\/")[0])) {
                                    info.setLocalIp(linkAdd.toString().split("\\/")[0]);//IP address for lan from connectivitymanager.
                                    break;
                                }
                            }

                        // The gateway is that of the IPv4 default route.
                        for (RouteInfo route : connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork()).getRoutes())
                            if (route.isDefaultRoute() && route.getGateway() instanceof Inet4Address)
                                info.setGateway(route.getGateway().getHostAddress());
                        return info;
                    }
                }
            }
        } catch (Exception exc) {
            Log.e(TAG, "getDnsData: " + exc.getMessage());
        }

        return info;
    }

    //getVolume
    public int getVolume() {//This method returns current Volume of the Device
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    //getMaxVolume
    public int getMaxVolume() {//This method returns the maximum Volume of the Device
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private String formatIP(int i) {
        return Formatter.formatIpAddress(i);
    }

    //getAvailableInternalMemorySize
    public long getAvailableInternalMemorySize() {//This method returns the free InternalMemory in KB
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // getFreeBytes counts all free blocks, including those reserved from apps. The result is
        // in thousands of bytes.
        long availableBytes = stat.getFreeBytes();
        return availableBytes / 1000;
    }

    //getTotalInternalMemorySize
    public long getTotalInternalMemorySize() {//This method returns the total InternalMemory in KB
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // The result is in thousands of bytes: a 16,000,000,000-byte partition gives 16,000,000.
        long totalBytes = stat.getTotalBytes();
        return totalBytes / 1000;
    }

    /**
     * @param pkg - Package name
     * @return - String - "app is launched" if the given application package is available
     * @throws IllegalAccessException - if no launch intent is available for the package
     */
    public String launchApp(String pkg) throws IllegalAccessException {
        // The standard launcher intent is tried first, then the leanback launcher intent, so apps
        // with only a TV launcher entry can still start.
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            intent = mContext.getPackageManager().getLeanbackLaunchIntentForPackage(pkg);
        }
        if (intent != null) {
            mContext.startActivity(intent);
        } else {
            // This exception signals only that neither launch intent exists for the package.
            throw new IllegalAccessException("package name not available");
        }
        return "app is launched";
    }

    /**
     * Returns the cached binder if one is connected. Otherwise it starts another bind and, when
     * wait is set, checks once a second up to 10 times, so a caller can block for about 10 seconds
     * and still get null. Service connection callbacks are delivered on the main thread, so the
     * wait can only see the binder arrive when called from another thread.
     */
    public ISkySystemDT connectDtService(boolean wait) {
        if (systemDTapi != null) return systemDTapi;
        bindDTApiService();
        if (wait) {
            int i = 0;
            while (systemDTapi == null && i < 10) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.e(TAG, "waitOneSecond: " + e.getMessage());
                    // Restoring the interrupt flag makes every later sleep throw at once, so after
                    // an interrupt the remaining iterations run without waiting.
                    Thread.currentThread().interrupt();
                }
                i += 1;
            }
        }
        return systemDTapi;
    }

    /**
     * @param PackageName - Package name
     * @return - boolean - returns true if uninstall was requested or else false
     */
    public boolean uninstallApp(String PackageName) {
        boolean res = false;
        CPELog.d(TAG, "uninstallApp: packageName: " + PackageName);
        try {
            // true means the request reached the bound service, not that the uninstall finished.
            // Waiting for the binder may block for about 10 seconds.
            ISkySystemDT skySystemDT = connectDtService(true);
            if (skySystemDT != null) {
                skySystemDT.startUninstallApp(PackageName);
                res = true;
            }
        } catch (Exception exp) {
            Log.e(TAG, "uninstallApp: ", exp);
        }
        return res;
    }

    /**
     * @return - boolean - returns true if reboot was requested
     */
    public boolean rebootDevice() {
        boolean res = false;
        CPELog.d(TAG, "inside rebootDevice");
        // reboot needs the REBOOT permission, and a SecurityException from it is not caught here.
        // When the reboot succeeds, the call does not return.
        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            powerManager.reboot(null);
            res = true;
        }
        return res;
    }

    /**
     * @return - boolean - returns true if factory reset is performed
     */
    public boolean factoryReset() {
        boolean res = false;
        try {
            // true means only that the request was sent to the bound service. This call may block
            // for about 10 seconds while binding.
            ISkySystemDT skySystemDT = connectDtService(true);
            if (skySystemDT != null) {
                skySystemDT.startFactoryDefault();
                res = true;
            }
        } catch (Exception exp) {
            Log.e(TAG, "factoryReset: ", exp);
        }
        return res;
    }

    //clear app data using APP_package_Name
    public boolean clearData(String packagename) {
        CPELog.d(TAG, "inside clearData()");
        boolean res = false;
        try {
            // true means only that the request was sent. Binding may block for about 10 seconds.
            ISkySystemDT skySystemDT = connectDtService(true);
            if (skySystemDT != null) {
                skySystemDT.startClearAppData(packagename);
                res = true;
            }
        } catch (Exception exp) {
            Log.e(TAG, "clearData: ", exp);
        }
        return res;
    }

    //clear app cache using APP_package_Name
    public boolean clearCache(String packagename) {
        boolean res = false;
        CPELog.d(TAG, "clearCache: packageName: " + packagename);
        try {
            // true means only that the request was sent. Binding may block for about 10 seconds.
            ISkySystemDT skySystemDT = connectDtService(true);
            if (skySystemDT != null) {
                skySystemDT.startClearAppCache(packagename);
                res = true;
            }
        } catch (Exception exp) {
            Log.e(TAG, "clearCache: ", exp);
        }
        return res;
    }

    //getDeviceIp
    public JSONObject getDeviceIp() {
        // Returns an object holding either "ipv4" or "ipv6". It is empty when there is no
        // connectivity manager or no link address, and null when any step throws.
        JSONObject ipObject = new JSONObject();
        boolean isFound = false;
        InetAddressValidator validator = new InetAddressValidator();
        try {
            String ip;
            String[] ipAdd;
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                List<LinkAddress> linkAddressList = connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork()).getLinkAddresses();
                if (!linkAddressList.isEmpty()) {
                    for (LinkAddress linkAdd : linkAddressList) {
                        // Split on the slash of "address/prefixLength"; the first IPv4 address
                        // found ends the search.
                        ipAdd = linkAdd.toString().split("\\/");
                        ip = ipAdd[0];
                        if (validator.isValidInet4Address(ip)) {
                            ipObject.put("ipv4", ip);
                            isFound = true;
                            break;
                        }
                    }
                    // IPv6 addresses are reported only when no IPv4 address exists. They are split
                    // into link-local ("local") and the rest ("global"), and the unspecified
                    // address is left out.
                    if (!isFound) {
                        JSONObject ipv6Obj = new JSONObject();
                        JSONArray linkLocalArray = new JSONArray();
                        JSONArray globalLocalArray = new JSONArray();
                        for (LinkAddress linkAdd : linkAddressList) {
                            ipAdd = linkAdd.toString().split("\\/");
                            ip = ipAdd[0];
                            if (validator.isValidInet6Address(ip)) {
                                if (InetAddress.getByName(ip).isLinkLocalAddress()) {
                                    linkLocalArray.put(ip);
                                } else {
                                    InetAddress address = InetAddress.getByName(ip);
                                    boolean temp = (!address.isAnyLocalAddress() && !address.isLinkLocalAddress());
                                    if (temp) {
                                        globalLocalArray.put(ip);
                                    }
                                }
                            }
                        }
                        ipv6Obj.put("local", linkLocalArray);
                        ipv6Obj.put("global", globalLocalArray);
                        ipObject.put("ipv6", ipv6Obj);
                    }
                    return ipObject;
                }
            }
        } catch (Exception exp) {
            Log.e(TAG, "inside getDeviceIp()" + exp.getMessage());
            return null;
        }
        return ipObject;
    }

    //CPU Temperature
    public String getCPUTemperature() {
        CPELog.d(TAG, "inside getCPUTemperature");
        try {
            // Read-only calls pass false: if the service is not bound yet, they start a bind and
            // return null at once, so the first calls after construction may yield null.
            ISkySystemDT skySystemDT = connectDtService(false);
            if (skySystemDT != null) {
                return String.valueOf(skySystemDT.cpuGetTemperature());
            }

        } catch (Exception exp) {
            Log.e(TAG, "getCPUTemperature: ", exp);
        }
        return null;
    }

    //CPU Usage in(%) percentage
    public String getCPUUsage() {
        CPELog.d(TAG, "inside getCPUUsage: ");
        try {
            ISkySystemDT skySystemDT = connectDtService(false);
            if (skySystemDT != null) {
                return String.valueOf(skySystemDT.cpuGetUsage());
            }
        } catch (Exception exp) {
            Log.e(TAG, "getCPUUsage: ", exp);
        }
        return null;
    }

    public String getTunerTemp() {
        try {
            ISkySystemDT skySystemDT = connectDtService(false);
            if (skySystemDT != null) {
                return String.valueOf(skySystemDT.tunerGetTemperature());
            }

        } catch (Exception exp) {
            Log.e(TAG, "getTunerTemp: ", exp);
        }
        return null;
    }

    /**
     * @param Keycode - the key code for the key to trigger
     * @return - returns true boolean if key event is simulated
     */
    public boolean triggerKeyPress(int Keycode) {
        boolean res = false;
        try {
            // true means the key code was handed to the service. The value is passed through
            // unchecked.
            ISkySystemDT skySystemDT = connectDtService(true);
            if (skySystemDT != null) {
                skySystemDT.startsendkeyevent(Keycode);
                res = true;
            }
        } catch (Exception exp) {
            Log.e(TAG, "triggerKeyPress: ", exp);
        }
        return res;
    }

    //getWiFiSSID
    //Get the SSID of connected SSID
    public String getWiFiSSID() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {//is CPE got connected to network
            if (activeNetwork.isConnected() && activeNetwork.getTypeName().equalsIgnoreCase("WIFI")) {//check the network type and status is connected
                if (wifiMgr != null) {
                    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                    if (wifiInfo != null) {
                        String wSSID = wifiInfo.getSSID();
                        // getSSID wraps a UTF-8 name in double quotes. Values of two characters or
                        // fewer give null.
                        if (wSSID.length() > 2) {
                            return wSSID.substring(1, wSSID.length() - 1);//strips the surrounding quotes
                        }
                    }
                }
            }
        }
        return null;
    }


    public String getWiFiChannel() {//to get the channel for the connected network
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {//is CPE got connected to network
            if (activeNetwork.isConnected() && activeNetwork.getTypeName().equalsIgnoreCase("WIFI")) {//check the network type and status is connected
                if (wifiMgr != null) {
                    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                    if (wifiInfo != null) {
                        int frequency = wifiInfo.getFrequency();
                        CPELog.d(TAG, "frequency: " + frequency);
                        int channel;//channel id of the connected network's frequency.
                        // Frequencies up to 2472 use the 2.4 GHz formula; everything above is
                        // treated as 5 GHz.
                        int availableFrequencyAndroid = 2472;
                        if (frequency <= availableFrequencyAndroid) {
                            // Integer division truncates before the floor, so 2.4 GHz channels
                            // step every 5 MHz from 2412: 2437 gives 25 / 5 = 5, plus 1, channel
                            // 6. Exactly 2412 gives 1, and so does a frequency of 0.
                            channel = (frequency % 2412 == 0) ? 1 : (int) Math.floor((frequency % 2412) / 5) + 1;
                        } else {
                            // 5 GHz channels step by 4 for every 20 MHz from 5180 (channel 36):
                            // 5200 gives 36 + 1 * 4 = 40, and 5745 gives 36 + 28 * 4 = 148 before
                            // the adjustment below.
                            channel = (frequency % 5180 == 0) ? 36 : 36 + (int) Math.floor((frequency % 5180) / 20) * 4;
                        }
                        int maxDFSChannel = 144;
                        // Above 144 the result is raised by one: 5745 gives 148 + 1 = 149, and
                        // 5805 gives 160 + 1 = 161.
                        if (channel > maxDFSChannel)
                            return String.valueOf(++channel);
                        else
                            return String.valueOf(channel);
                    }
                }
            }
        }
        return null;
    }

    public String getWiFiLinkSpeed() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {//is CPE got connected to network
            if (activeNetwork.isConnected() && activeNetwork.getTypeName().equalsIgnoreCase("WIFI")) {//check the network type and status is connected
                if (wifiMgr != null) {
                    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                    if (wifiInfo != null) {
                        return wifiInfo.getLinkSpeed() + "Mbps";
                    }
                }
            }
        }
        return null;
    }


    //getWiFiRSSI
    //Get the RSSI of connected AP -signal strength of the connected network
    public int getWiFiRSSI() {
        // 0 means not connected over Wi-Fi. A connected RSSI is normally a negative dBm value.
        int rssi = 0;
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {//is CPE got connected to network
            if (activeNetwork.isConnected() && activeNetwork.getTypeName().equalsIgnoreCase("WIFI")) {//check the network type and status is connected
                if (wifiMgr != null) {
                    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                    if (wifiInfo != null) {
                        rssi = wifiInfo.getRssi();
                    }
                }
            }
        }
        return rssi;
    }

    //getWiFiBand
    //Get the band of the frequency at which the AP is connected
    public String getWiFiBand() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {//is CPE got connected to network
            if (activeNetwork.isConnected() && activeNetwork.getTypeName().equalsIgnoreCase("WIFI")) {//check the network type and status is connected
                if (wifiMgr != null) {
                    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                    int frequency = 0;
                    if (wifiInfo != null) {
                        frequency = wifiInfo.getFrequency();
                    }
                    int availableFrequency = 2400;
                    int maxAvailableFrequency = 2500;
                    // Both ranges are exclusive: 2401 to 2499 MHz is 2.4 GHz and 4901 to 5899 MHz
                    // is 5 GHz. Anything else gives null, including 0 when no connection info is
                    // available.
                    if (frequency > availableFrequency && frequency < maxAvailableFrequency) {
                        return "2.4GHz";
                    }
                    availableFrequency = 4900;
                    maxAvailableFrequency = 5900;
                    if (frequency > availableFrequency && frequency < maxAvailableFrequency) {
                        return "5GHz";
                    }
                }
            }
        }
        return null;
    }


    /**
     * @return - boolean - returns true if PowerSaverMode is enabled or else returns false
     */
    public boolean isPowerSaveMode() {
        boolean res = false;
        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            res = powerManager.isPowerSaveMode();
        }
        return res;
    }

    /**
     * @return - String type DisplayResolution
     */
    public String getDisplayResolution() {
        try {
            ISkySystemDT skySystemDT = connectDtService(false);
            if (skySystemDT != null) {
                String res = skySystemDT.hdmiGetScreenResolution();
                // Empty, "dummy_l" and "576cvbs" are all reported as null.
                if (res != null && !res.isEmpty() && !res.equalsIgnoreCase("dummy_l") && !res.equalsIgnoreCase("576cvbs")) {
                    return res;
                }
            }
        } catch (Exception exp) {
            Log.e(TAG, "getDisplayResolution: ", exp);
        }
        return null;
    }

    /**
     * @return - String type DisplayAudioFormat
     */
    public String getDisplayAudioFormat() {
        return null;
    }

    /**
     * @return - String type VideoResolution
     */
    public String getVideoResolution() {
        try {
            ISkySystemDT skySystemDT = connectDtService(false);
            if (skySystemDT != null) {
                return skySystemDT.videoGetResolution();
            }
        } catch (Exception exp) {
            Log.e(TAG, "getVideoResolution: ", exp);
        }
        return null;
    }

    /**
     * @return - String type HDMIDevice
     */
    public String isHDMIConnected() {
        return null;
    }

    public String getTunerLockStatus() {
        try {
            ISkySystemDT skySystemDT = connectDtService(false);
            if (skySystemDT != null) {
                // Returns "true" only when locked. Unlocked, unbound and failed calls all give
                // null, never "false".
                if (skySystemDT.tunerGetLockStatus())
                    return "true";
            }
        } catch (Exception exp) {
            Log.e(TAG, "getTunerLockStatus: ", exp);
        }
        return null;
    }

    public String getTunerFrequency() {

        try {
            ISkySystemDT skySystemDT = connectDtService(false);
            if (skySystemDT != null) {
                return String.valueOf(skySystemDT.tunerGetFrequency());
            }
        } catch (Exception exp) {
            Log.e(TAG, "getTunerFrequency: ", exp);
        }
        return null;
    }

    public String getTunerSignalQuality() {
        try {
            ISkySystemDT skySystemDT = connectDtService(false);
            if (skySystemDT != null) {
                return String.valueOf(skySystemDT.tunerGetSignalQuality());
            }
        } catch (Exception exp) {
            Log.e(TAG, "getTunerSignalQuality: ", exp);
        }
        return null;
    }

    public String getTunerSignalStrength() {
        try {
            ISkySystemDT skySystemDT = connectDtService(false);
            if (skySystemDT != null) {
                return String.valueOf(skySystemDT.tunerGetSignalStrength());
            }
        } catch (Exception exp) {
            Log.e(TAG, "getTunerSignalStrength: ", exp);
        }
        return null;
    }

    public String getTunerSignalStrengthBER() {
        try {
            ISkySystemDT skySystemDT = connectDtService(false);
            if (skySystemDT != null) {
                return String.valueOf(skySystemDT.tunerGetSignalQualityBER());
            }
        } catch (Exception exp) {
            Log.e(TAG, "getTunerSignalStrengthBER: ", exp);
        }
        return null;
    }

    public String getTunerType() {
        try {
            ISkySystemDT skySystemDT = connectDtService(false);
            if (skySystemDT != null) {
                return String.valueOf(skySystemDT.tunerGetType());
            }
        } catch (Exception exp) {
            Log.e(TAG, "getTunerType: ", exp);
        }
        return null;
    }

    public boolean resetChannels() {
        return false;
    }
}
