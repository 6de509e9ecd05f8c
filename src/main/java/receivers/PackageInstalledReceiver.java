/*
 * Reacts to a broadcast carrying a package URI by checking that package against the blocked-apps
 * list stored in shared preferences. onReceive reads the package name and the stored list, and
 * returns early when the URI is missing or the list is null or empty. blockOrUnblockApp then reads
 * the installed version and either disables the app through BlockAppsMgr or re-enables it when the
 * package is listed but no entry matches. Every failure is logged and swallowed.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.norvivo.icxdatamodel.action.BlockAppsMgr;
import com.norvivo.icxdatamodel.action.BlockedApp;
import com.norvivo.icxdatamodel.utils.SharedData;
import logging.Logger;
import com.norvivo.icxdatamodel.utils.SharedPreferenceHelper;

import java.util.List;

public class PackageInstalledReceiver extends BroadcastReceiver {

  /**
   * Any failure lands in the catch and is only logged, including getPackageInfo throwing for a
   * package that is not installed.
   */
  private void blockOrUnblockApp(Context context, String packageName, List<BlockedApp> blockedAppList ) {
    try {
      PackageInfo pInfo =
          context.getPackageManager().getPackageInfo(packageName, 0);
      String currentVersion = pInfo.versionName;
      // If app is already in block list, block it
      BlockedApp blockedApp =
          BlockAppsMgr.getInstance().getExistingModel(blockedAppList, packageName,
              "");
      // Two lookups are made, one with an empty version and one with the installed version, and a
      // match on either one blocks the app.
      BlockedApp blockedAppVersionSpecific =
          BlockAppsMgr.getInstance().getExistingModel(blockedAppList, packageName,
              currentVersion);

      if (blockedApp == null && blockedAppVersionSpecific == null) {
        // Package is listed, but not for the installed version: unblock it
        BlockedApp unblockedApp =
            BlockAppsMgr.getInstance().findBlockedAppByPackage(blockedAppList, packageName);
        if (unblockedApp != null) {
          Logger.info("iCXMgmtAgent", "checkIfBlockOrUnblock: unblocking app: " + packageName);
          BlockAppsMgr.getInstance().enableApp(context, packageName, "");
        }

      } else {
        Logger.info("iCXMgmtAgent", "checkIfBlockOrUnblock: blocking app: " + packageName);
        // When both lookups match, the entry found with the empty version is the one passed to
        // disableApp.
        BlockAppsMgr.getInstance()
            .disableApp(context,
                (blockedApp == null) ? blockedAppVersionSpecific : blockedApp, true);
      }
    } catch (Exception e) {
      Log.e("iCXMgmtAgent", "blockOrUnblockApp: " + e.getMessage());
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    Logger.info("iCXMgmtAgent", "inside onReceive of PackageInstalledBroadcast");
    try {
      if(intent.getData() == null){
        return;
      }
      // For a package URI the scheme-specific part is the bare package name; for example,
      // package:com.example.app gives com.example.app.
      String packageName = intent.getData().getEncodedSchemeSpecificPart();
      Logger.debug("iCXMgmtAgent", "onReceive: package:" + packageName);
      List<BlockedApp> blockedAppList = (List<BlockedApp>) SharedPreferenceHelper.getInstance().getDataFromShared(context, "BLK_APPS",
          SharedData.BLOCKED_APPS_LIST, null);
      if(blockedAppList == null || blockedAppList.isEmpty()){
        return;
      }
      blockOrUnblockApp(context, packageName, blockedAppList);
    } catch (Exception e) {
      Log.e("iCXMgmtAgent", "PackageInstalledBroadcast: onReceive: ",e);
    }

  }
}
