/*
 * Exercises the erase-blur editor through its views. Strokes on the eraser view reveal the sharp
 * photo or, in blur mode, paint the blur back. The blur dialog reblurs at a new level, and the
 * brush size and offset bars change where and how wide a stroke draws. Reset restores the blur
 * after a confirm, done saves a JPEG and opens the share screen, and a launch without a path shows
 * an error and finishes. Pixels are read by drawing the photo container into a bitmap and testing
 * points near the red-blue edge.
 */
package com.velradex.background.blur.depth.focus.eraser_blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velradex.background.blur.depth.focus.R;
import com.velradex.background.blur.depth.focus.TestSupport;
import com.velradex.background.blur.depth.focus.activity.ShareActivity;
import com.velradex.background.blur.depth.focus.media.Media;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The erase-blur editor on a 320x240 photo (red left half, blue right half) that fills the
 * 320 px wide screen at 1:1. Near the edge at x=160 the blurred and the sharp photo differ: at
 * (150, 60) sharp is pure red, the blur a red-blue mix. A finger at y draws at y-80 at first.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerBackgroundBlurTest {
    /**
     * Both are set by start, which every test but the last calls first.
     */
    private FingerBackgroundBlur editor;
    private View photo;

    @Before
    public void setUp() throws Exception {
        TestSupport.registerMediaStore();
    }

    /**
     * Passes the path of a 320 x 240 photo written by TestSupport. It settles before returning,
     * since callers read pixels right away.
     */
    public static <T extends Activity> T open(Class<T> screen) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("path", TestSupport.writePhoto("photo.jpg", 320, 240));
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestSupport.settle();
        return activity;
    }

    /** Draws the view twice (an eraser shows its strokes from its next draw) and returns the last. */
    public static Bitmap capture(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void touch(View view, int action, float x, float y) {
        // A down time and event time of 0 are enough for these views. The event is recycled after
        // dispatch because MotionEvent instances come from a pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A short vertical finger stroke from y to y+20. */
    public static void stroke(View view, float x, float y) {
        // With the initial 80 px upward offset, a stroke at y=130 draws over y 50..70, which
        // covers the sample point (150, 60).
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x, y + 10);
        touch(view, MotionEvent.ACTION_MOVE, x, y + 20);
        touch(view, MotionEvent.ACTION_UP, x, y + 20);
    }

    /** Drags a seek bar (232 px wide, thumb travel 8..224) to value. */
    public static void seek(View bar, int value) {
        // Value v maps to x = 8 + 2.16 v, since 216 px of thumb travel spans 0..100. Value 100
        // lands at 224 and value 20 at 51.2.
        touch(bar, MotionEvent.ACTION_DOWN, 8 + 2.16f * value, 20);
        touch(bar, MotionEvent.ACTION_UP, 8 + 2.16f * value, 20);
    }

    public static void waitFor(BooleanSupplier done) throws Exception {
        // Settles up to 100 times and stops as soon as the condition holds. If the condition never
        // holds, it returns quietly and leaves the following assertion to fail.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            TestSupport.settle();
        }
    }

    public static boolean sharpRed(int pixel) {
        // Sharp red means red above 0xf0 with almost no blue. A blurred pixel near the x=160 edge
        // picks up blue and fails this test.
        return Color.red(pixel) > 0xf0 && Color.blue(pixel) < 0x10;
    }

    private void start() throws Exception {
        editor = open(FingerBackgroundBlur.class);
        // midRelative holds the composed photo that capture draws, while the eraser view lives
        // separately inside eraseLayout.
        photo = editor.findViewById(R.id.midRelative);
    }

    /** Runs the main looper for a second: animations end and new views are laid out. */
    public static void idle() {
        // idleFor advances the looper clock by one second and runs delayed posts due in that time,
        // which a plain idle would leave pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void tap(int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    private View eraser() {
        return ((ViewGroup) editor.findViewById(R.id.eraseLayout)).getChildAt(0);
    }

    @Test
    public void strokesRevealTheSharpPhotoThenTheBlur() throws Exception {
        start();
        // Read before any stroke, so the test first shows that the starting pixel is blurred.
        int blurred = capture(photo).getPixel(150, 60);
        assertFalse(sharpRed(blurred));
        stroke(eraser(), 150, 130);
        assertTrue(sharpRed(capture(photo).getPixel(150, 60)));

        // Tapping blur_layout switches the eraser to painting blur back, shown by the blur seek
        // bar appearing. The same stroke then undoes the reveal.
        tap(R.id.blur_layout);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.blur_seekBar_layout).getVisibility());
        stroke(eraser(), 150, 130);
        assertFalse(sharpRed(capture(photo).getPixel(150, 60)));
    }

    @Test
    public void blurDialogYesReblursAtTheChosenLevel() throws Exception {
        start();
        tap(R.id.blur_layout);
        // Sampled before the bar moves, as a baseline 20 px into the red half.
        int level7 = capture(photo).getPixel(140, 60);
        // Value 100 is the bar's end. Releasing the bar opens a confirm dialog, and its yes button
        // applies the new level.
        seek(editor.findViewById(R.id.blurSeek), 100);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        TestSupport.settle();
        // Level 10 spreads the blue further into the red half.
        assertTrue(Color.blue(capture(photo).getPixel(140, 60)) > Color.blue(level7) + 10);
    }

    @Test
    public void brushSizeAndOffsetBarsMoveAndNarrowTheStroke() throws Exception {
        start();
        tap(R.id.settings_layout);
        // The three bars set the brush size and the x and y offsets. The comment below gives the
        // resulting width and offsets.
        seek(editor.findViewById(R.id.sizeSeekBar), 20);
        seek(editor.findViewById(R.id.xMoveSeekBar), 100);
        seek(editor.findViewById(R.id.yMoveSeekBar), 50);
        // Back leaves the settings panel, and idling lets it close before the stroke is drawn.
        editor.onBackPressed();
        idle();
        // Offsets (+100, 0): a finger at x=50 draws at x=150. The 30 px brush leaves x=170 near
        // the blur (red 0x2e; sharp blue, as a 50 px brush leaves it, has red 0x0b).
        stroke(eraser(), 50, 50);
        // With a y offset of 0, the stroke draws over y 50..70, so the sample row y=60 lies inside
        // it.
        Bitmap after = capture(photo);
        assertTrue(sharpRed(after.getPixel(150, 60)));
        assertTrue(Color.red(after.getPixel(170, 60)) > 0x18);
    }

    @Test
    public void resetAsksAndRestoresTheBlur() throws Exception {
        start();
        tap(R.id.reset_layout);
        // Reset before any stroke answers with this toast.
        assertEquals("Need to Apply Some Changes For Reset", ShadowToast.getTextOfLatestToast());
        int blurred = capture(photo).getPixel(150, 60);
        stroke(eraser(), 150, 130);
        tap(R.id.reset_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        idle();
        // After the reset is confirmed, the pixel must equal the blurred value exactly, not just
        // come close to it.
        assertEquals(blurred, capture(photo).getPixel(150, 60));
    }

    @Test
    public void doneSavesJpegAndOpensShareScreen() throws Exception {
        start();
        stroke(eraser(), 150, 130);
        assertTrue(sharpRed(capture(photo).getPixel(150, 60)));
        tap(R.id.done_layout);
        // Saving finishes later, so waitFor settles until an activity start is recorded.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The default here is true, so the assertion passes only if the editor puts false
        // explicitly.
        assertFalse(share.getBooleanExtra("isFrom", true));
        Media media = share.getParcelableExtra("media_object");
        // The path in media_object is a content URI string, read back through the content
        // resolver.
        try (InputStream in = editor.getContentResolver().openInputStream(Uri.parse(media.getPath()))) {
            Bitmap saved = BitmapFactory.decodeStream(in);
            assertEquals(320, saved.getWidth());
            // The full 320 px width and the sharp erased point show that the stroke survived
            // saving.
            assertTrue(sharpRed(saved.getPixel(150, 60)));
        }
    }

    @Test
    public void extrasWithoutPathToastAndEnd() throws Exception {
        // Only pos is given, with no path, so the editor has no photo to load.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FingerBackgroundBlur.class).putExtra("pos", 1);
        FingerBackgroundBlur screen = Robolectric.buildActivity(FingerBackgroundBlur.class, intent).setup().get();
        TestSupport.settle();
        assertEquals("Something went wrong try again.", ShadowToast.getTextOfLatestToast());
        // The screen finishes itself after the toast instead of staying open without a photo.
        assertTrue(screen.isFinishing());
    }
}
