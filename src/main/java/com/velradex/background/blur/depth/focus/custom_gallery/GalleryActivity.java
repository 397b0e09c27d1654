/*
 * Runs the gallery screen and sends a cropped photo on to the chosen editor. onCreate restores the
 * grid position, folder list state and selected album from a saved bundle, and reads the tool
 * number from the launching intent's "pos" extra into the static toolType. It then hands all of
 * these to a GalleryController bound to the root layout. When the crop activity returns
 * successfully, onActivityResult picks the editor screen by toolType, passes it the cropped file's
 * path and closes the gallery. onSaveInstanceState writes the controller's state back under the
 * same keys that onCreate reads, and onDestroy releases the controller.
 */
package com.velradex.background.blur.depth.focus.custom_gallery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.velradex.background.blur.depth.focus.CropBlur;
import com.velradex.background.blur.depth.focus.R;
import com.velradex.background.blur.depth.focus.activity.ShapesActivity;
import com.velradex.background.blur.depth.focus.activity.TextPhotoBlurActivity;
import com.velradex.background.blur.depth.focus.crop_image.CropImage;
import com.velradex.background.blur.depth.focus.crop_image.CropImageView;
import com.velradex.background.blur.depth.focus.eraser_blur.FingerBackgroundBlur;
import com.velradex.background.blur.depth.focus.focus.CircleFocus;
import com.velradex.background.blur.depth.focus.focus.GradientFocus;
import app.gallery.collage.GalleryController;

import java.lang.ref.WeakReference;

public class GalleryActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance and keeps its value after the activity is gone.
     * Values 1 to 6 select an editor in onActivityResult; any other value opens nothing.
     */
    public static int toolType = 0;
    private GalleryController presenter;
    private Parcelable gridPositionState;
    private Parcelable folderViewState;
    private int albumPosition;
    /**
     * Cleared and dropped in onDestroy; onCreate passes its referent to the controller.
     */
    private WeakReference<GalleryActivity> activityRef;

    /**
     * Any exception from the back navigation is printed and swallowed.
     */
    private void goBack(View view) {
        try {
            onBackPressed();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Intent editorIntent;
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed crops are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImageView.CropResult cropResult = CropImage.getActivityResult(intent);
                // For example, toolType 3 opens CircleFocus, while 0 leaves editorIntent null, so
                // nothing starts and the gallery stays open.
                switch (toolType) {
                    case 1:
                        editorIntent = new Intent(getApplicationContext(), FingerBackgroundBlur.class);
                        break;
                    case 2:
                        editorIntent = new Intent(getApplicationContext(), CropBlur.class);
                        break;
                    case 3:
                        editorIntent = new Intent(getApplicationContext(), CircleFocus.class);
                        break;
                    case 4:
                        editorIntent = new Intent(getApplicationContext(), GradientFocus.class);
                        break;
                    case 5:
                        editorIntent = new Intent(getApplicationContext(), TextPhotoBlurActivity.class);
                        break;
                    case 6:
                        editorIntent = new Intent(getApplicationContext(), ShapesActivity.class);
                        break;
                    default:
                        editorIntent = null;
                        break;
                }
                if (editorIntent != null) {
                    // The editor receives the file path taken from the crop result's URI, not the
                    // URI itself.
                    editorIntent.putExtra("path", cropResult.getUri().getPath());
                    startActivity(editorIntent);
                    // Finishing takes the gallery off the back stack, so leaving the editor does
                    // not return here.
                    finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.grid_collage_gallery);
        activityRef = new WeakReference<>(this);
        try {
            ((ImageButton) findViewById(R.id.image_tb)).setOnClickListener
                    (view -> goBack(view));

            // The bundle is non-null only when the activity is recreated; on a first launch both
            // states stay null and albumPosition stays 0.
            if (bundle != null) {
                gridPositionState = bundle.getParcelable("gridPosition");
                folderViewState = bundle.getParcelable("folderRecyclerViewState");
                albumPosition = bundle.getInt("albumPosition");
            }
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // getInt yields 0 when "pos" is absent, which maps to no editor after cropping.
                toolType = extras.getInt("pos");
            }

            // Any exception in this block is printed and swallowed, and in that case the
            // controller is not created.
            presenter = new GalleryController(findViewById(R.id.root_layout),
                    gridPositionState,
                    folderViewState,
                    albumPosition,
                    activityRef.get());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
        presenter.release();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        try {
            // A null state is not written, so the key is absent and getParcelable returns null on
            // restore.
            if (presenter.saveGridState() != null) {
                bundle.putParcelable("gridPosition", presenter.saveGridState());
            }
            if (presenter.saveFolderState() != null) {
                bundle.putParcelable("folderRecyclerViewState", presenter.saveFolderState());
            }
            // The selected album is always written, so a recreated screen reopens the same folder.
            bundle.putInt("albumPosition", presenter.getSelectedFolder());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
