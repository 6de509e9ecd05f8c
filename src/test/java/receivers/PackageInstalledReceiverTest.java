/*
 * Blocks apps through DataModelExtractor, then checks the package manager's component state, the
 * events passed to the extractor's listener and the broadcast lists. setUp installs
 * SkySystemServer and builds the extractor with a listener that records each event as "channel
 * data". It then runs the main-looper tasks the constructor posted and grants
 * CHANGE_COMPONENT_ENABLED_STATE, so the code may disable components. install() registers a
 * package with one launcher activity. One test blocks an app before it exists and lets
 * PackageInstalledReceiver apply the block on install. The other sends a BlockAppsList with one
 * valid and one invalid entry.
 */
package receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.norvivo.icxdatamodel.DataModelExtractor;
import com.norvivo.icxdatamodel.DataModelInterface;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vendor.SkySystemServer;

/** App blocking beyond ADD_ROW / DELETE_ROW: an app installed after its block, the launcher's list, BlockAppsList. */
@RunWith(RobolectricTestRunner.class)
public class PackageInstalledReceiverTest {
    private static final ComponentName CHESS = new ComponentName("com.example.chess", "com.example.chess.Main");
    private static final ComponentName GAME = new ComponentName("com.example.game", "com.example.game.Main");

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * A thread-safe list, since the listener may be called off the test thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private DataModelInterface dataModel;

    @Before
    public void setUp() {
        SkySystemServer.install(new Properties());
        dataModel = new DataModelExtractor(context, (channel, data) -> events.add(channel + " " + data));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(context).grantPermissions("android.permission.CHANGE_COMPONENT_ENABLED_STATE");
    }

    /**
     * The package gets version 1.0 and a MAIN/LAUNCHER filter on its activity, so it shows up as a
     * launchable app with a component that can be disabled.
     */
    private void install(ComponentName launcher) {
        PackageInfo info = new PackageInfo();
        info.packageName = launcher.getPackageName();
        info.versionName = "1.0";
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    @Test
    public void appBlockedBeforeItIsInstalledIsBlockedOnInstallAndListed() throws Exception {
        JSONObject added = dataModel.addCPEItem("Device.X_NORVIVO_COM_BlockedApps",
                new JSONObject().put("Package", CHESS.getPackageName()).put("Reason", "parental"));
        // The entry is stored even though the package isn't installed yet, and the reply says so.
        assertEquals("Success: Added item, but app not installed on device.", added.getString("parameters"));

        install(CHESS);
        // The receiver is called directly with a PACKAGE_ADDED intent whose data is
        // "package:<name>", the form the package name is read from.
        new PackageInstalledReceiver().onReceive(context, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + CHESS.getPackageName())));

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.getPackageManager().getComponentEnabledSetting(CHESS));
        // Exactly one event: the block applied on install, on the block-app channel.
        assertEquals("[block-app {\"Status\":\"APP_BLOCKED\",\"PackageName\":\"com.example.chess\"}]", events.toString());

        new BlockAppsReceiver().onReceive(context, new Intent("com.norvivo.icx.getblockedapps"));
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        // The last broadcast sent is the answer to the getblockedapps request.
        Intent list = sent.get(sent.size() - 1);
        assertEquals("com.norvivo.icx.blockedapps", list.getAction());
        // The listed entry keeps the Reason given when it was added and has an empty Version.
        assertEquals("[{\"PackageName\":\"com.example.chess\",\"Reason\":\"parental\",\"Version\":\"\"}]", list.getStringExtra("BlockedApps"));
    }

    @Test
    public void blockAppsListAnswersEachEntryAnd520WhenOneFails() throws Exception {
        install(GAME);
        // The first entry, BLOCK for the installed game, is valid. The second uses action HIDE for
        // a package that isn't installed.
        JSONObject reply = dataModel.setCPEParams(new JSONArray().put(new JSONObject()
                .put("name", "Device.X_NORVIVO_COM_BlockedApps.BlockAppsList")
                .put("value", "[{\"Action\":\"BLOCK\",\"Package\":\"com.example.game\",\"Reason\":\"parental\"},"
                        + "{\"Action\":\"HIDE\",\"Package\":\"com.example.quiz\",\"Reason\":\"parental\"}]")));

        // One failed entry turns the whole reply into 520. message then holds a JSON array with
        // one status object per entry, in request order.
        assertEquals(520, reply.getInt("statusCode"));
        JSONArray entries = new JSONArray(reply.getString("message"));
        assertEquals(200, entries.getJSONObject(0).getInt("Status"));
        assertEquals("Added item", entries.getJSONObject(0).getString("Message"));
        assertEquals(400, entries.getJSONObject(1).getInt("Status"));
        assertEquals("Invalid Action", entries.getJSONObject(1).getString("Message"));
        // The valid entry was still applied despite the other's failure.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.getPackageManager().getComponentEnabledSetting(GAME));
    }
}
