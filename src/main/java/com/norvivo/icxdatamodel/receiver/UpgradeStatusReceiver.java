/*
 * Turns upgrade status broadcasts into acknowledgements or events. onReceive checks the action,
 * builds an UpgradeMessage from the intent extras and switches on its status. "accepted" and
 * "rejected" are recorded with UpgradeManager, while "success" and "failed" are sent from a new
 * thread as "firmware-upgrade" or "app-upgrade" events, depending on the message type. That thread
 * waits briefly for the agent configuration before sending, and any error in receiving or sending
 * is logged, never rethrown.
 */
package com.norvivo.icxdatamodel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvivo.icxdatamodel.DataModelExtractor;
import com.norvivo.icxdatamodel.upgrade.UpgradeManager;

import logging.Logger;

import upgrade.UpgradeMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Logger.debug("iCXMgmtAgent", "onReceive: " + intent.getAction());
            // The action is compared ignoring case, and a null action skips all handling.
            if (intent.getAction() != null &&
                    intent.getAction().equalsIgnoreCase("com.norvivo.icx.upgradeStatus")) {
                UpgradeMessage upgradeStatus = createUpgradeStatus(intent);
                Logger.debug("iCXMgmtAgent", "onReceive: upgrade status:" + upgradeStatus.toString());

                // The status is lower-cased so any casing matches; an unrecognised status matches
                // no case and has no effect.
                switch (upgradeStatus.getStatus().toLowerCase()) {
                    case "accepted":
                        // Acceptance passes an empty reason, while rejection below passes the
                        // sender's Reason extra.
                        UpgradeManager.getInstance().setUpgradeAckStatus(upgradeStatus.getUuid(), true, "");
                        break;
                    case "rejected":
                        UpgradeManager.getInstance().setUpgradeAckStatus(upgradeStatus.getUuid(),
                                false, upgradeStatus.getReason());
                        break;
                    case "success":
                        sendEvent(true, upgradeStatus);
                        break;
                    case "failed":
                        sendEvent(false, upgradeStatus);
                        break;
                }

            }
        } catch (Exception e) {
            Log.e("iCXMgmtAgent", "onReceive: " + e.getMessage());
        }

    }

    /**
     * Each field comes from a string extra by name; a missing extra yields null, which is passed
     * on unchanged.
     */
    private UpgradeMessage createUpgradeStatus(Intent intent) {
        String type = intent.getStringExtra("Type");
        String uuid = intent.getStringExtra("UUID");
        String status = intent.getStringExtra("Status");
        String name = intent.getStringExtra("PackageName");
        String version = intent.getStringExtra("Version");
        String reason = intent.getStringExtra("Reason");
        Logger.debug("iCXMgmtAgent", "createUpgradeStatus: Type: " + type + " Uuid:" + uuid + " Status:"
                + status + " Name:" + name + " Version:" + version + " Reason:" + reason);

        // Arguments follow the constructor's order (type, uuid, package name, version, status,
        // reason), not the order in which the extras were read.
        return new UpgradeMessage(type, uuid, name, version, status, reason);
    }

    /**
     * Builds the payload off the receiver's thread. Status and UUID are always included, Version
     * on success or Reason on failure, and PackageName for application upgrades. A type other than
     * Firmware or Application sends nothing.
     */
    private void sendEvent(boolean isSuccess, UpgradeMessage upgradeStatus) throws JSONException {
        new Thread(() -> {
            Logger.debug("iCXMgmtAgent", "inside sendEvent: isSuccess: "+isSuccess);
            try {
                JSONObject data = new JSONObject();
                data.put("Status", upgradeStatus.getStatus());
                data.put("UUID", upgradeStatus.getUuid());
                if (isSuccess) {
                    data.put("Version", upgradeStatus.getVersion());
                } else {
                    data.put("Reason", upgradeStatus.getReason());
                }
                // The type is compared ignoring case.
                if (upgradeStatus.getType().equalsIgnoreCase("Firmware")) {
                    waitForEventHandler();
                    if(DataModelExtractor.getAgentConfig()!=null) {
                        DataModelExtractor.getAgentConfig().sendEvent("firmware-upgrade", data);
                        Logger.info("iCXMgmtAgent", "sendEvent: event sent for firmware-upgrade: " + data);
                    }else {
                        Log.e("iCXMgmtAgent", "sendEvent: eventHandler instance still null");
                    }
                } else if (upgradeStatus.getType().equalsIgnoreCase("Application")) {
                    data.put("PackageName", upgradeStatus.getPackageName());
                    waitForEventHandler();
                    if(DataModelExtractor.getAgentConfig()!=null) {
                        DataModelExtractor.getAgentConfig().sendEvent("app-upgrade", data);
                        Logger.info("iCXMgmtAgent", "sendEvent: event sent for app-upgrade: " + data);
                    }else {
                        Log.e("iCXMgmtAgent", "sendEvent: eventHandler instance still null");
                    }
                }
            } catch (Exception e) {
                Log.e("iCXMgmtAgent", "sendEvent run: ", e);
            }
        }).start();
    }

    /**
     * Checks at most twice with one-second sleeps, so the wait is bounded at about two seconds.
     * For example, if the configuration stays null, i goes 0, 1, 2 and the loop stops. It returns
     * at once if the configuration already exists, but callers must still check for null
     * afterwards.
     */
    private void waitForEventHandler() throws InterruptedException {
        int i=0;
        while(DataModelExtractor.getAgentConfig()==null && i<2){
            Logger.debug("iCXMgmtAgent", "waitForEventHandler: waiting for count:"+i);
            Thread.sleep(1000);
            i++;
        }
    }
}
