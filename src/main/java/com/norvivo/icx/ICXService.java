/*
 * Runs the management agent as a foreground service and keeps its broadcast receivers and a
 * one-shot location fetch. onCreate posts the foreground notification. onStartCommand stores the
 * static instance, sets running once and passes the service to ManagementAgent. runLoop runs on
 * the thread that startServiceThread creates: it starts an AgentManager, registers the receivers,
 * makes the manager the network listener, then idles until running turns false. onDestroy stops
 * the agent, removes the receivers and clears running. The static getLocation shares the static
 * client, callback and last fix across calls, so it can run before the service exists, and it
 * writes each fix to the default shared preferences.
 */
package com.norvivo.icx;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import logging.Logger;

import agent.AgentManager;

import app.mgmt.AgentUtils;
import app.mgmt.ManagementAgent;

import receivers.BlockAppsReceiver;
import receivers.KinesisKeyErrorReceiver;
import receivers.PackageInstalledReceiver;
import receivers.SpeedTestTriggerReceiver;
import receivers.UpgradeStatusReceiver;

import network.NetworkUtils;

/**
 * iCXService registers the agent's broadcast receivers and runs the device management agent
 * as a foreground service.
 */

public class ICXService extends Service implements NetworkUtils.NetworkListener {

    /**
     * Agent Manager class
     */
    private AgentManager agentManager = null;

    /**
     * Connectivity receiver, kept so that unregisterReceivers can remove it
     */
    private NetworkUtils networkReceiver;

    /**
     * Package related broadcast receiver to receive package installation events
     */
    private PackageInstalledReceiver packageReceiver;

    /**
     * App blocking related broadcast receiver to receive block applications list
     */
    private BlockAppsReceiver blockedAppsReceiver;

    /**
     * Kinesis key errors will be received from this receiver
     */
    private KinesisKeyErrorReceiver kinesisErrorReceiver;

    /**
     * OTA Upgrade related receiver
     */
    private UpgradeStatusReceiver upgradeReceiver;

    /**
     * Speed test related broadcast receiver
     */
    private SpeedTestTriggerReceiver speedTestReceiver;

    /**
     * instance of the same service class
     */
    private static ICXService instance = null;

    /**
     * Set by every onStartCommand and cleared by onDestroy, so callers get null before the first
     * start command and after destruction.
     */
    public static ICXService getInstance() {
        return instance;
    }

    /**
     * The state of the Service thread
     */
    private volatile boolean running = false;


    /**
     * Latest non-null fix from a location result; it is static so the static callback can write
     * it.
     */
    private static Location lastLocation;
    // Location related
    private static FusedLocationProviderClient locationClient;
    /**
     * Non-null while a location request is pending, and getLocation then only logs. It returns to
     * null after the first fix, or when the permission check fails, so the next call can start a
     * new request.
     */
    private static LocationCallback locationCallback;


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; returning null means the service can only be started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel is created before the notification that names it. IMPORTANCE_NONE keeps the
        // notification out of sight, and channel creation is skipped if no NotificationManager is
        // returned.
        Logger.debug("iCXMgmtAgent", "Inside onCreate...");
        // Create a notification channel as it is required for Android Oreo and above
        NotificationChannel channel = new NotificationChannel(
                getString(R.string.channel_id),
                "Example Service Channel",
                NotificationManager.IMPORTANCE_NONE
        );
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity; FLAG_IMMUTABLE means whoever fires the
        // PendingIntent cannot change the wrapped intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, getString(R.string.channel_id))
                .setContentTitle(getString(R.string.content_title))
                .setContentText(getString(R.string.content_text))
                .setContentIntent(pendingIntent)
                .build();

        // Notification id 1. A service launched through startForegroundService, as ICXApplication
        // does, must call startForeground soon after starting or the system stops it.
        startForeground(Integer.parseInt("1"), notification);
    }

    /**
     * Blocks its calling thread for the service's whole life. The manager is started before the
     * receivers are registered, and it becomes the network listener only after both steps, so the
     * listener handed over is an already started manager.
     */
    private void runLoop() {
        Logger.info("iCXMgmtAgent", "Service is starting...");

        // Creation of the CDM agent instance,
        this.agentManager = new AgentManager();
        this.agentManager.start();

        // register receivers to listen to system broadcasts
        registerReceivers();

        // set network changes listener
        ICXApplication.setListener(agentManager);

        // Polls the running flag once a second; after onDestroy sets it false, the thread ends
        // within about one second.
        while (running) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.e("iCXMgmtAgent", "Interrupted exception in service", e);
                // Restores the interrupt status that catching InterruptedException cleared;
                // whether the loop stops still depends only on running.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Registers different events broadcast receiver to device management agent service
     */
    private void registerReceivers() {

        // Each receiver is kept in a field so unregisterReceivers removes the same instance.
        Logger.debug("iCXMgmtAgent", "inside registerReceivers: ");
        // Network changes listener
        networkReceiver = new NetworkUtils();
        networkReceiver.register();

        // Package receiver related
        packageReceiver = new PackageInstalledReceiver();

        IntentFilter pkgIntent = new IntentFilter();
        pkgIntent.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a package: URI, so without this data scheme the filter
        // matches none of them. Priority 999 only orders this receiver among receivers of ordered
        // broadcasts.
        pkgIntent.addDataScheme("package");
        pkgIntent.setPriority(999);
        registerReceiver(packageReceiver, pkgIntent);

        // Blocked Apps related
        blockedAppsReceiver = new BlockAppsReceiver();
        // Exported so other apps can deliver this action, but only senders holding the named
        // permission get through; the null handler runs onReceive on the main thread. The Kinesis
        // and speed-test receivers below follow the same pattern.
        registerReceiver(blockedAppsReceiver, new IntentFilter("com.norvivo.icx.getblockedapps"), "com.norvivo.icx.BROADCAST_PERMISSION", null, RECEIVER_EXPORTED);

        // Kinesis key error related
        kinesisErrorReceiver = new KinesisKeyErrorReceiver();
        registerReceiver(kinesisErrorReceiver, new IntentFilter("com.norvivo.remotemonitoring.kinesiskeyerrornotify"), "com.norvivo.icx.BROADCAST_PERMISSION", null, RECEIVER_EXPORTED);

        // OTA Upgrade related
        upgradeReceiver = new UpgradeStatusReceiver();
        IntentFilter otaIntent = new IntentFilter();
        otaIntent.addAction("com.norvivo.icx.upgradeStatus");
        otaIntent.addAction("com.norvivo.icx.upgradeNotificationStatus");
        // Both upgrade actions go to one receiver, guarded by a different permission from the
        // other receivers.
        registerReceiver(upgradeReceiver, otaIntent, "com.firmware.updater.OTA_BROADCAST_PERMISSION", null, RECEIVER_EXPORTED);

        // Speed Test Trigger receiver related
        speedTestReceiver = new SpeedTestTriggerReceiver();
        registerReceiver(speedTestReceiver, new IntentFilter("com.norvivo.icx.triggerspeedtest"), "com.norvivo.icx.BROADCAST_PERMISSION", null, RECEIVER_EXPORTED);

        Logger.debug("iCXMgmtAgent", "registerReceivers: completed registering all broadcasts");
    }

    /**
     * All six calls share one try block. The first call that throws, for example for a receiver
     * that was never registered, skips the rest, and the error is only logged.
     */
    private void unregisterReceivers() {
        try {
            // Network changes (registered on the application context)
            getApplicationContext().unregisterReceiver(networkReceiver);
            // Package
            unregisterReceiver(packageReceiver);
            // Blocked Apps
            unregisterReceiver(blockedAppsReceiver);
            // Kinesis key error handle
            unregisterReceiver(kinesisErrorReceiver);
            // OTA Upgrade Status listener
            unregisterReceiver(upgradeReceiver);
            // Speed Test receiver
            unregisterReceiver(speedTestReceiver);
        } catch (Exception e) {
            Log.e("iCXMgmtAgent", "unregisterReceivers: " + e.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // instance is refreshed on every start command. The running check makes only the first
        // call hand the service to ManagementAgent; later calls just log.
        instance = this;
        if (!running) {
            running = true;
            ManagementAgent.getInstance().doDpAction(this);
        } else {
            Logger.info("iCXMgmtAgent", "onStartCommand is invoked again...");
        }

        // Tells the system to recreate the service after it's been killed.
        return START_STICKY;
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

        // Acts only when the network comes up, and only if location permission is held and
        // AgentUtils.isSourceUnset returns true; a disconnect does nothing.
        Logger.debug("iCXMgmtAgent", "onNetworkConnectionChanged in ICXService: " + isConnected);
        if (isConnected) {
            if (AgentUtils.hasLocationPermission(getApplicationContext()) && AgentUtils.isSourceUnset(getApplicationContext())) {
                getLocation(getApplicationContext());
            }
        }
    }


    /**
     * Static so MainActivity can call it without a running service. It builds one callback, checks
     * coarse location permission and requests repeated updates. The callback saves the first
     * non-null fix and then stops the updates, so each call yields at most one stored location.
     */
    public static void getLocation(Context context) {
        Logger.debug("iCXMgmtAgent", "inside getLocation call ");

        String msg;

        try {
            if (locationCallback == null) {
                locationClient = LocationServices.getFusedLocationProviderClient(context);


                locationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        super.onLocationResult(locationResult);
                        Logger.debug("iCXMgmtAgent", "onLocationResult: ");

                        try {
                            // Preferences come from the context captured by the call that created
                            // this callback.
                            SharedPreferences mLocationPref = PreferenceManager.getDefaultSharedPreferences(context);
                            SharedPreferences.Editor mLocationPrefEditor = mLocationPref.edit();

                            lastLocation = locationResult.getLastLocation();

                            if (lastLocation != null) {
                                Logger.info("iCXMgmtAgent", "Location information received");
                                // Source, fix time in milliseconds since the epoch, latitude and
                                // longitude are stored as strings; apply writes them
                                // asynchronously.
                                mLocationPrefEditor.remove("Latitude");
                                mLocationPrefEditor.remove("Longitude");
                                mLocationPrefEditor.putString("Source", "AGPS");
                                mLocationPrefEditor.putString("AcquiredTime", String.valueOf(lastLocation.getTime()));
                                mLocationPrefEditor.putString("Latitude", String.valueOf(lastLocation.getLatitude()));
                                mLocationPrefEditor.putString("Longitude", String.valueOf(lastLocation.getLongitude()));
                                mLocationPrefEditor.apply();

                                // Stopping updates and clearing the callback after the first fix
                                // makes the request one-shot and lets a later getLocation start a
                                // fresh one.
                                locationClient.removeLocationUpdates(locationCallback);
                                locationCallback = null;

                                Logger.info("iCXMgmtAgent", "Location updates are stopped.");
                            } else {
                                // No fix yet, so updates keep running. putString with a null value
                                // removes the Location key, and commit writes synchronously.
                                Logger.info("iCXMgmtAgent", "Location information not received");
                                mLocationPrefEditor.putString("Location", null);
                                mLocationPrefEditor.commit();
                            }
                        } catch (Exception e) {
                            Log.e("iCXMgmtAgent", "onLocationResult: " + e.getMessage());
                        }

                    }
                };

                LocationRequest locationRequest = LocationRequest.create();
                // Updates every 10 s, never faster than every 5 s; priority 100 is
                // PRIORITY_HIGH_ACCURACY.
                locationRequest.setInterval(10000L);
                locationRequest.setFastestInterval(5000L);
                locationRequest.setPriority(100);

                // Only coarse location is checked. When it is denied, the callback is cleared
                // before returning, so the next call retries; nothing is logged.
                int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    locationCallback = null;
                    return;
                }
                // Results arrive on the main looper, so onLocationResult runs on the main thread
                // whatever thread called getLocation.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
                msg = "Location fetch listener started listening.";
            } else {
                msg = "getLocation: mLocationCallback is not null";
            }
            Logger.info("iCXMgmtAgent", msg);
        } catch (Exception e) {
            Log.e("iCXMgmtAgent", "getLocation: " + e.getMessage());
        }

    }

    /**
     * Each call creates and starts a new thread running runLoop.
     */
    public void startServiceThread() {

        new Thread(this::runLoop).start();
    }

    @Override
    public void onDestroy() {
        // The agent is stopped, the static instance cleared and the receivers removed before
        // running turns false, which ends the loop thread within about a second.
        Logger.debug("iCXMgmtAgent", "Inside onDestroy...");

        // If the CDM instance is not null, so the agent not stopped earlier properly
        if (this.agentManager != null) {
            this.agentManager.stop();
            this.agentManager = null;

        }
        instance = null;
        Logger.info("iCXMgmtAgent", "Service is stopping...");
        unregisterReceivers(); // Unregistering the receivers
        // set running to false, so the loop of the thread exits properly
        running = false;
        super.onDestroy();
    }
}
