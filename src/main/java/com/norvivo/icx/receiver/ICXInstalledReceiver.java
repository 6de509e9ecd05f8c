package com.norvivo.icx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvivo.icx.MainActivity;

import logging.Logger;

/**
 * This is a broadcast receiver that reads the status, version and package name of a received broadcast.
 * When the package name is this application's, it launches the main activity.
 */
public class ICXInstalledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Logger.debug("iCXMgmtAgent", "ICXInstalledReceiver onReceive: " + intent.getAction());
            String status = intent.getStringExtra("Status");
            String version = intent.getStringExtra("Version");
            String packageName = intent.getStringExtra("PackageName");
            Logger.debug("iCXMgmtAgent", "onReceive: status: " + status + " version: " + version + " packageName: " + packageName);

            // Case is ignored in the match. A missing PackageName extra throws here, and the catch
            // only logs it, so nothing is launched.
            if (packageName.equalsIgnoreCase(context.getPackageName())) {
                Intent i = new Intent(context, MainActivity.class);
                // NEW_TASK is required to start an activity from a receiver's non-activity
                // context.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        } catch (Exception e) {
            Log.e("iCXMgmtAgent", "ICXInstalledReceiver onReceive: ", e);
        }
    }
}
