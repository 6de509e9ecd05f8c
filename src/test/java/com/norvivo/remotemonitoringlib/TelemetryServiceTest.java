/*
 * Drives TelemetryService under Robolectric in three ways: raw parcels sent to the binder returned
 * by onBind, broadcasts the service listens for, and the rows it leaves in TelemetryRepository.
 * setUp points both connectivity hosts at a local address and installs SkySystemServer with empty
 * readings. It then empties the static singleton fields of TelemetryRepository and TelemetryAgent
 * and creates the service, which is never started or bound by the runner. Storage happens off the
 * calling thread, so each check polls: it idles the main looper, then reads the "Not Processed"
 * rows on a separate thread, filtered to one package.
 */
package com.norvivo.remotemonitoringlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.model.TelemetryData;
import app.monitor.TelemetryAgent;
import com.norvivo.remotemonitoringlib.room.TelemetryRepository;
import core.AppContainer;
import vendor.SkySystemServer;

@RunWith(RobolectricTestRunner.class)
public class TelemetryServiceTest {
    /**
     * Written at the head of every parcel, the way an AIDL proxy writes its interface token before
     * the arguments.
     */
    private static final String DESCRIPTOR = "com.norvivo.remotemonitoringlib.ITelemetryApi";

    private ServiceController<TelemetryService> service;

    @Before
    public void setUp() throws Exception {
        // Connectivity probes go to a closed local port; the box's vendor service is the stand-in.
        System.setProperty("icx.connectivity.host", "http://127.0.0.1:9/");
        System.setProperty("icx.connectivity.alternate_host", "http://127.0.0.1:9/");
        SkySystemServer.install(new Properties());
        // TelemetryAgent keeps its instance in "sInstance" and the repository in "instance".
        // Nulling both drops whatever an earlier test left in these static fields.
        for (Class<?> singleton : new Class<?>[]{TelemetryRepository.class, TelemetryAgent.class}) {
            Field instance = singleton.getDeclaredField(singleton == TelemetryAgent.class ? "sInstance" : "instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        service = Robolectric.buildService(TelemetryService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
        System.clearProperty("icx.connectivity.host");
        System.clearProperty("icx.connectivity.alternate_host");
    }

    /** Sends one call the way a bound client's proxy does. */
    private static void call(IBinder binder, int code, Object... args) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        for (Object arg : args) {
            if (arg instanceof Long) data.writeLong((Long) arg); else data.writeString((String) arg);
        }
        assertTrue(binder.transact(code, data, reply, 0));
        reply.readException();
        data.recycle();
        reply.recycle();
    }

    /**
     * Tries at most 500 times, about 10 ms apart, and stops as soon as at least count rows are
     * present. It returns whatever it found, so the caller's size assertion reports a timeout as a
     * wrong count.
     */
    private static List<TelemetryData> waitForRows(String packageName, int count) throws Exception {
        List<TelemetryData> rows = new ArrayList<>();
        for (int i = 0; i < 500 && rows.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            rows = rowsFrom(packageName);
        }
        return rows;
    }

    private static List<TelemetryData> rowsFrom(String packageName) throws Exception {
        AtomicReference<List<TelemetryData>> rows = new AtomicReference<>();
        // The query runs on its own thread, and join() makes sure the result is set before
        // rows.get() reads it.
        Thread worker = new Thread(() -> rows.set(TelemetryRepository.getInstance().getTelemetryByStatus("Not Processed")));
        worker.start();
        worker.join();
        // Only rows from packageName count, so rows stored for other packages (such as the app's
        // own) don't change the totals.
        List<TelemetryData> fromPackage = new ArrayList<>();
        for (TelemetryData row : rows.get()) {
            if (packageName.equals(row.getPackageName())) fromPackage.add(row);
        }
        return fromPackage;
    }

    @Test
    public void boundClientCallsLandInRoomAsNotProcessedRows() throws Exception {
        IBinder binder = service.get().onBind(new Intent(RuntimeEnvironment.getApplication(), TelemetryService.class));
        String app = "com.example.tvapp";
        // Codes 1 to 5 are logDurationSubEvent, logDuration, logEvent, logValue and logAppInit, in
        // the same order RunApp's client line uses. Each call carries the package, its own string
        // arguments and a distinct timestamp of 1000 to 5000.
        call(binder, 1, app, "START", "Content Watching Time", "News 24", 1000L);
        call(binder, 2, app, "STOP", "Ad Banner Time", 2000L);
        call(binder, 3, app, "channelchange", 3000L);
        call(binder, 4, app, "volume", "12", 4000L);
        call(binder, 5, app, 5000L);

        List<TelemetryData> rows = waitForRows(app, 5);
        assertEquals(5, rows.size());
        // Sorting by timestamp lines row i up with the call made at (i + 1) * 1000. For example,
        // the row at index 2 is the channelchange event sent at 3000.
        rows.sort((a, b) -> Long.compare(a.getTimeStamp(), b.getTimeStamp()));
        // Columns are parameter name, parameter value, duration type and data type. "START" and
        // "STOP" are stored in lower case. An event row has null value and duration type.
        // logAppInit becomes a "binderappinit" start/duration row with an empty value.
        String[][] expected = {
                {"Content Watching Time", "News 24", "start", "durationsubparam"},
                {"Ad Banner Time", "", "stop", "duration"},
                {"channelchange", null, null, "event"},
                {"volume", "12", null, "value"},
                {"binderappinit", "", "start", "duration"}};
        for (int i = 0; i < expected.length; i++) {
            TelemetryData row = rows.get(i);
            assertEquals(expected[i][0], row.getParameterName());
            assertEquals(expected[i][1], row.getParameterValue());
            assertEquals(expected[i][2], row.getDurationType());
            assertEquals(expected[i][3], row.getDataType());
            assertEquals((i + 1) * 1000L, row.getTimeStamp());
        }
    }

    @Test
    public void loggingBroadcastSwitchesTheLog() {
        Context app = RuntimeEnvironment.getApplication();
        // Logging is enabled first, so the first broadcast, which has no IS_LOG_ENABLED extra, is
        // shown to leave it enabled.
        logging.Logger.setLoggingEnabled(true);
        app.sendBroadcast(new Intent("com.icx.logging"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logging.Logger.isLoggingEnabled());
        app.sendBroadcast(new Intent("com.icx.logging").putExtra("IS_LOG_ENABLED", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(logging.Logger.isLoggingEnabled());
        app.sendBroadcast(new Intent("com.icx.logging").putExtra("IS_LOG_ENABLED", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logging.Logger.isLoggingEnabled());
    }

    @Test
    public void rcuPairingCountsFromASenderHoldingThePermissionAreAdded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A package is installed whose RCU pair permission is marked granted. A broadcast sent
        // from its package context can then pass a receiver's sender-permission check.
        PackageInfo fti = new PackageInfo();
        fti.packageName = "net.mbcplus.tv.fti";
        fti.requestedPermissions = new String[]{"net.mbcplus.tv.fti.RCU_PAIR_BROADCAST_PERMISSION"};
        fti.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(fti);
        Intent pairing = new Intent("net.mbcplus.tv.fti.ACTION_RCU_PAIR").putExtra("srcupairingattempt", 2).putExtra("srcufailureattempt", 1);
        app.createPackageContext(fti.packageName, 0).sendBroadcast(pairing);
        // If this second broadcast were counted too, the stored figures would be 4 and 2. The
        // expected 2 and 1 show only the permitted sender's intent was added.
        app.sendBroadcast(pairing); // the app itself does not hold the permission
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, AppContainer.getInstance().getPrefStore().getPairingAttempt("srcupairingattempt"));
        assertEquals(1, AppContainer.getInstance().getPrefStore().getPairingAttempt("srcufailureattempt"));
    }

    @Test
    public void rebootIsCountedAndConsentChangeStopsMonitoring() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.norvivo.remotemonitoring.reboot").putExtra("TIMESTAMP", 7000L));
        boolean counted = false;
        // Polls until a "rebootcount" row stamped with the broadcast's TIMESTAMP, 7000, shows up
        // under the app's own package.
        for (int i = 0; i < 500 && !counted; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            counted = rowsFrom(app.getPackageName()).stream()
                    .anyMatch(row -> "rebootcount".equals(row.getParameterName()) && row.getTimeStamp() == 7000L);
        }
        assertTrue(counted);

        app.sendBroadcast(new Intent("com.norvivo.remotemonitoring.consentchange"));
        // The loop waits for both effects of the consent change: the service has called stopSelf,
        // and the app's own rows are gone.
        for (int i = 0; i < 500 && !(shadowOf(service.get()).isStoppedBySelf() && rowsFrom(app.getPackageName()).isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(rowsFrom(app.getPackageName()).isEmpty());
        // The consent change must also announce the stop with a com.norvivo.iCXMonitorServiceStop
        // broadcast.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.norvivo.iCXMonitorServiceStop".equals(intent.getAction())));
    }
}
