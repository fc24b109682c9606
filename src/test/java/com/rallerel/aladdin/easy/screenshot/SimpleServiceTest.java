/*
 * Checks SimpleService alone. With a 1000 ms interval it must not open the viewer within 3 s of
 * creation. It must then stop itself and start DisplayScreenshot with the new-task flag within
 * about 2 s more.
 */
package com.rallerel.aladdin.easy.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimpleServiceTest {

    @Test
    public void opensTheViewerAfterTheIntervalAndTwoAndAHalfSeconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 1000 ms plus the 2.5 s named in the test gives 3.5 s, so the 3 s check below falls
        // before the viewer is due.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("start_interval", "1000").commit();

        SimpleService service = Robolectric.buildService(SimpleService.class).create().get();
        Thread.sleep(3000);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Polls in 100 ms steps for up to 2 s, ending early once the service has stopped itself.
        for (int i = 0; i < 20 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(100);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(DisplayScreenshot.class.getName(), viewer.getComponent().getClassName());
        // The flag is required because the start comes from a service context rather than an
        // activity.
        assertTrue((viewer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
