/*
 * Tests the photo-picking screens: GalleryActivity's recent strip, its gallery-pick and camera
 * buttons, and RecentGalleryActivity's full grid. Each path ends in a crop request whose result
 * opens an editor. The editor is chosen by the "pos" or "tell" extra the screen was opened with.
 * setUp stores nine photos with taken times of 1000 to 9000 ms. cropAndEdit is the shared tail: it
 * checks the crop request, runs the crop through GalleryActivityTest.crop, and returns the editor
 * intent that follows.
 */
package com.velradex.background.blur.depth.focus.activity;

import static com.velradex.background.blur.depth.focus.custom_gallery.GalleryActivityTest.addPhoto;
import static com.velradex.background.blur.depth.focus.custom_gallery.GalleryActivityTest.crop;
import static com.velradex.background.blur.depth.focus.custom_gallery.GalleryActivityTest.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velradex.background.blur.depth.focus.BlurHelper;
import com.velradex.background.blur.depth.focus.CropBlur;
import com.velradex.background.blur.depth.focus.R;
import com.velradex.background.blur.depth.focus.TestSupport;
import com.velradex.background.blur.depth.focus.crop_image.CropImageActivity;
import com.velradex.background.blur.depth.focus.eraser_blur.FingerBackgroundBlur;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecentGalleryTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.registerMediaStore();
        // Clears the file-provider roots that TestSupport keeps, ready for the camera test's
        // FileProvider output Uri.
        TestSupport.clearFileProviderRoots();
        for (int i = 1; i <= 9; i++) {
            // Photo i is taken at i * 1000 ms, so p9 is newest and p1 oldest; the folders
            // alternate as folder(i) gives.
            addPhoto(folder(i), "p" + i + ".jpg", i * 1000L);
        }
    }

    /**
     * Even-numbered photos go to Camera and odd-numbered ones to Download, so the recent lists
     * must merge both folders.
     */
    private static String folder(int i) {
        return i % 2 == 0 ? "Camera" : "Download";
    }

    /**
     * The file Uri a picked photo is expected to be cropped from, built with the same folder rule
     * setUp used.
     */
    private static Uri photoUri(int i) {
        return Uri.fromFile(new File(new File(Environment.getExternalStorageDirectory(), folder(i)), "p" + i + ".jpg"));
    }

    /** Checks the crop request's source, runs the crop screen, hands its result back; returns the editor opened. */
    private static Intent cropAndEdit(Activity activity, Uri source) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 203 opens CropImageActivity with the photo's Uri in "crop_source".
        assertEquals(203, request.requestCode);
        assertEquals(CropImageActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(source, request.intent.getParcelableExtra("crop_source"));
        Intent result = crop(request.intent);
        // Hands the crop result back as RESULT_OK; the activity then starts the editor and
        // finishes.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(result.getParcelableExtra("crop_uri").toString(), "file://" + editor.getStringExtra("path"));
        assertTrue(activity.isFinishing());
        return editor;
    }

    private static GalleryActivity open(int pos) throws Exception {
        // The "pos" extra decides which editor the crop leads to; settle lets the recent-photo
        // load finish.
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, new Intent().putExtra("pos", pos)).setup().get();
        TestSupport.settle();
        return activity;
    }

    @Test
    public void recentEightMoreAndCropToEditor() throws Exception {
        GalleryActivity activity = open(2);
        RecyclerView recent = layOut(activity, R.id.recent_images_more);
        // Nine photos are stored, but the strip has eight cells.
        assertEquals(8, recent.getAdapter().getItemCount());
        ImageView more = recent.getChildAt(7).findViewById(R.id.image_view);
        // The eighth cell (index 7) is the "more" cell; its image has BlurHelper.thumbSize as its
        // width.
        assertEquals(BlurHelper.thumbSize, ((BitmapDrawable) more.getDrawable()).getBitmap().getWidth());

        recent.getChildAt(7).performClick();
        Intent all = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecentGalleryActivity.class.getName(), all.getComponent().getClassName());
        // The full gallery is opened with the strip's "pos" value (2) passed on as "tell".
        assertEquals(2, all.getIntExtra("tell", 0));

        recent.getChildAt(0).performClick();
        // Cell 0 is the newest photo, p9, and "pos" 2 leads to CropBlur.
        assertEquals(CropBlur.class.getName(), cropAndEdit(activity, photoUri(9)).getComponent().getClassName());
    }

    @Test
    public void galleryPickAndCameraLeadToCrop() throws Exception {
        // Declares a camera so that the camera button starts a capture.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.camera", true);
        GalleryActivity activity = open(1);

        activity.findViewById(R.id.gallery_layout).performClick();
        // Two seconds of looper time let the click's delayed handling run before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(102, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked content Uri (row 4) is passed as the crop source just as returned, without
        // being copied to a file.
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "4");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra("crop_source"));

        activity.findViewById(R.id.camera_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The capture's "output" Uri belongs to the app's own provider authority; the test writes
        // a 60x40 JPEG there in the camera's place.
        Uri output = camera.intent.getParcelableExtra("output");
        assertEquals(activity.getString(R.string.provider), output.getAuthority());
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            TestSupport.photo(60, 40).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The crop source for a capture is expected to be this temp file under the app's storage
        // path.
        File temp = new File(BlurHelper.getStoragePath(activity), "BlurBackground-DepthFocus/.crop/temp.jpg");
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // "pos" 1 leads to FingerBackgroundBlur.
        assertEquals(FingerBackgroundBlur.class.getName(), cropAndEdit(activity, Uri.fromFile(temp)).getComponent().getClassName());
    }

    @Test
    public void recentGalleryCropsToTellEditor() throws Exception {
        List<Runnable> loads = new ArrayList<>();
        // Queued AsyncTask work is collected instead of run, so the load can be run on a thread of
        // the test's own.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        RecentGalleryActivity activity = Robolectric.buildActivity(RecentGalleryActivity.class, new Intent().putExtra("tell", 5)).setup().get();
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.recent_images_all)).getAdapter();
        // The first collected task is the gallery load; running it off the main thread and joining
        // it matches a real background load.
        Thread load = new Thread(loads.get(0));
        load.start();
        load.join();
        // The load task hands each path to the main thread with its refresh; the grid's list is unchanged until then.
        assertEquals(0, adapter.getItemCount());
        TestSupport.settle();
        RecyclerView all = layOut(activity, R.id.recent_images_all);
        // All nine photos are listed once the main thread has run the queued refreshes.
        assertEquals(9, all.getAdapter().getItemCount());
        // Newest first, so the last cell (index 8) is the oldest photo, p1; "tell" 5 leads to
        // TextPhotoBlurActivity.
        all.getChildAt(8).performClick();
        assertEquals(TextPhotoBlurActivity.class.getName(), cropAndEdit(activity, photoUri(1)).getComponent().getClassName());
    }
}
