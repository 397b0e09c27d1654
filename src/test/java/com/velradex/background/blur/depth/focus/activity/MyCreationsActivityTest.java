/*
 * Saves images into the media store set up by TestSupport, then drives MyCreationsActivity's grid
 * and checks it against what the store holds. One test follows a grid click into ShareActivity,
 * deletes there, and hands the result back to the grid. The other selects cells by long press and
 * deletes them from the grid, where two items go through the platform's delete-confirmation
 * activity. Intents cross between activities through ShareActivityTest.hop, so they are parcelled
 * as the platform would do it. After each change grid() must run before the adapter is read, so
 * that loading and delayed posts have finished.
 */
package com.velradex.background.blur.depth.focus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velradex.background.blur.depth.focus.MediaSaver;
import com.velradex.background.blur.depth.focus.R;
import com.velradex.background.blur.depth.focus.TestSupport;
import com.velradex.background.blur.depth.focus.media.Media;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class MyCreationsActivityTest {
    /**
     * Set in setUp before each test; the saves and the inserts of the other bucket go through this
     * application's content resolver.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Must run before any save or query here, since MediaSaver and storeCount both go through
        // the registered media store.
        TestSupport.registerMediaStore();
    }

    /** Saves images taken at 1000, 3000 and 2000 ms, and one in another bucket; returns the ids newest first. */
    private long[] saveImages() {
        long[] ids = new long[3];
        // Saved out of order so the grid's sort is really tested: image1 at 3000 ms is newest
        // (rank 0), image2 at 2000 ms is rank 1, and image0 at 1000 ms is oldest (rank 2).
        long[] taken = {1000L, 3000L, 2000L};
        int[] rank = {2, 0, 1};
        for (int i = 0; i < 3; i++) {
            Uri uri = MediaSaver.saveBitmapToGallery(app, TestSupport.photo(60, 40), taken[i], "image" + i + ".jpg");
            // Placing each id by rank leaves ids ordered newest first, the order the grid is
            // expected to list them in.
            ids[rank[i]] = ContentUris.parseId(uri);
        }
        // A newer row (4000 ms) under Pictures/Other/ that the grid must leave out; storeCount
        // still counts it, so the store holds 4 rows after saveImages.
        ContentValues other = new ContentValues();
        other.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/Other/");
        other.put(MediaStore.MediaColumns.DATE_TAKEN, 4000L);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, other);
        return ids;
    }

    /**
     * Counts every image row in the store whatever its folder, unlike the grid, which lists one
     * bucket.
     */
    private static int storeCount() {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private static RecyclerView grid(Activity activity) throws InterruptedException {
        TestSupport.settle();
        // A second of main-looper time lets delayed posts and adapter refreshes run before the
        // RecyclerView is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity.findViewById(R.id.creations_recycler_view);
    }

    /**
     * Clicks the toolbar delete icon, confirms with the dialog's yes button, then idles the main
     * looper so the deletion and refresh are processed.
     */
    private static void deleteSelected(Activity activity) {
        activity.findViewById(R.id.iv_main_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheBucketNewestFirstAndDropsWhatShareDeleted() throws Exception {
        long[] ids = saveImages();
        MyCreationsActivity creations = Robolectric.buildActivity(MyCreationsActivity.class).setup().get();
        RecyclerView grid = grid(creations);
        // Three cells, not four: the Pictures/Other/ image is outside the listed bucket.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertTrue(TestSupport.showsPhoto(grid.getChildAt(0).findViewById(R.id.image_view)));

        grid.getChildAt(1).performClick();
        // The cell click starts ShareActivity for a result, with request code 54.
        ShadowActivity.IntentForResult started = shadowOf(creations).getNextStartedActivityForResult();
        assertEquals(54, started.requestCode);
        Intent intent = ShareActivityTest.hop(started.intent);
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isFrom", false));
        // The position is that of the clicked cell, so ShareActivity opens on the second-newest
        // image.
        assertEquals(1, intent.getIntExtra("position", -1));
        ArrayList<Media> list = intent.getParcelableArrayListExtra("media_object_paths");
        for (int i = 0; i < 3; i++) {
            // Each Media carries the row's _id in its dateTaken field, and its path is the content
            // Uri built from that id, in newest-first order.
            assertEquals(ids[i], (long) list.get(i).getDateTaken());
            assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ids[i]).toString(),
                    list.get(i).getPath());
        }

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // Deletes the shown item (ids[1]); the back press makes ShareActivity set its result,
        // which is parcelled and delivered back to the grid.
        share.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        share.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent result = ShareActivityTest.hop(shadowOf(share).getResultIntent());
        shadowOf(creations).receiveResult(started.intent, shadowOf(share).getResultCode(), result);
        grid = grid(creations);
        assertEquals(2, grid.getAdapter().getItemCount());
        // With ids[1] gone the list is ids[0], ids[2], so the cell at position 1 now holds ids[2].
        grid.getChildAt(1).performClick();
        list = shadowOf(creations).getNextStartedActivityForResult().intent.getParcelableArrayListExtra("media_object_paths");
        assertEquals(ids[2], (long) list.get(1).getDateTaken());
    }

    @Test
    public void deletesOneOrSeveralAfterLongPressAndShowsTheEmptyView() throws Exception {
        saveImages();
        MyCreationsActivity creations = Robolectric.buildActivity(MyCreationsActivity.class).setup().get();
        RecyclerView grid = grid(creations);
        View emptyView = creations.findViewById(R.id.no_images);

        // A second long press on the selected cell keeps it selected once: one item, deleted at once.
        grid.getChildAt(0).performLongClick();
        grid.getChildAt(0).performLongClick();
        assertEquals(View.VISIBLE, creations.findViewById(R.id.iv_main_delete).getVisibility());
        // One selected item is deleted straight away: the store drops from 4 rows to 3 with no
        // confirmation screen.
        deleteSelected(creations);
        assertEquals(3, storeCount());
        grid = grid(creations);
        assertEquals(2, grid.getAdapter().getItemCount());

        // A long press starts selection and a plain click on another cell adds it, giving two
        // selected items.
        grid.getChildAt(0).performLongClick();
        grid.getChildAt(1).performClick();
        deleteSelected(creations);
        // For two items the activity asks for an IntentSender with request code 40047, and the app
        // starts the platform's delete-confirmation activity.
        assertEquals(40047, shadowOf(creations).getLastIntentSenderRequest().requestCode);
        Intent confirm = shadowOf(app).getNextStartedActivity();
        Activity platform = Robolectric.buildActivity(MediaStoreProvider.DeleteRequestActivity.class, confirm).setup().get();
        // The positive button deletes both rows, leaving only the Pictures/Other/ image: 1 row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, storeCount());
        // The confirmation's result is delivered by hand under the same request code; the grid
        // then reloads empty and shows the empty view.
        shadowOf(creations).callOnActivityResult(40047, shadowOf(platform).getResultCode(), null);
        assertEquals(0, grid(creations).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, emptyView.getVisibility());

        // A fresh activity over the empty bucket must also show the empty view from the start.
        creations = Robolectric.buildActivity(MyCreationsActivity.class).setup().get();
        grid(creations);
        assertEquals(View.VISIBLE, creations.findViewById(R.id.no_images).getVisibility());
    }
}
