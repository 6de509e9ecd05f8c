/*
 * Builds ProjectionActivity under Robolectric with no extra setup and checks that the activity is
 * already finishing once setup returns.
 */
package com.norvivo.icxdatamodel;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProjectionActivityTest {

    @Test
    public void withoutAProjectionSocketTheScreenClosesAtOnce() {
        assertTrue(Robolectric.buildActivity(ProjectionActivity.class).setup().get().isFinishing());
    }
}
