/*
 * Routes two broadcast actions. A consent change goes to the MonitorListeners singleton, and a
 * reboot notice goes to the listener passed in at construction. Every other action is ignored.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.monitor.MonitorListeners;
import logging.Logger;

/**
 * A consent change stops monitoring through MonitorListeners; a reboot notice hands its TIMESTAMP
 * to the listener.
 */
public class ConsentChangeReceiver extends BroadcastReceiver {

    private final ConsentListener listener;

    public interface ConsentListener {
        void onRebooted(long rebootTime);
    }

    public ConsentChangeReceiver(ConsentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The constant is compared on the left, so an intent with a null action falls through
            // both branches without throwing.
            if ("com.norvivo.remotemonitoring.consentchange".equals(intent.getAction())) {
                Logger.info("iCXMontAgent", "ConsentChangeReceiver: consent changed");
                MonitorListeners.getInstance().notifyMonitorStop();
            } else if ("com.norvivo.remotemonitoring.reboot".equals(intent.getAction())) {
                // A reboot intent without a TIMESTAMP extra reports 0.
                listener.onRebooted(intent.getLongExtra("TIMESTAMP", 0L));
            }
        } catch (Exception e) {
            // Any exception, including one thrown by a listener, is logged and not rethrown out of
            // onReceive.
            Log.e("iCXMontAgent", "ConsentChangeReceiver: " + e.getMessage());
        }
    }
}
