/*
 * Works out connected or disconnected from the active network. On each connectivity broadcast it
 * forwards that one boolean to two targets, the static listener and the running ICXService.
 * register has to run before any broadcast arrives. isConnected offers the same test without a
 * broadcast.
 */
package network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norvivo.icx.ICXApplication;
import com.norvivo.icx.ICXService;

/**
 * Passes each connectivity change to the static listener and to the ICXService instance, each only
 * when set.
 */
public class NetworkUtils extends BroadcastReceiver {

    /**
     * The field is static and public, so it is shared by every receiver instance, and whoever
     * assigns it last is the one notified.
     */
    public static NetworkListener listener;

    public interface NetworkListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }

    /**
     * Registers this receiver for connectivity changes on the application context.
     */
    public void register() {
        ICXApplication.getAppContext().registerReceiver(this,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }
        // No ConnectivityManager or no active network both count as disconnected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        // The static listener is told first, then the service. Each target is null-checked on its
        // own, so either one may be absent.
        if (listener != null) {
            listener.onNetworkConnectionChanged(isConnected);
        }

        if (ICXService.getInstance() != null) {
            ICXService.getInstance().onNetworkConnectionChanged(isConnected);
        }
    }

    /**
     * Same check on demand.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }
        // A missing ConnectivityManager or no active network returns false, the same rule
        // onReceive applies.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
