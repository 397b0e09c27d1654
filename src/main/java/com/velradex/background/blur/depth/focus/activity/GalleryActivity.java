/*
 * Shows a picker screen where the user chooses a photo from a grid of the newest device images,
 * from the system gallery or from the camera. The chosen photo is cropped and then handed to one
 * of six editors. onCreate reads the editor choice into the static pickType and starts
 * LoadImagesTask, which fills recentImagePaths with up to eight MediaStore paths. It also wires
 * the gallery and camera buttons to a shared bounce animation, and the end of that animation
 * launches the pick or the capture. Tile taps, gallery picks and camera shots all go through
 * startCrop, and onActivityResult routes the crop result to the editor chosen by pickType and
 * finishes. A native ad fills a placeholder, either one already held by the ads manager or one
 * loaded here when the network is up.
 */
package com.velradex.background.blur.depth.focus.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.velradex.background.blur.depth.focus.BlurHelper;
import com.velradex.background.blur.depth.focus.BitmapLoader;
import com.velradex.background.blur.depth.focus.CropBlur;
import com.velradex.background.blur.depth.focus.R;
import com.velradex.background.blur.depth.focus.application.BlurBackgroundDepthApplication;
import com.velradex.background.blur.depth.focus.crop_image.CropImage;
import com.velradex.background.blur.depth.focus.crop_image.CropImageView;
import com.velradex.background.blur.depth.focus.eraser_blur.FingerBackgroundBlur;
import com.velradex.background.blur.depth.focus.focus.CircleFocus;
import com.velradex.background.blur.depth.focus.focus.GradientFocus;

import nativeads.NativeAdHolder;
import dialog.LoadingDialog;

import java.io.File;
import java.util.ArrayList;

import network.NetworkChecker;

public class GalleryActivity extends AppCompatActivity {
    /**
     * Editor selector, 1 to 6, read from the "pos" extra. It is static, so it keeps its value
     * across instances, and it is passed on to RecentGalleryActivity as "tell".
     */
    public static int pickType=0;
    /**
     * Checked before the capture intent is launched; either this or hasCamera being true is
     * enough.
     */
    boolean hasFrontCamera;
    boolean hasCamera;
    private FrameLayout adPlaceholder;
    private NativeAdHolder nativeAdHolder;
    /**
     * Ad taken from the ads manager's holder in onCreate; when it is set, attachAdView shows it in
     * preference to nativeAd.
     */
    private NativeAd popupAd;
    /**
     * View inside adLayout that attachAdView fills with ad content; it is destroyed in onDestroy.
     */
    private NativeAdView adView;
    private View adLayout;
    // 1 = pick from gallery, 2 = take a photo; read when the bounce animation ends
    private int pendingAction;
    LinearLayout cameraLayout;
    private RecentImagesAdapter recentAdapter;
    RecyclerView recentImagesView;
    /**
     * Set in onCreateViewHolder and read in onBindViewHolder to size each tile to a quarter of the
     * screen width.
     */
    private int screenWidth;
    /**
     * Up to eight image paths, newest first. The same list object is shared with recentAdapter and
     * is changed only on the UI thread.
     */
    private ArrayList<String> recentImagePaths = new ArrayList<>();
    private LoadingDialog progressDialog;
    LinearLayout galleryLayout;
    private ImageButton cameraButton, galleryButton;
    private Animation bounceAnimation;

    /**
     * Callback for the ad requested in onCreate. If the activity is already closing, the ad is
     * destroyed instead of kept; otherwise it is stored in nativeAd and shown through
     * attachAdView.
     */
    private void showNativeAd(NativeAd nativeAd) {
        try {
            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                nativeAd.destroy();
                return;
            } else {
                this.nativeAd = nativeAd;
                adLayout = getLayoutInflater().inflate(R.layout.ad_unified, null);
                adView = adLayout.findViewById(R.id.ad);
                attachAdView(adLayout, adPlaceholder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ad loaded by this activity itself; unlike popupAd, it is destroyed in onDestroy.
     */
    private NativeAd nativeAd;


    /**
     * Opens the crop screen with guidelines on; its result returns to onActivityResult under
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void cropImage(Uri imageUri) {
        try {
            CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON).start(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills adView from popupAd when present, otherwise from nativeAd, then puts adLayout into the
     * placeholder. Clearing the placeholder first keeps a single ad layout in it if this runs more
     * than once.
     */
    private void attachAdView(View adLayout, FrameLayout fl) {

        try {
            if (popupAd != null) {
                BlurBackgroundDepthApplication.getInstance().getAdsManager().populateNativeAd(popupAd, adView);
            } else {

                BlurBackgroundDepthApplication.getInstance().getAdsManager().populateNativeAd(nativeAd, adView);
            }

            fl.removeAllViews();
            fl.addView(adLayout);
            fl.invalidate();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * Grid adapter over recentImagePaths. It holds the same list object, so additions made by
     * LoadImagesTask appear after notifyDataSetChanged.
     */
    public class RecentImagesAdapter extends RecyclerView.Adapter<RecentImagesAdapter.RecentImageViewHolder> {
        ArrayList<String> imagePaths;

        RecentImagesAdapter(Context context, ArrayList<String> imagePaths) {
            this.imagePaths = imagePaths;
        }

        @Override
        public int getItemCount() {
            return this.imagePaths.size();
        }

        class RecentImageViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            RecentImageViewHolder(View view) {
                super(view);
                this.imageView = view.findViewById(R.id.image_view);
            }
        }

        @Override
        public RecentImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            screenWidth = GalleryActivity.this.getResources().getDisplayMetrics().widthPixels;
            return new RecentImageViewHolder(LayoutInflater.from(GalleryActivity.this.getApplicationContext()).inflate(R.layout.reacent_images_item, viewGroup, false));
        }

        @Override
        @SuppressLint({"RecyclerView"})
        public void onBindViewHolder(RecentImageViewHolder holder, final int position) {
            // Each tile is a square a quarter of the screen width, with 2 px margins; on a 1080 px
            // wide screen that is 270 by 270.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth / 4, screenWidth / 4);
            layoutParams.setMargins(2, 2, 2, 2);
            holder.imageView.setLayoutParams(layoutParams);
            // The eighth tile is drawn as a dimmed "More" tile that opens the full gallery
            if (position == 7) {
                // LoadImagesTask stops at eight paths, so position 7 is always the last tile and
                // exists only when the device has at least eight images. The tile bitmap is
                // thumbSize square, as set in onCreate.
                Bitmap moreTile = Bitmap.createBitmap(BlurHelper.thumbSize, BlurHelper.thumbSize, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(moreTile);
                String path = this.imagePaths.get(position);
                if (path != null) {
                    Bitmap bitmapAllSize = BitmapLoader.load(path);
                    if (bitmapAllSize != null) {
                        Rect rect = new Rect(0, 0, bitmapAllSize.getWidth(), bitmapAllSize.getHeight());
                        // The full image is scaled to cover the whole tile, and then a grey
                        // overlay with alpha 180 dims it.
                        canvas.drawBitmap(bitmapAllSize, rect, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                        canvas.drawColor(Color.argb(180, 100, 100, 100));
                        Bitmap moreIcon = BitmapFactory.decodeResource(GalleryActivity.this.getResources(), R.mipmap.more1);
                        if (moreIcon != null) {
                            // The icon sits around the tile centre, reaching thumbSize / 5 to the
                            // left, right and top and thumbSize / 6 below. With thumbSize 263 that
                            // is 52 px left, right and up, and 43 px down.
                            canvas.drawBitmap(moreIcon, new Rect(0, 0, moreIcon.getWidth(), moreIcon.getHeight()), new Rect((canvas.getWidth() / 2) - (BlurHelper.thumbSize / 5), (canvas.getHeight() / 2) - (BlurHelper.thumbSize / 5), (canvas.getWidth() / 2) + (BlurHelper.thumbSize / 5), (canvas.getHeight() / 2) + (BlurHelper.thumbSize / 6)), null);
                        }
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setColor(Color.WHITE);
                        // Text size is thumbSize * 48 / 480, which is a tenth of thumbSize, about
                        // 26.3 for a thumbSize of 263.
                        paint.setTextSize(((float) ((BlurHelper.thumbSize * 16) * 3)) / 480.0f);
                        paint.setTextAlign(Paint.Align.CENTER);
                        // The label is centred horizontally and drawn thumbSize / 4 below the
                        // centre, under the icon.
                        canvas.drawText("More", ((float) canvas.getWidth()) / 2.0f, (((float) canvas.getHeight()) / 2.0f) + (((float) BlurHelper.thumbSize) / 4.0f), paint);
                        holder.imageView.setImageBitmap(moreTile);
                    }
                }
            } else {
                // Every other tile is loaded by Glide straight from its file path.
                Glide.with(GalleryActivity.this).load(this.imagePaths.get(position)).into(holder.imageView);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The More tile opens the full list screen and leaves this activity open. Any
                    // other tile crops the file at its own path.
                    if (position == 7) {
                        Intent intent = new Intent(GalleryActivity.this.getApplicationContext(), RecentGalleryActivity.class);
                        intent.putExtra("tell", GalleryActivity.pickType);
                        GalleryActivity.this.startActivity(intent);
                        return;
                    }
                    try {
                        GalleryActivity.this.startCrop(Uri.fromFile(new File(RecentImagesAdapter.this.imagePaths.get(position))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Every crop goes through the ads manager's runAfterAd, which receives cropImage as the work
     * to run.
     */
    private void startCrop(final Uri imageUri) {
        BlurBackgroundDepthApplication.getInstance().getAdsManager().runAfterAd(new Runnable() {
            @Override
            public void run() {
                cropImage(imageUri);
            }
        },1);


    }

    /**
     * Request 102 is the gallery pick and request 2 is the camera capture; both are started from
     * the bounce animation listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled picks, captures and crops are all ignored.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 102:

                    // The picked image's content Uri arrives as the data of the result Intent.
                    Uri data = intent.getData();

                    startCrop(data);


                    break;
                case 2:
                    // The camera was asked to write to this same temp.jpg, so the file existing
                    // shows that the capture saved a picture.
                    File file = new File(BlurHelper.getStoragePath(getApplicationContext()), "BlurBackground-DepthFocus/.crop/temp.jpg");
                    if (!file.exists()) {
                        return;
                    }

                    Uri fromFile = Uri.fromFile(file);

                    startCrop(fromFile);
                    break;


            }
            // The crop result is checked after the switch, so it is handled even though the switch
            // has no case for it. Codes 102 and 2 only start a crop and then fall through to the
            // final return.
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {


                CropImageView.CropResult cropResult = CropImage.getActivityResult(intent);
                Intent editorIntent = null;
                // pickType values 1 to 6 map to the six editors. Any other value leaves editorIntent
                // null, and the activity stays open without starting anything.
                switch (pickType) {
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

                }

                if (editorIntent != null) {
                    // The editor receives a file system path, taken from the crop result Uri,
                    // under the "path" extra. Finishing closes this picker, so pressing back in
                    // the editor returns past it.
                    editorIntent.putExtra("path", cropResult.getUri().getPath());
                    startActivity(editorIntent);
                    finish();
                    return;
                }
                return;
            } else {
                return;
            }
        }
    }

    /**
     * Reads image paths from MediaStore on a background thread, with the loading dialog shown
     * before the query and dismissed after it.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        private LoadImagesTask() {
        }

        @SuppressLint({"Recycle"})
        public Void doInBackground(Void... params) {
            // "_data" is the file path column read below, and the sort order returns the rows
            // newest first by date taken.
            String[] projection = {"_data", "_id"};
            Cursor query = GalleryActivity.this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "datetaken DESC");
            if (query != null) {
                // The list is cleared before refilling so a rerun does not add duplicates. The
                // adapter reads it on the UI thread, so it is cleared and filled there.
                GalleryActivity.this.runOnUiThread(() -> GalleryActivity.this.recentImagePaths.clear());
                for (int i = 0; i < query.getCount(); i++) {
                    // Stops after eight rows, matching the eight grid tiles, the last of which
                    // becomes the More tile.
                    if (i == 8) {
                        break;
                    }
                    query.moveToPosition(i);
                    final String path = query.getString(query.getColumnIndex("_data"));
                    // Each path is added on the UI thread, where the adapter reads the list, with
                    // a separate notify.
                    GalleryActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            GalleryActivity.this.recentImagePaths.add(path);
                            recentAdapter.notifyDataSetChanged();
                        }
                    });

                }
                query.close();
            }

            return null;
        }

        /**
         * Runs on the UI thread before doInBackground; the isShowing check keeps the dialog from
         * being shown twice.
         */
        public void onPreExecute() {
            GalleryActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            });
        }

        /**
         * Called on the UI thread after doInBackground returns, so the dialog stays up for the
         * whole query.
         */
        public void onPostExecute(Void result) {
            GalleryActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            });
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The task starts before recentAdapter and BlurHelper.thumbSize are set. This works because
     * its list updates and all tile binding run on the UI thread, and so only after onCreate
     * returns with both fields set.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.gallerylay);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // pickType keeps its previous value when the Intent has no extras, and becomes 0 when
            // extras exist but have no "pos".
            pickType = extras.getInt("pos");
        }
        // Creates the .crop folder so the camera has somewhere to write temp.jpg.
        File file = new File(BlurHelper.getStoragePath(getApplicationContext()), "BlurBackground-DepthFocus/.crop");
        if (!file.exists()) {
            file.mkdirs();
        }
        bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);

        // Native ad placeholder
        adPlaceholder = findViewById(R.id.popupAdPlaceHolder);
        recentImagesView = findViewById(R.id.recent_images_more);

        // An ad already held by the ads manager is shown at once. Otherwise an ad is requested
        // only when the network is available, and showNativeAd receives it later; with no network,
        // the placeholder is hidden.
        nativeAdHolder = BlurBackgroundDepthApplication.getInstance().getAdsManager().getNativeAdHolder();

        if (nativeAdHolder != null) {
            popupAd = nativeAdHolder.getNativeAd();
        }
        if (popupAd != null) {

            if (adPlaceholder.getVisibility() == View.GONE) {
                adPlaceholder.setVisibility(View.VISIBLE);
            }

            adLayout = getLayoutInflater().inflate(R.layout.ad_unified, null);
            adView = adLayout.findViewById(R.id.ad);
            attachAdView(adLayout, adPlaceholder);

        } else {
            if (NetworkChecker.isNetworkAvailable(getApplicationContext())) {


                BlurBackgroundDepthApplication.getInstance().getAdsManager().loadNativeAd(getString(R.string.native_id),
                        this::showNativeAd);

            } else {

                adPlaceholder.setVisibility(View.GONE);
            }


        }
        cameraButton = findViewById(R.id.camera);
        galleryButton = findViewById(R.id.gallery);
        cameraLayout = findViewById(R.id.camera_layout);
        galleryLayout = findViewById(R.id.gallery_layout);
        PackageManager packageManager = getApplicationContext().getPackageManager();
        hasFrontCamera = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        hasCamera = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        progressDialog = new LoadingDialog(this, R.drawable.rahul);
        new LoadImagesTask().execute();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Size of the tile bitmap used by the More tile: the screen width minus 28 px, divided by
        // four. For example, (1080 - 28) / 4 = 263.
        BlurHelper.thumbSize = (displayMetrics.widthPixels - 28) / 4;
        recentAdapter = new RecentImagesAdapter(this, recentImagePaths);
        // Four columns, matching the quarter-width tiles.
        recentImagesView.setLayoutManager(new GridLayoutManager(this, 4));
        recentImagesView.setAdapter(recentAdapter);

        // Both buttons share one animation, so pendingAction records which one was tapped. The
        // action runs only when the animation ends.
        galleryLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pendingAction = 1;
                        galleryButton.startAnimation(bounceAnimation);

                    }
                });
        cameraLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pendingAction = 2;
                        cameraButton.startAnimation(bounceAnimation);
                    }
                });

        bounceAnimation.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        switch (pendingAction) {
                            case 1: {
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, 102);
                                break;
                            }
                            case 2:
                                // When the device reports no camera feature, the tap does nothing.
                                if (hasFrontCamera || hasCamera) {
                                    Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    try {
                                        Uri outputUri;
                                        File file = new File(BlurHelper.getStoragePath(getApplicationContext()), "BlurBackground-DepthFocus/.crop/temp.jpg");

                                        // From API 23 on, the camera app gets a content Uri from
                                        // the FileProvider authority in R.string.provider; older
                                        // versions get a plain file Uri to the same temp.jpg.
                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                            outputUri = FileProvider.getUriForFile(GalleryActivity.this, getString(R.string.provider), file);
                                        } else {
                                            outputUri = Uri.fromFile(file);
                                        }
                                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The capture starts even if building the output Uri threw an
                                    // exception. In that case EXTRA_OUTPUT is absent, and the
                                    // existence check on temp.jpg in onActivityResult decides
                                    // whether cropping follows.
                                    startActivityForResult(captureIntent, 2);
                                    break;
                                }
                                break;
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });


    }


    /**
     * Only nativeAd, which this activity loaded, and adView are destroyed. popupAd and
     * nativeAdHolder came from the ads manager and are only set to null here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (popupAd != null) {
                popupAd = null;
            }

            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
            if (adView != null) {
                adView.destroy();
                adView = null;
            }

            if (nativeAdHolder != null) {
                nativeAdHolder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
