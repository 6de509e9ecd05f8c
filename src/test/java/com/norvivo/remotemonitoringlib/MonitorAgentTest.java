/*
 * Builds a MonitorAgent on a fresh AppContainer and checks the parameter JSON it builds from
 * vendor readings, the stored config, usage stats and stored telemetry rows. setUp clears the
 * TelemetryRepository and TelemetryAgent singletons by reflection before anything uses them, so
 * each test starts without instances left from an earlier one. The vendor Properties object is
 * installed in setUp and filled in by the test afterwards, and the asserts expect the values set
 * later to show up in the JSON. tearDown releases the agent and shuts down the event API before
 * clearing the properties.
 */
package com.norvivo.remotemonitoringlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cpe.device.CPEParameters;
import app.model.ConfigData;
import app.model.TelemetryData;
import app.monitor.TelemetryAgent;
import com.norvivo.remotemonitoringlib.room.TelemetryRepository;
import core.AppContainer;
import vendor.SkySystemServer;

@RunWith(RobolectricTestRunner.class)
public class MonitorAgentTest {
    private final Properties vendor = new Properties();
    private Context context;
    private MonitorAgent agent;
    private TelemetryApiImpl events;

    @Before
    public void setUp() throws Exception {
        System.setProperty("icx.connectivity.host", "http://127.0.0.1:9/");
        System.setProperty("icx.connectivity.alternate_host", "http://127.0.0.1:9/");
        context = RuntimeEnvironment.getApplication();
        new AppContainer(context);
        for (Class<?> singleton : new Class<?>[]{TelemetryRepository.class, TelemetryAgent.class}) {
            // TelemetryAgent keeps its instance in sInstance and TelemetryRepository in instance.
            // Setting either static field to null drops whatever a previous test left there.
            Field instance = singleton.getDeclaredField(singleton == TelemetryAgent.class ? "sInstance" : "instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        SkySystemServer.install(vendor);
        CPEParameters deviceInfo = new CPEParameters(context, "iCXMontAgent", false);
        // Idles the main looper so that work posted while CPEParameters was built has run before
        // the agent is made.
        shadowOf(Looper.getMainLooper()).idle();
        events = new TelemetryApiImpl();
        agent = new MonitorAgent(context, events, deviceInfo);
    }

    @After
    public void tearDown() {
        agent.releaseResources();
        events.shutdown();
        System.clearProperty("icx.connectivity.host");
        System.clearProperty("icx.connectivity.alternate_host");
    }

    @Test
    public void parameterJsonCarriesTheConfiguredReadings() throws Exception {
        vendor.setProperty("cpu.usage", "23.5");
        vendor.setProperty("cpu.temperature", "48.5");
        vendor.setProperty("tuner.locked", "true");
        vendor.setProperty("tuner.temperature", "41");
        context.getSharedPreferences("com.norvivo.icx.ICX_RMT_PREF", Context.MODE_PRIVATE).edit()
                .putString("PSEUDO_ID", "pid-7").commit();
        // Stores a config whose intParams name the five readings asserted below, parsed with the
        // container's Gson.
        AppContainer.getInstance().getPrefStore().saveConfig(AppContainer.getInstance().getGson().fromJson(
                "{\"isSuccess\":true,\"data\":{\"intParams\":[\"cpuinfo\",\"cputemp\",\"tunertemp\",\"rebootcount\",\"appusage\"]}}",
                ConfigData.class));
        long now = System.currentTimeMillis();
        UsageStatsManager usage = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // Resumed 120 s ago and paused 60 s ago gives 60 s in front, the value expected under
        // appusage.details.
        shadowOf(usage).addEvent("com.example.tv", now - 120_000, UsageEvents.Event.ACTIVITY_RESUMED);
        shadowOf(usage).addEvent("com.example.tv", now - 60_000, UsageEvents.Event.ACTIVITY_PAUSED);
        // A reboot reported the way TelemetryService.onRebooted queues it.
        events.enqueue(new TelemetryData(context.getPackageName(), "rebootcount", "event", now));
        // Waits up to 500 × 10 ms for the queued reboot to be stored as a Not Processed row, so
        // rebootcount is 1 when the JSON is built.
        for (int i = 0; i < 500 && !rebootRowStored(); i++) {
            Thread.sleep(10);
        }

        JSONObject json = agent.buildParameterJson(900, 900, 0);

        assertEquals(23.5, json.getDouble("cpuinfo"), 0.001);
        assertEquals(48.5, json.getDouble("cputemp"), 0.001);
        assertEquals(41.0, json.getDouble("tunertemp"), 0.001);
        assertEquals(1, json.getInt("rebootcount"));
        assertEquals(60, json.getJSONObject("appusage").getJSONObject("details").getLong("com.example.tv"));
        assertEquals("pid-7", json.getString("deviceid"));
        assertEquals(Build.MODEL, json.getString("devicetype"));
        assertTrue(!json.has("sampletime"));
    }

    /**
     * Runs the repository query on its own thread and joins it. The one-element array carries the
     * result out of the lambda.
     */
    private boolean rebootRowStored() throws InterruptedException {
        boolean[] stored = new boolean[1];
        Thread worker = new Thread(() -> stored[0] = TelemetryRepository.getInstance().getTelemetryByStatus("Not Processed")
                .stream().anyMatch(row -> "rebootcount".equals(row.getParameterName())));
        worker.start();
        worker.join();
        return stored[0];
    }
}
