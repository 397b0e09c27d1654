/*
 * Drives the exit screens from exit_page_new and exitpage_new under Robolectric. For
 * exit_page_new, the six app tiles first show the built-in names. After a launcher with image
 * permission has run its loader, they show six sample apps with a red icon and a store link. The
 * rate-us dialog's demo must fill the stars until a rating is given, and the rating then decides
 * what the button opens. For exitpage_new, the built-in tiles, the sixth tile's link, rate-us and
 * exit are checked. FileProvider's cached roots are cleared before each test, and the
 * activity-context property is cleared after it.
 */
package com.velradex.background.blur.depth.focus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velradex.background.blur.depth.focus.R;
import com.velradex.background.blur.depth.focus.TestSupport;
import com.velradex.background.blur.depth.focus.exit_page_new.ExitActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import defaults.DefaultAdList;

/** The exit screen the launcher opens on Back (exit_page_new) and the other version's (exitpage_new). */
@RunWith(RobolectricTestRunner.class)
public class ExitScreensTest {
    /**
     * Built the way titles() builds its string, with each name followed by a comma. Equality with
     * titles() therefore holds only when APP_NAMES has six entries.
     */
    private static final String BUILT_IN = String.join(",", DefaultAdList.APP_NAMES) + ",";

    private static String titles(Activity exit) {
        StringBuilder names = new StringBuilder();
        // The six title views are read in order: names a to f give "a,b,c,d,e,f,".
        for (int id : new int[]{R.id.app_title_1, R.id.app_title_2, R.id.app_title_3, R.id.app_title_4, R.id.app_title_5, R.id.app_title_6}) {
            names.append(((TextView) exit.findViewById(id)).getText()).append(",");
        }
        return names.toString();
    }

    private static void idle(long ms) {
        // idleFor advances the paused main looper's clock and runs every task due in that span, so
        // delayed posts such as animation steps fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger lifted over the rating bar at the given part of its width. */
    private static void rate(View bar, float part) {
        long now = SystemClock.uptimeMillis();
        // Sends a lone ACTION_UP at the given fraction of the width and y 10: with a width of 500
        // and a part of 0.7, x is 350. No DOWN is sent first.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() * part, 10, 0));
    }

    /** Whether the fifth star is filled at some point while the main looper runs for 2 s. */
    private static boolean demoFillsTheStars(View bar) {
        boolean filled = false;
        // Forty samples 50 ms apart cover the 2 s, and the result is true if any single frame
        // shows the fifth star drawn.
        for (int i = 0; i < 40; i++) {
            idle(50);
            Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
            bar.draw(new Canvas(bitmap));
            // Samples at nine tenths of the width and half the height, where the fifth star sits.
            // For a width of 500 that is x 450, and any non-transparent pixel counts as filled.
            filled |= bitmap.getPixel(bar.getWidth() * 9 / 10, bar.getHeight() / 2) != Color.TRANSPARENT;
        }
        return filled;
    }

    @Before
    public void setUp() throws Exception {
        // Drops the cached roots so FileProvider builds them again from this test's directories.
        TestSupport.clearFileProviderRoots();
    }

    @After
    public void tearDown() {
        // Removes the property the first test sets, so later tests get Robolectric's default
        // contexts.
        System.clearProperty("robolectric.createActivityContexts");
    }

    @Test
    public void exitScreenTilesRatingAndExit() throws Exception {
        // As on a device, the activity gets an activity context, which has a display (the feedback mail reads it).
        System.setProperty("robolectric.createActivityContexts", "true");
        // The static "ads ready" flag starts false in a new process.
        LauncherActivity.adReady = false;
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        // Built before any launcher runs in this test, the screen shows the built-in names.
        assertEquals(BUILT_IN, titles(exit));

        // The launcher's exit-apps loader writes the file; the screen rereads it once the loader is done.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // Each round sleeps 100 ms of real time and then runs 2.5 s of looper time, giving the
        // background loader up to 20 rounds. The loop stops as soon as the titles change.
        for (int i = 0; i < 20 && titles(exit).equals(BUILT_IN); i++) {
            Thread.sleep(100);
            idle(2500);
        }
        assertEquals("Sample App 1,Sample App 2,Sample App 3,Sample App 4,Sample App 5,Sample App 6,", titles(exit));
        ImageView icon = exit.findViewById(R.id.app_image_1);
        Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        // The first sample app's icon must be solid red at its centre pixel.
        assertEquals(Color.RED, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        icon.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.sample.app1",
                shadowOf(exit).getNextStartedActivity().getDataString());

        // Rate us: the dialog, and the hand demo that fills the stars and plays again until the user rates.
        exit.findViewById(R.id.rate_us).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View bar = dialog.findViewById(R.id.simple_rating_bar);
        // Before any rating, the demo must fill the stars within 2 s of looper time.
        assertTrue(demoFillsTheStars(bar));
        TextView button = dialog.findViewById(R.id.rate_5_stars);
        // A rating at half the bar's width must stop the demo and set the button text to the
        // feedback string.
        rate(bar, 0.5f);
        assertFalse(demoFillsTheStars(bar));
        assertEquals(exit.getString(R.string.feedback), button.getText().toString());
        button.performClick();
        // The feedback button starts a chooser, so the mail intent is read from the chooser's
        // EXTRA_INTENT, and the dialog stays open afterwards.
        Intent mail = shadowOf(exit).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("help@studio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(dialog.isShowing());

        // A rating at 0.7 of the width switches the button to the rate-five-stars text. Clicking
        // it then opens the market page for this package and closes the dialog.
        rate(bar, 0.7f);
        assertEquals(exit.getString(R.string.rate_5_star), button.getText().toString());
        button.performClick();
        assertEquals("market://details?id=" + exit.getPackageName(), shadowOf(exit).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());

        exit.findViewById(R.id.exit).performClick();
        assertTrue(exit.isFinishing());
    }

    @Test
    public void otherVersionsExitScreenTilesRateUsAndExit() {
        // No launcher loader runs here, so only the built-in names and links apply, and tile 6
        // maps to index 5 of APP_LINKS.
        Activity exit = Robolectric.buildActivity(com.velradex.background.blur.depth.focus.exitpage_new.ExitActivity.class).setup().get();
        assertEquals(BUILT_IN, titles(exit));
        exit.findViewById(R.id.app_image_6).performClick();
        assertEquals(DefaultAdList.APP_LINKS[5], shadowOf(exit).getNextStartedActivity().getDataString());
        exit.findViewById(R.id.rateus).performClick();
        // Rate-us on this screen opens the app_url string directly, with no dialog.
        assertEquals(exit.getString(R.string.app_url), shadowOf(exit).getNextStartedActivity().getDataString());
        exit.findViewById(R.id.exit).performClick();
        assertTrue(exit.isFinishing());
    }
}
