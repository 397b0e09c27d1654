/*
 * Shows a photo with its surroundings blurred and a sharp, feathered circle the user can move,
 * resize and rotate, then saves the composed picture and opens a share screen. onCreate binds the
 * views and calls startLoadingPhoto, which loads, scales and blurs the photo on an io thread, then
 * builds the circle mask and attaches every listener on the main thread. updatePreview composes
 * the blurred layer minus the mask, placed by imageMatrix; MatrixTouchListener edits that matrix
 * from gestures, and the two sliders rebuild either the mask or the blurred layer. The done
 * button, once its bounce animation ends, runs saveAndShare, which captures captureLayout off the
 * main thread, trims transparent margins, stores it and opens ShareActivity. The bitmaps and
 * imageMatrix are shared fields that onNext fills before any listener can read them.
 */
package com.velradex.background.blur.depth.focus.focus;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.velradex.background.blur.depth.focus.BitmapLoader;
import com.velradex.background.blur.depth.focus.BitmapScaler;
import com.velradex.background.blur.depth.focus.BlurHelper;
import com.velradex.background.blur.depth.focus.DiscreteSeekBar;
import com.velradex.background.blur.depth.focus.MediaSaver;
import com.velradex.background.blur.depth.focus.R;
import com.velradex.background.blur.depth.focus.activity.ShareActivity;
import com.velradex.background.blur.depth.focus.application.BlurBackgroundDepthApplication;
import com.velradex.background.blur.depth.focus.media.Media;

import java.util.Objects;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import network.NetworkChecker;

import io.reactivex.rxjava3.observers.DisposableObserver;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public class CircleFocus extends AppCompatActivity {
    /**
     * Ring image drawn over the preview while a finger is down; it is rescaled to the same square
     * size as maskBitmap so both line up under imageMatrix.
     */
    Bitmap circleBitmap;
    /**
     * Feathered disc erased out of the blurred layer; its side is the photo's shorter side once
     * onNext or a slider has rescaled it.
     */
    Bitmap maskBitmap;
    Canvas workCanvas;
    BlurMaskFilter blurMaskFilter;
    Paint maskPaint;
    /**
     * Radius passed to stackBlur, derived from the blur slider when the user lets go of it.
     */
    int blurLevel;
    int screenWidth;
    int screenHeight;
    /**
     * Sharp photo scaled to fit the screen; its size sets imageWidth and imageHeight and the size
     * of every preview bitmap.
     */
    Bitmap photoBitmap;
    private DisplayMetrics displayMetrics;
    private ImageView backgroundView;
    private ImageView wholePhotoView;
    int imageWidth;
    int imageHeight;
    private RelativeLayout captureLayout;
    /**
     * Blurred copy of photoBitmap, always rescaled to photoBitmap's exact size so it aligns pixel
     * for pixel with the mask matrix.
     */
    Bitmap blurredPhoto;
    ImageView featherButton;
    ImageView blurButton;
    LinearLayout blurLayout;
    LinearLayout featherLayout;
    /**
     * Set by the two tool buttons to either blurMode or featherMode; the tool panels themselves
     * are switched through activeTool.
     */
    public int selectedMode;
    public int featherMode = 2;
    public int blurMode = 1;
    LinearLayout featherSeekLayout;
    LinearLayout blurSeekLayout;
    DiscreteSeekBar featherSeekBar;
    DiscreteSeekBar blurSeekBar;
    private Animation slideInAnim;
    private Animation slideOutAnim;
    private Animation bounceAnim;
    private FrameLayout adContainer;
    private AdView adView;
    private ProgressDialog progressDialog;
    private Uri savedUri;
    private CardView doneLayout;
    /**
     * Holds the load and save subscriptions so onDestroy can cancel both and no callback touches a
     * destroyed activity.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Position, scale and rotation of the mask and ring over the photo; MatrixTouchListener writes
     * it and updatePreview reads it on every redraw.
     */
    private Matrix imageMatrix = new Matrix();
    Paint drawPaint;
    Bitmap resultBitmap;
    Canvas resultCanvas;
    private ImageView touchView;
    Dialog loadingDialog;
    /**
     * True only while a finger is on touchView and false once the last finger lifts or the done
     * button is pressed, so the ring shows during gestures but not in the saved image.
     */
    boolean useCircleMask = true;


    /**
     * Taken from the "path" extra; when it is null no photo is loaded and photoBitmap stays null.
     */
    private String imagePath;

    /**
     * Which button started the shared bounce animation: 1 for blur, 2 for feather, 3 for done; the
     * animation-end listener acts on this value.
     */
    private int activeTool;
    /**
     * Shared scaler instance used once, to fit the loaded photo within the screen size.
     */
    BitmapScaler imageProcessor = BitmapScaler.getInstance();

    /**
     * Moves, scales and rotates the focus circle with one- and two-finger gestures.
     */
    public class MatrixTouchListener implements View.OnTouchListener {
        /**
         * Copy of imageMatrix taken when a gesture starts; every move rebuilds from it, so offsets
         * and scales never compound across events.
         */
        Matrix savedMatrix;
        float startAngle;
        /**
         * Where the single finger first touched; drag offsets are measured from here.
         */
        PointF startPoint;
        /**
         * Centre between the two fingers at the moment the second one went down, used as the scale
         * pivot.
         */
        PointF midPoint;
        /**
         * Non-null only during a two-finger gesture, where it records both starting points and
         * acts as the flag that enables rotation.
         */
        float[] touchCoords;
        /**
         * 0 means no gesture, 1 a one-finger drag and 2 a two-finger pinch and rotate.
         */
        int touchMode;
        float currentAngle;
        /**
         * Finger spacing at the start of a pinch; starts at 1 so a division before any pinch
         * cannot divide by zero.
         */
        float startDistance;


        public MatrixTouchListener() {
            this.savedMatrix = new Matrix();
            this.touchMode = 0;
            this.startAngle = 0.0f;
            this.startPoint = new PointF();
            this.midPoint = new PointF();
            this.startDistance = 1.0f;
            this.touchCoords = null;
            this.currentAngle = 0.0f;
        }

        /**
         * Writes the average of the first two pointers into the given point, reusing it instead of
         * allocating.
         */
        private void computeMidpoint(PointF point, MotionEvent event) {
            point.set((event.getX(0) + event.getX(1)) / 2.0f, (event.getY(0) + event.getY(1)) / 2.0f);
        }

        /**
         * Angle in degrees of the line from pointer 1 to pointer 0, from atan2, so it ranges from
         * -180 to 180.
         */
        private float computeAngle(MotionEvent event) {
            double deltaX = (double) (event.getX(0) - event.getX(1));
            return (float) Math.toDegrees(Math.atan2((double) (event.getY(0) - event.getY(1)), deltaX));
        }

        /**
         * Straight-line distance between the first two pointers, in view pixels.
         */
        private float computeSpacing(MotionEvent event) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt((double) ((x * x) + (y * y)));
        }

        /**
         * Translates each touch event into an imageMatrix update, applies it to touchView and
         * redraws the preview, always consuming the event.
         */
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            ImageView view = (ImageView) v;
            // Masking with ACTION_MASK drops the pointer index bits, so a second finger going down
            // or up arrives as ACTION_POINTER_DOWN or ACTION_POINTER_UP rather than as a new action.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Turns the ring on so the user sees where the focus circle is while dragging.
                    useCircleMask = true;
                    this.savedMatrix.set(imageMatrix);
                    this.startPoint.set(event.getX(), event.getY());
                    // One-finger drag begins; a later ACTION_POINTER_DOWN upgrades this to mode 2.
                    this.touchMode = 1;
                    this.touchCoords = null;
                    break;
                case MotionEvent.ACTION_UP:
                    // Falls through on purpose so that ACTION_UP also resets the gesture state the
                    // way ACTION_POINTER_UP does.
                    useCircleMask = false;
                // Ending mode 0 here means that after lifting one of two fingers the other finger
                // moves nothing until a fresh ACTION_DOWN.
                case MotionEvent.ACTION_POINTER_UP:
                    this.touchMode = 0;
                    this.touchCoords = null;
                    break;
                // Each move restores the saved matrix and reapplies the total change since the
                // gesture began, rather than the change since the last event.
                case MotionEvent.ACTION_MOVE:
                    if (this.touchMode == 1) {
                        // Example: a finger down at (100, 200) and now at (130, 180) translates
                        // the saved matrix by (30, -20).
                        imageMatrix.set(this.savedMatrix);
                        imageMatrix.postTranslate(event.getX() - this.startPoint.x, event.getY() - this.startPoint.y);
                    } else if (this.touchMode == 2 && event.getPointerCount() == 2) {
                        // The pointer count check skips move events that arrive with fewer than
                        // two pointers during a pinch, since computeSpacing reads pointer 1.
                        float newDistance = computeSpacing(event);
                        imageMatrix.set(this.savedMatrix);
                        // Below 50 pixels the scale is left at the saved value, so fingers almost
                        // touching cannot shrink the circle towards zero; e.g. start 200 and now
                        // 300 gives scale 1.5.
                        if (newDistance > 50.0f) {
                            float scale = newDistance / this.startDistance;
                            imageMatrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                        }
                        // Rotation is relative to the angle at pointer-down; e.g. a start of 10
                        // degrees and a current 40 rotates by 30 degrees.
                        if (this.touchCoords != null) {
                            this.currentAngle = computeAngle(event);
                            // Rotation pivots on the view centre, while scaling pivots on the
                            // finger midpoint.
                            imageMatrix.postRotate(this.currentAngle - this.startAngle, ((float) view.getMeasuredWidth()) / 2.0f, ((float) view.getMeasuredHeight()) / 2.0f);
                        }
                    }
                    break;
                // A second finger snapshots the matrix, spacing, midpoint and angle so that later
                // moves are measured from this moment.
                case MotionEvent.ACTION_POINTER_DOWN:
                    this.startDistance = computeSpacing(event);
                    this.savedMatrix.set(imageMatrix);
                    computeMidpoint(this.midPoint, event);
                    this.touchMode = 2;
                    this.touchCoords = new float[4];
                    this.touchCoords[0] = event.getX(0);
                    this.touchCoords[1] = event.getX(1);
                    this.touchCoords[2] = event.getY(0);
                    this.touchCoords[3] = event.getY(1);
                    this.startAngle = computeAngle(event);
                    break;
            }
            // Applying the same matrix to touchView keeps its drawn content in step with the mask
            // used in updatePreview.
            view.setImageMatrix(imageMatrix);
            // Redraws on every event, including down and up, so the ring appears and disappears at
            // once.
            updatePreview(blurredPhoto);
            return true;
        }
    }

    /**
     * Rasterises the circle drawable into a new ARGB_8888 bitmap at the drawable's intrinsic size.
     */
    private Bitmap createCircleBitmap(Context c) {
        Drawable circle = AppCompatResources.getDrawable(c, R.drawable.ic_circle);
        // Below API 21 the drawable is wrapped and mutated so its state is not shared with other
        // users of the same resource.
        if (Build.VERSION.SDK_INT < 21) {
            circle = androidx.core.graphics.drawable.DrawableCompat.wrap(circle).mutate();
        }
        // The drawable is drawn to fill the whole bitmap, so the bitmap's size is the drawable's
        // intrinsic width and height.
        Bitmap dest = Bitmap.createBitmap(circle.getIntrinsicWidth(), circle.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(dest);
        circle.setBounds(0, 0, cv.getWidth(), cv.getHeight());
        circle.draw(cv);
        return dest;
    }

    /**
     * Emits a single item and completes; it exists to drive one map call on a background
     * scheduler, and the mappers ignore the item.
     */
    private static Observable<String> emptyStringSource() {
        return Observable.just("");
    }

    /**
     * Runs on the io thread; it fills photoBitmap, blurredPhoto, screenWidth, screenHeight,
     * imageWidth and imageHeight for onNext, and its return value is not used.
     */
    private Boolean loadAndScalePhoto(String input) {
        this.screenWidth = this.displayMetrics.widthPixels;
        this.screenHeight = this.displayMetrics.heightPixels;
        // With no path nothing is loaded, photoBitmap stays null and the blur below throws and is
        // caught, leaving blurredPhoto null.
        if (this.imagePath != null) {
            try {
                this.photoBitmap = BitmapLoader.load(this.imagePath);
                this.photoBitmap = this.imageProcessor.scaleBitmap(this.photoBitmap, this.screenWidth, this.screenHeight);

            } catch (Exception e) {
                // Any load or scale failure falls back to a blank 200 by 200 bitmap so the rest of
                // setup still has a photo and dimensions to work with.
                this.photoBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_4444);
            }
            // Image dimensions are captured after scaling, so they match the bitmaps that
            // updatePreview creates.
            this.imageWidth = this.photoBitmap.getWidth();
            this.imageHeight = this.photoBitmap.getHeight();
        }

        try {
            // Starting blur radius is 6; the slider's own formula later replaces it once the user
            // releases the blur slider.
            this.blurredPhoto = BlurHelper.stackBlur(this.photoBitmap, 0.3f, 6);
            // Scaling back to the photo's size makes the blurred layer and the preview bitmap
            // share one coordinate space with imageMatrix.
            this.blurredPhoto = Bitmap.createScaledBitmap(this.blurredPhoto, this.photoBitmap.getWidth(), this.photoBitmap.getHeight(), true);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return Boolean.valueOf(false);
    }

    /**
     * Loads the photo off the main setup path, then wires up every control in onNext. None of
     * the listeners exist until loading has succeeded.
     */
    private void startLoadingPhoto() {
        // Loading and scaling run on Schedulers.io and results come back on the main thread, where
        // views may be touched.
        try {
            this.disposables.add(
                    emptyStringSource().map(this::loadAndScalePhoto)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableObserver<Boolean>() {
                                @Override
                                public void onComplete() {

                                }

                                // onStart runs on the subscribing thread during subscribeWith, so
                                // the loading dialog appears before the background work begins.
                                @Override
                                protected void onStart() {
                                    super.onStart();
                                    try {
                                        showLoadingDialog();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                }

                                // Runs on the main thread once loading has finished; all listeners
                                // are attached here, so the controls do nothing before this point.
                                @Override
                                public void onNext(Boolean add) {
                                    try {
                                        loadingDialog.dismiss();
                                        // Feather radius 20 matches the feather slider's starting
                                        // progress set below.
                                        maskBitmap = createBlurMask(20);
                                        // A banner is shown only when remote config enables ads,
                                        // the network is available and the ads manager reports a
                                        // banner size; each other case hides the container.
                                        if (BlurBackgroundDepthApplication.getInstance().getRemoteConfig().isEnabled()) {
                                            if (NetworkChecker.isNetworkAvailable(getApplicationContext())) {
                                                // post defers the work until the container has been
                                                // laid out, so its layout params exist when they are
                                                // changed.
                                                adContainer.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (BlurBackgroundDepthApplication.getInstance().getAdsManager().getBannerAdSize() != null) {
                                                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
                                                            layoutParams.height = BlurBackgroundDepthApplication.getInstance().getAdsManager().getBannerAdSize().getHeightInPixels(getApplicationContext());
                                                            adContainer.setLayoutParams(layoutParams);
                                                            adContainer.setBackgroundColor(getResources().getColor(R.color.banner_ad_bg_creation));
                                                            adView = new AdView(getApplicationContext());
                                                            adView.setAdUnitId(getString(R.string.banner_id));
                                                            AdRequest adRequest = new AdRequest.Builder().build();
                                                            adView.setAdSize(BlurBackgroundDepthApplication.getInstance().getAdsManager().getBannerAdSize());
                                                            adView.loadAd(adRequest);
                                                            adView.setAdListener(new AdListener() {
                                                                @Override
                                                                public void onAdLoaded() {
                                                                    super.onAdLoaded();
                                                                    // The loaded banner is added only if the activity is
                                                                    // still alive and not being recreated.
                                                                    if (!isFinishing() && !isChangingConfigurations() && !isDestroyed()) {
                                                                        adContainer.removeAllViews();
                                                                        adView.setVisibility(View.GONE);
                                                                        adContainer.addView(adView);
                                                                        Animation bottomUp = AnimationUtils.loadAnimation(getBaseContext(),
                                                                                R.anim.slide_bottom_in);
                                                                        bottomUp.setStartOffset(0);
                                                                        adView.startAnimation(bottomUp);
                                                                        adView.setVisibility(View.VISIBLE);
                                                                    }
                                                                }
                                                            });
                                                        } else {
                                                            adContainer.setVisibility(View.GONE);
                                                        }
                                                    }
                                                });
                                            } else {
                                                adContainer.setVisibility(View.GONE);
                                            }
                                        } else {
                                            adContainer.setVisibility(View.GONE);
                                        }
                                        wholePhotoView.setImageBitmap(photoBitmap);
                                        // Touch handling starts only now, because the listener
                                        // reads maskBitmap, circleBitmap and blurredPhoto.
                                        touchView.setOnTouchListener(new MatrixTouchListener());
                                        // These values only move the slider thumbs; the blur
                                        // slider acts only when touch tracking stops, so this call
                                        // triggers no reblur.
                                        featherSeekBar.setProgress(20);
                                        blurSeekBar.setProgress(40);
                                        // Caps blur progress at 100, which the blur formula turns
                                        // into a radius of at most 20.
                                        blurSeekBar.setMax(100);
                                        drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

                                        try {
                                            // A failure here leaves circleBitmap unset or unscaled
                                            // and is only logged.
                                            circleBitmap = createCircleBitmap(getApplicationContext());
                                            // The ring is first sized to the raw mask and then,
                                            // just below, to the photo's shorter side along with
                                            // the mask.
                                            circleBitmap = Bitmap.createScaledBitmap(circleBitmap, maskBitmap.getWidth(), maskBitmap.getHeight(), true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Both bitmaps become squares of the photo's shorter side;
                                        // e.g. a 1080 by 720 photo gives 720 by 720, and the
                                        // centring translate becomes (540 - 360, 360 - 360) =
                                        // (180, 0).
                                        if (imageWidth > imageHeight) {
                                            maskBitmap = Bitmap.createScaledBitmap(maskBitmap, imageHeight, imageHeight, true);

                                           circleBitmap = Bitmap.createScaledBitmap(circleBitmap,imageHeight, imageHeight, true);

                                        } else {
                                            maskBitmap = Bitmap.createScaledBitmap(maskBitmap, imageWidth, imageWidth, true);

                                            circleBitmap = Bitmap.createScaledBitmap(circleBitmap,imageWidth, imageWidth, true);

                                        }
                                        // center the mask over the photo
                                        imageMatrix.setTranslate((((float) imageWidth) / 2.0f) - (((float) maskBitmap.getWidth()) / 2.0f), (((float) imageHeight) / 2.0f) - (((float) maskBitmap.getHeight()) / 2.0f));
                                        // First render, with useCircleMask still at its field
                                        // default of true, so the ring is visible before any
                                        // touch.
                                        updatePreview(blurredPhoto);
                                        // Feather changes rebuild the mask on every progress step,
                                        // using the new radius.
                                        featherSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                                            @Override
                                            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                                            }

                                            @Override
                                            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                                            }

                                            @Override
                                            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                                                // Progress 0 is ignored and the previous mask is
                                                // kept.
                                                if (value != 0) {
                                                    // The mask is drawn at screen width and then scaled,
                                                    // so its blur scales too; e.g. radius 20 on a
                                                    // 1080-wide mask scaled to 720 softens about 13
                                                    // pixels.
                                                    maskBitmap = createBlurMask(seekBar.getProgress());
                                                    if (imageWidth > imageHeight) {
                                                        maskBitmap = Bitmap.createScaledBitmap(maskBitmap, imageHeight, imageHeight, true);
                                                       circleBitmap = Bitmap.createScaledBitmap(circleBitmap , imageHeight, imageHeight, true);

                                                    } else {
                                                        maskBitmap = Bitmap.createScaledBitmap(maskBitmap, imageWidth, imageWidth, true);
                                                        circleBitmap = Bitmap.createScaledBitmap(circleBitmap,imageWidth, imageWidth, true);

                                                    }
                                                    updatePreview(blurredPhoto);
                                                }
                                            }
                                        });
                                        // Blur is recomputed only when the user lets go of the
                                        // slider, not on each step, since each pass blurs the
                                        // whole photo.
                                        blurSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                                            @Override
                                            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                                                // Maps progress 0 to 100 onto radius 0 to 20; e.g.
                                                // 40 gives 8 and 4 gives 0, which is then raised to
                                                // 1.
                                                blurLevel = (seekBar.getProgress() * 2) / 10;
                                                if (blurLevel == 0) {
                                                    blurLevel = 1;
                                                }
                                                // The blur always starts from the sharp photoBitmap,
                                                // so the radius replaces the old one instead of
                                                // stacking on it.
                                                blurredPhoto = BlurHelper.stackBlur(photoBitmap, 0.3f, blurLevel);

                                                if (imageWidth > imageHeight) {
                                                    maskBitmap = Bitmap.createScaledBitmap(maskBitmap, imageHeight, imageHeight, true);
                                                    circleBitmap = Bitmap.createScaledBitmap(circleBitmap,imageHeight, imageHeight, true);

                                                } else {
                                                    maskBitmap = Bitmap.createScaledBitmap(maskBitmap, imageWidth, imageWidth, true);
                                                    circleBitmap = Bitmap.createScaledBitmap(circleBitmap,imageWidth, imageWidth, true);

                                                }
                                                // Scaled back to photo size before redrawing, for
                                                // the same alignment as in loading.
                                                blurredPhoto = Bitmap.createScaledBitmap(blurredPhoto, photoBitmap.getWidth(), photoBitmap.getHeight(), true);
                                                updatePreview(blurredPhoto);
                                            }

                                            @Override
                                            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                                            }

                                            @Override
                                            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

                                            }
                                        });
                                        // blurLayout selects blurMode and
                                        // activeTool 1, and featherLayout the reverse. Tool 1
                                        // shows blurSeekLayout and tool 2 shows featherSeekLayout.
                                        blurLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                selectedMode = blurMode;
                                                activeTool = 1;
                                                blurButton.startAnimation(bounceAnim);
                                            }
                                        });
                                        featherLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                selectedMode = featherMode;
                                                activeTool = 2;
                                                featherButton.startAnimation(bounceAnim);
                                            }
                                        });


                                        // The done action itself runs only after the bounce
                                        // animation finishes, in the listener below.
                                        doneLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                activeTool = 3;
                                                doneLayout.startAnimation(bounceAnim);

                                            }
                                        });
                                        // One bounce animation object is shared by all three
                                        // buttons, so this single listener decides what to do by
                                        // activeTool.
                                        bounceAnim.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                // activeTool holds the most recently pressed button,
                                                // so a press during a running bounce changes which
                                                // action runs when it ends.
                                                switch (activeTool) {
                                                    case 1:
                                                        // Only one seek panel is shown at a time, and the
                                                        // other slides out.
                                                        if (blurSeekLayout.getVisibility() == View.INVISIBLE) {
                                                            blurSeekLayout.setVisibility(View.VISIBLE);
                                                            blurSeekLayout.startAnimation(slideInAnim);
                                                        }
                                                        if (featherSeekLayout.getVisibility() != View.VISIBLE) {
                                                            return;
                                                        } else {
                                                            featherSeekLayout.setVisibility(View.INVISIBLE);
                                                            featherSeekLayout.startAnimation(slideOutAnim);
                                                            return;
                                                        }
                                                    case 2:
                                                        if (featherSeekLayout.getVisibility() == View.INVISIBLE) {
                                                            featherSeekLayout.setVisibility(View.VISIBLE);
                                                            featherSeekLayout.startAnimation(slideInAnim);
                                                        }
                                                        if (blurSeekLayout.getVisibility() != View.VISIBLE) {
                                                            return;
                                                        } else {
                                                            blurSeekLayout.setVisibility(View.INVISIBLE);
                                                            blurSeekLayout.startAnimation(slideOutAnim);
                                                            return;
                                                        }
                                                    // Done: the ring is turned off and the preview
                                                    // redrawn before saving, so the captured layout has
                                                    // no ring.
                                                    case 3:
                                                        useCircleMask = false;
                                                        updatePreview(blurredPhoto);
                                                        try {
                                                            saveAndShare();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        break;
                                                    default:
                                                        return;
                                                }
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Runs on the io thread for saveAndShare; it leaves the stored image's Uri in savedUri, and
     * its return value is not used.
     */
    private Boolean saveImage(String input) {
        this.savedUri = null;
        try {
            // A failed capture or save leaves savedUri null, so no share screen opens.
            this.savedUri = MediaSaver.saveBitmapToGallery(getApplicationContext(), cropToOpaqueBounds(captureView(captureLayout)), System.currentTimeMillis(), "image" + System.currentTimeMillis() + ".jpg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Boolean.valueOf(false);
    }

    /**
     * Saving runs on Schedulers.io, and the result is handled on the main thread with a progress
     * dialog shown meanwhile.
     */
    private void saveAndShare() {
        try {
            this.disposables.add(
                    emptyStringSource().map(this::saveImage)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableObserver<Boolean>() {
                                @Override
                                public void onComplete() {

                                }

                                // Shown as soon as the save is subscribed; not cancelable, so the
                                // user cannot leave mid-save through the dialog.
                                @Override
                                protected void onStart() {
                                    super.onStart();
                                    try {
                                        progressDialog.setMessage("Saving...");
                                        progressDialog.setCancelable(false);
                                        progressDialog.setCanceledOnTouchOutside(false);
                                        progressDialog.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                }

                                // Dismisses the progress dialog and opens the share screen only
                                // when a Uri was produced.
                                @Override
                                public void onNext(Boolean aBoolean) {
                                    try {
                                        progressDialog.dismiss();
                                        if (savedUri != null) {
                                            // Opening the share screen is handed to the ads
                                            // manager, which runs it after its ad step.
                                            BlurBackgroundDepthApplication.getInstance().getAdsManager().runAfterAd(()->
                                            {
                                                openShareScreen();
                                            }, 1);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Passes the saved Uri to ShareActivity inside a parcelable Media
                                // object under the "media_object" key.
                                private void openShareScreen() {
                                    try {
                                        Media media = new Media();
                                        media.setPath(savedUri.toString());
                                        // The title uses a new timestamp taken at this point, not
                                        // the one used in the saved file name.
                                        media.setTitle("image" + System.currentTimeMillis() + ".jpg");
                                        media.setDateTaken(12L);
                                        Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("media_object", media);
                                        // isFrom is passed as false to ShareActivity.
                                        intent.putExtra("isFrom", false);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a borderless, full-window, non-cancelable loading dialog from the custom progress
     * layout and shows it; onNext dismisses it.
     */
    private void showLoadingDialog() {
        try {
            this.loadingDialog = new Dialog(this);
            // FEATURE_NO_TITLE must be requested before setContentView.
            this.loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View dialogView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_progressbar, null);

            this.loadingDialog.setContentView(dialogView);
            // MATCH_PARENT on both sides makes the dialog fill the window.
            Objects.requireNonNull(this.loadingDialog.getWindow()).getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            Objects.requireNonNull(this.loadingDialog.getWindow()).getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
            this.loadingDialog.getWindow().setGravity(Gravity.CENTER);
            this.loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            this.loadingDialog.setCancelable(false);
            this.loadingDialog.setCanceledOnTouchOutside(false);
            // The title view is found through the dialog after setContentView, because the dialog
            // owns the inflated layout.
            TextView headerTv = this.loadingDialog.findViewById(R.id.textView1);
            headerTv.setTypeface(null, Typeface.BOLD);
            this.loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the view into a new bitmap of its current size; returns null when the view is null or
     * the bitmap cannot be created, e.g. a zero width or height.
     */
    public Bitmap captureView(View view) {
        Bitmap bitmap = null;
        if (view != null) {
            try {
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
            } catch (Exception e) {
                Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
            }
        }
        // Requests a garbage collection after the full-size allocation; the bitmap is returned
        // either way.
        System.gc();
        return bitmap;
    }

    // Crops the bitmap to the bounding box of its non-transparent pixels; null if all are transparent.
    Bitmap cropToOpaqueBounds(Bitmap bitmap) {
        // Minimums start past the far edge and maximums at -1, so any opaque pixel pulls them into
        // range and a fully transparent bitmap leaves max below min.
        int Min_X = bitmap.getWidth();
        int Min_Y = bitmap.getHeight();
        int Max_X = -1;
        int Max_Y = -1;
        for (int i = 0; i < bitmap.getHeight(); i++) {
            for (int j = 0; j < bitmap.getWidth(); j++) {
                // Shifting by 24 and masking keeps the alpha byte; any alpha above 0 counts as
                // content.
                if (((bitmap.getPixel(j, i) >> 24) & 255) > 0) {
                    if (j < Min_X) {
                        Min_X = j;
                    }
                    if (j > Max_X) {
                        Max_X = j;
                    }
                    if (i < Min_Y) {
                        Min_Y = i;
                    }
                    if (i > Max_Y) {
                        Max_Y = i;
                    }
                }
            }
        }
        // Example: in a 4 by 3 bitmap with opaque pixels only at (1, 0) and (2, 2), the bounds are
        // x 1 to 2 and y 0 to 2.
        if (Max_X < Min_X || Max_Y < Min_Y) {
            return null;
        }
        // The sizes add 1 because the bounds are inclusive; the example above crops a 2 by 3
        // region starting at (1, 0).
        return Bitmap.createBitmap(bitmap, Min_X, Min_Y, (Max_X - Min_X) + 1, (Max_Y - Min_Y) + 1);
    }


    /**
     * Binds every view and animation, reads the image path and starts loading; the order matters
     * because the loading code reads displayMetrics and onNext uses these views.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circlemask);
        try {
            // maskPaint must exist before createBlurMask runs in onNext.
            this.maskPaint = new Paint();
            this.captureLayout = (RelativeLayout) findViewById(R.id.capture_relative);
            this.bounceAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
            this.featherLayout = (LinearLayout) findViewById(R.id.feather_layout);
            this.blurLayout = (LinearLayout) findViewById(R.id.blur_layout);
            this.doneLayout = (CardView) findViewById(R.id.done_layout);
            this.progressDialog = new ProgressDialog(this);
            // Screen size is filled here and read on the io thread to fit the photo within the
            // screen.
            this.displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
            this.slideInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
            this.slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
            // Without extras imagePath stays null and loading takes the no-photo path.
            Bundle extras = getIntent().getExtras();
            this.imagePath = null;
            if (extras != null) {
                this.imagePath = extras.getString("path");
            }
            this.adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
            this.featherButton = (ImageView) findViewById(R.id.feather_linear);
            this.blurButton = (ImageView) findViewById(R.id.blur_linear);
            this.featherSeekLayout = (LinearLayout) findViewById(R.id.feather_seek_linear);
            this.blurSeekLayout = (LinearLayout) findViewById(R.id.blur_seek_linear);
            this.featherSeekBar = (DiscreteSeekBar) findViewById(R.id.feather_value);
            this.blurSeekBar = (DiscreteSeekBar) findViewById(R.id.blur_vale);
            this.backgroundView = (ImageView) findViewById(R.id.background);
            this.wholePhotoView = (ImageView) findViewById(R.id.whole_photo_iv);
            this.touchView = (ImageView) findViewById(R.id.touch_iv);

            // Started last, once every field that the loading callbacks read has been assigned.
            startLoadingPhoto();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the pending load and save work first, then removes and destroys the banner; an
     * exception during ad cleanup is rethrown as a RuntimeException.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.disposables.dispose();
        try {
            if (this.adContainer != null) {
                this.adContainer.removeAllViews();
            }
            if (this.adView != null) {
                this.adView.destroy();
                this.adView = null;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Back first closes whichever seek panel is open, blur checked before feather, and leaves the
     * screen only when neither is visible.
     */
    @Override
    public void onBackPressed() {
        try {
            if (this.blurSeekLayout.getVisibility() == View.VISIBLE) {
                this.blurSeekLayout.startAnimation(this.slideOutAnim);
                this.blurSeekLayout.setVisibility(View.INVISIBLE);
                return;
            } else if (this.featherSeekLayout.getVisibility() != View.VISIBLE) {
                super.onBackPressed();
                return;
            } else {
                this.featherSeekLayout.startAnimation(this.slideOutAnim);
                this.featherSeekLayout.setVisibility(View.INVISIBLE);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws one feathered disc, centred, into a new square bitmap as wide as the screen, with
     * radius the feather amount; callers then scale it to the photo.
     */
    public Bitmap createBlurMask(int radius) {
        int width = this.screenWidth;
        // Adding and then subtracting 1 leaves height equal to screenWidth, so the mask is square.
        int height = (this.screenWidth + 1) - 1;
        // Example: screenWidth 1080 gives a 1080 by 1080 mask with a disc of radius 360 centred at
        // (540, 540).
        int circleRadius = width / 3;
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The mask filter softens the disc's edge over the given radius, which becomes the
        // feathered border of the sharp area.
        this.blurMaskFilter = new BlurMaskFilter((float) radius, BlurMaskFilter.Blur.NORMAL);
        try {
            Canvas maskCanvas = new Canvas(mask);
            this.maskPaint.setMaskFilter(this.blurMaskFilter);
            // Under the DST_OUT mode in updatePreview only the mask's alpha matters, so this
            // colour's RGB does not reach the output.
            this.maskPaint.setColor(Color.parseColor("#CD5C5C"));
            maskCanvas.drawCircle(((float) width) / 2.0f, ((float) height) / 2.0f, (float) circleRadius, this.maskPaint);
            return mask;
        } catch (Exception e) {
            e.printStackTrace();
            return mask;
        }
    }

    /**
     * Rebuilds the preview from the given blurred bitmap, the current mask, imageMatrix and
     * useCircleMask, and sets it on backgroundView; every gesture and slider change calls it.
     */
    public void updatePreview(Bitmap input) {
        try {
            // A new canvas and bitmap are made on each call, so earlier previews are not reused.
            this.workCanvas = new Canvas();
            Bitmap result = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
            this.workCanvas.setBitmap(result);
            this.drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.drawPaint.setAntiAlias(true);
            this.drawPaint.setFilterBitmap(true);
            this.drawPaint.setDither(true);

            // punch the focus mask out of the blurred layer
            this.workCanvas.drawBitmap(input, 0.0f, 0.0f, this.drawPaint);
            // DST_OUT keeps the destination scaled by one minus the mask's alpha, so the blurred
            // layer becomes transparent inside the disc and fades across its soft edge.
            this.drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            // The same matrix places the mask here, the ring below and touchView's image, so all
            // three stay in register.
            this.workCanvas.drawBitmap(this.maskBitmap, this.imageMatrix, this.drawPaint);
            // The transfer mode is cleared so the paint does not carry DST_OUT into later draws.
            this.drawPaint.setXfermode(null);

            // With the ring enabled, the cut-out layer is copied into a photo-sized bitmap and the
            // ring drawn on top with normal blending.
            if (this.useCircleMask) {
                this.resultBitmap = Bitmap.createBitmap(this.imageWidth, this.imageHeight, Bitmap.Config.ARGB_8888);
                this.resultCanvas = new Canvas(this.resultBitmap);
                this.resultCanvas.drawBitmap(result, 0.0f, 0.0f, null);
                this.resultCanvas.drawBitmap(this.circleBitmap, this.imageMatrix, null);
                result = this.resultBitmap;
            }
            // The erased area is transparent, so whatever is drawn beneath backgroundView shows
            // through it.
            this.backgroundView.setImageBitmap(result);
        } catch (Exception e) {
            // Any exception during the redraw, such as a missing mask or input bitmap, only shows
            // this toast and leaves the previous preview in place.
            Toast.makeText(getApplicationContext(), "Large Image", Toast.LENGTH_SHORT).show();
        }
    }
}
