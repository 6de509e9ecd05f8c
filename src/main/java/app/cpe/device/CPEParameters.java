package app.cpe.device;

import logging.Logger;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.RouteInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.StrictMode;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;
import android.util.LongSparseArray;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.validator.routines.InetAddressValidator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.netstats.NetworkStatsListener;
import system.ipc.SkySystemService;

public class CPEParameters {
    private final Context context;
    private static String cpeTag = "CPEParameters";
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    private volatile SkySystemService tunerService = null;
    private volatile double networkDelay = -1;
    private volatile double packetLoss = -1;
    private volatile double networkJitter = -1;
    /**
     * These packages are added to the system app list regardless of block status.
     */
    private static final List<String> ignoredPackages = Arrays.asList(
            "com.te.mbcapps.updater",
    "com.te.mbcfirmware.update",
    "net.mbcplus.tv.fti",
    "net.mbcplus.tv"
    );
    private static final Uri epgProgramUri = Uri.parse("content://com.irdeto.tvinput.tv/program");
    /**
     * Invoked by the bound service. It overwrites all three measurements, which getNetworkStats
     * polls for.
     */
    private final NetworkStatsListener statsCallback = new NetworkStatsListener.Stub() {
        @Override
        public void onTrafficUpdate(double delay, double packet_loss, double network_jitter) {
            networkDelay = delay;
            packetLoss = packet_loss;
            networkJitter = network_jitter;
            Logger.log(cpeTag, "SkySystemMBCClient network_delay " + delay + " packet_loss: " + packet_loss + " network_jitter: " + network_jitter);
        }
    };
    /**
     * A connection sets tunerService and registers statsCallback. A disconnection clears
     * tunerService, so the next getTunerService call binds again.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Logger.log(cpeTag, "onServiceConnected: ");
            tunerService = SkySystemService.SkySystemStub.asInterface(service);

            try {
                tunerService.registerCallback(statsCallback);
            } catch (RemoteException e) {
                Log.e(cpeTag, "onServiceConnected: " + e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.log(cpeTag, "onServiceDisconnected: ");
            tunerService = null;
        }
    };


    public CPEParameters(Context context, String cpeTag, boolean debugLogs) {
        // cpeTag is static, so each new instance replaces the log tag for all instances.
        CPEParameters.cpeTag = cpeTag;
        Logger.setLoggingEnabled(debugLogs);
        Logger.log(CPEParameters.cpeTag, "Inside CPEParameters Constructor");
        this.context = context;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Binding completes asynchronously. Until onServiceConnected runs, every service-backed
        // getter returns null or false.
        bindTunerService();
    }


    private Bitmap drawableToBitmap(Drawable drawable) {
        int intrinsicHeight = drawable.getIntrinsicHeight();
        int intrinsicWidth = drawable.getIntrinsicWidth();
        // A zero intrinsic size falls back to 96 px on that side.
        if (intrinsicWidth == 0) intrinsicWidth = 96;
        if (intrinsicHeight == 0) intrinsicHeight = 96;

        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    // Maps the connection frequency (MHz) to a Wi-Fi channel number
    @SuppressLint("ObsoleteSdkInt")
    private int wifiChannel(WifiInfo wifiInfo) {
        int freq = wifiInfo.getFrequency();
        int channel;
        if (freq <= 2484) {
            // 2.4 GHz channels are 5 MHz apart from 2412 MHz. For example, 2437 gives 25 / 5 = 5,
            // plus 1, so channel 6.
            channel = Math.min(14, 1 + (int) Math.floor(((freq % 2412) / 5.0)));
        } else {
            // 5 GHz channels are counted in 20 MHz steps from 5180 MHz (channel 36). For example,
            // 5745 gives floor(565 / 20) = 28, so 36 + 112 = 148. getWifiChannel then corrects
            // this.
            channel = 36 + (4 * (int) Math.floor(((freq % 5180) / 20d)));
        }
        return channel;
    }

    /**
     * Column 0 must be channel_id and column 1 the end time, matching the caller's projection
     * order. Only the first row per channel is recorded, in both the map and the list. A row whose
     * read throws IllegalStateException is logged and skipped, and the loop continues. A null
     * cursor leaves both collections empty.
     */
    private void collectEpgEnds(Cursor cursor, List<Long> endList, LongSparseArray<Long> endMap) {

        if (cursor != null) {
            Logger.log(cpeTag, "getNewCurrentEPGData: cursor: Size  is " + cursor.getCount());

            while (cursor.moveToNext()) {
                try {
                    long end = cursor.getLong(1);
                    long channel = cursor.getLong(0);

                    // The LongSparseArray serves only as a seen-set here. Its stored value is
                    // never read back.
                    if (endMap.get(channel) == null) {
                        endMap.put(channel, end);
                        endList.add(end);
                    }
                } catch (IllegalStateException ise) {
                    Log.e(cpeTag, "90% channels :inside catch : " + ise.getMessage());
                    Log.e(cpeTag, "90% channels :inside catch" + ise.toString());
                }
            }
        }

    }

    /**
     * True only when the package has MAIN activities and all of them are disabled. This is the
     * same test as the 0 case in getBlockStatus.
     */
    private boolean isLauncherPackage(PackageManager pm, PackageInfo p) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(p.packageName);
        List<ResolveInfo> mainActivities = pm.queryIntentActivities(intent, 0);
        List<ResolveInfo> tvActivities = pm.queryIntentActivities(intent, PackageManager.MATCH_DISABLED_COMPONENTS);
        if (tvActivities.isEmpty() || !mainActivities.isEmpty()) return false;

        ResolveInfo primaryTv = tvActivities.get(0);
        return primaryTv.activityInfo.packageName.equalsIgnoreCase(p.packageName);
    }

    @SuppressWarnings("SameParameterValue")
    private SpeedTestConfig fillEthernetDns(SpeedTestConfig speedTestConfig) {
        InetAddressValidator validator = new InetAddressValidator();
        ArrayList<String> dnsHosts = new ArrayList<>();

        List<InetAddress> list = connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork()).getDnsServers();
        if (!list.isEmpty()) {
            for (InetAddress ip : list) {

                String dnsAddress = ip.toString().replace("/", "");

                if (!dnsAddress.equalsIgnoreCase("0.0.0.0"))
                    dnsHosts.add(dnsAddress);
            }
        }
        speedTestConfig.setHosts(dnsHosts);
        speedTestConfig.setServer("Ethernet");
        if (!connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork()).getLinkAddresses().isEmpty()) {

            for (LinkAddress ip : connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork()).getLinkAddresses()) {
                // The label is set to the first IPv4 link address, without its prefix length.
                if (validator.isValidInet4Address(ip.toString().split("\\/")[0])) {
                    speedTestConfig.setLabel(ip.toString().split("\\/")[0]);
                    break;
                }

            }
        }
        // The URL is the gateway of the IPv4 default route.
        for (RouteInfo route : connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork()).getRoutes())
            if (route.isDefaultRoute() && route.getGateway() instanceof Inet4Address)
                speedTestConfig.setUrl(route.getGateway().getHostAddress());
        return speedTestConfig;
    }

    /**
     * Matching uses substrings, so any package whose name merely contains one of the two prefixes
     * is skipped as well. Only "android" must match whole.
     */
    private boolean isSystemPackage(String pkg) {
        return  pkg.equalsIgnoreCase("android") || pkg.contains("com.skyworthdigital.")
                || pkg.contains("com.android.");
    }

    /**
     * Returns 1 when a launcher or leanback entry exists. Returns 0 when MAIN activities exist
     * only among disabled components and the first of them belongs to this package. Returns -1
     * otherwise. Callers treat 0 as blocked and skip -1 in some lists.
     */
    private int getBlockStatus(PackageManager pm, PackageInfo p) {
        int status = 0;

        // Method 1: Check if package has launcher intent
        Intent launchIntent = pm.getLaunchIntentForPackage(p.packageName);
        Intent leanbackLaunchIntent = pm.getLeanbackLaunchIntentForPackage(p.packageName);
        if (launchIntent != null || leanbackLaunchIntent != null) {
            status = 1;
        } else {
            // Method 2: Check if package has main activity
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setPackage(p.packageName);

            List<ResolveInfo> mainActivities = pm.queryIntentActivities(intent, 0);
            // Flag 0 excludes disabled components, while MATCH_DISABLED_COMPONENTS includes them.
            // The comparison of the two results detects a package whose MAIN activities are all
            // disabled.
            List<ResolveInfo> tvActivities = pm.queryIntentActivities(intent, PackageManager.MATCH_DISABLED_COMPONENTS);

            if (!tvActivities.isEmpty() && mainActivities.isEmpty()) {
                ResolveInfo primaryTv = tvActivities.get(0);
                status = primaryTv.activityInfo.packageName.equalsIgnoreCase(p.packageName) ? 0 : -1;
            } else {
                status = -1;
            }
        }

        return status;
    }

    private boolean isWifiConnected() {
        String str = getActiveNetworkType();
        return str != null && str.equalsIgnoreCase("WIFI");
    }

    /**
     * The comparison is case-insensitive.
     */
    private static boolean matchesPackage(PackageInfo info, String pkg) {
        return pkg.equalsIgnoreCase(info.packageName);
    }

    /**
     * The output order is: local IPv4, external IPv4, link-local IPv6, then global IPv6.
     */
    private JSONArray buildIpArray(JSONObject data, int externalIpTimeout) throws JSONException {
        JSONArray ipArr = new JSONArray();
        // isNull is also true when the key is absent. The external lookup runs only when a local
        // IPv4 address exists, and it can block for up to externalIpTimeout seconds.
        if (!data.isNull("ipv4")) {
            ipArr.put(data.getString("ipv4"));
            String externalIp = getExternalIp("ipv4", externalIpTimeout);
            if (externalIp != null && !externalIp.isEmpty())
                ipArr.put(externalIp);
        }

        if (data.has("ipv6")) {
            addIpv6Addresses(data, ipArr);
        }
        return ipArr;
    }

    /**
     * Runs on its own thread. Lines are concatenated without separators. Any exception sets null,
     * which the waiting loop treats as a finished failure.
     */
    private static void readExternalIp(HttpsURLConnection con, AtomicReference<String> ip) {
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(con.getInputStream()))) {
            String inputLine;
            StringBuilder content = new StringBuilder();
            while ((inputLine = in.readLine()) != null) {
                content.append(inputLine);
            }
            ip.set(content.toString());
            Logger.log(cpeTag, "getExternalIP : " + ip);
        } catch (Exception e) {
            Log.e(cpeTag, "getExternalIP:" + e.getMessage());
            ip.set(null);
        }

    }

    private String formatSeconds(Double uptimeSeconds) {
        // '#' drops a zero integer part and '.00' forces two decimals. So 3723.5 becomes "3723.50"
        // and 0.5 becomes ".50". US symbols keep the decimal point regardless of the default
        // locale.
        NumberFormat formatter = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        return formatter.format(uptimeSeconds);
    }

    private JSONObject packageToJsonWithIcon(PackageManager packageManager, PackageInfo p) throws JSONException {
        JSONObject json = new JSONObject();

        // The icon is encoded before any key is written. A null drawable yields an empty "Icon"
        // string.
        String iconBase64 = encodeIconBase64(packageManager.getApplicationIcon(p.applicationInfo));
        json.put("Name", packageManager.getApplicationLabel(p.applicationInfo).toString().trim());
        json.put("PackageName", p.packageName != null ? p.packageName.trim() : "");
        Logger.log(cpeTag, "Package: " + p.packageName);
        json.put("LastInstalled", formatDate(p.firstInstallTime));
        json.put("LastUpdated", formatDate(p.lastUpdateTime));
        json.put("Version", p.versionName != null ? p.versionName.trim() : "");
        json.put("Icon", iconBase64 != null ? iconBase64 : "");
        return json;
    }

    private JSONObject packageToJson(PackageManager packageManager, PackageInfo p) throws JSONException {
        JSONObject json = new JSONObject();

        json.put("name", packageManager.getApplicationLabel(p.applicationInfo).toString().trim());
        // The package name is trimmed without a null check, unlike packageToJsonWithIcon.
        json.put("packageName", p.packageName.trim());
        json.put("lastUpdated", formatDate(p.lastUpdateTime));
        json.put("version", p.versionName != null ? p.versionName.trim() : "");
        return json;
    }

    /**
     * Stores only the first IPv4 address. All IPv6 addresses are split into link-local and the
     * rest, with the any-local address left out. The "ipv6" object is always written, even when
     * both arrays are empty, while "ipv4" is absent when the link has no IPv4 address.
     */
    private void putAddresses(JSONObject jsonObject, InetAddressValidator validator, List<LinkAddress> list) throws JSONException,
            UnknownHostException {
        for (LinkAddress ip : list) {
            // LinkAddress prints as "address/prefix", for example "fe80::1/64", so the prefix
            // length is cut off.
            String ipString = ip.toString().split("\\/")[0];

            if (validator.isValidInet4Address(ipString)) {
                jsonObject.put("ipv4", ipString);
                break;
            }
        }

        JSONObject jsonObjectIpv6 = new JSONObject();
        JSONArray localIpv6 = new JSONArray();
        JSONArray globalIpv6 = new JSONArray();
        for (LinkAddress ip : list) {
            String ipString = ip.toString().split("\\/")[0];
            if (validator.isValidInet6Address(ipString)) {
                // The input is a validated literal, so getByName parses it without a DNS lookup.
                if (InetAddress.getByName(ipString).isLinkLocalAddress())
                    localIpv6.put(ipString);
                else {
                    InetAddress inetAddress = InetAddress.getByName(ipString);
                    if (!inetAddress.isAnyLocalAddress() && !inetAddress.isLinkLocalAddress())
                        globalIpv6.put(ipString);
                }
            }


        }

        jsonObjectIpv6.put("local", localIpv6);
        jsonObjectIpv6.put("global", globalIpv6);

        jsonObject.put("ipv6", jsonObjectIpv6);
    }

    private void addIpv6Addresses(JSONObject data, JSONArray ipArr) throws JSONException {
        JSONObject jsonObject = data.getJSONObject("ipv6");
        if (jsonObject.has("local")) {
            JSONArray localIpv6 = jsonObject.getJSONArray("local");
            for (int i = 0; i < localIpv6.length(); i++) {
                ipArr.put(localIpv6.getString(i));
            }
        }
        if (jsonObject.has("global")) {
            JSONArray globalIpv6 = jsonObject.getJSONArray("global");
            for (int i = 0; i < globalIpv6.length(); i++) {
                ipArr.put(globalIpv6.getString(i));
            }
        }
    }

    /**
     * Returns null when the manager is null or the query throws, for example for a package that
     * has since been removed.
     */
    private StorageStats queryStorageStats(StorageStatsManager storageStatsManager, UserHandle handle, PackageInfo p) {
        StorageStats storageStats = null;
        try {
            if (storageStatsManager != null)
                storageStats = storageStatsManager.queryStatsForPackage(
                        StorageManager.UUID_DEFAULT,
                        p.packageName,
                        handle);
        } catch (Exception e) {
            Log.e(cpeTag, "getThirdPartyAppDetails: " + e.getMessage());
            return storageStats;
        }
        return storageStats;
    }

    /**
     * Includes only packages that carry FLAG_SYSTEM, are not matched by isSystemPackage, and have
     * a block status of 0 or 1.
     */
    private void addThirdPartyDetails(PackageManager packageManager, JSONArray thirdPartyAppsArray, StorageStatsManager storageStatsManager,
                                      UserHandle handle, PackageInfo p) throws JSONException {

        if (isSystemPackage(p.packageName)) return;

        int blockStatus = getBlockStatus(packageManager, p);
        if (isSystemFlagged(p) && blockStatus >= 0) {
            JSONObject appInfo = packageToJson(packageManager, p);
            appInfo.put("isBlocked", blockStatus == 0 ? "TRUE" : "FALSE");

            JSONObject info = appInfo;
            StorageStats storageStats = queryStorageStats(storageStatsManager, handle, p);

            // When storage stats are unavailable, the entry is still added, just without the size
            // keys.
            if (storageStats != null) {
                double appSizeInBytes = storageStats.getAppBytes();
                appSizeInBytes = appSizeInBytes / 1000000;
                // Sizes are decimal megabytes rounded to one place. For example, 12,345,678 bytes
                // gives 12.345678, times 10 is 123.46, which rounds to 123 and becomes 12.3.
                double appSizeInMegaBytes = (double) Math.round((appSizeInBytes) * 10) / 10;
                double storageUsedInBytes = storageStats.getDataBytes();
                double storageUsedInMegaBytes = storageUsedInBytes / 1000000;
                double dataUsage = (double) Math.round(storageUsedInMegaBytes * 10) / 10;

                info.put("appSize", appSizeInMegaBytes);
                info.put("storageUsed", dataUsage);
            }
            thirdPartyAppsArray.put(info);

        }
    }

    private void addSystemAppInfo(PackageManager packageManager, JSONArray systemAppsArray, StorageStatsManager storageStatsManager,
                                  UserHandle handle, PackageInfo p) throws JSONException {

        if (isSystemPackage(p.packageName)) return;

        int blockStatus = getBlockStatus(packageManager, p);
        // Packages in ignoredPackages are kept even when their block status is -1, but they still
        // need FLAG_SYSTEM.
        if (isSystemFlagged(p) && (blockStatus >= 0 || ignoredPackages.stream().anyMatch(pkg -> matchesPackage(p, pkg)))) {
            JSONObject appInfo = packageToJsonWithIcon(packageManager, p);
            // The keys in this list start with capitals, while packageToJson uses lower camel
            // case. The two output shapes are not interchangeable.
            appInfo.put("IsBlocked", blockStatus == 0 ? "TRUE" : "FALSE");

            JSONObject info = appInfo;
            StorageStats storageStats = queryStorageStats(storageStatsManager, handle, p);

            if (storageStats != null) {

                double appSizeInBytes = storageStats.getAppBytes();
                appSizeInBytes = appSizeInBytes / 1000000;
                double appSizeInMegaBytes = (double) Math.round((appSizeInBytes) * 10) / 10;
                double storageUsedInBytes = storageStats.getDataBytes();
                double storageUsedInMegaBytes = storageUsedInBytes / 1000000;
                double dataUsage = (double) Math.round(storageUsedInMegaBytes * 10) / 10;
                appInfo.put("AppSize", appSizeInMegaBytes);
                appInfo.put("StorageUsed", dataUsage);
            }
            systemAppsArray.put(info);
        }
    }

    /**
     * Covers packages without FLAG_SYSTEM. A package is marked FALSE when any MAIN activity in
     * launchablePackages belongs to it, and TRUE otherwise. The scan is linear for each package.
     */
    private void addBlockedDetails(PackageManager packageManager, JSONArray blockedAppsArray,
                                   StorageStatsManager storageStatsManager, UserHandle handle,
                                   List<ResolveInfo> launchablePackages, PackageInfo applicationInfo) throws JSONException {

        if (!isSystemFlagged(applicationInfo)) {

            JSONObject appInfo = packageToJson(packageManager, applicationInfo);
            appInfo.put("isBlocked", "TRUE");

            for (ResolveInfo resolveInfo : launchablePackages) {
                if (resolveInfo.activityInfo.packageName.equalsIgnoreCase(applicationInfo.packageName)) {
                    Logger.log(cpeTag, "getThirdPartyAppDetails: " + resolveInfo.activityInfo.packageName);
                    appInfo.put("isBlocked", "FALSE");
                    break;
                }
            }

            JSONObject info = appInfo;
            StorageStats storageStats = queryStorageStats(storageStatsManager, handle, applicationInfo);

            if (storageStats != null) {
                double appSizeInBytes = storageStats.getAppBytes();
                appSizeInBytes = appSizeInBytes / 1000000;
                double appSizeInMegaBytes = (double) Math.round((appSizeInBytes) * 10) / 10;

                double storageUsedInBytes = storageStats.getDataBytes();
                double storageUsedInMegaBytes = storageUsedInBytes / 1000000;
                double dataUsage = (double) Math.round(storageUsedInMegaBytes * 10) / 10;

                info.put("appSize", (double) appSizeInMegaBytes);
                info.put("storageUsed", dataUsage);
            }

            blockedAppsArray.put(info);
        }
    }
    public static String getCpeTag() {
        return cpeTag;
    }

    private void addBlockedInfo(PackageManager packageManager, JSONArray blockedAppsArray,
                                StorageStatsManager storageStatsManager, UserHandle handle,
                                List<ResolveInfo> launchablePackages, PackageInfo applicationInfo) throws JSONException {

        if (isSystemFlagged(applicationInfo)) return;

        JSONObject appInfo = packageToJsonWithIcon(packageManager, applicationInfo);
        appInfo.put("IsBlocked", "TRUE");

        for (ResolveInfo resolveInfo : launchablePackages) {
            if (resolveInfo.activityInfo.packageName.equalsIgnoreCase(applicationInfo.packageName)) {
                Logger.log(cpeTag, "getThirdPartyAppInfo: " + resolveInfo.activityInfo.packageName);
                appInfo.put("IsBlocked", "FALSE");
                break;
            }
        }


        JSONObject info = appInfo;
        StorageStats storageStats = queryStorageStats(storageStatsManager, handle, applicationInfo);

        if (storageStats != null) {

            double appSizeInBytes = storageStats.getAppBytes();
            appSizeInBytes = appSizeInBytes / 1000000;
            double appSizeInMegaBytes = (double) Math.round((appSizeInBytes) * 10) / 10;

            double storageUsedInBytes = storageStats.getDataBytes();
            double storageUsedInMegaBytes = storageUsedInBytes / 1000000;
            double dataUsage = (double) Math.round(storageUsedInMegaBytes * 10) / 10;

            info.put("AppSize", (double) appSizeInMegaBytes);
            info.put("StorageUsed", dataUsage);
        }

        blockedAppsArray.put(info);
    }


    private boolean hasTestKeys() {
        String buildTags = Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    private boolean hasSuBinary() {
        String[] paths = {
                "/system/app/Superuser.apk",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su",
                "/su/bin/su"
        };
        for (String path : paths) {
            if (new File(path).exists()) {
                Logger.log(cpeTag, "checkRootMethod2: " + path);
                return true;
            }
        }
        return false;
    }

    private String encodeIconBase64(Drawable iconDrawable) {
        String iconData = null;
        if (iconDrawable != null) {
            Bitmap iconBitmap = drawableToBitmap(iconDrawable);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument has no effect.
            iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
            byte[] byteArray = byteStream.toByteArray();
            // Base64.DEFAULT inserts line breaks into the output.
            iconData = Base64.encodeToString(byteArray, Base64.DEFAULT);
        }
        return iconData;
    }

    /**
     * DhcpInfo stores IPv4 addresses as ints with the first octet in the low byte, which is the
     * order formatIpAddress expects.
     */
    private String formatIp(int address) {
        return Formatter.formatIpAddress(address);
    }


    public String getAppsUpdaterVersion() {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo appsUpdaterInfo = pm.getPackageInfo("com.te.mbcapps.updater", 0);
            return appsUpdaterInfo.versionName.trim();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(cpeTag, "getAppsUpdaterVersion: " + e.getMessage());
        }
        return null;
    }

    public String getTunerSignalStrength() {
        try {

            // The lock status is fetched twice and the service is fetched again afterwards, so
            // each step is a separate call and the state can change between them.
            if (getTunerLockStatus() != null && getTunerLockStatus().equals("true")) {
                SkySystemService tunerService = getTunerService(false);
                if (tunerService != null)
                    return String.valueOf(tunerService.tunerGetSignalStrength());
            }
        } catch (Exception e) {
            Log.e(cpeTag, "getTunerSignalStrength: ", e);
        }
        return null;
    }

    public long getFreeStorageKb() {
        File path = Environment.getDataDirectory();
        StatFs stats = new StatFs(path.getPath());
        // Divides by 1000, so the result is decimal kilobytes, not KiB.
        return stats.getFreeBytes() / 1000;
    }

    public String getTunerSymbolRate() {
        try {

            if (getTunerLockStatus() != null && getTunerLockStatus().equals("true")) {
                SkySystemService tunerService = getTunerService(false);
                if (tunerService != null) {
                    return String.valueOf(tunerService.tunerGetSymbolRate());
                }
            }
        } catch (Exception e) {
            Log.e(cpeTag, "getTunerSymbolRate: ", e);
        }
        return null;
    }


    public String getTunerTemp() {
        try {

            if (getTunerLockStatus() != null && getTunerLockStatus().equals("true")) {
                SkySystemService tunerService = getTunerService(false);
                if (tunerService != null)
                    return String.valueOf(tunerService.tunerGetTemperature());
            }
        } catch (Exception e) {
            Log.e(cpeTag, "getTunerTemp: ", e);
        }
        return null;
    }

    public String getBrandName() {
        Logger.log(CPEParameters.cpeTag, "BrandName: " + Build.BRAND);
        return Build.BRAND != null ? Build.BRAND.trim() : "";
    }

    public String getTvBrand() {
        try {
            SkySystemService tunerService = getTunerService(false);
            if (tunerService != null) {
                String serialNumber = tunerService.tvGetBrand();
                if (serialNumber != null)
                    return serialNumber.trim();
            }
        } catch (Exception e) {
            Log.e(cpeTag, "getTvBrand: ", e);

        }
        return null;
    }

    public String getBuildVersion() {
        Logger.log(CPEParameters.cpeTag, "BuildVersion: " + Build.DISPLAY);
        return Build.DISPLAY != null ? Build.DISPLAY.trim() : "";
    }

    public String getTvManufacturer() {
        try {
            SkySystemService tunerService = getTunerService(false);
            if (tunerService != null) {
                String manufacturer= tunerService.tvGetManufacturer();
                if (manufacturer != null)
                    return manufacturer.trim();
            }
        } catch (Exception e) {
            Log.e(cpeTag, "getTvManufacturer: ", e);

        }
        return null;
    }

    public JSONArray getNullJsonArray() {
        return null;
    }

    public String getTvMaxResolution() {
        try {
            SkySystemService tunerService = getTunerService(false);
            if (tunerService != null) {
                String resolution= tunerService.tvGetMaxResolution();
                if (resolution != null) {
                    String tvResolution = resolution.trim();
                    // "none", in any case, is reported as an empty string.
                    return "none".equalsIgnoreCase(tvResolution) ? "" : tvResolution;
                }

            }
        } catch (Exception e) {
            Log.e(cpeTag, "getTvMaxResolution: ", e);

        }
        return null;
    }


    public String getCpuTemperature() {
        Logger.log(cpeTag, "inside getCPUTemperature");
        try {
              SkySystemService tunerService = getTunerService(false);
              if (tunerService != null)
                  return String.valueOf(tunerService.cpuGetTemperature());

        } catch (Exception e) {
            Log.e(cpeTag, "getCPUTemperature: ", e);
        }
        return null;
    }

    /**
     * Formats epoch milliseconds as UTC in US locale. For example, 0 gives "1970-01-01 00:00:00".
     */
    @SuppressLint("SimpleDateFormat")
    public String formatDate(long date) {
        Date date1 = new Date(date);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date1);
    }

    public String getCpuUsage() {

        Logger.log(cpeTag, "inside getCPUUsage: ");
        try {
              SkySystemService tunerService = getTunerService(false);
              if (tunerService != null)
                  return String.valueOf(tunerService.cpuGetUsage());


        } catch (Exception e) {
            Log.e(cpeTag, "getCPUUsage: ", e);
        }
        return null;
    }

    public String getUpTime() {
        // elapsedRealtime counts from boot and includes time spent in deep sleep.
        double uptime = SystemClock.elapsedRealtime() / 1000.0;
        Logger.log(CPEParameters.cpeTag, "UpTime: " + uptime);
        return formatSeconds(uptime);
    }

    public String getVideoResolution() {
        try {
            SkySystemService tunerService = getTunerService(false);
            if (tunerService != null) {
                String resolution = tunerService.videoGetResolution().trim();
                return resolution;

            }
        } catch (Exception e) {
            Log.e(cpeTag, "getVideoResolution: ", e);
        }
        return null;
    }

    /**
     * Scans rows for an exact, case-sensitive match in column 0. An absent key, a null value and a
     * query error all return "", so callers cannot tell them apart.
     */
    public String getContentProviderData(String Key) {
        Uri contentFieldText = Uri.parse("content://com.skyworthdigital.system.mbc/icx_field_text");
        Logger.log(cpeTag, "inside getContentProviderData");
        try (Cursor cursor = context.getContentResolver().query(contentFieldText, null, null, null, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (cursor.getString(0).equals(Key)) {
                        String data = cursor.getString(1);
                        Logger.log(cpeTag, "getContentProviderData: " + data);
                        return data != null ? data : "";
                    }
                }
            }
        } catch (Exception e) {
            Log.e(cpeTag, "getContentProviderData()" + e.getMessage());
        }

        return "";
    }


    public String getWifiBand() {
        String band = null;
        if (isWifiConnected() && wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int frequency = wifiInfo != null ? wifiInfo.getFrequency() : 0;
            // Both ranges are exclusive. A frequency outside them, or no connection, returns null.
            if (frequency > 2400 && frequency < 2500) band = "2.4GHz";
            else if (frequency > 4900 && frequency < 5900) band = "5GHz";
        }
        return band;
    }

    public JSONObject getDeviceIp() {
        JSONObject jsonObject = new JSONObject();
        InetAddressValidator validator = new InetAddressValidator();

        try {

            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // getLinkProperties returns null when there is no active network. The resulting
                // exception makes this method return null.
                List<LinkAddress> list = connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork()).getLinkAddresses();
                if (!list.isEmpty()) {
                    putAddresses(jsonObject, validator, list);

                }
            }
        } catch (Exception ex) {
            Log.e(cpeTag, "inside getDeviceIp()" + ex.getMessage());
            return null;
        }
        return jsonObject;
    }

    public String getWifiChannel() {
        if (isWifiConnected() && wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                int freq = wifiChannel(wifiInfo);
                // Above 144 the step formula lands one below the real channel, because those 5 GHz
                // channels are odd-numbered. So 148 is reported as 149.
                return freq > 144 ? String.valueOf(freq + 1) : String.valueOf(freq);
            }
        }
        return null;
    }

    public String getManufacturer() {
        Logger.log(CPEParameters.cpeTag, "Manufacturer: " + Build.MANUFACTURER);
        return Build.MANUFACTURER != null ? Build.MANUFACTURER.trim() : "";
    }

    public String getWifiLinkSpeed() {

        if (isWifiConnected() && wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null)
                return String.valueOf(wifiInfo.getLinkSpeed());
        }
        return null;
    }

    @SuppressLint("MissingPermission")
    public String getSerialNo() {
        Logger.log(cpeTag, "inside SerialNo: ");
        String serialNum = "";
        // Build.getSerial throws SecurityException when the caller lacks the required permission,
        // and nothing here catches it.
        serialNum = Build.getSerial();
        return serialNum != null ? serialNum.trim() : "";
    }

    public int getWifiRssi() {
        // RSSI is a negative dBm value, so the 0 returned when not on Wi-Fi does not collide with
        // a real reading.
        int rssi = 0;
        if (isWifiConnected() && wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null)
                rssi = wifiInfo.getRssi();
        }
        return rssi;
    }

    public String getDisplayResolution() {
        try {
            SkySystemService tunerService = getTunerService(false);
            if (tunerService != null) {
                String resolution = tunerService.hdmiGetScreenResolution();
                // Empty values and the two listed strings are treated as having no usable value,
                // so null is returned.
                if (resolution != null && !resolution.isEmpty() && !resolution.equalsIgnoreCase("dummy_l") && !resolution.equalsIgnoreCase("576cvbs"))
                    return resolution.trim();
            }
        } catch (Exception e) {
            Log.e(cpeTag, "getDisplayResolution: ", e);
        }
        return null;
    }

    public String getWifiSsid() {
        try {
            if (isWifiConnected() && getTunerService(false) != null) {
                // The service returns the value with surrounding quotes. A trimmed length of 2 or
                // less, including an empty quoted value, gives null.
                String ssid = getTunerService(false).getChipId();
                // strip the surrounding quotes
                if (ssid != null && ssid.trim().length() > 2)
                    return ssid.substring(1, ssid.length() - 1);
            }
        } catch (Exception e) {
            Log.e(cpeTag, "getWiFiSSID: ", e);
        }
        return null;
    }


    public SpeedTestConfig getDnsData() {
        SpeedTestConfig speedTestConfig = new SpeedTestConfig();
        try {
            // This lifts all StrictMode checks for the calling thread, and the relaxed policy
            // stays in effect after the method returns.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            String str = getActiveNetworkType();
            if (str != null && str.equalsIgnoreCase("WIFI")) {
                DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                if (dhcpInfo != null) {
                    // dns1 is always added, even when it is 0.0.0.0. dns2 is added only when it is
                    // set. The URL holds the gateway and the label holds the device's own address.
                    ArrayList<String> dnsHosts = new ArrayList<>();
                    speedTestConfig.setServer(str);
                    //dns1
                    dnsHosts.add(formatIp(dhcpInfo.dns1).replace("/", ""));
                    //dns2
                    String dns2 = formatIp(dhcpInfo.dns2).replace("/", "");
                    if (!dns2.equalsIgnoreCase("0.0.0.0"))
                        dnsHosts.add(dns2);
                    speedTestConfig.setHosts(dnsHosts);
                    speedTestConfig.setUrl(formatIp(dhcpInfo.gateway).replace("/", ""));
                    speedTestConfig.setLabel(formatIp(dhcpInfo.ipAddress).replace("/", ""));
                }
            } else if (str != null && str.equalsIgnoreCase("Ethernet"))
                speedTestConfig = fillEthernetDns(speedTestConfig);
        } catch (Exception e) {
            Log.e(cpeTag, "getDnsData: " + e.getMessage());
        }
        return speedTestConfig;
    }

    public String getEthernetMacAddress() {

        Logger.log(cpeTag, "inside getEthernetMacAddress");
        try {
            SkySystemService tunerService = getTunerService(false);

            if (tunerService != null)
                return tunerService.ethernetGetMacAddress();

        } catch (Exception e) {
            Log.e(cpeTag, "getEthernetMacAddress: " + e.getMessage());
        }

        return null;
    }

    /**
     * True when the build tags contain "test-keys" or any listed su path exists. Errors count as
     * not rooted.
     */
    public boolean isDeviceRooted() {
        try {
            return hasTestKeys() || hasSuBinary();
        } catch (Exception e) {
            Log.e(cpeTag, "isDeviceRooted: ", e);
        }
        return false;
    }

    public String getExternalIp(String ipVersion, int timeout) {
        try {
            AtomicReference<String> ip = new AtomicReference<>("");

            String urlString;
            // Only "ipv4", compared case-insensitively, selects the IPv4 endpoint. Every other
            // value goes to the IPv6 one.
            if (ipVersion.equalsIgnoreCase("ipv4"))
                urlString = System.getProperty("icx.checkip.url", "https://checkip.amazonaws.com/");
            else
                urlString = System.getProperty("icx.checkip6.url", "https://ipv6.icanhazip.com/");


            URL url = new URL(urlString);
            HttpsURLConnection con = (HttpsURLConnection) url.openConnection();

            // "" means no answer yet. readExternalIp replaces it with the response body, or with
            // null on failure, and either one ends the wait below.
            new Thread(() -> readExternalIp(con, ip)).start();
            int count = 0;
            // Polls every 500 ms, timeout * 2 times, so the timeout is in seconds: 5 gives 10
            // polls, about 5 s. If the timeout runs out, "" is returned, and the reader thread
            // keeps running on its own.
            while (ip.get() != null && ip.get().equalsIgnoreCase("") && count < timeout * 2) {
                Thread.sleep(500);
                count++;
                Logger.log(cpeTag, "getExternalIP: timeoutCount: " + count);
            }

            if (ip.get() != null)
                return ip.get().trim();
        } catch (Exception e) {
            Log.e(cpeTag, "getExternalIP: ", e);
        }
        return null;
    }

    /**
     * Returns "true" when the service value is usable. Otherwise it returns that raw value, which
     * may be null, empty, or one of the two excluded strings, or null on error.
     */
    public String isHdmiConnected() {
        String result = null;
        try {
            SkySystemService tunerService = getTunerService(false);
            if (tunerService != null)
                result = tunerService.hdmiGetScreenResolution();

            if (result != null && !result.isEmpty() && !result.equalsIgnoreCase("dummy_l") && !result.equalsIgnoreCase("576cvbs"))
                return "true";

        } catch (Exception e) {
            Log.e(cpeTag, "isHDMIConnected: ", e);
        }
        return result;
    }

    public String getFirmwareUpdaterVersion() {
        String appsUpdaterVersion = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo firmwareUpgradeInfo = pm.getPackageInfo("com.te.mbcfirmware.update", 0);
            appsUpdaterVersion = firmwareUpgradeInfo.versionName.trim();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(cpeTag, "getFirmwareUpdaterVersion: " + e.getMessage());
        }
        return appsUpdaterVersion;
    }

    public String getFirmwareVersion() {
        Logger.log(cpeTag, "inside getFirmwareVersion");

        String firmwareVersion = Build.VERSION.INCREMENTAL;

        return firmwareVersion != null ? firmwareVersion.trim() : "";

    }


    public long getAvailableMemory() {
        ActivityManager activityManager = null;
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        if (context.getSystemService(Context.ACTIVITY_SERVICE) instanceof ActivityManager)
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null)
            activityManager.getMemoryInfo(mi);
        // When no ActivityManager is available, the default MemoryInfo is used, so the result is
        // 0.
        return (mi.availMem / 1000L);
    }


    public String getPowerSaveMode() {
        try {
            SkySystemService tunerService = getTunerService(false);

            if (tunerService != null) {
                return tunerService.isPowerSaveModeOn() ? "ON" : "OFF";
            }

        } catch (Exception e) {
            Log.e(cpeTag, "isPowerSaveMode: " + e.getMessage());
        }
        return null;
    }

    public boolean isHdcpAuthenticated() {
        try {
            SkySystemService tunerService = getTunerService(false);
            if (tunerService != null) {
                return tunerService.hdcpIsAuthenticated();
            }
        } catch (Exception e) {
            Log.e(cpeTag, "hdcp_authentication_status: ", e);
        }
        // false is returned both for a negative answer and when the service is unavailable or
        // fails.
        return false;
    }

    public boolean isSystemFlagged(PackageInfo packageInfo) {
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public String getHardware() {
        Logger.log(CPEParameters.cpeTag, "Hardware: " + Build.HARDWARE);
        return Build.HARDWARE != null ? Build.HARDWARE.trim() : "";
    }

    /**
     * Returns null when no address object could be built or when building the array fails.
     */
    public JSONArray getIpAddress(int nbdcAvailableLinksTimeout) {
        JSONArray ipAddressList = null;
        try {
            JSONObject jsonObject = this.getDeviceIp();
            if (jsonObject != null)
                ipAddressList = buildIpArray(jsonObject, nbdcAvailableLinksTimeout);

        } catch (Exception exception) {
            Log.e(cpeTag, "getIpAddress: " + exception.getMessage());
        }

        return ipAddressList;
    }

    public String getLauncherAppPackage() {
        String launcherAppPackage = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo("net.mbcplus.tv", 0);

            launcherAppPackage = packageInfo.packageName.trim();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(cpeTag, "getLauncherAppPackage: ", e);
            // Repeats the same lookup once before giving up and returning null.
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo("net.mbcplus.tv", 0);
                launcherAppPackage = packageInfo.packageName.trim();
            } catch (PackageManager.NameNotFoundException ex) {
                Log.e(cpeTag, "getLauncherAppPackage: ", ex);
            }
        }
        return launcherAppPackage;
    }

    public String launchApp(String packageName) throws IllegalAccessException {


        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // Tries the regular launcher intent first and falls back to the leanback (TV) launcher
        // intent. If neither exists, IllegalAccessException is thrown.
        if (intent == null)
            intent = context.getPackageManager().getLeanbackLaunchIntentForPackage(packageName);

        if (intent != null) {
            context.startActivity(intent);
        } else throw new IllegalAccessException("package name not available");
        return "app is launched";
    }

    public String getLauncherAppVersion() {
        String launcherAppVersion = null;
        try {
            PackageManager pm = context.getPackageManager();
            String launcherAppPackage = getLauncherAppPackage();
            if (launcherAppPackage != null) {
                PackageInfo packageInfo = pm.getPackageInfo(launcherAppPackage, 0);
                launcherAppVersion = packageInfo.versionName.trim();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(cpeTag, "getLauncherAppVersion: " + e.getMessage());
        }
        return launcherAppVersion;
    }

    @SuppressLint("HardwareIds")
    public String getMacAddress() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String networkType = "";

        if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null) {
            networkType = connectivityManager.getActiveNetworkInfo().getTypeName();
        }
        // Without ACCESS_FINE_LOCATION, "" is returned. Otherwise the Wi-Fi MAC is used when the
        // legacy type name is "WIFI", and the service's value is used for every other network
        // type.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Logger.log(cpeTag, "connectionType: " + networkType + " Wifi Mac :" + wifiInfo.getMacAddress() + " Ethernet Mac :" +
                    getEthernetMacAddress());
            return networkType.equals("WIFI") ? wifiInfo.getMacAddress() : getEthernetMacAddress();
        }

        return "";
    }

    public void unbindTunerService() {
        context.unbindService(serviceConnection);
    }

    /**
     * Returns milliseconds from now until the latest program end for the package within four days.
     * The result is 0 when that end is already past, when no rows exist, or when the query fails.
     */
    public long getCurrentEpgMillis(String NewPackageName) {

        long res = 0;
        Cursor c = null;

        try {
            Logger.log(cpeTag, "insidegetCurrentEPGData()");
            String[] projection = new String[]{"end_time_utc_millis"};
            // The window reaches four days past now. Programs ending after that are excluded from
            // the query.
            Long twodays = TimeUnit.DAYS.toMillis(4);
            String selection = "end_time_utc_millis <= ? AND package_name= ?";
            String[] selectionArgs = new String[]{String.valueOf(System.currentTimeMillis() + twodays), NewPackageName};

            // "LIMIT 1" is appended to the sort order, so the provider returns at most the single
            // latest end time within the window.
            String sortOrder = "end_time_utc_millis DESC" + "  " + "LIMIT 1 ";

            c = context.getContentResolver().query(epgProgramUri, projection, selection, selectionArgs, sortOrder);

            if (c != null) {
                // With no rows, moveToNext returns false and getLong throws. The catch below then
                // leaves the result at 0.
                c.moveToNext();
                long data = c.getLong(0);

                if (data > System.currentTimeMillis())
                    res = data - System.currentTimeMillis();
                Logger.log(cpeTag, "epg data available in millsec" + res);

            }
        } catch (Exception e) {
            Log.e(cpeTag, "inside catch getCurrentEPGData()" + e.getMessage());

        } finally {
            if (c != null)
                c.close();
        }
        return res;
    }

    public String readSystemProperty(String key) {
        String result = "", line = null;
        Process process = null;
        try {
            // stderr is merged into stdout, so the first line may be an error text instead of the
            // property value. An empty string is returned on failure or when there is no output.
            process = new ProcessBuilder().command(System.getProperty("icx.getprop", "/system/bin/getprop"), key)
                    .redirectErrorStream(true)
                    .start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                line = reader.readLine();

            }
        } catch (Exception e) {
            Log.e(cpeTag, "readSystemProperty: ", e);
        } finally {
            if (process != null)
                process.destroy();
        }
        return line != null ? line : result;
    }


    // Remaining EPG time, taken from the latest program end of the channel at the 90% position.
    public long getMaxEpgMillisForMostChannels(String packageName) {

        long res = 0;

        Cursor cursor = null;

        try {
            Logger.log(cpeTag, "inside getMaxEPGDataForMostChannels2()");


            List<Long> list = new ArrayList<>();
            LongSparseArray<Long> map = new LongSparseArray<>();

            String[] projection = {"channel_id", "end_time_utc_millis"};

            String selection = "package_name= ?" + "  AND " + "end_time_utc_millis>= ?";
            String[] selectionArgs = {packageName, String.valueOf(System.currentTimeMillis())};
            // The descending end-time order matters: collectEpgEnds keeps only the first row seen
            // per channel, so each channel contributes its latest end. The list also comes out
            // sorted from latest to earliest.
            String sortOrder = "end_time_utc_millis DESC, channel_id DESC ";

            cursor = context.getContentResolver().query(
                    epgProgramUri,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder
            );

            collectEpgEnds(cursor, list, map);

            if (!list.isEmpty()) {
                Logger.log(cpeTag, "getNewCurrentEPGData: Size list is " + list.size());

                // Picks the 90th-percentile entry of the per-channel end times, which are in
                // descending order. With 10 channels, round(10 * 0.9) = 9, so list.get(8) is read:
                // nine of the ten channels have guide data ending at or after that time. With 2
                // channels, round(1.8) = 2 reads the smaller end. With 1 channel, index 1 reads
                // the only entry.
                long epgIndex = list.size() > 1 ? Math.round(list.size() * 0.90) : 1;
                Logger.log(cpeTag, "getNewCurrentEPGData: index  " + epgIndex);

                long epgEnd = list.get((int) (epgIndex - 1));

                if (epgEnd > System.currentTimeMillis())
                    res = epgEnd - System.currentTimeMillis();

                Logger.log(cpeTag, "DataToAnalyse: Epg data available " + res);

            }
            Logger.log(cpeTag, "EPg data of 90% channels : " + res);


        } catch (Exception e) {
            Log.e(cpeTag, "inside catch getMaxEPGDataForMostChannels2()" + e.getMessage());

        } finally {
            if (cursor != null)
                cursor.close();
        }


        return res;
    }

    public boolean rebootDevice() {
        Logger.log(cpeTag, "inside rebootDevice");
        PowerManager mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (mPowerManager != null) {
            // reboot does not return when the reboot goes ahead, so true is reached only if it
            // does return.
            mPowerManager.reboot("icx");
            return true;
        }
        return false;
    }

    public String getModel() {
        Logger.log(CPEParameters.cpeTag, "Model: " + Build.MODEL);
        return Build.MODEL != null ? Build.MODEL.trim() : "";
    }


    /**
     * Sends a key event through the vendor service. ProjectionActivity sends 20
     * (KEYCODE_DPAD_DOWN) while the screen-capture prompt is up.
     */
    public boolean setCommandType(int keyCode) {
        try {
            // Uses delay true, so a disconnected service may block this call for up to 10 s.
            SkySystemService tunerService = getTunerService(true);
            if (tunerService != null) {
                tunerService.startSendKeyEvent(keyCode);
                return true;
            }
        } catch (Exception e) {
            Log.e(cpeTag, "triggerKeyPress: ", e);
        }
        return false;
    }


    public JSONObject getNetworkStats(String dnsHost) {
        JSONObject dataObject = new JSONObject();
        try {
            SkySystemService tunerService = getTunerService(false);
            if (tunerService != null) {
                int count = 0;
                // Resetting the delay to the -1 sentinel before the request lets the loop below
                // detect a fresh callback rather than a stale value.
                networkDelay = -1;

                // results arrive asynchronously through statsCallback
                tunerService.startNetworkStats(dnsHost, 30);

                // Waits up to 10 one-second polls. If no callback arrives in that time, the
                // returned object is empty.
                while (Double.compare(networkDelay, -1.0) == 0 && count < 10) {
                    Thread.sleep(1000);
                    count++;
                    Logger.log(cpeTag, "getNetworkStats: timeoutCount: " + count);
                }

                if (networkDelay != -1.0) {
                    DecimalFormat df = new DecimalFormat("0.00");

                    dataObject.put("networkDelay", df.format(networkDelay) + " ms");
                    dataObject.put("packetLoss", df.format(packetLoss) + " %");
                    dataObject.put("networkJitter", df.format(networkJitter) + " ms");
                }
            }
        } catch (Exception e) {
            Log.e(cpeTag, "getNetworkStats: ", e);
        }


        return dataObject;
    }

    /**
     * True means the service call returned without an exception. The protected package name is
     * compared case-insensitively.
     */
    public boolean uninstallApp(String packageName) {

        Logger.log(cpeTag, "uninstallApp: packageName: " + packageName);

        try {
            /*this package is never uninstalled*/
            if (packageName.equalsIgnoreCase("com.norvivo.icx"))
                return false;
            SkySystemService tunerService = getTunerService(true);
            if (tunerService != null) {
                tunerService.startUninstallApp(packageName);
                return true;
            }
        } catch (Exception e) {
            Log.e(cpeTag, "uninstallApp: ", e);
        }
        return false;

    }

    public String getProductClass() {
        Logger.log(CPEParameters.cpeTag, "ProductClass: " + Build.PRODUCT);
        return Build.PRODUCT != null ? Build.PRODUCT.trim() : "";
    }

    public String getSoftwareVersion() {
        Logger.log(CPEParameters.cpeTag, "SoftwareVersion: " + Build.VERSION.RELEASE);
        return Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE.trim() : "";
    }

    public JSONObject getThirdPartyAppDetails() throws JSONException {

        JSONObject object = new JSONObject();
        PackageManager pm = context.getPackageManager();
        JSONArray thirdPartyAppsArray = new JSONArray();

        //for getting app size
        StorageStatsManager storageStatsManager = null;
        if (context.getSystemService(Context.STORAGE_STATS_SERVICE) instanceof StorageStatsManager)
            storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        UserHandle handle = android.os.Process.myUserHandle();

        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);



        for (PackageInfo p : packages) {
            addThirdPartyDetails(pm, thirdPartyAppsArray, storageStatsManager, handle, p);
        }
        object.put("total", thirdPartyAppsArray.length());
        object.put("details", thirdPartyAppsArray);

        return object;
    }

    public JSONArray getSystemAppInfo() throws JSONException {
        PackageManager pm = context.getPackageManager();
        JSONArray systemAppsArray = new JSONArray();

        //for getting app size
        StorageStatsManager storageStatsManager = null;
        if (context.getSystemService(Context.STORAGE_STATS_SERVICE) instanceof StorageStatsManager)
            storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        UserHandle handle = android.os.Process.myUserHandle();
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        long time = System.currentTimeMillis();
        for (PackageInfo p : packages) {
            addSystemAppInfo(pm, systemAppsArray, storageStatsManager, handle, p);
        }

        Logger.log(cpeTag, "getSystemAppInfo: time taken for filter and for: " + (System.currentTimeMillis() - time));
        return systemAppsArray;
    }

    public String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(cpeTag, "getAppVersion: " + e.getMessage());
        }
        return null;
    }

    public String getCountryCode() {
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }

    public String getBuildTag() {
        return "T0";
    }

    public void bindTunerService() {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("com.skyworthdigital.system.SkySystemMBC");
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentServices(intent, 0);
        // At least one service must handle the action. With none, get(0) throws, and because the
        // constructor calls this method, construction fails too.
        ResolveInfo resolveInfo = resolveInfoList.get(0);
        String packageName = resolveInfo.serviceInfo.packageName;
        // An explicit package is set because implicit intents are rejected by bindService on
        // current Android versions.
        intent.setPackage(packageName);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public JSONObject getBlockedAppDetails() throws JSONException {

        JSONObject object = new JSONObject();
        PackageManager pm = context.getPackageManager();
        JSONArray blockedAppsArray = new JSONArray();

        //for getting app size
        StorageStatsManager storageStatsManager = null;
        if (context.getSystemService(Context.STORAGE_STATS_SERVICE) instanceof StorageStatsManager)
            storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        UserHandle handle = android.os.Process.myUserHandle();

        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);

        // The MAIN intent has no category, so any enabled MAIN activity counts as launchable, not
        // only launcher entries.
        List<ResolveInfo> launchablePackages = context.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_MAIN, null), 0);
        for (PackageInfo p : packages) {
            addBlockedDetails(pm, blockedAppsArray, storageStatsManager, handle, launchablePackages, p);
        }

        object.put("total", blockedAppsArray.length());
        object.put("details", blockedAppsArray);

        return object;
    }

    @SuppressWarnings("unused")
    public JSONArray getBlockedAppInfo() throws JSONException {

        PackageManager pm = context.getPackageManager();
        JSONArray blockedAppsArray = new JSONArray();

        //for getting app size
        StorageStatsManager storageStatsManager = null;
        if (context.getSystemService(Context.STORAGE_STATS_SERVICE) instanceof StorageStatsManager)
            storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        UserHandle handle = android.os.Process.myUserHandle();

        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);

        List<ResolveInfo> launchablePackages = pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN, null), 0);
        for (PackageInfo p : packages) {
            addBlockedInfo(pm, blockedAppsArray, storageStatsManager, handle, launchablePackages, p);
        }

        return blockedAppsArray;
    }


    public long getTotalStorageKb() {
        File path = Environment.getDataDirectory();
        StatFs stats = new StatFs(path.getPath());
        return stats.getTotalBytes() / 1000;
    }


    public boolean clearCache(String packageName) {
        Logger.log(cpeTag, "clearCache: packageName: " + packageName);

        try {
            SkySystemService tunerService = getTunerService(true);
            if (tunerService != null) {
                tunerService.startClearAppCache(packageName);
                return true;
            }
        } catch (Exception e) {
            Log.e(cpeTag, "clearCache: ", e);
        }
        return false;
    }

    public long getTotalMemory() {
        ActivityManager activityManager = null;
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        if (context.getSystemService(Context.ACTIVITY_SERVICE) instanceof ActivityManager)
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null)
            activityManager.getMemoryInfo(mi);
        return (mi.totalMem / 1000L);
    }

    /**
     * Returns false for the protected package, for an unbound service, or on error.
     */
    public boolean clearData(String packageName) {
        Logger.log(cpeTag, "inside clearData()");
        try {
            /*data of this package is never cleared*/
            if (packageName.equalsIgnoreCase("com.norvivo.icx"))
                return false;
            SkySystemService tunerService = getTunerService(true);

            if (tunerService != null) {
                tunerService.clearAppData(packageName);
                return true;
            }

        } catch (Exception e) {
            Log.e(cpeTag, "clearData: ", e);
        }
        return false;
    }

    public String getTunerFrequency() {
        try {

            if (getTunerLockStatus() != null && getTunerLockStatus().equals("true")) {
                SkySystemService tunerService = getTunerService(false);
                if (tunerService != null) {
                    return String.valueOf(tunerService.tunerGetFrequency());
                }
            }
        } catch (Exception e) {
            Log.e(cpeTag, "getTunerFrequency: ", e);
        }
        return null;
    }

    /**
     * Returns the cached binder if one exists. Otherwise it starts a new bind. With delay false,
     * this call returns null and a later call may find the service connected. With delay true, it
     * polls once a second for up to 10 seconds. Calling with delay true on the main thread would
     * block onServiceConnected, because ServiceConnection callbacks are delivered on that thread.
     */
    public SkySystemService getTunerService(boolean delay) {

        if (tunerService != null) return tunerService;
        bindTunerService();
        if (delay) {
            int attempt = 0;
            while (tunerService == null && attempt < 10) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.e(cpeTag, "waitOneSecond: " + e.getMessage());
                    // The interrupt flag is restored, but the loop still keeps polling until the
                    // attempt limit.
                    Thread.currentThread().interrupt();
                }
                attempt++;
            }

        }
        return tunerService;
    }

    /**
     * Returns the boolean as the string "true" or "false", or null when the service is
     * unavailable. The tuner getters read their value only when this returns "true".
     */
    public String getTunerLockStatus() {
        try {
            SkySystemService tunerService = getTunerService(false);
            if (tunerService != null) {
                return String.valueOf(tunerService.tunerGetLockStatus());
            }
        } catch (Exception e) {
            Log.e(cpeTag, "getTunerLockStatus: ", e);
        }
        return null;
    }


    public String getTunerQam() {
        try {

            if (getTunerLockStatus() != null && getTunerLockStatus().equals("true")) {
                SkySystemService tunerService = getTunerService(false);
                if (tunerService != null) {
                    return String.valueOf(tunerService.tunerGetQam());
                }
            }
        } catch (Exception e) {
            Log.e(cpeTag, "getTunerQam: ", e);
        }
        return null;
    }

    public boolean factoryReset() {
        try {
            SkySystemService tunerService = getTunerService(true);
            if (tunerService != null) {
                tunerService.startFactoryDefault();
                return true;
            }

        } catch (Exception e) {
            Log.e(cpeTag, "factoryReset: ", e);
        }

        return false;
    }

    public String getTunerSignalQuality() {
        try {

            if (getTunerLockStatus() != null && getTunerLockStatus().equals("true")) {
                SkySystemService tunerService = getTunerService(false);
                if (tunerService != null) {
                    return String.valueOf(tunerService.tunerGetSignalQuality());
                }
            }
        } catch (Exception e) {
            Log.e(cpeTag, "getTunerSignalQuality: ", e);
        }
        return null;
    }

    public String getTunerSignalQualityBer() {
        try {

            if (getTunerLockStatus() != null && getTunerLockStatus().equals("true")) {
                SkySystemService tunerService = getTunerService(false);
                if (tunerService != null) {
                    return String.valueOf(tunerService.tunerGetSignalQualityBER());
                }
            }
        } catch (Exception e) {
            Log.e(cpeTag, "getTunerSignalQualityBER: ", e);
        }
        return null;
    }

    /**
     * Transports are checked in the order Wi-Fi, cellular, Ethernet. Any other transport, or no
     * active network, gives null. Callers compare the returned strings case-insensitively.
     */
    public String getActiveNetworkType() {

        if (connectivityManager == null)
            return null;

        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);

        if (networkCapabilities != null) {
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "WIFI";
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return "MOBILE";
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return "Ethernet";
            }
        }

        return null;
    }

    public String getTunerSignalQualityCnr() {
        Logger.log(cpeTag, "inside getTunerSignalQualityCNR");

        try {

            if (getTunerLockStatus() != null && getTunerLockStatus().equals("true")) {
                SkySystemService tunerService = getTunerService(false);
                if (tunerService != null)
                    return String.valueOf(tunerService.tunerGetSignalQualityCnr());
            }
        } catch (Exception e) {
            Log.e(cpeTag, "getTunerSignalQualityCNR: ", e);
        }
        return null;
    }

    /**
     * Lists non-platform packages that pass isLauncherPackage, that is, those whose MAIN
     * activities are all disabled.
     */
    public List<String> getLaunchablePackages() {
        List<String> packageList = new ArrayList<>();

        PackageManager pm = context.getPackageManager();
        List<PackageInfo> AllPackages = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);

        for (PackageInfo p : AllPackages) {
            if (isSystemPackage(p.packageName))
                continue;

            if (isLauncherPackage(pm, p))
                packageList.add(p.packageName);
        }

        return packageList;
    }


    public String getTunerSignalQualityLinkMargin() {
        Logger.log(cpeTag, "inside getTunerSignalQualityLinkMargin");
        try {
            if (getTunerLockStatus() != null && getTunerLockStatus().equals("true")) {
                SkySystemService tunerService = getTunerService(false);
                if (tunerService != null)
                    return String.valueOf(tunerService.tunerGetSignalQualityLinkMargin());
            }
        } catch (Exception e) {
            Log.e(cpeTag, "getTunerSignalQualityLinkMargin: ", e);
        }
        return null;
    }

}
