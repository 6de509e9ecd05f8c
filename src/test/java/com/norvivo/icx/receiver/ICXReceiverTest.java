/*
 * Sends BOOT_COMPLETED through the application, so it reaches the receivers registered for it.
 * MainActivity must be launched as soon as the main looper idles. After five more seconds of
 * looper time, the last broadcast must be the reboot notice, with a timestamp taken no earlier
 * than the boot. The stored AgentUtils timestamp must also end at 0.
 */
package com.norvivo.icx.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.norvivo.icx.MainActivity;

import app.mgmt.AgentUtils;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ICXReceiverTest {

    @Test
    public void bootSendsTheRebootNoticeAndLaunchesMainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        // -1 differs from the 0 asserted at the end, which shows the boot path reset it.
        AgentUtils.setTimestamp(-1); // the services started before this boot
        // Read before the broadcast, so it is a lower bound for the notice's TIMESTAMP.
        long before = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the broadcast; the launch happens without any delay.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Advancing the looper 5 s runs work posted with a delay, which is where the notice is
        // sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The list also holds the BOOT_COMPLETED intent sent above, so the notice is taken from
        // the end.
        Intent reboot = sent.get(sent.size() - 1);
        assertEquals("com.norvivo.remotemonitoring.reboot", reboot.getAction());
        assertTrue(reboot.getLongExtra("TIMESTAMP", 0) >= before);
        assertEquals(0, AgentUtils.getTimestamp());
    }
}
