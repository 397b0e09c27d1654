/*
 * Drives the crop screen end to end. A 200 x 200 four-colour PNG is cached and the screen is
 * started through CropImage's builder. A touch drag moves the crop frame, and the crop button
 * writes the result. The test then checks the result code, that the output is a JPEG, its 160 x
 * 160 size, and which source quadrant lands at each sample point, which proves the frame moved.
 */
package com.velradex.background.blur.depth.focus.crop_image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velradex.background.blur.depth.focus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {

    @Test
    public void dragMovesFrameAndCropWritesFramedPart() throws Exception {
        // 200 x 200 in quadrants: red, green / blue, yellow; the frame starts at 20..180.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap source = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // The index (y / 100) * 2 + x / 100 picks the quadrant. For example, (150, 50)
                // gives 0 * 2 + 1 = 1, green, and (50, 150) gives 1 * 2 + 0 = 2, blue.
                source.setPixel(x, y, colours[(y / 100) * 2 + x / 100]);
            }
        }
        File file = new File(caller.getCacheDir(), "source.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        CropImage.activity(Uri.fromFile(file)).setGuidelines(CropImageView.Guidelines.ON).start(caller);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // The builder starts the crop screen with request code 203, and the recorded intent is
        // reused to build the real activity.
        assertEquals(203, started.requestCode);
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();

        // Drag the frame by 20 image pixels right and down, to 40..200.
        View view = activity.findViewById(R.id.crop_image_view);
        // Converts image pixels to view pixels, taking the photo as fitted by the shorter view
        // side over its 200 px, so that 20 * scale is a 20 image-pixel drag.
        float scale = Math.min(view.getWidth(), view.getHeight()) / 200f;
        // The touch starts at the view centre, image point 100, which lies inside the 20..180
        // frame rather than on an edge.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + 20 * scale, y + 20 * scale, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + 20 * scale, y + 20 * scale, 0));
        activity.findViewById(R.id.crop_image_crop).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = CropImage.getActivityResult(shadowOf(activity).getResultIntent()).getUri().getPath();
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        assertEquals(0xFFD8, (bytes[0] & 0xFF) << 8 | bytes[1] & 0xFF);  // JPEG's start-of-image marker
        Bitmap cropped = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The moved frame keeps its 160 px size: 40..200 on each axis.
        assertEquals(160, cropped.getWidth());
        assertEquals(160, cropped.getHeight());
        // Cropped (x, y) is source (x + 40, y + 40): quadrants meet at cropped 60 (at 80 unmoved).
        assertColour(Color.RED, cropped.getPixel(40, 40));
        assertColour(Color.GREEN, cropped.getPixel(70, 40));
        assertColour(Color.BLUE, cropped.getPixel(40, 70));
        assertColour(Color.YELLOW, cropped.getPixel(70, 70));
    }

    /**
     * Each channel may differ by 40 from the expected colour, which absorbs JPEG compression
     * error. The sample points sit 10 px or more from the quadrant border at 60, where compression
     * blends colours.
     */
    private static void assertColour(int expected, int actual) {
        assertEquals(Color.red(expected), Color.red(actual), 40);
        assertEquals(Color.green(expected), Color.green(actual), 40);
        assertEquals(Color.blue(expected), Color.blue(actual), 40);
    }
}
