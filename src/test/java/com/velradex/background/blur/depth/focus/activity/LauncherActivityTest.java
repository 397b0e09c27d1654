/*
 * Tests the launcher under Robolectric with a media-store provider registered. The tests cover
 * which screen each tile opens with the image permission or after it is granted, the consent step
 * that hides a blocker and loads an interstitial, and Back opening the exit screen for a result.
 * The opened() helper turns the next started intent into a short class name plus the "pos" extra,
 * so expected screens are written as strings such as ".custom_gallery.GalleryActivity 3".
 */
package com.velradex.background.blur.depth.focus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.velradex.background.blur.depth.focus.R;
import com.velradex.background.blur.depth.focus.TestSupport;
import com.velradex.background.blur.depth.focus.application.BlurBackgroundDepthApplication;
import com.velradex.background.blur.depth.focus.exit_page_new.ExitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import preferences.PreferenceProvider;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    private static final String READ = Manifest.permission.READ_MEDIA_IMAGES;
    /**
     * The trailing space lets the pos number be appended directly: GALLERY + 1 gives
     * ".custom_gallery.GalleryActivity 1".
     */
    private static final String GALLERY = ".custom_gallery.GalleryActivity ";
    /**
     * These screens get no pos extra, so opened() reports the default of 0.
     */
    private static final String CREATIONS = ".activity.MyCreationsActivity 0";
    private static final String CIRCLE_AND_GRADIENT = ".CircleAndGradientBlurActivity 0";

    @Before
    public void setUp() {
        TestSupport.registerMediaStore();
    }

    private LauncherActivity launcher() {
        return Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    /** The screen the launcher opened next (its class name and "pos"); My Creations opens after a query on an io thread. */
    private static String opened(Activity launcher) throws InterruptedException {
        Intent intent = null;
        // Up to 20 settle rounds, each about half a second of sleeps, wait for the start. If
        // nothing starts, intent stays null and the next line throws NullPointerException.
        for (int i = 0; i < 20 && intent == null; i++) {
            TestSupport.settle();
            intent = shadowOf(launcher).getNextStartedActivity();
        }
        // getShortClassName drops the app package, leaving the leading dot seen in the expected
        // strings.
        return intent.getComponent().getShortClassName() + " " + intent.getIntExtra("pos", 0);
    }

    @Test
    public void withThePermissionEachTileOpensItsScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        LauncherActivity launcher = launcher();
        // Tiles and screens pair by index, and several tiles share a screen: for example, both the
        // erase layout and the erase card open the gallery with pos 1.
        int[] tiles = {R.id.erase_blur_layout, R.id.erase_blur_card, R.id.crop_blur_layout, R.id.crop_blur_card,
                R.id.circle_blur_card, R.id.text_photo_blur_layout, R.id.text_blur_card, R.id.shapes_blur_layout,
                R.id.shapes_blur_card, R.id.creations_layout, R.id.circle_linear_blur_layout};
        String[] screens = {GALLERY + 1, GALLERY + 1, GALLERY + 2, GALLERY + 2, GALLERY + 3, GALLERY + 5, GALLERY + 5,
                GALLERY + 6, GALLERY + 6, CREATIONS, CIRCLE_AND_GRADIENT};
        for (int i = 0; i < tiles.length; i++) {
            launcher.findViewById(tiles[i]).performClick();
            // opened() takes the started intent off the queue, so the next round reads only the
            // new start.
            assertEquals(screens[i], opened(launcher));
        }
    }

    @Test
    public void withoutThePermissionTheTileOpensItsScreenOnceGranted() throws Exception {
        int[] tiles = {R.id.text_blur_card, R.id.creations_layout, R.id.circle_linear_blur_layout};
        String[] screens = {GALLERY + 5, CREATIONS, CIRCLE_AND_GRADIENT};
        for (int i = 0; i < tiles.length; i++) {
            // A fresh launcher is built for each tile, because the permission is denied again at
            // the end of every round.
            LauncherActivity launcher = launcher();
            launcher.findViewById(tiles[i]).performClick();
            // The permission request shows up as a started activity with the request-permissions
            // action.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(launcher).getNextStartedActivity().getAction());
            ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // The app-level grant comes first, so a permission check made while handling this
            // result also passes.
            launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals(screens[i], opened(launcher));
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ);
        }
    }

    @Test
    public void theConsentStepHidesTheBlockerAndStartsTheAdsOnce() throws Exception {
        // Only create() runs, so the blocker can be seen both before and after the looper settles.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).create().get();
        View blocker = launcher.findViewById(R.id.blocker_layout);
        assertEquals(View.VISIBLE, blocker.getVisibility());
        TestSupport.settle();
        assertEquals(View.GONE, blocker.getVisibility());
        assertTrue(BlurBackgroundDepthApplication.getInstance().getAdsManager().isInterstitialLoaded());
        assertTrue(PreferenceProvider.getDefault(launcher).getBoolean("can_request_ads", false));
        // Consent is held now: the next launcher hides the blocker at once and asks nothing.
        launcher = Robolectric.buildActivity(LauncherActivity.class).create().get();
        assertEquals(View.GONE, launcher.findViewById(R.id.blocker_layout).getVisibility());
    }

    @Test
    public void backOpensTheExitScreenAndTheLauncherFinishesWhenItReturns() {
        LauncherActivity launcher = launcher();
        launcher.onBackPressed();
        // Back starts ExitActivity for a result with request code 40 and leaves the launcher
        // running.
        ShadowActivity.IntentForResult exit = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), exit.intent.getComponent().getClassName());
        assertEquals(40, exit.requestCode);
        assertFalse(launcher.isFinishing());
        // A RESULT_CANCELED result with no data is enough to make the launcher finish.
        shadowOf(launcher).receiveResult(exit.intent, Activity.RESULT_CANCELED, null);
        assertTrue(launcher.isFinishing());
    }
}
