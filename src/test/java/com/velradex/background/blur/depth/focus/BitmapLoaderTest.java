/*
 * Checks that BitmapLoader.load shrinks an image to fit BitmapLoader.maxSize, keeping its aspect
 * ratio, and that it returns null for a file that is not an image.
 */
package com.velradex.background.blur.depth.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {

    @Test
    public void loadFitsWithinMaxSizeAndRejectsNonImages() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File png = new File(dir, "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 900x300 PNG, three times as wide as it is tall.
            Bitmap.createBitmap(900, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File text = new File(dir, "note.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("no image".getBytes());
        }
        // maxSize is static and shared by every test, so its old value is saved here and put back
        // in the finally block.
        int saved = BitmapLoader.maxSize;
        BitmapLoader.maxSize = 200;
        try {
            Bitmap bitmap = BitmapLoader.load(png.getPath());
            assertEquals(200, bitmap.getWidth());
            // 900x300 fitted into 200 gives a long side of 200 and a short side of 300*200/900 =
            // 66.7, which the loader rounds to 67.
            assertEquals(67, bitmap.getHeight());
            assertNull(BitmapLoader.load(text.getPath()));
        } finally {
            BitmapLoader.maxSize = saved;
        }
    }
}
