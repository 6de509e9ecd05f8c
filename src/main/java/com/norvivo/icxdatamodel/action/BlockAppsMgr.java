/*
 * Manages per-package blocking of Android apps and of media-player add-on plugins stored under
 * external storage. Apps are blocked by disabling their MAIN activities through PackageManager and
 * unblocked by re-enabling them. Each change is announced with an ACTION_APP_BLOCKED broadcast,
 * and some are also reported as agent events. Plugins are blocked by renaming their addon.xml, and
 * a shared FileObserver on the addons folder re-blocks listed plugins when their files reappear.
 * The blocked list is read from shared preferences and is also broadcast whole on request.
 */
package com.norvivo.icxdatamodel.action;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.FileObserver;
import android.util.Log;

import com.norvivo.icxdatamodel.DataModelExtractor;
import com.norvivo.icxdatamodel.common.Utils;
import com.norvivo.icxdatamodel.exception.DataModelException;
import logging.Logger;
import com.norvivo.icxdatamodel.utils.SharedData;
import com.norvivo.icxdatamodel.utils.SharedPreferenceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; the file observer is held in a static field so only one watcher exists
 * for the whole process.
 */
public class BlockAppsMgr {

    public static final String ACTION_GET_BLOCKED_APPS = "com.norvivo.icx.getblockedapps";
    /**
     * Used together with SharedData.BLOCKED_APPS_LIST to locate the stored blocked-app list in
     * SharedPreferenceHelper.
     */
    private static final String BLOCKED_APPS = "BLK_APPS";
    private static final String ACTION_BLOCKED_APPS_LIST = "com.norvivo.icx"
            + ".blockedapps";
    private static BlockAppsMgr instance;
    /**
     * Keeping a strong reference matters because an Android FileObserver stops delivering events
     * once it is garbage collected.
     */
    private static FileObserver fileObserver;
    private static final String ACTION_APP_BLOCKED = "com.norvivo.icx"
            + ".appblocked";
    private final String addonsPath;

    private BlockAppsMgr() {
        // Relative to the external storage root, with leading and trailing slashes so that root +
        // addonsPath + folder name + "/addon.xml" forms a valid path.
        addonsPath = "/Android/data/org.xbmc.kodi/files/.kodi/addons/";
    }

    /**
     * Lazy creation under the class lock, so concurrent first callers still share one instance.
     */
    public static synchronized BlockAppsMgr getInstance() {

        if (instance == null) {
            instance = new BlockAppsMgr();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public List<BlockedApp> getBlockedAppsList(Context context) {

        // The helper's last argument is the default, so this returns null when nothing is stored;
        // callers test for null and empty before iterating.
        return (List<BlockedApp>) SharedPreferenceHelper.getInstance()
                .getDataFromShared(context, BLOCKED_APPS,
                        SharedData.BLOCKED_APPS_LIST, null);

    }

    public List<String> disableApp(Context context, BlockedApp blockedApp,
                                   boolean isRnD) throws Exception {
        // Without the permission to change component state the call fails with DataModelException
        // code 520 instead of silently doing nothing.
        if (Utils.checkPermissionGranted(context,
                "android.permission.CHANGE_COMPONENT_ENABLED_STATE")) {
            List<String> disabledActivities = new ArrayList<>();
            // An empty version means any installed version is targeted; otherwise the installed
            // versionName must match ignoring case, and a non-matching or uninstalled package
            // yields an empty list with no broadcast.
            if (!blockedApp.getVersion().isEmpty()
                    && !isTargetedApp(context, blockedApp.getVersion(),
                    blockedApp.getPackage())) {
                Logger.debug("iCXMgmtAgent", "disableApp: installed version not "
                        + blockedApp.getVersion());
                return disabledActivities;
            }

            // The work runs on a separate thread that is joined at once, so the caller still
            // blocks; join also makes the worker's additions to disabledActivities visible before
            // the list is returned.
            Thread thread = new Thread(() -> {
                PackageManager packageManager = context.getPackageManager();
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.setPackage(blockedApp.getPackage());
                // Flag 0 returns only enabled activities, so on a repeated call for an already
                // blocked app this list is empty and nothing is disabled again.
                List<ResolveInfo> packages = packageManager
                        .queryIntentActivities(intent, 0);
                packages.sort(new ResolveInfo.DisplayNameComparator(
                        packageManager));
                boolean foundTargetActivity = false;
                for (ResolveInfo info : packages) {
                    // Each matching activity is disabled on its own with DONT_KILL_APP, so a
                    // running process keeps going while its launcher entries disappear.
                    if (info.activityInfo.packageName.equalsIgnoreCase
                            (blockedApp.getPackage())) {
                        Logger.debug("iCXMgmtAgent",
                                "disableApp: activityName:" + info.activityInfo.name);
                        packageManager.setComponentEnabledSetting(
                                new ComponentName(blockedApp.getPackage(),
                                        info.activityInfo.name),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP);
                        Logger.debug("iCXMgmtAgent", "Icon disabled");
                        disabledActivities.add(info.activityInfo.name);
                        foundTargetActivity = true;
                    }
                }
                // Broadcast again when the app's activities were already disabled earlier
                if (foundTargetActivity || isAlreadyBlocked(context, blockedApp.getPackage()))
                    sendBlockedAppBroadcast(context, blockedApp.getPackage(),
                            "Blocked", blockedApp.getReason(),
                            blockedApp.getVersion());
                // The agent event is sent only when this call actually disabled something and
                // isRnD is set; a re-broadcast for an earlier block sends no event.
                if (foundTargetActivity && isRnD) {
                    sendAppBlockedEvent(blockedApp.getPackage());
                }
            });

            thread.start();
            thread.join();

            return disabledActivities;
        } else {
            throw new DataModelException(520,
                    "No permission granted for this process");
        }
    }

    /**
     * With GET_DISABLED_COMPONENTS the query also returns disabled activities, so this is true
     * whenever the package has any MAIN activity, enabled or not, and false for a package with
     * none or one not installed.
     */
    private boolean isAlreadyBlocked(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(packageName);
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_DISABLED_COMPONENTS).isEmpty();

    }

    /**
     * A JSON packing failure is logged and swallowed, so a failed event never aborts the blocking
     * that has already happened.
     */
    private void sendAppBlockedEvent(String packageName) {
        try {
            DataModelExtractor.getAgentConfig().sendEvent("block-app", Utils.packBlockAppEvent("APP_BLOCKED", packageName, null));
        } catch (JSONException e) {
            Log.e("iCXMgmtAgent", "sendBlockedEvent: ", e);
        }
    }

    /**
     * Mirrors disableApp: the same permission check and exception, and the same version rule,
     * where an empty version matches any installed build.
     */
    public void enableApp(Context context, String packageName, String version) throws Exception {
        if (Utils.checkPermissionGranted(context,
                "android.permission.CHANGE_COMPONENT_ENABLED_STATE")) {

            if (!version.isEmpty()
                    && !isTargetedApp(context, version, packageName)) {
                Logger.debug("iCXMgmtAgent", "enableApp: installed version not "
                        + version);
                return;
            }
            Thread thread = new Thread(() -> {
                PackageManager packageManager = context.getPackageManager();
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.setPackage(packageName);
                List<ComponentName> disabledActivities = new ArrayList<>();
                // Disabled components must be included here, since those are exactly the
                // activities disableApp turned off.
                List<ResolveInfo> packages = packageManager
                        .queryIntentActivities(intent,
                                PackageManager.GET_DISABLED_COMPONENTS);
                packages.sort(new ResolveInfo.DisplayNameComparator(
                        packageManager));
                for (ResolveInfo info : packages) {
                    if (info.activityInfo.packageName.equalsIgnoreCase
                            (packageName)) {
                        disabledActivities.add(new ComponentName(packageName,
                                info.activityInfo.name));
                    }
                }
                // Every MAIN activity of the package is set to enabled, including ones that were
                // never disabled; the Unblocked broadcast is sent only if at least one was found.
                if (!disabledActivities.isEmpty()) {
                    for (ComponentName componentName : disabledActivities) {
                        packageManager.setComponentEnabledSetting(
                                componentName,
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                PackageManager.DONT_KILL_APP);
                        Logger.debug("iCXMgmtAgent",
                                "Activity enabled: " + componentName.getClassName());
                    }
                    Logger.debug("iCXMgmtAgent", "App enabled");
                    sendBlockedAppBroadcast(context, packageName,
                            "Unblocked", "App is unblocked", version);
                }
            });

            thread.start();
            thread.join();

        } else {
            throw new DataModelException(520,
                    "No permission granted for this process");
        }

    }

    /**
     * Called from getPluginsInstalledInKodi, so watching starts only after the addons folder has
     * been seen to exist; later calls are no-ops because the static field is already set.
     */
    private void startFileObserver(Context context) {

        if (fileObserver == null) {
            String path = Environment.getExternalStorageDirectory()
                    + addonsPath;
            fileObserver = new FileObserver(path, FileObserver.ALL_EVENTS) {
                @Override
                public void onEvent(int i, String s) {
                    try {
                        // s is the name relative to the watched folder, for example
                        // "plugin.video.x"; only video and audio plugin names are considered, and
                        // any exception is logged so the observer thread keeps running.
                        if (s != null && !s.isEmpty() && (s.contains("plugin.video.")
                                || s.contains("plugin.audio.")) && checkIsToBeBlocked(context, path, s)) {

                            Logger.debug("iCXMgmtAgent", "onEvent: " + s
                                    + " is to be blocked");
                            // blockPlugin renames addon.xml, so later events for the same folder
                            // fail the addon.xml check in checkIsToBeBlocked and do not trigger
                            // another block.
                            blockPlugin(context, true, s, true);
                        }
                    } catch (Exception e) {

                        Log.e("iCXMgmtAgent", "Exception onEvent: ", e);
                    }
                }
            };

            fileObserver.startWatching();
            Logger.debug("iCXMgmtAgent", "started FileObserver");
        }

    }

    /**
     * True only when the name matches a stored blocked entry ignoring case and that folder still
     * contains addon.xml; with no stored list it is always false.
     */
    private boolean checkIsToBeBlocked(Context context, String addonsFolder, String filepath) {

        List<BlockedApp> arrayList = getBlockedAppsList(context);
        boolean isAlreadyBlocked = false;
        if (arrayList != null && !arrayList.isEmpty()) {
            for (BlockedApp model : arrayList) {
                if (model.getPackage().equalsIgnoreCase(filepath)) {
                    isAlreadyBlocked = true;
                    break;
                }
            }
        }
        File xmlFile = new File(addonsFolder + filepath + "/" + "addon.xml");
        return xmlFile.exists() && isAlreadyBlocked;
    }

    private JSONArray getPluginsInstalledInKodi(Context context) throws Exception {

        Logger.debug("iCXMgmtAgent", "getPluginsInstalledInKodi: "
                + addonsPath);
        File directory = new File(
                Environment.getExternalStorageDirectory() + addonsPath);
        JSONArray pluginArray = new JSONArray();
        // A missing addons folder yields an empty array and leaves the observer unstarted.
        if (directory.exists()) {
            startFileObserver(context);
            File[] pluginList;
            if (directory.isDirectory()) {
                pluginList = directory.listFiles();
                // listFiles returns null when the folder cannot be read, which is reported as a
                // missing storage permission with code 520.
                if (pluginList != null) {
                    for (File plugin : pluginList) {
                        // Keeps only entries whose name contains "plugin.", for example
                        // "plugin.audio.y", and ignores other add-on types.
                        if (plugin.getName().contains("plugin.")) {
                            pluginArray.put(plugin.getName());
                        }
                    }
                } else {
                    throw new DataModelException(520, "Storage permission for the app is not granted");
                }
            }
        }
        return pluginArray;
    }

    public boolean blockPlugin(Context context, boolean blockPlugin,
                               String appName, boolean isRnD) throws Exception {

        // This is a substring test on the serialized array, so a plugin that is not installed
        // returns true at once as nothing needs doing; the exact, case-insensitive name match
        // happens in the loop below.
        String installedPlugins = getPluginsInstalledInKodi(context).toString();
        if (!installedPlugins.contains(appName))
            return true;

        String folderPath = Environment.getExternalStorageDirectory() + addonsPath;
        Logger.debug("iCXMgmtAgent", "blockPlugin: " + folderPath + appName);

        File directory = new File(folderPath);
        File[] subFolders = directory.listFiles();
        if (subFolders != null) {
            for (File subFolder : subFolders) {
                // The first folder whose name equals appName decides the result; if the file to
                // rename is missing, the loop continues and the method ends by returning true.
                if (subFolder.getName().equalsIgnoreCase(appName)) {
                    String path = folderPath + subFolder.getName() + "/";
                    File subFolderObject = new File(path);
                    if (subFolderObject.exists()
                            && subFolderObject.isDirectory()) {
                        // A plugin is blocked by renaming its addon.xml so Kodi no longer loads it
                        File addonXml = new File(path + "addon.xml");
                        File disabledAddonXml = new File(path + "addon.xml.xml");
                        if (blockPlugin) {
                            Logger.debug("iCXMgmtAgent", "blockPlugin: inside block section");
                            if (addonXml.exists()) {
                                boolean isRenamed = addonXml.renameTo(disabledAddonXml);
                                if (isRnD && isRenamed)
                                    DataModelExtractor.getAgentConfig().sendEvent("block-app", Utils.packBlockAppEvent("APP_BLOCKED", appName, "TRUE"));
                                // Returns the rename result, so false means the plugin stays
                                // loadable; the agent event is sent only when the rename succeeded
                                // and isRnD is set.
                                return isRenamed;
                            }
                        } else {
                            Logger.debug("iCXMgmtAgent",
                                    "blockPlugin: inside unblock section");
                            if (disabledAddonXml.exists())
                                return disabledAddonXml.renameTo(addonXml);
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Receivers read the extras PackageName, Status ("Blocked" or "Unblocked"), Reason and
     * Version.
     */
    private void sendBlockedAppBroadcast(Context context, String pkg,
                                         String appStatus, String reason,
                                         String version) {
        Intent intent = new Intent();
        intent.setAction(ACTION_APP_BLOCKED);
        intent.putExtra("PackageName", pkg);
        intent.putExtra("Status", appStatus);
        intent.putExtra("Reason", reason);
        intent.putExtra("Version", version);

        context.sendBroadcast(intent);

        Logger.debug("iCXMgmtAgent", "sendBlockedAppBroadcast: "
                + ACTION_APP_BLOCKED + " broadcast sent");

    }

    /**
     * Broadcasts the stored list as a JSON string; any exception is logged rather than thrown.
     */
    public void sendBlockedAppsListBroadcast(Context context) {
        try {
            Logger.debug("iCXMgmtAgent", "inside sendBlockedAppsListBroadcast");

            Intent intent = new Intent();
            intent.setAction(ACTION_BLOCKED_APPS_LIST);
            List<BlockedApp> mBlockedModels = BlockAppsMgr.getInstance().getBlockedAppsList(context);
            JSONArray blockedJsonArray = new JSONArray();

            if (mBlockedModels != null && !mBlockedModels.isEmpty()) {
                JSONObject blockedObj;
                for (BlockedApp tempBlockedModel : mBlockedModels) {
                    // Only entries whose isPlugIn is "FALSE", ignoring case, are included, so
                    // plugin entries never appear; with none the extra is the string "[]".
                    if (tempBlockedModel.getIsPlugIn().equalsIgnoreCase("FALSE")) {
                        blockedObj = new JSONObject();
                        blockedObj.put("PackageName", tempBlockedModel.getPackage());
                        blockedObj.put("Reason", tempBlockedModel.getReason());
                        blockedObj.put("Version", tempBlockedModel.getVersion());

                        blockedJsonArray.put(blockedObj);
                    }
                }
            }

            Logger.info("iCXMgmtAgent", "sendBlockedAppsListBroadcast: " + blockedJsonArray
                    .toString());
            intent.putExtra("BlockedApps", blockedJsonArray.toString());
            context.sendBroadcast(intent);
            Logger.debug("iCXMgmtAgent", "sendBlockedAppsListBroadcast: broadcast sent");
        } catch (Exception e) {
            Log.e("iCXMgmtAgent",
                    "sendBlockedAppsListBroadcast: " + e.getMessage());
        }

    }

    /**
     * Compares the installed versionName with newVersion ignoring case, for example "2.1.0"
     * matches "2.1.0"; an uninstalled package is logged and gives false.
     */
    public boolean isTargetedApp(Context context, String newVersion,
                                 String newPackageName) {

        try {
            Logger.debug("iCXMgmtAgent", "isTargetedApp: version: "
                    + newVersion);
            return context.getPackageManager()
                    .getPackageInfo(newPackageName, 0).versionName
                    .equalsIgnoreCase(newVersion);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("iCXMgmtAgent", "isTargetedApp: ",e);
        }
        return false;
    }

    /**
     * Returns the first entry matching both package and version ignoring case, or null; a package
     * listed only under another version does not match.
     */
    public BlockedApp getExistingModel(List<BlockedApp> socketList,
                                       String newPackageName, String newVersion) {

        for (int i = 0; i < socketList.size(); i++) {
            if (socketList.get(i).getPackage()
                    .equalsIgnoreCase(newPackageName) && socketList.get(i)
                    .getVersion().equalsIgnoreCase(newVersion)) {
                return socketList.get(i);
            }
        }

        return null;
    }

    /**
     * Returns the first entry for the package, whatever its version, ignoring case, or null if
     * none does.
     */
    public BlockedApp findBlockedAppByPackage(List<BlockedApp> blockedApps, String packageName) {
        for (BlockedApp blockedApp : blockedApps) {
            if (blockedApp.getPackage().equalsIgnoreCase(packageName)) {
                return blockedApp;
            }
        }
        return null;
    }
}
