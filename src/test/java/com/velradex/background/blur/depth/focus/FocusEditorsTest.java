/*
 * Runs the three focus editors in Robolectric on one generated 320x240 JPEG, checking pixels all
 * the way to the file each one saves for ShareActivity. CropBlur first gets a closed trace from
 * CroppingActivity, which the test drives and whose result it hands back by hand. CircleFocus and
 * GradientFocus share one routine: read the sharp hole, drag it, turn and spread it, move both
 * bars, then press Done. The checks rest on the photo's red/blue edge at x 160: blur shows as blue
 * leaking into red or red into blue. The hole is found as the bounding box of the preview's
 * low-alpha pixels.
 */
package com.velradex.background.blur.depth.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.velradex.background.blur.depth.focus.activity.CroppingActivity;
import com.velradex.background.blur.depth.focus.activity.ShareActivity;
import com.velradex.background.blur.depth.focus.focus.CircleFocus;
import com.velradex.background.blur.depth.focus.focus.GradientFocus;
import com.velradex.background.blur.depth.focus.media.Media;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

/** CropBlur with CroppingActivity, CircleFocus and GradientFocus, each from "path" to the share screen. */
@RunWith(RobolectricTestRunner.class)
public class FocusEditorsTest {
    /**
     * Rebuilt in setUp; open points it at each editor with setClass, so every editor gets the same
     * path extra.
     */
    private Intent intent;

    @Before
    public void setUp() throws Exception {
        // Registered before anything opens, so the editors' saves can be read back through the
        // content resolver.
        TestSupport.registerMediaStore();
        // 320 x 240: red left half, blue right half (edge at x 160), white square 128..192 x 96..144.
        intent = new Intent().putExtra("path", TestSupport.writePhoto("photo.jpg", 320, 240));
    }

    @Test
    public void cropBlurTracesCutOutBlursFeathersAndSaves() throws Exception {
        CropBlur blur = open(CropBlur.class);
        // Opening CropBlur starts CroppingActivity for a result right away; the test builds that
        // activity itself and passes its result back with receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(blur).getNextStartedActivityForResult();
        assertEquals(675, started.requestCode);
        assertEquals(CroppingActivity.class.getName(), started.intent.getComponent().getClassName());
        // The photo is centred in the capture area (320 x 286 here): photo (x, y) is source (x, y + 23).
        int top = (CropBlur.layoutHeight - 240) / 2;
        // Source (150, top+10) is photo (150, 10), left of the edge at x 160, so it must be red.
        assertNear(Color.RED, CropBlur.sourceBitmap.getPixel(150, top + 10));
        CroppingActivity crop = Robolectric.buildActivity(CroppingActivity.class, started.intent).setup().get();
        View someView = crop.findViewById(R.id.someView);
        // A first trace made only so that reset can clear it; reset must empty CropPathView's
        // static path and point list.
        trace(someView, 30, 30, 100, 100);
        crop.findViewById(R.id.reset).performClick();
        assertTrue(CropPathView.strokePath.isEmpty());
        assertTrue(CropPathView.touchPoints.isEmpty());
        // The real trace covers photo x 60..260 and y 20..140, so it crosses the red/blue edge.
        trace(someView, 60, top + 20, 260, top + 140);
        View decor = crop.getWindow().getDecorView();
        // Draws the whole window once before reset's opacity is read.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        ImageView reset = crop.findViewById(R.id.reset);
        assertEquals(1f, reset.getAlpha(), 0f);  // drawn at full opacity once there is a trace
        assertEquals(255, reset.getImageAlpha());
        crop.findViewById(R.id.done).performClick();
        // Passes CroppingActivity's result code and intent to CropBlur, just as the system would
        // deliver them.
        shadowOf(blur).receiveResult(started.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // The cut-out is the sharp photo inside the trace, over the photo blurred outside it.
        Bitmap cut = shown(blur, R.id.crop_part);
        // Photo (157, 80) lies inside the trace, so the cut-out must hold exactly the source pixel
        // there.
        assertEquals(CropBlur.sourceBitmap.getPixel(157, top + 80), cut.getPixel(157, top + 80));
        // Photo y 200 lies below the trace's bottom at 140, so the cut-out is fully transparent
        // there.
        assertEquals(0, Color.alpha(cut.getPixel(157, top + 200)));
        Bitmap background = shown(blur, R.id.background_image_view);
        // Below the trace the background is blurred: blue rises above 40 there, while the sharp
        // source pixel keeps blue under 20.
        assertTrue(Color.blue(background.getPixel(157, top + 200)) > 40);
        assertTrue(Color.blue(CropBlur.sourceBitmap.getPixel(157, top + 200)) < 20);

        View blurBar = showBar(blur, R.id.blur_layout, R.id.blur_seek_linear, R.id.blur_seek_bar);
        // Releasing at the right end of the bar sets the strongest blur.
        drag(blurBar, blurBar.getWidth());
        TestSupport.settle();
        assertFalse(background.sameAs(shown(blur, R.id.background_image_view)));
        // At x 140, 20 px from the edge, blue now shows as well, so the stronger blur reaches
        // further.
        assertTrue(Color.blue(shown(blur, R.id.background_image_view).getPixel(140, top + 200)) > 40);
        View featherBar = showBar(blur, R.id.feather_layout, R.id.feather_seek_linear, R.id.feather_seek_bar);
        assertEquals(View.INVISIBLE, blur.findViewById(R.id.blur_seek_linear).getVisibility());
        // The position assumes an 8 px inset at each end of the track: 8 + 20 % of (width - 16)
        // maps to progress 20.
        drag(featherBar, 8 + (featherBar.getWidth() - 16) * 0.2f);
        assertEquals(20, ((DiscreteSeekBar) featherBar).getProgress());
        // Photo x 62 is 2 px inside the trace's left side at 60, so a feather of 20 must lower its
        // alpha.
        assertTrue(Color.alpha(shown(blur, R.id.crop_part).getPixel(62, top + 80)) < 200);  // soft edge

        blur.findViewById(R.id.done_layout).performClick();
        // The saved image uses photo coordinates, 320x240, with no centring offset, which is why
        // the checks below drop top.
        Bitmap saved = savedImage(blur);
        assertEquals(320, saved.getWidth());
        assertEquals(240, saved.getHeight());
        assertTrue(Color.blue(saved.getPixel(157, 80)) < 40);  // inside the trace: sharp red
        assertTrue(Color.blue(saved.getPixel(157, 200)) > 40);  // outside: blurred into the blue

        // Cancelling the cut-out ends CropBlur.
        CropBlur again = open(CropBlur.class);
        started = shadowOf(again).getNextStartedActivityForResult();
        crop = Robolectric.buildActivity(CroppingActivity.class, started.intent).setup().get();
        crop.findViewById(R.id.cancel).performClick();
        assertTrue(crop.isFinishing());
        // The cancel result comes back with no intent, and CropBlur must finish on it.
        shadowOf(again).receiveResult(started.intent, shadowOf(crop).getResultCode(), null);
        assertTrue(again.isFinishing());
    }

    @Test
    public void cropBlurStaysOpenWhenThePhotoNoLongerDecodes() throws Exception {
        CropBlur blur = open(CropBlur.class);
        ShadowActivity.IntentForResult started = shadowOf(blur).getNextStartedActivityForResult();
        CroppingActivity crop = Robolectric.buildActivity(CroppingActivity.class, started.intent).setup().get();
        trace(crop.findViewById(R.id.someView), 60, 40, 260, 160);
        crop.findViewById(R.id.done).performClick();
        // Deleted after the trace but before the result comes back, so any later decode of path
        // fails.
        assertTrue(new File(intent.getStringExtra("path")).delete());
        shadowOf(blur).receiveResult(started.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertNotNull(shown(blur, R.id.crop_part));
        // The blur bar released at 0 and at 100 redraws without the photo.
        View blurBar = showBar(blur, R.id.blur_layout, R.id.blur_seek_linear, R.id.blur_seek_bar);
        drag(blurBar, 0);
        drag(blurBar, blurBar.getWidth());
        TestSupport.settle();
        // Progress 100 shows the second release was taken even though the photo can no longer be
        // read.
        assertEquals(100, ((DiscreteSeekBar) blurBar).getProgress());
        assertFalse(blur.isFinishing());
    }

    @Test
    public void circleFocusMovesScalesTurnsAndSaves() throws Exception {
        Rect hole = focusEditor(CircleFocus.class);
        // The circle's sharp area has equal width and height, within 2 px.
        assertEquals(hole.width(), hole.height(), 2);
    }

    @Test
    public void gradientFocusMovesScalesTurnsAndSaves() throws Exception {
        Rect band = focusEditor(GradientFocus.class);
        // The gradient's band is more than 1.5 times as wide as it is tall.
        assertTrue(band.width() > band.height() * 3 / 2);
    }

    /** Runs the common job of both focus editors; returns the sharp area as first shown. */
    private Rect focusEditor(Class<? extends Activity> editor) throws Exception {
        Activity activity = open(editor);
        // whole_photo_iv shows the photo at its full 320 px width; (170, 10) is right of the edge
        // at x 160, so it is blue.
        Bitmap photo = shown(activity, R.id.whole_photo_iv);
        assertEquals(320, photo.getWidth());
        assertNear(Color.BLUE, photo.getPixel(170, 10));
        Bitmap preview = shown(activity, R.id.background);
        // background is the blurred overlay, and its see-through hole starts centred on (160,
        // 120), the middle of the photo.
        Rect start = hole(preview);
        assertEquals(160, start.centerX(), 2);
        assertEquals(120, start.centerY(), 2);
        // (165, 5) is 5 px into the blue half, so any red there comes from the blur.
        assertTrue(Color.red(preview.getPixel(165, 5)) > 40);  // blurred across the red/blue edge

        View touch = activity.findViewById(R.id.touch_iv);
        // A one-finger drag of (+30, +10) must move the hole by exactly that amount.
        TestSupport.touch(touch, MotionEvent.ACTION_DOWN, 100, 100);
        TestSupport.touch(touch, MotionEvent.ACTION_MOVE, 130, 110);
        TestSupport.touch(touch, MotionEvent.ACTION_UP, 130, 110);
        Rect moved = hole(shown(activity, R.id.background));
        assertEquals(start.left + 30, moved.left);
        assertEquals(start.top + 10, moved.top);
        // Two fingers turn by 90 degrees about the view's centre, at the same spacing.
        pinch(touch, 110, 140, 210, 140, 160, 90, 160, 190);
        Rect turned = hole(shown(activity, R.id.background));
        assertFalse(turned.equals(moved));
        // Two fingers spread from 100 to 200 px apart: the sharp area grows.
        pinch(touch, 110, 140, 210, 140, 60, 140, 260, 140);
        Rect grown = hole(shown(activity, R.id.background));
        assertTrue(grown.width() * grown.height() > turned.width() * turned.height());

        // Read again before each bar, so each check compares against the state from just before
        // that bar moved.
        preview = shown(activity, R.id.background);
        View feather = showBar(activity, R.id.feather_layout, R.id.feather_seek_linear, R.id.feather_value);
        drag(feather, feather.getWidth());
        assertFalse(preview.sameAs(shown(activity, R.id.background)));
        preview = shown(activity, R.id.background);
        View blur = showBar(activity, R.id.blur_layout, R.id.blur_seek_linear, R.id.blur_vale);
        drag(blur, blur.getWidth());
        assertFalse(preview.sameAs(shown(activity, R.id.background)));

        activity.findViewById(R.id.done_layout).performClick();
        Bitmap saved = savedImage(activity);
        assertEquals(320, saved.getWidth());
        assertEquals(240, saved.getHeight());
        // Returns the first hole so each caller can test its shape.
        return start;
    }

    /**
     * Points the shared intent at the editor, takes the activity through create, start and resume
     * with setup, then settles the loading work.
     */
    private <T extends Activity> T open(Class<T> editor) throws Exception {
        intent.setClass(RuntimeEnvironment.getApplication(), editor);
        T activity = Robolectric.buildActivity(editor, intent).setup().get();
        TestSupport.settle();
        return activity;
    }

    /** Waits for Done's save, checks the share screen's extras and returns the saved JPEG. */
    private static Bitmap savedImage(Activity editor) throws Exception {
        // One second of looper time first lets Done's queued work run; then up to 40 settle rounds
        // wait for the share screen to start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent share = null;
        for (int i = 0; i < 40 && share == null; i++) {
            TestSupport.settle();
            share = shadowOf(editor).getNextStartedActivity();
        }
        assertNotNull(share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // A default of true makes a missing isFrom extra fail the check as well.
        assertFalse(share.getBooleanExtra("isFrom", true));
        Media media = share.getParcelableExtra("media_object");
        try (InputStream in = editor.getContentResolver().openInputStream(Uri.parse(media.getPath()))) {
            byte[] bytes = in.readAllBytes();
            assertEquals(0xFFD8, (bytes[0] & 0xFF) << 8 | bytes[1] & 0xFF);  // JPEG
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }

    /**
     * Taps the button, runs a second of looper time, checks that the panel shows, and returns the
     * bar to drag.
     */
    private static View showBar(Activity activity, int button, int panel, int bar) {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.findViewById(panel).getVisibility());
        return activity.findViewById(bar);
    }

    /**
     * A down and an up at the same x, 10 px down, with no move in between; the bar takes its value
     * from the touch x, so this serves as a drag.
     */
    private static void drag(View bar, float x) {
        TestSupport.touch(bar, MotionEvent.ACTION_DOWN, x, 10);
        TestSupport.touch(bar, MotionEvent.ACTION_UP, x, 10);
    }

    /** A closed rectangle: down, a move to each corner and back, up (CropPathView runs a GC per event). */
    private static void trace(View view, float left, float top, float right, float bottom) {
        TestSupport.touch(view, MotionEvent.ACTION_DOWN, left, top);
        // Corners in the order top-right, bottom-right, bottom-left, top-left, closing the loop at
        // the start point.
        float[] corners = {right, top, right, bottom, left, bottom, left, top};
        for (int i = 0; i < corners.length; i += 2) {
            TestSupport.touch(view, MotionEvent.ACTION_MOVE, corners[i], corners[i + 1]);
        }
        TestSupport.touch(view, MotionEvent.ACTION_UP, left, top);
    }

    /**
     * xy holds the two fingers' start points (x0, y0, x1, y1) and then their end points; the
     * second finger goes down and up with pointer index 1 in the action's index bits (shift 8).
     */
    private static void pinch(View view, float... xy) {
        TestSupport.touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        TestSupport.touch(view, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, xy[0], xy[1], xy[2], xy[3]);
        TestSupport.touch(view, MotionEvent.ACTION_MOVE, xy[4], xy[5], xy[6], xy[7]);
        TestSupport.touch(view, MotionEvent.ACTION_POINTER_UP | 1 << 8, xy[4], xy[5], xy[6], xy[7]);
        TestSupport.touch(view, MotionEvent.ACTION_UP, xy[4], xy[5]);
    }

    /**
     * Each channel may be off by up to 8, since JPEG compression shifts colours a little.
     */
    private static void assertNear(int expected, int actual) {
        assertEquals(Color.red(expected), Color.red(actual), 8);
        assertEquals(Color.green(expected), Color.green(actual), 8);
        assertEquals(Color.blue(expected), Color.blue(actual), 8);
    }

    /**
     * Expects the ImageView to hold a BitmapDrawable; any other drawable makes the cast throw.
     */
    private static Bitmap shown(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /** The bounds of the see-through (sharp) part of a preview. */
    private static Rect hole(Bitmap bitmap) {
        // Starts inside out, with left and top at the far edges and right and bottom at -1, so
        // matching pixels pull the bounds in; a bitmap with no such pixel stays in that state.
        Rect rect = new Rect(bitmap.getWidth(), bitmap.getHeight(), -1, -1);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Any pixel below half alpha counts as part of the hole.
                if (Color.alpha(bitmap.getPixel(x, y)) < 128) {
                    rect.union(x, y);
                }
            }
        }
        return rect;
    }
}
