package com.norvivo.icx;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import logging.Logger;

import com.norvivo.icxdatamodel.common.Utils;

import network.NetworkUtils;

/**
 * This file will contain the context of the application and will set the initial
 * configurations like logEnabled status, network listener and service start from which
 * the mgmt agent thread starts live
 */
public class ICXApplication extends Application {

    /**
     * The static holds the application context, not an activity's, so keeping it for the life of
     * the process does not pin any screen.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static Context getAppContext() {
        return context;
    }

    public static void setListener(NetworkUtils.NetworkListener networkListener) {
        NetworkUtils.listener = networkListener;
    }

    @Override
    public void onCreate() {
        // Set before anything else in onCreate so getAppContext() is non-null for code that runs
        // from here on.
        context = getApplicationContext();
        super.onCreate();

        String value = Utils.readFromFile(context, "IS_LOG_ENABLED");
        // Logging is on only when the setting reads "true" in any case; a missing setting leaves
        // it off.
        Logger.setLoggingEnabled(value != null && value.equalsIgnoreCase("true"), getApplicationContext());
        Intent serviceIntent = new Intent(this, ICXService.class);
        startForegroundService(serviceIntent);
    }
}
