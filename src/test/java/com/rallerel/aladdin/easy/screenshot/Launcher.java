/*
 * Drives the app by hand and asserts nothing. It finds the launcher activity through the package
 * manager, starts it, runs the main looper in real time, then prints the preference screen and any
 * showing alert dialog to standard output. The cast to QuickPrefsActivity needs the manifest's
 * launcher to be that class; any other class ends the run with a ClassCastException.
 */
package com.rallerel.aladdin.easy.screenshot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app with Robolectric as the phone: `mvn -q test -Dtest=Launcher`. It opens the
 * manifest's launcher activity, lets the main looper run for a few seconds, and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This intent comes from the manifest's MAIN/LAUNCHER entry, and its component supplies
        // the class name below. With no such entry, launch is null and the run fails there.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> main =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        QuickPrefsActivity activity = (QuickPrefsActivity) Robolectric.buildActivity(main, launch).setup().get();

        // Each round sleeps 100 ms of wall time so timers on real threads can fire, then advances
        // the looper's clock by the same 100 ms so delayed messages run. Fifty rounds come to
        // about 5 s.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        System.out.println("== " + activity.getTitle() + " ==");
        PreferenceScreen screen = activity.getPreferenceScreen();
        // The screen is null until preferences are added, and in that case nothing is listed.
        for (int i = 0; screen != null && i < screen.getPreferenceCount(); i++) {
            Preference p = screen.getPreference(i);
            // Checkboxes print [x] or [ ], lists print the selected entry's label (String.valueOf
            // turns a missing one into "null"), and other preferences print nothing.
            String value = p instanceof CheckBoxPreference ? (((CheckBoxPreference) p).isChecked() ? "[x]" : "[ ]")
                    : p instanceof ListPreference ? String.valueOf(((ListPreference) p).getEntry()) : "";
            System.out.println(p.getTitle() + ": " + value + (p.isEnabled() ? "" : " (disabled)"));
        }
        // The latest dialog may already be dismissed, so it is printed only while it shows.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog: " + shadowOf(dialog).getTitle() + " --");
            System.out.println(shadowOf(dialog).getMessage());
        }
    }
}
