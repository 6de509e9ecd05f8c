/*
 * Listens for the get-blocked-apps broadcast action and asks the shared BlockAppsMgr singleton to
 * broadcast the current blocked-apps list to the given context. Any failure is only logged, so a
 * bad request never crashes the receiver.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvivo.icxdatamodel.action.BlockAppsMgr;
import logging.Logger;

public class BlockAppsReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Logger.info("iCXMgmtAgent", "inside onReceive of BlockAppsReceiver");
    // A null intent or null action is ignored without logging.
    if (intent != null && intent.getAction() != null) {
      if (intent.getAction().equals("com.norvivo.icx.getblockedapps")) {
        try {
          Logger.info("iCXMgmtAgent", "onReceive: calling sendBlockedAppsListBroadcast");
          BlockAppsMgr.getInstance().sendBlockedAppsListBroadcast(context);
        } catch (Exception e) {
          Log.e("iCXMgmtAgent", "onReceive: " + e.getMessage());
        }
      }
    }
  }
}
