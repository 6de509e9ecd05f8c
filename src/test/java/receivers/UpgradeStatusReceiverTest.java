/*
 * The setUp gives the test thread the part of both the updater and the data model's caller. It
 * installs SkySystemServer, builds a DataModelExtractor whose listener records "channel data"
 * strings, and registers UpgradeStatusReceiver for both actions. notifyUpgrade runs the SET on its
 * own thread, because that call waits for the updater's answer. It spots the request broadcast by
 * the count of sent intents, answers it (or not) from the test thread, then collects the SET's
 * reply. The second test sends finished-upgrade statuses and checks the events they become.
 */
package receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.norvivo.icxdatamodel.DataModelExtractor;
import com.norvivo.icxdatamodel.DataModelInterface;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vendor.SkySystemServer;

/**
 * The OTA notifier and the updaters' answers: SET X_NORVIVO_COM_OTANotifier -> UpgradeManager's
 * broadcast -> UpgradeStatusReceiver, registered for the two actions as ICXService registers it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeStatusReceiverTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private DataModelInterface dataModel;

    @Before
    public void setUp() {
        SkySystemServer.install(new Properties());
        dataModel = new DataModelExtractor(context, (channel, data) -> events.add(channel + " " + data));
        IntentFilter filter = new IntentFilter("com.norvivo.icx.upgradeStatus");
        filter.addAction("com.norvivo.icx.upgradeNotificationStatus");
        context.registerReceiver(new UpgradeStatusReceiver(), filter);
    }

    /** SET AppUpgrade on the WebPA worker's thread; the updater (this thread) answers STATUS, or nothing when null. */
    private JSONObject notifyUpgrade(String status) throws Exception {
        // A FutureTask lets the test thread later collect the reply, or the exception, that
        // setCPEParams produced on its own thread.
        FutureTask<JSONObject> set = new FutureTask<>(() -> dataModel.setCPEParams(new JSONArray().put(new JSONObject()
                .put("name", "Device.X_NORVIVO_COM_OTANotifier.AppUpgrade").put("value", "{\"PackageName\":\"com.example.game\"}"))));
        // Broadcasts sent before the SET are counted, so the one it sends is found at index
        // before.
        int before = shadowOf(context).getBroadcastIntents().size();
        new Thread(set).start();
        while (shadowOf(context).getBroadcastIntents().size() == before) Thread.sleep(10);
        Intent request = shadowOf(context).getBroadcastIntents().get(before);
        assertEquals("com.norvivo.icx.upgradeNotification", request.getAction());
        assertEquals("App", request.getStringExtra("Type"));
        if (status != null) {
            // The answer echoes the request's UUID so the waiting SET can match it. Reason goes
            // along, for the rejection message.
            context.sendBroadcast(new Intent("com.norvivo.icx.upgradeNotificationStatus")
                    .putExtra("UUID", request.getStringExtra("UUID")).putExtra("Status", status).putExtra("Reason", "LowStorage"));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // With no answer, the SET returns only after its own wait runs out. The 20-second bound on
        // get keeps a hung SET from blocking the test forever.
        return set.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void upgradeNotificationIsAcceptedRejectedOrTimesOut() throws Exception {
        // Accepted becomes 200 with parameters "Accepted". Rejected becomes 409 quoting the
        // Reason. No answer becomes 520 "No response obtained".
        assertEquals("{\"parameters\":\"Accepted\",\"statusCode\":200}", notifyUpgrade("Accepted").toString());
        assertEquals("{\"message\":\"Rejected by ODM, Reason: LowStorage\",\"statusCode\":409}", notifyUpgrade("Rejected").toString());
        assertEquals("{\"message\":\"No response obtained\",\"statusCode\":520}", notifyUpgrade(null).toString());
    }

    @Test
    public void upgradeResultsBecomeEvents() throws Exception {
        context.sendBroadcast(new Intent("com.norvivo.icx.upgradeStatus").putExtra("Type", "Application").putExtra("UUID", "u-1")
                .putExtra("Status", "success").putExtra("PackageName", "com.example.game").putExtra("Version", "2.3"));
        context.sendBroadcast(new Intent("com.norvivo.icx.upgradeStatus").putExtra("Type", "Firmware").putExtra("UUID", "u-2")
                .putExtra("Status", "failed").putExtra("Reason", "LowStorage"));
        shadowOf(Looper.getMainLooper()).idle();
        // Events may be recorded off the main thread, so this polls up to 500 times, 10 ms apart,
        // for both.
        for (int i = 0; i < 500 && events.size() < 2; i++) Thread.sleep(10);

        // Sorting removes any dependence on which event came first: "app-upgrade" sorts before
        // "firmware-upgrade".
        events.sort(null);
        // Type Application maps to the app-upgrade channel and Firmware to firmware-upgrade. Each
        // event carries only the extras that were sent: Version and PackageName for the app,
        // Reason for the firmware.
        assertEquals("[app-upgrade {\"Status\":\"success\",\"UUID\":\"u-1\",\"Version\":\"2.3\",\"PackageName\":\"com.example.game\"}, "
                + "firmware-upgrade {\"Status\":\"failed\",\"UUID\":\"u-2\",\"Reason\":\"LowStorage\"}]", events.toString());
    }
}
