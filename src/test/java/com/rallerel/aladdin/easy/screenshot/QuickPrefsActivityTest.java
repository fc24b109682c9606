package com.rallerel.aladdin.easy.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickPrefsActivityTest {

    @Test
    public void launchBuildsSettingsOnceTheAdLoads() {
        QuickPrefsActivity activity = Robolectric.setupActivity(QuickPrefsActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.findPreference("screenshot"));
        assertNotNull(activity.findPreference("text"));
        assertNotNull(activity.findPreference("display"));
        assertNotNull(activity.findPreference("start_interval"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }
}
