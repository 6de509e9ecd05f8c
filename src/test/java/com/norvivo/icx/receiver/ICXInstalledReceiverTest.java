/*
 * Checks two receivers. ICXSelfStarter launches MainActivity on its action. ICXInstalledReceiver
 * does so only when the status names this app's own package. getNextStartedActivity drains one
 * launch at a time, so each assertion sees only the call just before it.
 */
package com.norvivo.icx.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.norvivo.icx.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ICXInstalledReceiverTest {

    @Test
    public void selfStarterAndOwnUpgradeLaunchMainActivityAnotherPackageDoesNot() {
        Application app = RuntimeEnvironment.getApplication();
        new ICXSelfStarter().onReceive(app, new Intent("com.norvivo.icx.selfstart"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The same Intent is reused; putExtra replaces PackageName, so the two calls differ only
        // in the package.
        Intent status = new Intent("com.norvivo.icx.upgradeStatus").putExtra("Status", "INSTALLED").putExtra("Version", "1.0.12");
        new ICXInstalledReceiver().onReceive(app, status.putExtra("PackageName", "com.example.other"));
        // null means the status for another package queued no launch.
        assertNull(shadowOf(app).getNextStartedActivity());
        new ICXInstalledReceiver().onReceive(app, status.putExtra("PackageName", app.getPackageName()));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
