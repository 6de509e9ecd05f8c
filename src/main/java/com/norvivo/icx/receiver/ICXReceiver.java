/*
 * Reacts only to BOOT_COMPLETED and ignores null intents and null actions. It stores the boot time
 * through AgentUtils and always launches MainActivity. If the stored value was negative, five
 * seconds later it also broadcasts the new time and then stores 0. Example: with -1 stored, a boot
 * at time T sends a reboot broadcast carrying T; with 0 or a positive value stored, nothing is
 * sent.
 */
package com.norvivo.icx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.norvivo.icx.MainActivity;

import logging.Logger;

import app.mgmt.AgentUtils;

public class ICXReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Logger.debug("iCXMgmtAgent","onReceive: rebooted");

            long timestamp = AgentUtils.getTimestamp();
            AgentUtils.setTimestamp(System.currentTimeMillis());

            if (timestamp < 0) {
                //wait for a while (5 seconds) before sending the reboot broadcast
                new Handler(Looper.getMainLooper()).postDelayed(() -> sendRebootBroadcast(context), 5000);
            }
            // launch the main activity upon boot
            Intent i = new Intent(context, MainActivity.class);
            // NEW_TASK is required to start an activity from a receiver's context.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    private static void sendRebootBroadcast(Context context) {
        context.sendBroadcast(new Intent("com.norvivo.remotemonitoring.reboot").putExtra("TIMESTAMP", AgentUtils.getTimestamp()), "com.norvivo.icx.BROADCAST_PERMISSION");
        AgentUtils.setTimestamp(0L);
    }
}
