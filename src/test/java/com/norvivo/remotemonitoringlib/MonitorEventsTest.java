/*
 * Sends broadcasts and a paired remote to a MonitorAgent and checks what it records. Results show
 * up as rows with status Not Processed in TelemetryRepository and as keys that KeySetTracker marks
 * active. setUp starts ConnectivityServer and points both connectivity hosts at it. It then clears
 * the TelemetryRepository, TelemetryAgent and KeySetTracker singletons by reflection so no state
 * carries over from another test. rows reads the repository on a worker thread, hasRow and row
 * turn that read into a condition, and waitFor pumps the main looper until the condition holds.
 */
package com.norvivo.remotemonitoringlib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cpe.device.CPEParameters;
import app.model.TelemetryData;
import app.monitor.KeySetTracker;
import app.monitor.TelemetryAgent;
import bluetooth.RemoteControl;
import com.norvivo.remotemonitoringlib.room.TelemetryRepository;
import core.AppContainer;
import telemetry.ConnectivityServer;
import vendor.SkySystemServer;

/** The box's events that MonitorAgent turns into rows and upload keys, and the remote's battery. */
@RunWith(RobolectricTestRunner.class)
public class MonitorEventsTest {
    /**
     * setNetwork switches the network it reports on or off, and host() and alternateHost() give
     * its two addresses.
     */
    private final ConnectivityServer connectivity = new ConnectivityServer();
    private Context context;
    private MonitorAgent agent;
    private TelemetryApiImpl events;

    @Before
    public void setUp() throws Exception {
        connectivity.start();
        System.setProperty("icx.connectivity.host", connectivity.host());
        System.setProperty("icx.connectivity.alternate_host", connectivity.alternateHost());
        context = RuntimeEnvironment.getApplication();
        new AppContainer(context);
        for (Class<?> singleton : new Class<?>[]{TelemetryRepository.class, TelemetryAgent.class, KeySetTracker.class}) {
            Field instance = singleton.getDeclaredField(singleton == TelemetryAgent.class ? "sInstance" : "instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        SkySystemServer.install(new Properties());
        CPEParameters deviceInfo = new CPEParameters(context, "iCXMontAgent", false);
        shadowOf(Looper.getMainLooper()).idle();
        events = new TelemetryApiImpl();
        agent = new MonitorAgent(context, events, deviceInfo);
    }

    @After
    public void tearDown() throws Exception {
        agent.releaseResources();
        events.shutdown();
        System.clearProperty("icx.connectivity.host");
        System.clearProperty("icx.connectivity.alternate_host");
    }

    /**
     * Reads on a new thread and joins it. The AtomicReference holds an empty list until the worker
     * sets the query's result.
     */
    private static List<TelemetryData> rows() throws InterruptedException {
        AtomicReference<List<TelemetryData>> rows = new AtomicReference<>(new ArrayList<>());
        Thread worker = new Thread(() -> rows.set(TelemetryRepository.getInstance().getTelemetryByStatus("Not Processed")));
        worker.start();
        worker.join();
        return rows.get();
    }

    /**
     * A null value matches any row with that name. Any other value must equal the row's value.
     */
    private static boolean hasRow(String name, String value) throws InterruptedException {
        return rows().stream().anyMatch(row -> name.equals(row.getParameterName())
                && (value == null || value.equals(row.getParameterValue())));
    }

    /**
     * Tries up to 1000 times, idling the main looper and sleeping 10 ms each time, which is about
     * 10 s. A last assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * getAsBoolean cannot throw InterruptedException, so it is rethrown as an unchecked exception.
     */
    private static BooleanSupplier row(String name, String value) {
        return () -> {
            try {
                return hasRow(name, value);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    @Test
    public void networkScreenPackageAndBondEventsReachRowsAndUploadKeys() throws Exception {
        // Waits for a first netavailability row before the network state changes.
        waitFor(row("netavailability", null));
        // The network goes down; the screen coming on starts a new connectivity check at once.
        connectivity.setNetwork(false);
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // With the network down, the screen-on broadcast is expected to produce both a Stand By
        // row and a netdisruptioncount row.
        waitFor(row("StandBy Channel Information", "Stand By"));
        waitFor(row("netdisruptioncount", null));

        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        // Installs the package in the shadow package manager first, so the PACKAGE_ADDED broadcast
        // names a package that exists.
        shadowOf(context.getPackageManager()).installPackage(game);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        // One idle delivers both broadcasts before KeySetTracker is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(KeySetTracker.getInstance().isActive("thirdpartyapplist"));
        assertTrue(KeySetTracker.getInstance().isActive("paireddevices"));
    }

    @Test
    public void remoteBatteryLevelIsReadOverBleIntoARow() throws Exception {
        // Registers a remote named RCU-BLE whose answers include battery=64, the value the
        // rcubatterystatus row must carry.
        RemoteControl.at("F4:B8:5E:00:00:01", "RCU-BLE").answer("manufacturer=Norvivo", "battery=64", "version=1.0.4");
        agent.startBatteryMonitoring(context);
        waitFor(row("rcubatterystatus", "64"));
    }
}
