/*
 * Opens every screen of the app through Robolectric's full lifecycle and checks that each one is
 * still running and has put a layout into its content view. A media-store provider and a 320 by
 * 240 JPEG in the cache directory are prepared first, and screens that edit a photo get that
 * file's path in the "path" extra. The screens open in a fixed order inside one test, so a failure
 * message names the class, and static state set along the way stays set for the screens that
 * follow.
 */
package com.velradex.background.blur.depth.focus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.velradex.background.blur.depth.focus.activity.CroppingActivity;
import com.velradex.background.blur.depth.focus.activity.GalleryActivity;
import com.velradex.background.blur.depth.focus.activity.LauncherActivity;
import com.velradex.background.blur.depth.focus.activity.MyCreationsActivity;
import com.velradex.background.blur.depth.focus.activity.RecentGalleryActivity;
import com.velradex.background.blur.depth.focus.activity.ShapesActivity;
import com.velradex.background.blur.depth.focus.activity.ShareActivity;
import com.velradex.background.blur.depth.focus.activity.SplashActivity;
import com.velradex.background.blur.depth.focus.activity.TextPhotoBlurActivity;
import com.velradex.background.blur.depth.focus.focus.CircleFocus;
import com.velradex.background.blur.depth.focus.focus.GradientFocus;
import com.velradex.background.blur.depth.focus.media.Media;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private String path;

    @Before
    public void setUp() throws Exception {
        TestSupport.registerMediaStore();
        // The returned cache-file path is what the photo screens receive as their "path" extra.
        path = TestSupport.writePhoto("photo.jpg", 320, 240);
    }

    /** setup() takes the screen through onCreate, onStart and onResume. */
    private void assertOpens(Class<? extends Activity> screen, Intent intent) throws Exception {
        // setClass fills in the component, so callers pass intents that carry only extras.
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // settle runs the main looper repeatedly between short sleeps, so work a screen posts from
        // a background thread during startup has landed before the checks.
        TestSupport.settle();
        // A screen that finishes itself during startup fails here, with its class name as the
        // message.
        assertFalse(screen.getName(), activity.isFinishing());
        // android.R.id.content is the frame that setContentView fills, so a child count of zero
        // means no layout was set.
        assertTrue(screen.getName(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0);
    }

    @Test
    public void everyScreenOpensWithItsLayout() throws Exception {
        assertOpens(SplashActivity.class, new Intent());
        assertOpens(LauncherActivity.class, new Intent());
        assertOpens(CircleAndGradientBlurActivity.class, new Intent());
        assertOpens(com.velradex.background.blur.depth.focus.custom_gallery.GalleryActivity.class, new Intent().putExtra("pos", 1));
        assertOpens(GalleryActivity.class, new Intent().putExtra("pos", 1));
        assertOpens(RecentGalleryActivity.class, new Intent().putExtra("tell", 1));
        assertOpens(MyCreationsActivity.class, new Intent());
        Media media = new Media();
        // ShareActivity gets a media entry whose path is the content URI of a real 80 by 60 image
        // saved just before.
        media.setPath(MediaSaver.saveBitmapToGallery(RuntimeEnvironment.getApplication(), TestSupport.photo(80, 60), 1L, "a.jpg").toString());
        media.setDateTaken(12L);
        assertOpens(ShareActivity.class, new Intent().putExtra("media_object", media).putExtra("isFrom", false));
        // Two ExitActivity classes live in the packages exit_page_new and exitpage_new, so both
        // are named in full.
        assertOpens(com.velradex.background.blur.depth.focus.exit_page_new.ExitActivity.class, new Intent());
        assertOpens(com.velradex.background.blur.depth.focus.exitpage_new.ExitActivity.class, new Intent());
        // Likewise, FingerBackgroundBlur exists in both eraser_blur and EraserBlur, and both are
        // opened with the photo path.
        assertOpens(com.velradex.background.blur.depth.focus.eraser_blur.FingerBackgroundBlur.class, new Intent().putExtra("path", path));
        assertOpens(com.velradex.background.blur.depth.focus.EraserBlur.FingerBackgroundBlur.class, new Intent().putExtra("path", path));
        assertOpens(CropBlur.class, new Intent().putExtra("path", path));
        // CroppingActivity is opened with an empty intent after the static CropBlur.sourceBitmap
        // is set to a 100 by 80 bitmap, and that static stays set afterwards.
        CropBlur.sourceBitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        assertOpens(CroppingActivity.class, new Intent());
        assertOpens(CircleFocus.class, new Intent().putExtra("path", path));
        assertOpens(GradientFocus.class, new Intent().putExtra("path", path));
        assertOpens(TextPhotoBlurActivity.class, new Intent().putExtra("path", path));
        assertOpens(ShapesActivity.class, new Intent().putExtra("path", path));
    }
}
