package com.norvivo.remotemonitoringlib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import logging.Logger;
import app.monitor.MonitorListeners;

/**
 * This class is used to process management related broadcasts
 */
public class ManagementBroadcastReceiver extends BroadcastReceiver {

    /**
     * Optional; may be null, in which case reboot broadcasts are only logged.
     */
    final IManagementEventListener mIManagementEventListener;
    /**
     * Callback for management events; onReboot is a no-op by default, so implementers override
     * only what they need.
     */
    public interface IManagementEventListener{
        default void onReboot() {}
    }

    /**
     * Initialize Management receiver
     *
     * @param managementEventListener this listener is triggered when get management broadcast
     *                                to process at library receiver
     */
    public ManagementBroadcastReceiver(final IManagementEventListener managementEventListener){
        this.mIManagementEventListener = managementEventListener;
    }

    /**
     * Receives and processes management broadcasts
     *
     * @param context Application Context
     * @param intent  Intent to process
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("telemetryApp","ManagementBroadcastReceiver Broadcast");
        // Runs on the thread that delivered the broadcast, so everything downstream must return
        // quickly.
        processManagementBroadcast(intent);
    }

    /**
     * Process management broadcasts based on action
     *
     * @param intent Broadcast Intent
     */
    private void processManagementBroadcast(Intent intent) {

        // Any failure is logged and swallowed, so a bad broadcast never crashes the receiver.
        try {
            // Intents without an action, or with any other action, are ignored.
            if (intent.getAction() != null) {
                if ((intent.getAction().equals("com.norvivo.remotemonitoring.consentchange"))) {
                    // Consent changes go straight to the monitoring controller and never reach the
                    // listener.
                    MonitorListeners.getInstance().notifyMonitorStop();
                } else if ((intent.getAction().equals("com.norvivo.remotemonitoring.reboot"))) {
                    Logger.info("telemetryApp", "processManagementBroadcast: Reboot");
                    // Guards the null listener allowed by the constructor.
                    if(mIManagementEventListener!=null){
                        mIManagementEventListener.onReboot();
                    }
                }
            }
        }catch (Exception e){
            Log.e("telemetryApp","processManagementBroadcast: Exception e"+e.getMessage());
        }

    }
}
