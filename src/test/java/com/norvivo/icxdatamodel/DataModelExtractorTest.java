/*
 * Exercises DataModelExtractor through DataModelInterface with JSON in and JSON out. Each reply
 * carries a statusCode, and for reads a parameters array of name/value objects. The tests expect
 * 200 on success, 400 for a refused or out-of-range request and 520 for an unknown namespace or
 * failed action. setUp builds a fresh extractor per test after installing empty vendor properties.
 * It then drains the main looper so work posted during construction finishes before any request.
 * get and set wrap one path, or one name/value pair, in the array form the interface takes.
 */
package com.norvivo.icxdatamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.norvivo.icxdatamodel.common.Utils;

import java.io.File;
import java.util.Properties;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bluetooth.RemoteControl;
import vendor.SkySystemServer;

/**
 * The data model as RequestHandler drives it: GET / SET / ADD_ROW / DELETE_ROW through the "2"
 * methods, with the vendor service stand-in bound.
 */
@RunWith(RobolectricTestRunner.class)
public class DataModelExtractorTest {
    /**
     * Granted or denied around the blocking tests, this decides whether a component's enabled
     * state can change.
     */
    private static final String BLOCK_PERMISSION = "android.permission.CHANGE_COMPONENT_ENABLED_STATE";
    /**
     * The app used as the blocking target; it gets a launcher activity only where a test registers
     * one.
     */
    private static final ComponentName GAME = new ComponentName("com.example.game", "com.example.game.Main");

    private Application context;
    private DataModelInterface dataModel;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SkySystemServer.install(new Properties());
        // The callback ignores every channel and payload.
        dataModel = new DataModelExtractor(context, (channel, data) -> { });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject get(String path) {
        return dataModel.retrieveCPEParams(new JSONArray().put(path));
    }

    private JSONObject set(String path, String value) throws Exception {
        return dataModel.setCPEParams(new JSONArray().put(new JSONObject().put("name", path).put("value", value)));
    }

    @Test
    public void getOfALeafAnswersNameAndValue() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2,000,000,000 bytes is reported as "2000000", the total divided by 1000.
        memory.totalMem = 2_000_000_000L;
        shadowOf((ActivityManager) context.getSystemService(ActivityManager.class)).setMemoryInfo(memory);

        JSONObject reply = get("Device.DeviceInfo.MemoryStatus.Total");

        assertEquals(200, reply.getInt("statusCode"));
        JSONObject total = reply.getJSONArray("parameters").getJSONObject(0);
        assertEquals("Device.DeviceInfo.MemoryStatus.Total", total.getString("name"));
        assertEquals("2000000", total.getString("value"));
    }

    @Test
    public void getOfAnObjectAnswersItsWholeBranch() throws Exception {
        // A trailing dot asks for an object. The answer is one parameter whose value is an array
        // of every entry beneath it, nested ones such as MemoryStatus.Total included.
        JSONObject reply = get("Device.DeviceInfo.");

        assertEquals(200, reply.getInt("statusCode"));
        JSONObject branch = reply.getJSONArray("parameters").getJSONObject(0);
        assertEquals("Device.DeviceInfo.", branch.getString("name"));
        // Checked by substring on the JSON text, because entry order is not asserted.
        String entries = branch.getJSONArray("value").toString();
        assertTrue(entries.contains("\"Device.DeviceInfo.ModelName\""));
        assertTrue(entries.contains("\"Device.DeviceInfo.MemoryStatus.Total\""));
    }

    @Test
    public void setEnableLoggingIsStoredAndReadBack() throws Exception {
        // An empty settings file, as a failed earlier write leaves it, is read as an empty object.
        new File(context.getFilesDir(), "sharedFile").createNewFile();
        // Every parameter is applied, in order.
        JSONObject reply = dataModel.setCPEParams(new JSONArray()
                .put(new JSONObject().put("name", "Device.X_NORVIVO_COM_ICXSettings.EnableLogging").put("value", "false"))
                .put(new JSONObject().put("name", "Device.X_NORVIVO_COM_ICXSettings.EnableLogging").put("value", "true")));

        // Both entries name the same parameter, so the stored value shows which one was applied
        // last.
        assertEquals(200, reply.getInt("statusCode"));
        // "true" is the second value, so the parameters were applied in array order.
        assertEquals("true", Utils.readFromFile(context, "IS_LOG_ENABLED"));
        // Reading back through GET returns the same string that was written to the file.
        assertEquals("true", get("Device.X_NORVIVO_COM_ICXSettings.EnableLogging")
                .getJSONArray("parameters").getJSONObject(0).getString("value"));
    }

    @Test
    public void wifiMacIsAnsweredUnderItsOwnNameOffWifi() throws Exception {
        JSONObject wifiMac = get("Device.X_NORVIVO_COM_NetworkInfo.WifiMac").getJSONArray("parameters").getJSONObject(0);

        assertEquals("Device.X_NORVIVO_COM_NetworkInfo.WifiMac", wifiMac.getString("name"));
        // Off Wi-Fi the value is empty, but the name is still the requested path.
        assertEquals("", wifiMac.getString("value"));
    }

    @Test
    public void appListAnswersAnAppsParameterAndRefusesAnIndexBeyondIt() throws Exception {
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = "net.mbcplus.tv";
        launcher.versionName = "3.2.1";
        launcher.applicationInfo = new ApplicationInfo();
        launcher.applicationInfo.packageName = launcher.packageName;
        // With this one system package installed, row 1 holds its version and row 2 does not
        // exist.
        launcher.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(context.getPackageManager()).installPackage(launcher);

        assertEquals("3.2.1", get("Device.DeviceInfo.X_NORVIVO_COM_SystemAppStatus.1.Version")
                .getJSONArray("parameters").getJSONObject(0).getString("value"));
        // An index past the last row gives 400, not the 520 of an unknown path.
        assertEquals(400, get("Device.DeviceInfo.X_NORVIVO_COM_SystemAppStatus.2").getInt("statusCode"));
    }

    @Test
    public void rcuInfoIsReadFromTheRemoteOverBleElseFromTheLastReading() throws Exception {
        // This remote answers BLE queries with these manufacturer, battery and version lines until
        // off() is called.
        RemoteControl remote = RemoteControl.at("F4:B8:5E:00:00:01", "RCU-BLE");
        remote.answer("manufacturer=Norvivo", "battery=80", "version=1.0.4");

        JSONObject answered = getWhileTheMainLooperRuns("Device.DeviceInfo.X_NORVIVO_COM_RCUInfo.RCUInfo");
        assertEquals(true, answered.getBoolean("ConnectionStatus"));
        assertEquals("80", answered.getString("BatteryLevel"));
        assertEquals("RCU-BLE", answered.getString("Name"));
        assertEquals("1.0.4", answered.getString("Version"));

        // Once the remote is off, the reply falls back to the last reading: disconnected, with
        // battery and version kept.
        remote.off();
        JSONObject stored = getWhileTheMainLooperRuns("Device.DeviceInfo.X_NORVIVO_COM_RCUInfo.RCUInfo");
        assertEquals(false, stored.getBoolean("ConnectionStatus"));
        assertEquals("80", stored.getString("BatteryLevel"));
        assertEquals("1.0.4", stored.getString("Version"));
    }

    /** The GET waits on its own thread, as the link's worker does, for callbacks on the main looper. */
    private JSONObject getWhileTheMainLooperRuns(String path) throws Exception {
        // The GET runs on its own thread while this thread idles the main looper every 20 ms. A
        // GET that waits for a main-looper callback on the test thread would never finish, because
        // only the test thread runs that looper.
        FutureTask<JSONObject> reply = new FutureTask<>(() -> get(path));
        new Thread(reply).start();
        while (!reply.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // For this path the parameter's value is a JSON object, not a string.
        return reply.get().getJSONArray("parameters").getJSONObject(0).getJSONObject("value");
    }

    @Test
    public void unknownPathAndRefusedSetGiveTheirCodes() throws Exception {
        JSONObject unknown = get("Device.X_NORVIVO_COM_NoSuchObject.Value");
        // An unknown namespace gives 520 with the fixed message.
        assertEquals(520, unknown.getInt("statusCode"));
        assertEquals("Error Unsupported Namespace", unknown.getString("message"));

        // Rows are created only by ADD_ROW, so a SET on a row path is refused with 400.
        assertEquals(400, set("Device.X_NORVIVO_COM_BlockedApps.1", "x").getInt("statusCode"));
    }

    @Test
    public void addRowBlocksTheAppAndDeleteRowUnblocksIt() throws Exception {
        // Granted before ADD_ROW, so the app can be disabled.
        shadowOf(context).grantPermissions(BLOCK_PERMISSION);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(GAME);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN/LAUNCHER filter makes GAME a launchable activity.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(GAME, launcher);

        JSONObject added = dataModel.addCPEItem("Device.X_NORVIVO_COM_BlockedApps",
                new JSONObject().put("Package", GAME.getPackageName()).put("Reason", "parental"));

        assertEquals(200, added.getInt("statusCode"));
        // Adding the row disables the app's component.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                context.getPackageManager().getComponentEnabledSetting(GAME));
        // The new row is index 1 and holds the package.
        assertEquals(GAME.getPackageName(), get("Device.X_NORVIVO_COM_BlockedApps.1.Package")
                .getJSONArray("parameters").getJSONObject(0).getString("value"));

        // DELETE_ROW by row path re-enables the component and removes the row.
        JSONObject deleted = dataModel.deleteCPEItem("Device.X_NORVIVO_COM_BlockedApps.1");

        assertEquals(200, deleted.getInt("statusCode"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                context.getPackageManager().getComponentEnabledSetting(GAME));
        // NumberOfEntries is reported as a string, here "0" after the delete.
        assertEquals("0", get("Device.X_NORVIVO_COM_BlockedApps.NumberOfEntries")
                .getJSONArray("parameters").getJSONObject(0).getString("value"));
    }

    @Test
    public void blockedAppErrorsKeepTheirCodes() throws Exception {
        JSONObject noReason = dataModel.addCPEItem("Device.X_NORVIVO_COM_BlockedApps",
                new JSONObject().put("Package", GAME.getPackageName()));
        // A row without Reason is refused with 400 and this message.
        assertEquals(400, noReason.getInt("statusCode"));
        assertEquals("Invalid Parameters", noReason.getString("message"));

        // An entry that cannot be unblocked (no permission) ends the reset with 520 instead of
        // retrying it for ever.
        shadowOf(context).grantPermissions(BLOCK_PERMISSION);
        dataModel.addCPEItem("Device.X_NORVIVO_COM_BlockedApps",
                new JSONObject().put("Package", GAME.getPackageName()).put("Reason", "parental"));
        // Denied after the row exists, so the reset below cannot re-enable the app.
        shadowOf(context).denyPermissions(BLOCK_PERMISSION);

        // The reset gives up on the entry it cannot unblock and answers 520.
        JSONObject reset = set("Device.X_NORVIVO_COM_BlockedApps.ResetBlockedApps", "{}");
        assertEquals(520, reset.getInt("statusCode"));
        assertEquals("Failed to unblock some apps", reset.getString("message"));
    }
}
