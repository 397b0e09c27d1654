/*
 * Tests the custom gallery screen against a media store filled by the tests. Each photo is written
 * as a JPEG under external storage and inserted with its path and date taken. One test checks the
 * album list and the grid for each album. It checks that tapping a photo starts the crop screen
 * with that photo's content URI. It also checks that each pos from 1 to 6 sends the crop result to
 * its own editor, with the cropped file's path, before the gallery finishes. Another test checks
 * the empty-store message.
 */
package com.velradex.background.blur.depth.focus.custom_gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velradex.background.blur.depth.focus.CropBlur;
import com.velradex.background.blur.depth.focus.R;
import com.velradex.background.blur.depth.focus.TestSupport;
import com.velradex.background.blur.depth.focus.activity.ShapesActivity;
import com.velradex.background.blur.depth.focus.activity.TextPhotoBlurActivity;
import com.velradex.background.blur.depth.focus.crop_image.CropImageActivity;
import com.velradex.background.blur.depth.focus.eraser_blur.FingerBackgroundBlur;
import com.velradex.background.blur.depth.focus.focus.CircleFocus;
import com.velradex.background.blur.depth.focus.focus.GradientFocus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Before
    public void setUp() {
        // Runs before each test, ahead of any addPhoto insert or gallery query.
        TestSupport.registerMediaStore();
    }

    /** Writes a photo into folder/name under external storage and adds it to the media store. */
    public static void addPhoto(String folder, String name, long dateTaken) throws Exception {
        // The folder name becomes the photo's parent directory, which the gallery shows as the
        // album name, as the Camera and Screenshots assertions confirm.
        File file = new File(new File(Environment.getExternalStorageDirectory(), folder), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            TestSupport.photo(120, 90).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        // Insertion order gives the row ids: c.jpg, inserted third, gets id 3, which the crop URI
        // assertion relies on.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static GalleryActivity open(int pos) throws Exception {
        // pos selects the editor the gallery opens after a crop, from 1 to 6 in the order of the
        // editors array below.
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class,
                new Intent().putExtra("pos", pos)).setup().get();
        // Settling after setup gives the gallery's loading time to finish before any list is
        // inspected.
        TestSupport.settle();
        return activity;
    }

    public static RecyclerView layOut(Activity activity, int id) {
        RecyclerView view = activity.findViewById(id);
        // RecyclerView creates its child rows only after a measure and layout pass. A fixed 1080 x
        // 1920 pass makes getChildAt return rows for the assertions.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    /** Runs the crop screen on the request and returns its result. */
    public static Intent crop(Intent request) {
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
        // Cropping with the default frame is enough here. The result intent carries the crop_uri
        // that the editors receive.
        cropScreen.findViewById(R.id.crop_image_crop).performClick();
        return shadowOf(cropScreen).getResultIntent();
    }

    @Test
    public void albumsImagesCropAndEditorByPos() throws Exception {
        addPhoto("Camera", "a.jpg", 3000);
        addPhoto("Camera", "b.jpg", 2000);
        addPhoto("Screenshots", "c.jpg", 1000);
        GalleryActivity activity = open(3);

        RecyclerView folders = layOut(activity, R.id.folders_recycler_view);
        // Two albums: Camera holds a.jpg and b.jpg, and Screenshots holds c.jpg.
        assertEquals(2, folders.getAdapter().getItemCount());
        assertEquals("Camera", ((TextView) folders.getChildAt(0).findViewById(R.id.albumName)).getText().toString());
        assertEquals("Screenshots", ((TextView) folders.getChildAt(1).findViewById(R.id.albumName)).getText().toString());
        RecyclerView grid = activity.findViewById(R.id.gridGallery);
        // Before an album is tapped, the grid lists the first album's two photos.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertTrue(TestSupport.showsPhoto(folders.getChildAt(0).findViewById(R.id.imageView1)));
        assertTrue(TestSupport.showsPhoto(grid.getChildAt(0).findViewById(R.id.imageView1)));

        // Tapping the second album's folder_back view switches the grid to Screenshots. The grid
        // is laid out again so that its single row exists.
        folders.getChildAt(1).findViewById(R.id.folder_back).performClick();
        grid = layOut(activity, R.id.gridGallery);
        assertEquals(1, grid.getAdapter().getItemCount());

        grid.getChildAt(0).findViewById(R.id.grid_relative).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // c.jpg was the third row inserted, so its content URI ends in /3.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/3", crop.intent.getParcelableExtra("crop_source").toString());
        Intent result = crop(crop.intent);

        Class<?>[] editors = {FingerBackgroundBlur.class, CropBlur.class, CircleFocus.class,
                GradientFocus.class, TextPhotoBlurActivity.class, ShapesActivity.class};
        // Each pos opens a fresh gallery, and editors[pos - 1] is the screen it must start. For
        // example, pos 3 must start CircleFocus.
        for (int pos = 1; pos <= 6; pos++) {
            GalleryActivity gallery = open(pos);
            // The same crop request and result are replayed into each fresh gallery, so only pos
            // changes between rounds.
            shadowOf(gallery).receiveResult(crop.intent, Activity.RESULT_OK, result);
            Intent editor = shadowOf(gallery).getNextStartedActivity();
            assertEquals(editors[pos - 1].getName(), editor.getComponent().getClassName());
            String path = editor.getStringExtra("path");
            assertEquals(result.getParcelableExtra("crop_uri").toString(), "file://" + path);
            // The gallery finishes itself after handing off to the editor.
            assertTrue(gallery.isFinishing());
        }
    }

    @Test
    public void emptyStoreShowsEmptyText() throws Exception {
        GalleryActivity activity = open(1);
        // With no photo inserted, the gallery shows its no-image text.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textview_no_gallery_image).getVisibility());
    }
}
