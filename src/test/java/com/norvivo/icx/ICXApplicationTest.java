/*
 * Checks that the application start has already queued ICXService, and that the service, once
 * created, is in the foreground. Its notification must carry the channel id and title from
 * resources. The start intent is taken from the shadow's queue of started services and passed to
 * buildService, so the service gets the same intent.
 */
package com.norvivo.icx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ICXApplicationTest {

    @Test
    public void startPutsICXServiceInTheForeground() {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ICXService.class.getName(), start.getComponent().getClassName());

        ICXService service = Robolectric.buildService(ICXService.class, start).create().get();
        // create() alone must put the service in the foreground; the test never calls
        // onStartCommand.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.channel_id), notification.getChannelId());
        assertEquals(app.getString(R.string.content_title), notification.extras.getString(Notification.EXTRA_TITLE));
    }
}
