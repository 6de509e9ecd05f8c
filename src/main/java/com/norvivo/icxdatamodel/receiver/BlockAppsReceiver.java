/*
 * Answers the "com.norvivo.icx.getblockedapps" action by asking the shared BlockAppsMgr to
 * broadcast the blocked-apps list; any other or missing action is ignored.
 */
package com.norvivo.icxdatamodel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvivo.icxdatamodel.action.BlockAppsMgr;
import logging.Logger;

public class BlockAppsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("iCXMgmtAgent", "inside onReceive of BlockAppsReceiver");
        if(intent!=null && intent.getAction()!=null){
            if(intent.getAction().equals("com.norvivo.icx.getblockedapps")){
                try {
                    Logger.debug("iCXMgmtAgent", "onReceive: calling sendBlockedAppsListBroadcast");
                    BlockAppsMgr.getInstance().sendBlockedAppsListBroadcast(context);
                }catch (Exception e){
                    Log.e("iCXMgmtAgent", "onReceive: "+e.getMessage());
                }
            }
        }
    }
}
