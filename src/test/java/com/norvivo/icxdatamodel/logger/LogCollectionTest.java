/*
 * Drives log collection through the data model and checks its output. Settings under LOG_SETTINGS
 * are written with setCPEParams. The app's own Log calls feed the logcat that LogFeed installs.
 * Results are read back from filesDir/logs and from the datagrams that SyslogServer receives.
 * setUp installs vendor properties, builds a DataModelExtractor and publishes the feed file and
 * the syslog port as system properties before any setting is made. await pumps the main looper
 * while the work runs. tearDown stops the LogcatReader singleton so no reader carries over into
 * the next test.
 */
package com.norvivo.icxdatamodel.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Log;

import com.norvivo.icxdatamodel.DataModelExtractor;
import com.norvivo.icxdatamodel.DataModelInterface;
import com.norvivo.icxdatamodel.utils.SharedPreferenceHelper;

import java.io.File;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.LogFeed;
import syslog.SyslogServer;
import vendor.SkySystemServer;

/**
 * Log collection as Device.X_NORVIVO_COM_DeviceLog.LogSettings drives it: logcat (its stand-in,
 * giving the app's own lines) -> LogReaderTask -> filesDir/logs/logfile.N, and the syslog copy.
 */
@RunWith(RobolectricTestRunner.class)
public class LogCollectionTest {
    private static final String LOG_SETTINGS = "Device.X_NORVIVO_COM_DeviceLog.LogSettings.";

    private final Application app = RuntimeEnvironment.getApplication();
    private final SyslogServer syslog = new SyslogServer();
    private DataModelInterface dataModel;
    private File logs;

    @Before
    public void setUp() throws Exception {
        SkySystemServer.install(new Properties());
        dataModel = new DataModelExtractor(app, (channel, data) -> { });
        System.setProperty("icx.logcat", LogFeed.install(File.createTempFile("logcat", ".txt")));
        System.setProperty("icx.syslog.port", String.valueOf(syslog.start()));
        logs = new File(app.getFilesDir(), "logs");
    }

    @After
    public void tearDown() throws Exception {
        LogcatReader.getInstance().stopLogcatReader();
        LogFeed.close();
        syslog.stop();
    }

    /**
     * Wraps one setting as a single-element JSON array of {name, value} and returns the reply's
     * statusCode, which is 200 when the value is accepted and 400 when it is refused.
     */
    private int set(String name, String value) throws Exception {
        return dataModel.setCPEParams(new JSONArray().put(new JSONObject().put("name", LOG_SETTINGS + name).put("value", value)))
                .getInt("statusCode");
    }

    /** Runs the main looper until the condition holds or 20 s have passed. */
    private boolean await(BooleanSupplier condition) throws Exception {
        // Checks every 50 ms, idling the main looper on each pass so that work posted to it runs.
        // The check after the loop lets a condition that turns true right at the deadline still
        // pass.
        for (long end = System.currentTimeMillis() + 20_000; !condition.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    @Test
    public void theAppsLinesAreWrittenRotatedAtTheSizeSetAndSentToSyslog() throws Exception {
        app.getSharedPreferences("com.norvivo.icx.ICX_RMT_PREF", 0).edit().putString("PSEUDO_ID", "PID7").commit();
        // Switches syslog forwarding on and aims it at the loopback address where syslog listens.
        SharedPreferenceHelper.getInstance().setDataInShared(app, "syslog_status", "true");
        SharedPreferenceHelper.getInstance().setDataInShared(app, "syslog_server", "127.0.0.1");
        // 4MB is refused and 1MB accepted, so the file limit is 1 MiB.
        assertEquals(400, set("Size", "4MB"));
        assertEquals(200, set("Size", "1MB"));
        // 1200 lines of about 1000 characters each come to roughly 1.2 MB. That is more than one 1
        // MiB file holds, so exactly one rotation to logfile.1 is expected and logfile.2 must not
        // appear.
        String text = "x".repeat(1000);
        for (int i = 0; i < 1200; i++) {
            Log.e("LogTest", i + " " + text);
        }

        assertTrue(await(new File(logs, "logfile.1")::exists));
        // The delta lets the rotated file end anywhere within one log line of 1,048,576 bytes.
        assertEquals(1048576, new File(logs, "logfile.1").length(), text.length() + 20); // rotated at 1 MiB
        assertFalse(new File(logs, "logfile.2").exists());
        String datagram;
        do {
            datagram = syslog.next(5000);
        } while (datagram != null && !datagram.endsWith(" E LogTest : 0 " + text));
        assertTrue(datagram != null);
        assertTrue(datagram, datagram.startsWith("PID7 ")); // the box's pseudo ID leads each line

        assertEquals(200, set("StartLogFetchProcess", "false"));
    }

    @Test
    public void collectionEndsWhenLogcatEnds() throws Exception {
        assertEquals(200, set("Priority", "E"));
        Log.e("LogTest", "last line");
        File file = new File(logs, "logfile.0");
        assertTrue(await(() -> file.length() > 0));

        LogFeed.close(); // logcat ends within a second
        Thread.sleep(3000);
        // Runs at most 100 queued tasks, stopping early once the looper is idle, so a task that
        // keeps reposting itself cannot hang the test.
        for (int i = 0; i < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Thread.sleep(200);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle()); // no reader left spinning on an ended logcat
    }
}
