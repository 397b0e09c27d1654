package com.velradex.background.blur.depth.focus.crop_image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Starts the crop screen and reads what it returns. */
public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    /**
     * A custom result code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0), marks a failed
     * crop.
     */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    /**
     * Extra keys that CropImageActivity reads and writes; both sides must use these same names.
     */
    static final String EXTRA_SOURCE = "crop_source";
    static final String EXTRA_GUIDELINES = "crop_guidelines";
    static final String EXTRA_URI = "crop_uri";
    static final String EXTRA_ERROR = "crop_error";

    private CropImage() {
    }

    /** Returns a builder for the crop screen of the image at the given Uri. */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** Returns the crop screen's result from its result Intent; null when there is none (cancelled). */
    public static ActivityResult getActivityResult(Intent data) {
        // Cancel and Back finish without a result Intent, so a cancelled crop arrives here as null
        // data.
        if (data == null) {
            return null;
        }
        // A success carries a Uri and no error, and a failure an error and no Uri; the absent one
        // reads back as null.
        return new ActivityResult(data.getParcelableExtra(EXTRA_URI), (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    /** The request for the crop screen: the source image and whether guidelines show. */
    public static final class ActivityBuilder {
        private final Intent intent = new Intent();

        private ActivityBuilder(Uri uri) {
            intent.putExtra(EXTRA_SOURCE, uri);
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            intent.putExtra(EXTRA_GUIDELINES, guidelines);
            return this;
        }

        /** Opens the crop screen; its result comes back to the activity with request code 203. */
        public void start(Activity activity) {
            // The target class is set only here, because the builder has no Context before start.
            intent.setClass(activity, CropImageActivity.class);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** The crop screen's result as its caller reads it. */
    public static final class ActivityResult extends CropImageView.CropResult {
        ActivityResult(Uri uri, Exception error) {
            super(uri, error);
        }
    }
}
