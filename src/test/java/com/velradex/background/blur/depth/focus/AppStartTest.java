/*
 * Checks that AppStart's run goes from the splash screen straight to the launcher, and that every
 * screenshot it writes decodes to a bitmap with real size.
 */
package com.velradex.background.blur.depth.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theStartRunsToTheLauncherAndWritesItsPngs() throws Exception {
        // The PNGs go to the test app's cache directory, not to target/app-start.
        List<File> pngs = AppStart.run(new File(RuntimeEnvironment.getApplication().getCacheDir(), "app-start"));
        // Exactly two screens in this order; each name is run's one-based counter plus the
        // activity's simple name.
        assertEquals("[1-SplashActivity.png, 2-LauncherActivity.png]", pngs.stream().map(File::getName).toList().toString());
        for (File png : pngs) {
            Bitmap bitmap = BitmapFactory.decodeFile(png.getPath());
            assertTrue(png.getName(), bitmap.getWidth() > 0 && bitmap.getHeight() > 0);
        }
    }
}
