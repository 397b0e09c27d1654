/*
 * Checks which mode each blur option asks the gallery for: tapping the circle option and then the
 * gradient option must each start GalleryActivity, with pos extras 3 and then 4.
 */
package com.velradex.background.blur.depth.focus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.velradex.background.blur.depth.focus.custom_gallery.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CircleAndGradientBlurActivityTest {

    @Test
    public void circleOpensTheGalleryWithPos3AndGradientWithPos4() {
        CircleAndGradientBlurActivity activity = Robolectric.buildActivity(CircleAndGradientBlurActivity.class).setup().get();
        StringBuilder pos = new StringBuilder();
        // Both taps go to the same activity; getNextStartedActivity takes each intent off the
        // queue, so the second pass sees only the gradient's.
        for (int option : new int[]{R.id.circle_blur_layout, R.id.gradient_blur_layout}) {
            activity.findViewById(option).performClick();
            // The gallery opens when the bounce animation ends.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
            // A default of 0 makes a missing extra show up as a 0 in the joined string.
            pos.append(intent.getIntExtra("pos", 0));
        }
        assertEquals("34", pos.toString());
    }
}
