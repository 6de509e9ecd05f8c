/*
 * Registers ICXService's receivers by reflectively calling its private registerReceivers on a
 * created service, with DataModelExtractor's listener recording events. Two installed packages,
 * one holding com.norvivo.icx.BROADCAST_PERMISSION, each send the speed-test trigger and the
 * Kinesis key error. The recorded events show that only the permitted sender's broadcasts reach
 * the data model.
 */
package receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.norvivo.icx.ICXService;
import com.norvivo.icxdatamodel.DataModelExtractor;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import vendor.SkySystemServer;

/** The speed-test trigger and the Kinesis key error, as ICXService registers their receivers. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestTriggerReceiverTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Installs pkg with the given permissions marked granted and returns a context whose
     * broadcasts are sent as that package.
     */
    private Context sender(String pkg, String... permissions) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.requestedPermissions = permissions;
        info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(context.getPackageManager()).installPackage(info);
        return context.createPackageContext(pkg, 0);
    }

    @Test
    public void onlyASenderHoldingThePermissionGetsAnEvent() throws Exception {
        SkySystemServer.install(new Properties());
        List<String> events = new CopyOnWriteArrayList<>();
        new DataModelExtractor(context, (channel, data) -> events.add(channel + " " + data));
        // Registers the same receivers the service itself registers, without starting the service.
        ReflectionHelpers.callInstanceMethod(Robolectric.buildService(ICXService.class).create().get(), "registerReceivers");
        Context stranger = sender("com.example.stranger");
        Context selfcare = sender("com.example.selfcare", "com.norvivo.icx.BROADCAST_PERMISSION");

        for (Context from : new Context[]{stranger, selfcare}) {
            from.sendBroadcast(new Intent("com.norvivo.icx.triggerspeedtest"));
            from.sendBroadcast(new Intent("com.norvivo.remotemonitoring.kinesiskeyerrornotify"));
        }
        shadowOf(Looper.getMainLooper()).idle();

        // Four broadcasts from the stranger and two from selfcare give exactly two events, one per
        // action. The stranger's produce none.
        assertEquals("[get-speedtest-data {\"Status\":\"\"}, kinesis-key-update {\"Status\":\"KINESIS KEY FAILED\"}]", events.toString());
    }
}
