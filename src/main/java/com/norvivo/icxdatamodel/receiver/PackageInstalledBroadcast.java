/*
 * Re-applies the stored blocked-app rules when a package broadcast names a package. It reads the
 * saved blocked list from shared preferences and looks the package up in it. It then either
 * disables the app through BlockAppsMgr or enables it when no entry matches. Nothing happens when
 * the intent carries no data URI or no list has been saved.
 */
package com.norvivo.icxdatamodel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvivo.icxdatamodel.action.BlockAppsMgr;
import com.norvivo.icxdatamodel.action.BlockedApp;
import logging.Logger;
import com.norvivo.icxdatamodel.utils.SharedData;
import com.norvivo.icxdatamodel.utils.SharedPreferenceHelper;

import java.util.List;

public class PackageInstalledBroadcast extends BroadcastReceiver {
    private static final String BLOCKED_APPS = "BLOCKED_APPS";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("iCXMgmtAgent", "inside onReceive of PackageInstalledBroadcast");
        try {
            if (intent.getData() == null) {
                return;
            }
            // For a package: URI, the scheme-specific part is the bare package name.
            String packageName = intent.getData().getEncodedSchemeSpecificPart();
            Logger.info("iCXMgmtAgent", "onReceive: package:" + packageName);

            List<BlockedApp> blockedAppList = (List<BlockedApp>) SharedPreferenceHelper.getInstance()
                    .getDataFromShared(context, BLOCKED_APPS,
                            SharedData.BLOCKED_APPS_LIST, null);

            if (blockedAppList != null) {
                try {
                    // Reads the installed versionName; if the package cannot be found, this throws
                    // and the error is only logged.
                    String version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;

                    // Looks up with an empty version string first and then with the installed
                    // version; a hit on either leads to the disable step below.
                    BlockedApp blockedApp = BlockAppsMgr.getInstance().getExistingModel(
                            blockedAppList, packageName, "");
                    if (blockedApp == null) {
                        blockedApp = BlockAppsMgr.getInstance().getExistingModel(blockedAppList,
                                packageName, version);
                        if (blockedApp == null) {
                            Logger.debug("iCXMgmtAgent", "onReceive: unblocking app: " + packageName);
                            // No matching entry was found, so the app is enabled and the method
                            // returns before the disable step.
                            BlockAppsMgr.getInstance().enableApp(context, packageName, "");
                            return;
                        }
                    }
                    Logger.debug("iCXMgmtAgent", "onReceive: blocking app: " + packageName);
                    BlockAppsMgr.getInstance().disableApp(context, blockedApp, true);
                } catch (Exception e) {
                    Log.e("iCXMgmtAgent", "onReceive: " + e.getMessage());
                }
            }
        } catch (Exception ex) {
            Log.e("iCXMgmtAgent", "PackageInstalledBroadcast: onReceive: ", ex);
        }
    }
}
