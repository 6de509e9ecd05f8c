/*
 * Starts TelemetryService against a local MockWebServer that serves the config and a local
 * NtpServer, and checks when the fetched config is stored in PrefStore. setUp publishes every
 * endpoint as a system property before any service is built and clears the repository and agent
 * singletons by reflection. tearDown destroys the service without checking it, so every test must
 * call start. Storing is detected by BUILD_FLAVOUR becoming preprod and by getConfigParameters no
 * longer returning null.
 */
package com.norvivo.remotemonitoringlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import app.monitor.PrefStore;
import app.monitor.TelemetryAgent;
import com.norvivo.remotemonitoringlib.room.TelemetryRepository;
import core.AppContainer;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import telemetry.NtpServer;
import vendor.SkySystemServer;

/** The config request, the NTP clock check before the config is stored, and a later start. */
@RunWith(RobolectricTestRunner.class)
public class TelemetryConfigClockTest {
    /**
     * Config reply with configSyncInterval 48 and awsRegion eu-west-1; the region is later checked
     * as KINESIS_AWS_REGION.
     */
    private static final String PROFILE = "{\"isSuccess\":true,\"data\":{\"name\":\"stb\",\"awsRegion\":\"eu-west-1\","
            + "\"kinesisStream\":\"s\",\"kinesisOfflineStream\":\"o\",\"intParams\":[\"cpuinfo\"],\"extParams\":[],"
            + "\"timeSlot\":0,\"configSyncInterval\":48,\"monitoringInterval\":15,\"createdAt\":\"2024 01 01 00:00:00\"}}";

    private final MockWebServer config = new MockWebServer();
    private final NtpServer ntp = new NtpServer();
    private ServiceController<TelemetryService> service;

    @Before
    public void setUp() throws Exception {
        // Both connectivity hosts and the Kinesis endpoint point at the loopback address, so no
        // traffic leaves the machine.
        System.setProperty("icx.connectivity.host", "http://127.0.0.1:9/");
        System.setProperty("icx.connectivity.alternate_host", "http://127.0.0.1:9/");
        System.setProperty("icx.ntp.host1", "127.0.0.1");
        System.setProperty("icx.ntp.host2", "127.0.0.1");
        // ntp.start() returns the port it listens on. Both NTP hosts resolve to this one server,
        // which counts every query.
        System.setProperty("icx.ntp.port", String.valueOf(ntp.start()));
        // Port 0 takes a free loopback port, and its URL is published as icx.config.url.
        config.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("icx.config.url", config.url("/").toString());
        System.setProperty("icx.kinesis.endpoint", "http://127.0.0.1:9/");
        SkySystemServer.install(new Properties());
        for (Class<?> singleton : new Class<?>[]{TelemetryRepository.class, TelemetryAgent.class}) {
            Field instance = singleton.getDeclaredField(singleton == TelemetryAgent.class ? "sInstance" : "instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        ntp.stop();
        config.shutdown();
        for (String key : new String[]{"icx.connectivity.host", "icx.connectivity.alternate_host", "icx.ntp.host1",
                "icx.ntp.host2", "icx.ntp.port", "icx.config.url", "icx.kinesis.endpoint"}) {
            System.clearProperty(key);
        }
    }

    private void start() {
        // Creates the service and delivers one start command with no flags and start ID 1.
        service = Robolectric.buildService(TelemetryService.class).create().startCommand(0, 1);
    }

    private static PrefStore prefs() {
        return AppContainer.getInstance().getPrefStore();
    }

    /**
     * Up to 500 tries of idle plus a 10 ms sleep, about 5 s, then a last assert.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void clockBeforeTheThresholdWaitsAndTheRetryStoresTheConfig() throws Exception {
        config.enqueue(new MockResponse().setBody(PROFILE));
        ntp.setTime("2023-07-22T12:00:00Z");
        start();
        // takeRequest blocks until the first config request arrives. Its query must carry model
        // equal to Build.MODEL, plus a deviceId and an appVersion.
        HttpUrl request = config.takeRequest().getRequestUrl();
        assertEquals(Build.MODEL, request.queryParameter("model"));
        assertNotNull(request.queryParameter("deviceId"));
        assertNotNull(request.queryParameter("appVersion"));
        // Asked three times (host 1, host 2, host 1), all before 2023-07-23: not stored, no retry yet.
        waitFor(() -> ntp.answered() == 3);
        // About half a second more of pumping shows that no fourth NTP query follows, so no early
        // retry is scheduled.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(3, ntp.answered());
        // Not stored yet: the NTP time is before 2023-07-23.
        assertEquals("", prefs().getGenPrefValue("BUILD_FLAVOUR"));

        // Moving the NTP time to now and advancing the looper two minutes lets the pending retry
        // run and pass the clock check.
        ntp.setTime("now");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        waitFor(() -> "preprod".equals(prefs().getGenPrefValue("BUILD_FLAVOUR")));
        // The stored config's region also reaches the ICX_PREF preferences.
        assertEquals("eu-west-1", service.get().getSharedPreferences("com.norvivo.icx.ICX_PREF", 0)
                .getString("KINESIS_AWS_REGION", null));
    }

    @Test
    public void laterStartReadsTheStoredConfigWhileItIsFresh() throws Exception {
        config.enqueue(new MockResponse().setBody(PROFILE));
        start();
        // The first start fetches and stores the config. Destroying the service and clearing the
        // parameters then leaves the rest of what was stored.
        waitFor(() -> "preprod".equals(prefs().getGenPrefValue("BUILD_FLAVOUR")) && prefs().getConfigParameters() != null);
        service.destroy();
        prefs().clearConfigParameters();
        assertNull(prefs().getConfigParameters());

        start();
        waitFor(() -> prefs().getConfigParameters() != null);
        assertNotNull(prefs().getConfigParameters().getData());
        // A request count of 1 shows the second start rebuilt the parameters from storage without
        // asking the server.
        assertEquals(1, config.getRequestCount());
    }

    @Test
    public void staleStoredConfigIsReusedWhenTheServerFailsAndTheRequestIsRetried() throws Exception {
        config.enqueue(new MockResponse().setBody(PROFILE));
        start();
        waitFor(() -> "preprod".equals(prefs().getGenPrefValue("BUILD_FLAVOUR")) && prefs().getConfigParameters() != null);
        service.destroy();
        prefs().clearConfigParameters();

        // Three days later by the NTP clock the stored config is older than its 48 hours.
        ntp.setTime(Instant.now().plus(3, ChronoUnit.DAYS).toString());
        // The second request gets 503, yet the parameters come back from the stored copy, and a
        // count of 2 shows the server was asked.
        config.enqueue(new MockResponse().setResponseCode(503));
        start();
        waitFor(() -> prefs().getConfigParameters() != null);
        assertEquals(2, config.getRequestCount());

        config.enqueue(new MockResponse().setBody(PROFILE));
        // Idling 15 minutes lets the scheduled retry run and take the queued PROFILE as the third
        // request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        waitFor(() -> config.getRequestCount() == 3);
    }

    @Test
    public void emptyAnswerIsRetriedLikeAFailedCall() throws Exception {
        // A body holding the JSON literal null is treated as a failed call, and the second queued
        // reply answers the retry.
        config.enqueue(new MockResponse().setBody("null"));
        config.enqueue(new MockResponse().setBody(PROFILE));
        start();
        waitFor(() -> {
            // Each check advances the looper 30 s, so retry delays pass without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            return config.getRequestCount() == 2;
        });
    }
}
