/*
 * Shows a four-column grid of the device's images, newest first, and sends the tapped one through
 * cropping to an editing screen. onCreate starts a background MediaStore query that appends each
 * file path to the same list the adapter reads, so the grid fills as rows are read while a loading
 * dialog is shown. A tap hands the crop launch to the ads manager as a callback. The crop result
 * arrives in onActivityResult, which uses the "tell" extra read in onCreate to pick one of six
 * editors and passes the cropped file's path along.
 */
package com.velradex.background.blur.depth.focus.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velradex.background.blur.depth.focus.CropBlur;
import com.velradex.background.blur.depth.focus.R;
import com.velradex.background.blur.depth.focus.application.BlurBackgroundDepthApplication;
import com.velradex.background.blur.depth.focus.crop_image.CropImage;
import com.velradex.background.blur.depth.focus.crop_image.CropImageView;
import com.velradex.background.blur.depth.focus.eraser_blur.FingerBackgroundBlur;
import com.velradex.background.blur.depth.focus.focus.CircleFocus;
import com.velradex.background.blur.depth.focus.focus.GradientFocus;

import dialog.LoadingDialog;

import java.io.File;
import java.util.ArrayList;

public class RecentGalleryActivity extends AppCompatActivity {
    private RecentImagesAdapter adapter;
    private LoadingDialog loadingDialog;
    /**
     * Written in onCreateViewHolder just before each holder is built, so the holder constructor
     * always sees the current display width.
     */
    private int screenWidth;
    /**
     * One list object shared by the loader and the adapter; only the UI thread adds to it.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();


    /**
     * Opens the crop screen with guidelines on; its result comes back to onActivityResult under
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE. A failed launch is only printed, so the user stays on the
     * grid.
     */
    private void cropImage(Uri selectedImage) {
        try {
            CropImage.activity(selectedImage)
                    .setGuidelines(CropImageView.Guidelines.ON)

                    .start(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The crop is not started here but passed to runAfterAd as a callback, so it begins only when
     * the ads manager runs it.
     */
    private void cropImageWithAd(Uri selectedImage) {
        BlurBackgroundDepthApplication.getInstance().getAdsManager().runAfterAd(() -> cropImage(selectedImage), 1);
    }

    /**
     * Taken from the "tell" extra, default 0; only 1 to 6 map to an editor, and any other value
     * makes a successful crop do nothing.
     */
    private int mode;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(intent);
            // A cancelled crop matches neither branch and leaves the grid open.
            if (resultCode == RESULT_OK) {
                Intent nextIntent = null;
                switch (mode) {
                    case 1:
                        nextIntent = new Intent(getApplicationContext(), FingerBackgroundBlur.class);
                        break;
                    case 2:
                        nextIntent = new Intent(getApplicationContext(), CropBlur.class);
                        break;
                    case 3:
                        nextIntent = new Intent(getApplicationContext(), CircleFocus.class);
                        break;
                    case 4:
                        nextIntent = new Intent(getApplicationContext(), GradientFocus.class);
                        break;
                    case 5:
                        nextIntent = new Intent(getApplicationContext(), TextPhotoBlurActivity.class);
                        break;
                    case 6:
                        nextIntent = new Intent(getApplicationContext(), ShapesActivity.class);
                        break;
                }
                if (nextIntent != null) {

                    // The editor gets a plain file path under "path", not a URI; finishing means
                    // Back from the editor skips this grid.
                    nextIntent.putExtra("path", result.getUri().getPath());
                    startActivity(nextIntent);
                    finish();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.recentgallery);
        loadingDialog = new LoadingDialog(this, R.drawable.rahul);
        imagePaths.clear();
        // The rows are added through runOnUiThread from the worker thread, which queues them
        // behind this still-running onCreate, so the adapter below already exists when the first
        // add runs.
        new LoadImagesTask().execute();
        RecyclerView recyclerView = findViewById(R.id.recent_images_all);
        adapter = new RecentImagesAdapter(this, imagePaths);
        // Four columns, matching the quarter-width tile size set in ImageViewHolder.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(adapter);
        mode = getIntent().getIntExtra("tell", 0);
    }

    public class RecentImagesAdapter extends RecyclerView.Adapter<RecentImagesAdapter.ImageViewHolder> {
        ArrayList<String> paths;

        RecentImagesAdapter(Context context, ArrayList<String> paths) {
            this.paths = paths;
        }

        @Override
        public int getItemCount() {
            return this.paths.size();
        }

        @Override
        public void onBindViewHolder(ImageViewHolder imageViewHolder, @SuppressLint({"RecyclerView"}) int position) {
            Glide.with(RecentGalleryActivity.this).load(imagePaths.get(position)).into(imageViewHolder.imageView);
            imageViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is fixed when the row is bound; the stored path is turned into
                    // a file URI for the cropper.
                    cropImageWithAd(Uri.fromFile(new File(imagePaths.get(position))));
                }
            });
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            return new ImageViewHolder(LayoutInflater.from(getApplicationContext()).inflate(R.layout.reacent_images_item, viewGroup, false));
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;


            ImageViewHolder(View view) {
                super(view);
                this.imageView = view.findViewById(R.id.image_view);
                // Tiles are square at a quarter of the width in pixels, for example 1080 gives 270
                // by 270, with a 2-pixel margin on each side.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (screenWidth / 4.0F), (int) (screenWidth / 4.0F));

                layoutParams.setMargins(2, 2, 2, 2);
                this.imageView.setLayoutParams(layoutParams);
            }
        }
    }

    @SuppressLint({"StaticFieldLeak"})
    private class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        private LoadImagesTask() {
        }

        @Override
        @SuppressLint({"Recycle"})
        protected Void doInBackground(Void... params) {
            String[] projection = {"_data", MediaStore.Images.Media._ID};
            // "_data" holds each image's file path; sorting by datetaken descending puts the
            // newest images first.
            Cursor query = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "datetaken DESC");
            if (query != null) {
                // Each row is posted separately, so the grid refreshes once per image rather than
                // once at the end.
                for (int i = 0; i < query.getCount(); i++) {
                    query.moveToPosition(i);
                    int columnIndex = query.getColumnIndex("_data");
                    // This list is the same one the adapter reads, so each path is added on the
                    // UI thread, together with its refresh.
                    final String path = query.getString(columnIndex);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imagePaths.add(path);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
                // The cursor is closed only after every row has been read; a null result adds
                // nothing and just lets the dialog close.
                query.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The per-row adds were queued on the UI thread before this result, so the dialog
            // closes after they have run.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                }
            });
        }

        @Override
        protected void onPreExecute() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The check keeps a second show from stacking on a dialog that is already
                    // visible.
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                }
            });
        }
    }
}
