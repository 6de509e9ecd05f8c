/*
 * Checks MainActivity's launch path. The activity finishes at once and empties the default shared
 * preferences, and it asks for a location fix only after coarse location is granted. requested()
 * detects the request by scanning ShadowLog for one exact message under the agent tag.
 */
package com.norvivo.icx;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.preference.PreferenceManager;

import logging.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This must match the logged text exactly; rewording that log line breaks the test.
     */
    private static final String REQUESTED = "Location fetch listener started listening.";

    private static boolean requested() {
        // ShadowLog keeps every entry for the whole test, so once this is true it stays true.
        return ShadowLog.getLogsForTag("iCXMgmtAgent").stream().anyMatch(log -> log.msg.equals(REQUESTED));
    }

    @Test
    public void clearsLocationAndAsksForAFixOnceCoarseLocationIsGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // Without logging enabled, REQUESTED never reaches ShadowLog and requested() stays false
        // even when a request happens.
        Logger.setLoggingEnabled(true);
        // A stored source and latitude are seeded, so the emptiness check below shows the launch
        // removed them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Source", "AGPS").putString("Latitude", "1.5").commit();
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getAll().isEmpty());

        // A call while the permission is denied must not block the calls after it is granted.
        ICXService.getLocation(app);
        // No request is logged while the permission is still denied.
        assertFalse(requested());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // A second launch after the grant must now reach the request, despite the earlier denied
        // call.
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
        assertTrue(requested());
    }
}
