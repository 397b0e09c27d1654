/*
 * Drives the text-blur and shapes editors on a 320x240 photo with real touches, clicks and seek
 * bars. After each step it reads the background ImageView's bitmap back. Alpha 0 marks where the
 * sharp photo shows through the shape, the blue level at (150, 3) tells whether the edge is
 * blurred, and exact colour counts find the border. Every test calls open first; the pixel helpers
 * read the bitmap shown at the moment they are called, so each assertion sees the latest redraw.
 * done is the common ending: it checks that Done stores a JPEG and opens ShareActivity in single
 * mode.
 */
package com.velradex.background.blur.depth.focus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.velradex.background.blur.depth.focus.DiscreteSeekBar;
import com.velradex.background.blur.depth.focus.R;
import com.velradex.background.blur.depth.focus.ShapeResources;
import com.velradex.background.blur.depth.focus.TestSupport;
import com.velradex.background.blur.depth.focus.media.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.ref.Reference;
import java.time.Duration;

/**
 * The text blur editor and the shapes editor on a 320x240 photo: the canvas is 320x240 and the
 * shape a 240x240 square at (40, 0); item 0 of each set is a circle, item 1 a square.
 */
@RunWith(RobolectricTestRunner.class)
public class TextPhotoBlurActivityTest {
    /**
     * Set by open; every helper works on this activity.
     */
    private TextPhotoBlurActivity activity;

    private void open(Class<? extends TextPhotoBlurActivity> screen) throws Exception {
        TestSupport.registerMediaStore();
        // The editor opens the photo file named by the "path" extra; settle lets its first render
        // finish before pixels are read.
        Intent intent = new Intent().putExtra("path", TestSupport.writePhoto("photo.jpg", 320, 240));
        activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestSupport.settle();
    }

    private Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.background)).getDrawable()).getBitmap();
    }

    /** 0 where the sharp photo shows through the shape. */
    private int alpha(int x, int y) {
        return Color.alpha(shown().getPixel(x, y));
    }

    /** Blurred where the red half meets the blue one: blue reaches x 150. */
    private boolean blurred() {
        return Color.blue(shown().getPixel(150, 3)) > 40;
    }

    /**
     * Counts pixels equal to the exact ARGB value, so anti-aliased border edges are not counted.
     */
    private int count(int color) {
        Bitmap bitmap = shown();
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) n++;
            }
        }
        return n;
    }

    /** Clicks a view and lets its bounce end. */
    private void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void pickShape(int position) {
        RecyclerView list = activity.findViewById(R.id.text_shapes_recycler);
        // The click goes to the item's inner card view, not to the row view itself.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.card_view_item).performClick();
    }

    /** A drag on the blur bar that ends at progress. */
    private void blurTo(int progress) {
        DiscreteSeekBar bar = activity.findViewById(R.id.blur_vale);
        bar.setProgress(progress);
        // Setting the progress alone is not the drag; the ACTION_UP touch ends it, as a finger
        // lifting would.
        TestSupport.touch(bar, MotionEvent.ACTION_UP, 0, 0);
    }

    /** Done saves a JPEG in the media store and hands it to the share screen. */
    private void done() throws Exception {
        click(activity.findViewById(R.id.done_layout));
        Intent next = null;
        // Saving takes time; this allows up to 40 settle rounds for ShareActivity to start.
        for (int i = 0; i < 40 && next == null; i++) {
            TestSupport.settle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("isFrom", true));
        Uri uri = Uri.parse(((Media) next.getParcelableExtra("media_object")).getPath());
        // Decoding only the bounds is enough to read the stored file's MIME type without decoding
        // its pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        assertEquals("image/jpeg", options.outMimeType);
    }

    @Test
    public void textBlurEditsTheShapeBlurAndBorderThenSavesAndShares() throws Exception {
        open(TextPhotoBlurActivity.class);
        // At the start the circle covers the centre (160, 120), but not the corner point (75, 30)
        // that the 240x240 square at (40, 0) would cover.
        assertEquals(0, alpha(160, 120));
        assertEquals(255, alpha(75, 30));
        assertTrue(blurred());
        assertTrue(count(Color.WHITE) > 0);

        click(activity.findViewById(R.id.text_shapes_layout));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_shapes_recycler_lay).getVisibility());
        pickShape(1);
        // The square shape covers (75, 30), which the circle left out.
        assertEquals(0, alpha(75, 30));

        View background = activity.findViewById(R.id.background);
        TestSupport.touch(background, MotionEvent.ACTION_DOWN, 100, 100);
        TestSupport.touch(background, MotionEvent.ACTION_MOVE, 160, 100);
        // A 60-pixel drag to the right moves the square to x 100..340, leaving (75, 30) outside it
        // and (300, 120) inside.
        TestSupport.touch(background, MotionEvent.ACTION_UP, 160, 100);
        assertEquals(255, alpha(75, 30));
        assertEquals(0, alpha(300, 120));
        // pinch to half size about (170, 120)
        TestSupport.touch(background, MotionEvent.ACTION_DOWN, 120, 120);
        TestSupport.touch(background, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 120, 120, 220, 120);
        TestSupport.touch(background, MotionEvent.ACTION_MOVE, 145, 120, 195, 120);
        TestSupport.touch(background, MotionEvent.ACTION_POINTER_UP | 1 << 8, 145, 120, 195, 120);
        // The fingers close from 100 to 50 pixels apart: the square, centred at (220, 120), halves
        // to 120 pixels about (170, 120) and lands on x 135..255, which leaves out 300 and covers
        // 190.
        assertEquals(255, alpha(300, 120));
        assertEquals(0, alpha(190, 120));
        // a quarter turn about the view's centre
        assertEquals(255, alpha(80, 120));
        TestSupport.touch(background, MotionEvent.ACTION_DOWN, 120, 120);
        TestSupport.touch(background, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 120, 120, 220, 120);
        // The fingers turn from horizontal to vertical and stay 100 pixels apart, so the shape
        // turns 90° with no change in size.
        TestSupport.touch(background, MotionEvent.ACTION_MOVE, 170, 70, 170, 170);
        TestSupport.touch(background, MotionEvent.ACTION_POINTER_UP | 1 << 8, 170, 70, 170, 170);
        assertEquals(0, alpha(80, 120));

        click(activity.findViewById(R.id.text_photo_blur_layout));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.blur_seek_linear).getVisibility());
        // Opening the blur panel hides the shapes list.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.text_shapes_recycler_lay).getVisibility());
        blurTo(0);
        assertFalse(blurred());
        blurTo(100);
        // Bar value 0 leaves the edge sharp and 100 blurs it.
        assertTrue(blurred());

        View colorBar = activity.findViewById(R.id.border_color_seekBar);
        TestSupport.touch(colorBar, MotionEvent.ACTION_DOWN, 20, 5);
        TestSupport.touch(colorBar, MotionEvent.ACTION_MOVE, 30, 5);
        TestSupport.touch(colorBar, MotionEvent.ACTION_UP, 30, 5);
        // The border colour expected is pure blue, with its level equal to the colour bar's
        // progress after the drag.
        int border = Color.rgb(0, 0, ((SeekBar) colorBar).getProgress());
        assertTrue(count(border) > 0);
        activity.findViewById(R.id.check).performClick();
        // The check button hides the colour bar and removes every border pixel; a second click
        // brings both back.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.color_seek_bar_layout).getVisibility());
        assertEquals(0, count(border));
        activity.findViewById(R.id.check).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.color_seek_bar_layout).getVisibility());
        assertTrue(count(border) > 0);

        done();
    }

    @Test
    public void shapesEditorListsTheShapesSetThenSavesAndShares() throws Exception {
        open(ShapesActivity.class);
        RecyclerView list = activity.findViewById(R.id.text_shapes_recycler);
        ImageView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_view);
        // Shape thumbnails load asynchronously, so this waits up to 40 settle rounds for the first
        // one.
        for (int i = 0; i < 40 && first.getDrawable() == null; i++) {
            TestSupport.settle();
        }
        Bitmap thumbnail = ((BitmapDrawable) first.getDrawable()).getBitmap();
        // shape_1, the first of shapeIds, is green; the text shapes are grey
        assertEquals(Color.rgb(46, 125, 50), thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2));
        pickShape(1);
        // Item 1 of the shapes set is also a square, so it covers (75, 30).
        assertEquals(0, alpha(75, 30));
        done();
    }

    /** Bar values 0 to 4 give radius 0: the photo stays unblurred, also when the border is toggled. */
    @Test
    public void radiusZeroStaysUnblurredThroughLaterRedraws() throws Exception {
        open(TextPhotoBlurActivity.class);
        // Value 3 falls in the 0 to 4 range that gives radius 0.
        blurTo(3);
        assertFalse(blurred());
        // Toggling the border forces a redraw, which must keep the photo unblurred.
        activity.findViewById(R.id.check).performClick();
        assertFalse(blurred());
    }

    /**
     * The first border is loaded at the start with a colour filter; picking that shape loads it
     * again from the drawable cache, whose entry the held drawable keeps (as it stays until a GC).
     */
    @Test
    public void firstShapeKeepsItsBorderWhenPicked() throws Exception {
        // Holding this drawable keeps its drawable-cache entry, so picking the shape later loads
        // it from that cache.
        Drawable held = RuntimeEnvironment.getApplication().getDrawable(ShapeResources.textBorderIds[0]);
        open(TextPhotoBlurActivity.class);
        pickShape(0);
        // The picked first shape still draws its white border.
        assertTrue(count(Color.WHITE) > 0);
        // Keeps the held drawable reachable until after the check, so the cache entry cannot be
        // collected first.
        Reference.reachabilityFence(held);
    }
}
