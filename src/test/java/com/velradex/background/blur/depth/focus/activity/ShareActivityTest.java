/*
 * Tests ShareActivity in single mode ("isFrom" false with one "media_object") and in list mode
 * ("isFrom" true with "media_object_paths" and "position"). save stores a JPEG through MediaSaver
 * and builds the Media the way My Creations does. shared clicks a share button and returns the Uri
 * the send intent carries, unwrapping a chooser if there is one. hop parcels an intent and reads
 * it back; MyCreationsActivityTest uses it too. Deletions are checked against the media store with
 * inStore, and list mode reports them in its result intent.
 */
package com.velradex.background.blur.depth.focus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers the media store before save, inStore or the activity query it.
        TestSupport.registerMediaStore();
    }

    /** A saved image as My Creations lists it: its content Uri, and its _id as dateTaken. */
    private Media save(long dtLong) {
        // dtLong is used only as the taken time and in the file name; the Media's dateTaken gets
        // the new row's _id instead.
        Uri uri = MediaSaver.saveBitmapToGallery(app, TestSupport.photo(80, 60), dtLong, "image" + dtLong + ".jpg");
        Media media = new Media();
        media.setPath(uri.toString());
        media.setDateTaken(ContentUris.parseId(uri));
        return media;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // A second of main-looper time lets any delayed click handling start its activity before
        // it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The Uri a share button hands on, through the chooser or straight to the app. */
    private Uri shared(Activity activity, int id) {
        click(activity, id);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Some buttons send through a chooser; the real send intent is then its EXTRA_INTENT.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        return intent.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /**
     * Queries the item's own content Uri; moveToFirst is false once its row has been deleted.
     */
    private static boolean inStore(Media media) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse(media.getPath()), null, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    /** The intent as the platform hands it to another activity: through a Parcel. */
    static Intent hop(Intent intent) {
        Parcel parcel = Parcel.obtain();
        // Rewinding to position 0 is needed before reading, since writing leaves the position at
        // the end of the data.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The copy is fully read before the parcel is recycled.
        parcel.recycle();
        return copy;
    }

    private ShareActivity openList(ArrayList<Media> list, int position) {
        Bundle bundle = new Bundle();
        // The list goes in through a Bundle and the whole intent is parcelled, so the Media items
        // arrive as unparcelled copies.
        bundle.putParcelableArrayList("media_object_paths", list);
        Intent intent = new Intent(app, ShareActivity.class).putExtra("isFrom", true).putExtra("position", position);
        return Robolectric.buildActivity(ShareActivity.class, hop(intent.putExtras(bundle))).setup().get();
    }

    private static void deleteShown(ShareActivity share) {
        click(share, R.id.delete);
        // The delete button must open a showing dialog; its yes button carries out the delete.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.yes).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void singleModeShowsAndSharesTheSavedImageAndGoesHome() {
        Media media = save(1000L);
        // Replaces the row id in dateTaken with 12; the preview and shares below still follow the
        // path.
        media.setDateTaken(12L);
        Bundle bundle = new Bundle();
        bundle.putParcelable("media_object", media);
        Intent intent = new Intent(app, ShareActivity.class).putExtra("isFrom", false).putExtras(bundle);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        Uri uri = Uri.parse(media.getPath());

        ImageView preview = share.findViewById(R.id.preview_image);
        // The preview shows the 80-pixel-wide image that save stored.
        assertEquals(80, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        // Single mode hides the delete button.
        assertEquals(View.INVISIBLE, share.findViewById(R.id.delete).getVisibility());
        int[] buttons = {R.id.whatsapp, R.id.instagram, R.id.facebook, R.id.twitter};
        int[] toasts = {R.string.whatsapp_content, R.string.instagram_content, R.string.facebook_content,
                R.string.twitter_content};
        String[] packages = {"com.whatsapp", "com.instagram.android", "com.facebook.katana", "com.twitter.android"};
        for (int i = 0; i < buttons.length; i++) {
            // Without the app installed, the button shows that app's toast and starts nothing.
            click(share, buttons[i]);
            assertEquals(share.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app).getNextStartedActivity());
            PackageInfo info = new PackageInfo();
            info.packageName = packages[i];
            // Once the package is installed, the same button sends the image's content Uri.
            shadowOf(app.getPackageManager()).installPackage(info);
            assertEquals(uri, shared(share, buttons[i]));
        }
        assertEquals(uri, shared(share, R.id.more));

        click(share, R.id.home);
        // Home starts LauncherActivity and finishes the share screen.
        assertEquals(LauncherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(share.isFinishing());
    }

    @Test
    public void listModeStepsThroughTheListAndDeletes() {
        ArrayList<Media> list = new ArrayList<>();
        for (long dtLong = 1000L; dtLong <= 3000L; dtLong += 1000L) {
            list.add(save(dtLong));
        }
        // Opening on the middle of three items shows the left arrow.
        ShareActivity share = openList(list, 1);
        assertEquals(View.VISIBLE, share.findViewById(R.id.left_bt).getVisibility());
        click(share, R.id.right_bt);
        // Moving to the last item hides the right arrow; two steps left reach the first item and
        // hide the left arrow.
        assertEquals(View.INVISIBLE, share.findViewById(R.id.right_bt).getVisibility());
        assertEquals(Uri.parse(list.get(2).getPath()), shared(share, R.id.more));
        click(share, R.id.left_bt);
        click(share, R.id.left_bt);
        assertEquals(View.INVISIBLE, share.findViewById(R.id.left_bt).getVisibility());
        assertEquals(Uri.parse(list.get(0).getPath()), shared(share, R.id.more));

        deleteShown(share);
        // Only the shown item is deleted; the next one, list item 1, takes its place and the
        // screen stays open.
        assertFalse(inStore(list.get(0)));
        assertTrue(inStore(list.get(1)));
        assertEquals(Uri.parse(list.get(1).getPath()), shared(share, R.id.more));
        assertFalse(share.isFinishing());
        share.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(share.isFinishing());
        // The back press finishes with RESULT_OK and lists the deleted items under "deleted_list",
        // matched here by the row id held in dateTaken.
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        ArrayList<Media> deleted = shadowOf(share).getResultIntent().getParcelableArrayListExtra("deleted_list");
        assertEquals(1, deleted.size());
        assertEquals(list.get(0).getDateTaken(), deleted.get(0).getDateTaken());

        ArrayList<Media> last = new ArrayList<>();
        last.add(list.get(2));
        share = openList(last, 0);
        // Deleting the only item finishes the screen by itself, with RESULT_OK and no back press.
        deleteShown(share);
        assertFalse(inStore(list.get(2)));
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
    }
}
