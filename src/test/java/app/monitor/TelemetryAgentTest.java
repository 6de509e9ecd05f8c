/*
 * Checks the telemetry agent's reading of the device log and its upload timing. The first test
 * registers a launcher activity, builds the app container and vendor readings, then starts the
 * agent's log capture before any line is logged. It writes three crash blocks and some start
 * lines, and waits until the last of them reaches files/logcat. Only then does it parse crashes,
 * the exception summary and the app start counts. The second test computes the delay to the next
 * upload slot. tearDown closes the log feed, which is static and so shared by every test in the
 * class.
 */
package app.monitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cpe.device.CPEParameters;
import app.model.LogError;
import core.AppContainer;
import device.LogFeed;
import vendor.SkySystemServer;

@RunWith(RobolectricTestRunner.class)
public class TelemetryAgentTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // LogFeed.close is static, so the feed installed by one test would otherwise still be open
        // when the next test runs.
        LogFeed.close();
    }

    /** The box's log, captured by logcat into files/logcat, gives the crash and launcher readings. */
    @Test
    public void crashAndLauncherStartInTheLogAreRead() throws Exception {
        // The property is set before writeLogsToFile, which is where the capture starts.
        System.setProperty("icx.logcat", LogFeed.install(File.createTempFile("logcat", ".txt")));
        ComponentName launcher = new ComponentName("net.mbcplus.tv", "net.mbcplus.tv.Main");
        // The package is registered as an activity with a MAIN filter, so the package manager
        // resolves it like an installed launcher.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, new IntentFilter(Intent.ACTION_MAIN));
        new AppContainer(context);
        Properties vendor = new Properties();
        vendor.setProperty("cpu.usage", "90"); // over 70%: logcat is not started again once the feed closes
        SkySystemServer.install(vendor);
        CPEParameters deviceInfo = new CPEParameters(context, "iCXMontAgent", false);
        TelemetryAgent agent = TelemetryAgent.getInstance();
        // Capture has to be running before the Log calls below, so every line is written while it
        // is active.
        agent.writeLogsToFile(context, deviceInfo);
        // An inner class with a message, and a RuntimeException with no cause line, come first.
        Log.e("AndroidRuntime", "FATAL EXCEPTION: main");
        Log.e("AndroidRuntime", "Process: com.example.tv, PID: 4320");
        Log.e("AndroidRuntime", "com.example.tv.Player$Error: no stream");
        Log.e("AndroidRuntime", "FATAL EXCEPTION: main");
        Log.e("AndroidRuntime", "Process: com.example.radio, PID: 4319");
        Log.e("AndroidRuntime", "java.lang.RuntimeException");
        Log.e("AndroidRuntime", "FATAL EXCEPTION: main");
        Log.e("AndroidRuntime", "Process: com.example.game, PID: 4321");
        Log.e("AndroidRuntime", "java.lang.IllegalStateException: bad state");
        Log.i("ActivityManager", "Start proc 4321:net.mbcplus.tv/u0a85 for activity {net.mbcplus.tv/net.mbcplus.tv.Main}");
        Log.i("ActivityTaskManager", "Displayed net.mbcplus.tv/.Main: +2s100ms");
        Log.i("ActivityTaskManager", "Displayed net.mbcplus.tv.fti/.Pair: +4s10ms"); // the pairing app, not the launcher
        File file = new File(context.getFilesDir(), "logcat");
        // Capture is asynchronous, so the test polls up to 200 times at 50 ms, about 10 s, for the
        // last logged line. Parsing earlier could miss crash lines that have not been flushed yet.
        for (int i = 0; i < 200 && !Files.readString(file.toPath()).contains(".Pair"); i++) {
            Thread.sleep(50);
        }

        List<LogError> crashes = agent.readCrashLog(context);
        // Each FATAL EXCEPTION block yields one entry, and the entries keep log order: tv, then
        // radio, then game.
        assertEquals(3, crashes.size());
        assertEquals("com.example.tv.Player$Error", crashes.get(0).getException());
        assertEquals("no stream", crashes.get(0).getCause());
        // A bare exception line with no ": message" part still produces an entry, named by the
        // whole line.
        assertEquals("java.lang.RuntimeException", crashes.get(1).getException());
        assertEquals("com.example.game", crashes.get(2).getPackageName());
        assertEquals("java.lang.IllegalStateException", crashes.get(2).getException());
        assertEquals("bad state", crashes.get(2).getCause());
        // The JSON total equals the size of the list it was built from.
        assertEquals(3, agent.buildExceptionsJson(crashes).getInt("total"));
        // Both readings are compared together as one array.
        assertArrayEquals(new int[]{2, 1}, agent.readAppStartStats(context, deviceInfo));
    }

    /** Past the last 7-minute slot of the hour (minute 56) the upload waits for the next hour's first. */
    @Test
    public void atMinute57ASevenMinuteIntervalWaitsForTheNextHoursFirstSlot() {
        new AppContainer(context);
        // 57 minutes is 3420 s into the hour. Slots every 420 s end at minute 56, and the next
        // hour's first slot is 420 s past the hour, 4020 s. So the delay is 4020 - 3420 = 600.
        assertEquals(600, TelemetryAgent.getInstance().computeHitDelay(57 * 60, 0, 7 * 60));
    }
}
