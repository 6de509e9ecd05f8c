/*
 * Creates TelemetryService under Robolectric, takes the PendingIntent of its last foreground
 * notification and checks that it targets MainActivity. It then checks that MainActivity, built
 * from that intent, finishes as soon as it is set up. The finally block destroys the service and
 * clears both connectivity properties so the next test does not inherit them.
 */
package com.norvivo.remotemonitoringlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import vendor.SkySystemServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void openingTheTelemetryNotificationFinishesItsScreen() {
        // Both connectivity hosts point at the loopback address, so the service's checks stay on
        // this machine.
        System.setProperty("icx.connectivity.host", "http://127.0.0.1:9/");
        System.setProperty("icx.connectivity.alternate_host", "http://127.0.0.1:9/");
        SkySystemServer.install(new Properties());
        ServiceController<TelemetryService> service = Robolectric.buildService(TelemetryService.class).create();
        try {
            // The inner shadowOf gives the service's last foreground notification, and the outer
            // one unwraps the Intent saved in its contentIntent.
            Intent open = shadowOf(shadowOf(service.get()).getLastForegroundNotification().contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
            assertTrue(Robolectric.buildActivity(MainActivity.class, open).setup().get().isFinishing());
        } finally {
            service.destroy();
            System.clearProperty("icx.connectivity.host");
            System.clearProperty("icx.connectivity.alternate_host");
        }
    }
}
