/*
 * Reads two integer extras from the broadcast and adds each positive one to the stored counter of
 * the same name in the shared PrefStore.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.monitor.PrefStore;
import core.AppContainer;

/**
 * Adds the remote pairing attempts and failures the broadcast reports to the counters that the
 * next upload sends as srcupairingattempt and srcufailureattempt.
 */
public class RcuPairReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            PrefStore prefStore = AppContainer.getInstance().getPrefStore();
            for (String key : new String[]{"srcupairingattempt", "srcufailureattempt"}) {
                int count = intent.getIntExtra(key, 0);
                // A missing extra reads as 0. Zero and negative counts are skipped, so a counter
                // is never lowered.
                if (count > 0) {
                    prefStore.incrementPairingAttempt(key, count);
                }
            }
        } catch (Exception e) {
            // If no AppContainer has been built, getInstance returns null; the exception that
            // follows is logged and neither count is added.
            Log.e("iCXMontAgent", "RcuPairReceiver: " + e.getMessage());
        }
    }
}
