/*
 * Drives the FingerBackgroundBlur eraser with the eraser_blur test's helpers. A stroke makes a
 * blurred pixel sharp, undo puts the blur back and redo removes it again. The brush button shows
 * its size bar and the blur button hides it; raising the blur and confirming re-blurs the photo
 * more strongly. Done writes a JPEG at the photo's own size and passes it to the share screen.
 */
package com.velradex.background.blur.depth.focus.EraserBlur;

import static com.velradex.background.blur.depth.focus.eraser_blur.FingerBackgroundBlurTest.capture;
import static com.velradex.background.blur.depth.focus.eraser_blur.FingerBackgroundBlurTest.idle;
import static com.velradex.background.blur.depth.focus.eraser_blur.FingerBackgroundBlurTest.open;
import static com.velradex.background.blur.depth.focus.eraser_blur.FingerBackgroundBlurTest.seek;
import static com.velradex.background.blur.depth.focus.eraser_blur.FingerBackgroundBlurTest.sharpRed;
import static com.velradex.background.blur.depth.focus.eraser_blur.FingerBackgroundBlurTest.stroke;
import static com.velradex.background.blur.depth.focus.eraser_blur.FingerBackgroundBlurTest.touch;
import static com.velradex.background.blur.depth.focus.eraser_blur.FingerBackgroundBlurTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

/**
 * The undo/redo eraser on the 320x240 photo of the eraser_blur test, shown at 1:1 from y=55 in
 * a 320x350 area, so the photo's (156, 60) is the view's (156, 115): pure red when sharp, a
 * red-blue mix when blurred. A finger at y erases at y-80.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerBackgroundBlurTest {
    /**
     * Built again by setUp before each test, so no test sees another test's strokes or undo
     * history.
     */
    private FingerBackgroundBlur editor;
    /**
     * The view that is captured for pixel checks; its coordinates are the view-space ones given in
     * the class note.
     */
    private View photo;

    @Before
    public void setUp() throws Exception {
        // Registered first, so the media store is there for the editor to read from and for Done
        // to save into.
        TestSupport.registerMediaStore();
        editor = open(FingerBackgroundBlur.class);
        photo = editor.findViewById(R.id.midRelative);
    }

    /**
     * Taps a button with a down and an up at (5, 5) inside it, then lets the work that the tap
     * queued run.
     */
    private void press(int id) {
        View button = editor.findViewById(id);
        touch(button, MotionEvent.ACTION_DOWN, 5, 5);
        touch(button, MotionEvent.ACTION_UP, 5, 5);
        idle();
    }

    /**
     * Strokes the first child of eraseLayout at (156, 185); with the 80 px finger offset from the
     * class note, that erases near the checked view pixel (156, 115).
     */
    private void erase() {
        stroke(((ViewGroup) editor.findViewById(R.id.eraseLayout)).getChildAt(0), 156, 185);
    }

    @Test
    public void strokeErasesUndoTakesItBackRedoRepeatsIt() throws Exception {
        // Before any stroke the pixel is blurred, so the sequence starts from false.
        assertFalse(sharpRed(capture(photo).getPixel(156, 115)));
        erase();
        assertTrue(sharpRed(capture(photo).getPixel(156, 115)));
        press(R.id.icundo);
        assertFalse(sharpRed(capture(photo).getPixel(156, 115)));
        press(R.id.redo);
        assertTrue(sharpRed(capture(photo).getPixel(156, 115)));
    }

    @Test
    public void brushShowsItsBarsAndBlurDialogYesReblurs() throws Exception {
        // Brush mode must show the size bar, and switching to blur mode must hide it again.
        press(R.id.bresh);
        assertTrue(editor.findViewById(R.id.sizeSeekBar).isShown());
        press(R.id.blur);
        assertFalse(editor.findViewById(R.id.sizeSeekBar).isShown());
        // Sampled before the seek so the re-blurred pixel can be compared against it.
        int radius8 = capture(photo).getPixel(164, 115);
        // Moving the blur seek bar to 100 opens a dialog; only its yes button applies the new
        // blur.
        seek(editor.findViewById(R.id.blurseek), 100);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // Waits for the re-blur to finish and post its result before the capture.
        TestSupport.settle();
        idle();
        // Radius 12 spreads the red further into the blue half.
        assertTrue(Color.red(capture(photo).getPixel(164, 115)) > Color.red(radius8) + 8);
    }

    @Test
    public void doneSavesJpegAndOpensShareScreenWithMediaObject() throws Exception {
        // Erases first, so the saved file can be told apart from the untouched blurred photo.
        erase();
        capture(photo);
        press(R.id.done);
        // Done saves before it starts the share screen, so the test polls; peek leaves the intent
        // in place for the get on the next line.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Media media = share.getParcelableExtra("media_object");
        // The Media path is a content Uri string, so the file is read back through the resolver.
        try (InputStream in = editor.getContentResolver().openInputStream(Uri.parse(media.getPath()))) {
            Bitmap saved = BitmapFactory.decodeStream(in);
            // The file is stored at the photo's own height of 240, not the view's 350, so the
            // check uses photo coordinates (156, 60).
            assertEquals(240, saved.getHeight());
            assertTrue(sharpRed(saved.getPixel(156, 60)));
        }
    }
}
