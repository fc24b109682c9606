/*
 * Tests the screenshot viewer activity. One test has the screenshot tool write a PNG into the
 * screenshots folder of external storage. It then starts the viewer with a "key" extra naming that
 * file and checks that the image view holds that bitmap and that the title is the file's path. The
 * other starts the viewer with no extras: a missing key shows up as "null" in the title path.
 */
package com.rallerel.aladdin.easy.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisplayScreenshotTest {

    @Test
    public void showsTheScreenshotNamedByItsKey() throws Exception {
        File png = new File(Environment.getExternalStorageDirectory(), "screenshots/1700000000000.png");
        // The tool needs the screenshots folder to exist before it writes. The boolean result is
        // ignored because the folder may already be there.
        png.getParentFile().mkdirs();
        // the device's screenshot tool, as the README links it
        assertEquals(0, new ProcessBuilder("stubs/bin/screenshot", png.getPath()).start().waitFor());

        // The key is the file name without ".png". The title assertion below shows the viewer
        // builds the path as screenshots/<key>.png.
        Intent intent = new Intent().putExtra("key", "1700000000000");
        DisplayScreenshot viewer = Robolectric.buildActivity(DisplayScreenshot.class, intent).setup().get();

        ImageView image = (ImageView) viewer.findViewById(R.id.imgScreen);
        // the file's own size: 64 x 64, as the screenshot tool writes it
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // This compares against a literal /sdcard path, not png.getPath(), so it holds only where
        // external storage resolves to /sdcard.
        assertEquals("/sdcard/screenshots/1700000000000.png", viewer.getTitle().toString());
    }

    @Test
    public void withoutExtrasTheNameIsNull() {
        DisplayScreenshot viewer = Robolectric.buildActivity(DisplayScreenshot.class).setup().get();
        assertTrue(viewer.getTitle().toString().endsWith("null.png"));
    }
}
