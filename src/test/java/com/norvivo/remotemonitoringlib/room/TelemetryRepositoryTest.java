/*
 * Checks TelemetryRepository's config, server-time and telemetry queries, plus a ConfigApiClient
 * request, against a MockWebServer. setUp starts the server on a free local port and points
 * icx.config.url at it. It then builds a fresh AppContainer and empties the repository's singleton
 * field, so getInstance ties the repository to this test's database. Callbacks arrive on other
 * threads and are read through volatile flags in Recorder, with waitFor polling the main looper
 * until a flag is set. Queries that Room runs synchronously go through onWorker, which returns the
 * result or rethrows the failure on the test thread.
 */
package com.norvivo.remotemonitoringlib.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.HttpService;
import app.model.ConfigData;
import app.model.ServerTimings;
import app.model.TelemetryData;
import config.ConfigApiClient;
import control.ControlListener;
import core.AppContainer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class TelemetryRepositoryTest {
    /**
     * A new server for each test. tearDown shuts it down after the database is closed.
     */
    private MockWebServer server;

    /** Records what the repository reports back, as TelemetryService receives it. */
    private static class Recorder implements ConfigDbCallback, ControlListener {
        /**
         * Volatile because the callbacks set these on other threads while waitFor reads them on
         * the test thread.
         */
        volatile boolean flushed, failed;

        public void onConfigApiSuccess(Response<ConfigData> r) { }
        public void onConfigApiFailure() { failed = true; }
        public void onConfigDataAdded() { }
        public void onConfigDataNotRetrieved() { }
        public void onConfigTimeIsNotAvailable() { flushed = true; }
        public void onConfigTimeIsAvailable(ConfigData c) { }
        public void onConfigDataLoaded(ConfigData c) { }
        public void onConfigDataNotInserted(ConfigData c, boolean flag) { }
    }

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // Port 0 lets the system choose a free port. server.url("/") then reports the one chosen.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("icx.config.url", server.url("/").toString());
        // The tests reach this container through AppContainer.getInstance(), for the API client
        // and for the database.
        new AppContainer(RuntimeEnvironment.getApplication());
        // The repository keeps the database of the container it first met; each test has its own.
        Field instance = TelemetryRepository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        // Closing the container's database lets the next test's container start with an empty one.
        AppContainer.getInstance().getDatabase().close();
        System.clearProperty("icx.config.url");
        server.shutdown();
    }

    /**
     * Polls at most 500 times, 10 ms apart, running main-looper tasks each time. The final
     * assertTrue fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Room refuses the main thread, so the calls run on a worker as in the service's timers. */
    private static <T> T onWorker(Callable<T> work) throws Exception {
        // The worker's result and any exception are handed over through these references. join()
        // orders their writes before the reads below.
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        Thread worker = new Thread(() -> {
            try {
                result.set(work.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        worker.start();
        worker.join();
        // A failing query fails the test on the test thread, instead of ending quietly in the
        // worker with a null result.
        if (error.get() != null) throw error.get();
        return result.get();
    }

    @Test
    public void failedConfigCallAndEmptyTableAreReported() throws Exception {
        // The only queued response, so the config request gets a 500 and must report
        // onConfigApiFailure.
        server.enqueue(new MockResponse().setResponseCode(500));
        Recorder recorder = new Recorder();
        HttpService service = AppContainer.getInstance().getApiClient().create(HttpService.class);
        new ConfigApiClient().requestConfig(recorder, service, "pd-1", "m", "f", "v", "c");
        waitFor(() -> recorder.failed);

        // With no stored config the service falls back to asking the server (onConfigTimeIsNotAvailable).
        TelemetryRepository.getInstance().fetchConfigTime(recorder);
        waitFor(() -> recorder.flushed);
        // With no stored config, the monitoring interval reads as 0.
        assertEquals(0, (int) onWorker(TelemetryRepository.getInstance()::getConfigMonitoringInterval));
    }

    @Test
    public void serverTimeIsUpdatedOnlyOnceStored() throws Exception {
        TelemetryRepository repository = TelemetryRepository.getInstance();
        // Nothing stored yet: the update changes no row and reports failure.
        assertFalse(repository.updateServerTimeUtc("2024 01 01 00:00:00", 1000L));

        ServerTimings record = new ServerTimings();
        record.setCreatedTime("2024 01 02 03:04:05");
        record.setUpTime(2000L);
        assertTrue(repository.insertOrUpdateServerTimings(record));
        assertTrue(repository.updateServerTimeUtc("2024 01 03 00:00:00", 3000L));
        // Reading the row back shows the update replaced both the created time and the uptime. The
        // values go from 2024 01 02 03:04:05 and 2000 to 2024 01 03 00:00:00 and 3000.
        ServerTimings stored = onWorker(repository::getLatestServerTimings);
        assertEquals("2024 01 03 00:00:00", stored.getCreatedTime());
        assertEquals(3000L, stored.getUpTime());
    }

    @Test
    public void telemetryRowsAreSelectedForUploadAndCleared() throws Exception {
        TelemetryRepository repository = TelemetryRepository.getInstance();
        onWorker(() -> {
            // Three unsent rows under two names: channelchange twice (values 101 and 102) and
            // appcrash once.
            repository.insertData(new TelemetryData("com.tv.app", "channelchange", "101", "event", 1000L));
            repository.insertData(new TelemetryData("com.tv.app", "channelchange", "102", "event", 2000L));
            repository.insertData(new TelemetryData("com.tv.app", "appcrash", "1", "event", 3000L));
            return null;
        });

        // The upload cycle takes the unsent rows as "Processing", builds from them, then marks them.
        onWorker(() -> {
            // The arguments are (new status, old status), so every "Not Processed" row becomes
            // "Processing".
            repository.updateTelemetryStatus("Processing", "Not Processed");
            return null;
        });
        List<String> names = onWorker(() -> repository.getParameterNamesByStatus("Processing"));
        // Three rows give two names, so the names come back without duplicates.
        assertEquals(2, names.size());
        assertTrue(names.containsAll(Arrays.asList("channelchange", "appcrash")));
        assertEquals(2, (int) onWorker(() -> repository.getProcessingCount("channelchange")));
        // Of the two channelchange rows, the payload is "102", the value of the one stamped 2000.
        assertEquals("102", onWorker(() -> repository.getProcessingPayload("channelchange")));

        onWorker(() -> {
            repository.updateTelemetryStatus("Processed", "Processing");
            return null;
        });
        // After the rows are marked "Processed" none count as processing, yet all 3 remain until
        // clearProcessedData deletes them.
        assertEquals(0, (int) onWorker(() -> repository.getProcessingCount("channelchange")));
        assertEquals(3, (int) onWorker(repository::getTelemetryCount));
        onWorker(() -> {
            repository.clearProcessedData();
            return null;
        });
        assertEquals(0, (int) onWorker(repository::getTelemetryCount));
    }
}
