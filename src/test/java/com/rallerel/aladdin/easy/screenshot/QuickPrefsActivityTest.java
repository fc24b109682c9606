/*
 * Tests the settings activity end to end under Robolectric. Launch builds the preferences and
 * locks portrait, with or without a network. On a device without the screenshot tool, a dialog
 * appears, the first checkbox is disabled and a "testdb" database is left as a marker; if that
 * marker already exists, the check is skipped. Pausing with "screenshot" on starts SimpleService,
 * shows a toast after the interval and opens the viewer. The tests read package-visible fields of
 * the activity directly.
 */
package com.rallerel.aladdin.easy.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuickPrefsActivityTest {

    /**
     * Messages are matched only by prefix, so the dialog may append further text.
     */
    private static final String UNSUPPORTED = "Sorry but 'Easy Screenshot' doesn't work in this device.";

    private QuickPrefsActivity start() {
        QuickPrefsActivity activity = Robolectric.buildActivity(QuickPrefsActivity.class).setup().get();
        // The ad load reports back through a post to the main looper, so the preferences exist
        // only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Lets the main looper run, in real time as the activity's timers do, until done or 5 s. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // The condition is checked first, so this returns at once if it already holds. After 50
        // rounds it gives up silently and leaves failure to the caller's assertions.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void launchBuildsSettingsOnceTheAdLoads() {
        QuickPrefsActivity activity = start();

        assertNotNull(activity.findPreference("screenshot"));
        assertNotNull(activity.findPreference("text"));
        assertNotNull(activity.findPreference("display"));
        assertNotNull(activity.findPreference("start_interval"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void launchWithoutNetworkStillBuildsSettings() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, the ad load takes its failure path, so this checks that the
        // settings are built on failure too.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        assertNotNull(start().findPreference("screenshot"));
    }

    @Test
    public void deviceWithoutScreenshotToolIsToldSoAndMarked() throws Exception {
        QuickPrefsActivity activity = start();
        // The dialog is created later by a timer, not during setup, so the test polls until the
        // field is set.
        runUntil(() -> activity.alertDialog != null);

        assertTrue(activity.alertDialog.isShowing());
        assertTrue(shadowOf(activity.alertDialog).getMessage().toString().startsWith(UNSUPPORTED));
        assertFalse(activity.checkbox1.isEnabled());
        // The database shows that the check has run; the next test creates it in advance to take
        // the other path.
        assertTrue(activity.getDatabasePath("testdb").exists());

        // Pressing the positive button must finish the activity, which the idle lets happen.
        activity.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void markerFromAnEarlierStartSkipsTheCheck() throws Exception {
        RuntimeEnvironment.getApplication().openOrCreateDatabase("testdb", SQLiteDatabase.OPEN_READWRITE, null).close();

        ActivityController<QuickPrefsActivity> controller = Robolectric.buildActivity(QuickPrefsActivity.class).setup();
        QuickPrefsActivity activity = controller.get();
        // Polling stops once counter turns positive. The assertion then requires that it reached
        // exactly 1 rather than running ahead.
        runUntil(() -> activity.counter > 0);

        assertEquals(1, activity.counter);
        assertTrue(activity.alertDialog.isShowing());
        assertTrue(shadowOf(activity.alertDialog).getMessage().toString().startsWith(UNSUPPORTED));
        assertNull(activity.p);
        assertTrue(activity.checkbox1.isEnabled());

        // After destroy, 3.5 s of real time and an idle give any pending timer a chance to fire;
        // counter staying at 1 shows it did not.
        controller.destroy();
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.counter);
    }

    /** Starts the settings screen, sets "screenshot" and a 5 s interval, and leaves it. */
    private QuickPrefsActivity leaveWithScreenshot(boolean screenshot) {
        ActivityController<QuickPrefsActivity> controller = Robolectric.buildActivity(QuickPrefsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // commit() writes synchronously, so the values are stored before pause reads them. The
        // interval is a string, as list preferences store.
        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit()
                .putBoolean("screenshot", screenshot).putString("start_interval", "5000").commit();
        controller.pause();
        return controller.get();
    }

    @Test
    public void leavingWithScreenshotOnTakesItAndOpensTheViewer() {
        QuickPrefsActivity activity = leaveWithScreenshot(true);
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(SimpleService.class.getName(), service.getComponent().getClassName());

        // At 4900 ms there is no toast yet and at 5000 ms there is, pinning the toast to exactly
        // the 5000 ms interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Screenshot taken successfully!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The viewer is not open at 5000 ms but is by 7000 ms, and its key is the activity's
        // timestamp.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisplayScreenshot.class.getName(), viewer.getComponent().getClassName());
        assertEquals(activity.timestamp, viewer.getStringExtra("key"));
    }

    @Test
    public void leavingWithScreenshotOffStartsNothing() {
        QuickPrefsActivity activity = leaveWithScreenshot(false);
        // 8000 ms goes past the 7000 ms the screenshot-on case needs, so nothing is still pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));

        assertNull(shadowOf(activity).getNextStartedService());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
