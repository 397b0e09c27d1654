/*
 * Checks, under Robolectric with a media-store content provider registered, that a red 40 by 30
 * bitmap saved through MediaSaver becomes one JPEG row in the app's bucket, with the given display
 * name and full width. It then checks that deleting through a Media built from the returned URI
 * removes that row. Save, query and delete run in that order within one test, so each step reads
 * what the step before left in the provider.
 */
package com.velradex.background.blur.depth.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.velradex.background.blur.depth.focus.media.Media;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class MediaSaverTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Registers MediaStoreProvider under the media-store authority, so content-resolver calls
        // on media-store URIs in this test are answered by it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void savesJpegIntoTheAppBucketAndDeletesIt() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);

        Uri uri = MediaSaver.saveBitmapToGallery(context, bitmap, 1234L, "blur_1234.jpg");

        assertNotNull(uri);
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME},
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=? ", new String[]{"BlurBackground-DepthFocus"}, null)) {
            // Exactly one row must match the bucket name, and its id must equal the id parsed from
            // the returned URI, which ties the row to this save.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(ContentUris.parseId(uri), cursor.getLong(0));
            assertEquals("blur_1234.jpg", cursor.getString(1));
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the type and size without allocating pixels, so decodeStream
        // returns null and the results are read from options.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(40, options.outWidth);

        Media media = new Media();
        media.setPath(uri.toString());
        // The date taken is set to the row id. The delete result must be null, and the follow-up
        // query on the same URI must then find no row.
        media.setDateTaken(ContentUris.parseId(uri));
        assertNull(MediaSaver.deleteMedia(context, media));
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            assertFalse(cursor.moveToFirst());
        }
    }
}
