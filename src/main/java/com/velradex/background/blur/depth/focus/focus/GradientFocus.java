/*
 * Lets the user cut a soft-edged band out of a blurred copy of a picture, while an image view
 * holds the unblurred source, and then save the composite. onCreate binds the views, reads the
 * "path" extra and calls loadAndSetup. loadAndSetup decodes and screen-scales the image on an io
 * thread, then on the main thread builds the blurred bitmap, the feathered mask and the rectangle
 * guide, and wires the seek bars, buttons and touch listener. Every change ends in updateResult,
 * which erases the mask, placed by the shared matrix, from the blurred bitmap. The done button
 * hides the guide, re-renders, and lets shareImage save a cropped capture before ShareActivity
 * opens.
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
import android.graphics.Rect;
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
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.velradex.background.blur.depth.focus.BitmapLoader;
import com.velradex.background.blur.depth.focus.BlurHelper;
import com.velradex.background.blur.depth.focus.DiscreteSeekBar;
import com.velradex.background.blur.depth.focus.MediaSaver;
import com.velradex.background.blur.depth.focus.R;
import com.velradex.background.blur.depth.focus.activity.ShareActivity;
import com.velradex.background.blur.depth.focus.application.BlurBackgroundDepthApplication;
import com.velradex.background.blur.depth.focus.media.Media;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;
import network.NetworkChecker;

public class GradientFocus extends AppCompatActivity {
    private ImageView backgroundView;
    BlurMaskFilter blurMaskFilter;
    /**
     * Radius handed to BlurHelper.stackBlur. It is derived from the blur seek bar only when the
     * thumb is released, as progress*2/10 in integer math, and is raised to 1 when that gives 0.
     */
    private int blurRadius;
    LinearLayout blurSeekLayout;
    LinearLayout blurLayout;
    DiscreteSeekBar blurSeekBar;
    /**
     * Blurred copy of sourceBitmap, rescaled after every blur to sourceBitmap's exact size.
     * updateResult sizes its working bitmap from it.
     */
    Bitmap blurredBitmap;
    Canvas blurCanvas;
    private Animation bounceAnim;
    private CardView doneLayout;
    DiscreteSeekBar featherSeekBar;
    LinearLayout featherLayout;
    LinearLayout featherSeekLayout;
    ImageView featherIcon;
    ImageView blurIcon;
    /**
     * imageWidth and imageHeight are sourceBitmap's size after scaleToScreen. The smaller of the
     * two becomes the side of the square mask and guide bitmaps.
     */
    int imageHeight;
    private String imagePath;
    int imageWidth;
    Paint maskPaint;
    /**
     * Places maskBitmap and lighterBitmap in image pixels. Touch gestures edit it and updateResult
     * draws both bitmaps through it, so the guide always covers the erased area.
     */
    private Matrix matrix;
    /**
     * Square feathered band. Through DST_OUT, its alpha decides where the blurred image turns
     * transparent.
     */
    Bitmap maskBitmap;
    Paint paint;
    int screenHeight;
    /**
     * Display size read in loadSourceImage. scaleToScreen uses both values, while createMaskBitmap
     * uses only screenWidth.
     */
    int screenWidth;
    private DisplayMetrics displayMetrics;
    Bitmap sourceBitmap;
    /**
     * Uri of the latest save. saveImage resets it to null before each attempt, so a failed save
     * reaches shareImage's onNext as null and no share screen opens.
     */
    private Uri savedUri;
    private Animation slideInAnim;
    private Animation slideOutAnim;
    private ImageView touchView;
    private ImageView wholePhotoView;
    private AdView adView;
    private FrameLayout adContainer;
    private ProgressDialog progressDialog;
    private Dialog loadingDialog;
    /**
     * Rectangle guide drawn over the result while applyOverlay is true. It is scaled to the same
     * square as maskBitmap, so the shared matrix lines the two up.
     */
    Bitmap lighterBitmap;
    Bitmap resultBitmap;
    Canvas resultCanvas;
    /**
     * Set to 1 by the blur click, 2 by the feather click and 3 by the done click. It is read when
     * bounceAnim ends. It stays 0 until the first click, and the animation listener does nothing
     * for 0.
     */
    private int pendingAction;
    /**
     * The view whose drawing becomes the saved image.
     */
    private RelativeLayout captureLayout;

    /**
     * Starts with an identity matrix and with applyOverlay true, so the first render shows the
     * guide. The mode constants are set here because the click handlers copy them into
     * selectedMode.
     */
    public GradientFocus() {
        this.matrix = new Matrix();
        this.applyOverlay = true;
        this.featherMode = 2;
        this.blurMode = 1;
    }

    /**
     * Shows a full-screen, transparent dialog that cannot be cancelled, built from
     * custom_progressbar, so the screen is blocked while the image loads. loadAndSetup's onNext
     * dismisses it. Failures are only logged, so loading goes on without the dialog.
     */
    private void showLoadingDialog() {
        try {
            this.loadingDialog = new Dialog(this);
            this.loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.loadingDialog.setContentView(((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_progressbar, null));
            this.loadingDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            this.loadingDialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
            this.loadingDialog.getWindow().setGravity(Gravity.CENTER);
            this.loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            this.loadingDialog.setCancelable(false);
            this.loadingDialog.setCanceledOnTouchOutside(false);
            ((TextView) this.loadingDialog.findViewById(R.id.textView1)).setTypeface(null, Typeface.BOLD);
            this.loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the ic_rectangle drawable into an ARGB_8888 bitmap at the drawable's intrinsic size,
     * with its bounds set to the whole canvas. The caller then rescales the bitmap to the mask
     * size. Below API 21 the drawable is first wrapped and mutated through DrawableCompat.
     */
    private static Bitmap loadRectangleBitmap(final Context context) {
        Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.ic_rectangle);

        if (Build.VERSION.SDK_INT < 21) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        Bitmap createBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return createBitmap;
    }

    /**
     * Emits one item whose value is ignored. A map stage hung on it therefore runs its work once,
     * on whatever scheduler subscribeOn picks.
     */
    private static Observable<String> emptyObservable() {
        return Observable.just("");
    }

    /**
     * Holds both background jobs, loading and saving. onDestroy disposes them so their main-thread
     * callbacks no longer run.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Runs on an io thread. It reads the display size, decodes imagePath and screen-scales the
     * bitmap into fields that onNext later reads on the main thread. The result is always FALSE,
     * and onNext does not use it.
     */
    private Boolean loadSourceImage(String str) {
        try {
            // displayMetrics must already have been filled by onCreate. scaleToScreen below needs
            // these two values.
            this.screenWidth = this.displayMetrics.widthPixels;
            this.screenHeight = this.displayMetrics.heightPixels;
            try {
                this.sourceBitmap = BitmapLoader.load(this.imagePath);
            } catch (OutOfMemoryError unused) {

                // A 200x200 placeholder keeps the scaling and size reads below from hitting a null
                // bitmap. Meanwhile the UI thread shows a toast and finishes the activity.
                this.sourceBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_4444);
                runOnUiThread(() -> {
                    Toast.makeText(this, "Try again.", Toast.LENGTH_SHORT).show();
                    finish();
                });
            }
            // For example, a 4000x3000 photo on a 1080-wide screen becomes 1080x810, so imageWidth
            // is 1080 and imageHeight is 810.
            this.sourceBitmap = scaleToScreen(this.sourceBitmap);
            this.imageWidth = this.sourceBitmap.getWidth();
            this.imageHeight = this.sourceBitmap.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Boolean.FALSE;
    }

    /**
     * Chain order: the observer's onStart shows the loading dialog on the subscribing main thread,
     * loadSourceImage runs on io, and onNext runs back on the main thread. onNext wires every
     * listener only after the bitmaps exist, so no seek, click or touch callback can see a null
     * bitmap field.
     */
    private void loadAndSetup() {
        try {
            this.subscriptions.add(emptyObservable().map(str -> loadSourceImage(str)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Boolean>() {

                @Override
                public void onNext(Boolean bool) {
                    try {
                        GradientFocus.this.loadingDialog.dismiss();
                        // The first blur uses radius 6. The blur seek bar's own value is applied
                        // only once the user releases it. The rescale below makes the blurred copy
                        // match sourceBitmap pixel for pixel.
                        GradientFocus.this.blurredBitmap = BlurHelper.stackBlur(GradientFocus.this.sourceBitmap, 0.3f, 6);
                        GradientFocus.this.blurredBitmap = Bitmap.createScaledBitmap(GradientFocus.this.blurredBitmap, GradientFocus.this.sourceBitmap.getWidth(), GradientFocus.this.sourceBitmap.getHeight(), true);
                        // The banner appears only when remote config enables it and a network is
                        // available. Otherwise the ad container is collapsed.
                        if (!BlurBackgroundDepthApplication.getInstance().getRemoteConfig().isEnabled()) {
                            GradientFocus.this.adContainer.setVisibility(View.GONE);
                        } else if (NetworkChecker.isNetworkAvailable(GradientFocus.this.getApplicationContext())) {
                            // Deferred with post so the work runs on a later UI-thread turn.
                            // Inside, a null banner size collapses the container instead of
                            // building an ad.
                            GradientFocus.this.adContainer.post(new Runnable() {

                                public void run() {
                                    if (BlurBackgroundDepthApplication.getInstance().getAdsManager().getBannerAdSize() != null) {
                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) GradientFocus.this.adContainer.getLayoutParams();
                                        // The container is given the banner's pixel height before
                                        // the ad view exists, so the space is reserved.
                                        layoutParams.height = BlurBackgroundDepthApplication.getInstance().getAdsManager().getBannerAdSize().getHeightInPixels(GradientFocus.this.getApplicationContext());
                                        GradientFocus.this.adContainer.setLayoutParams(layoutParams);
                                        GradientFocus.this.adContainer.setBackgroundColor(GradientFocus.this.getResources().getColor(R.color.banner_ad_bg_creation));
                                        GradientFocus.this.adView = new AdView(GradientFocus.this.getApplicationContext());
                                        GradientFocus.this.adView.setAdUnitId(GradientFocus.this.getString(R.string.banner_id));
                                        GradientFocus.this.adView.setAdSize(BlurBackgroundDepthApplication.getInstance().getAdsManager().getBannerAdSize());

                                        GradientFocus.this.adView.loadAd(new AdRequest.Builder().build());

                                        GradientFocus.this.adView.setAdListener(new AdListener() {

                                            @Override // com.google.android.gms.ads.AdListener
                                            public void onAdLoaded() {
                                                super.onAdLoaded();
                                                // The ad loads asynchronously. The view is attached
                                                // only if the activity is not finishing, being
                                                // recreated or destroyed by then; it is made visible
                                                // with a slide-in animation.
                                                if (!GradientFocus.this.isFinishing() && !GradientFocus.this.isChangingConfigurations() && !GradientFocus.this.isDestroyed()) {
                                                    GradientFocus.this.adContainer.removeAllViews();
                                                    GradientFocus.this.adView.setVisibility(View.GONE);
                                                    GradientFocus.this.adContainer.addView(GradientFocus.this.adView);
                                                    Animation loadAnimation = AnimationUtils.loadAnimation(GradientFocus.this.getBaseContext(), R.anim.slide_bottom_in);
                                                    loadAnimation.setStartOffset(0);
                                                    GradientFocus.this.adView.startAnimation(loadAnimation);
                                                    GradientFocus.this.adView.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        });
                                        return;
                                    }
                                    GradientFocus.this.adContainer.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            GradientFocus.this.adContainer.setVisibility(View.GONE);
                        }
                        // The mask is built with feather 20 to match the value set on
                        // featherSeekBar below. That setProgress runs before the listener is
                        // attached, so it does not rebuild the mask a second time.
                        GradientFocus.this.maskBitmap = GradientFocus.this.createMaskBitmap(20);
                        GradientFocus.this.wholePhotoView.setImageBitmap(GradientFocus.this.sourceBitmap);
                        GradientFocus.this.touchView.setOnTouchListener(new MatrixTouchListener());
                        GradientFocus.this.featherSeekBar.setProgress(20);
                        GradientFocus.this.blurSeekBar.setProgress(40);
                        GradientFocus.this.blurSeekBar.setMax(100);
                        GradientFocus.this.maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        GradientFocus.this.lighterBitmap = GradientFocus.loadRectangleBitmap(GradientFocus.this.getApplicationContext());
                        // The guide is first matched to the unscaled mask size. The branch below
                        // then makes both bitmaps the same square.
                        GradientFocus.this.lighterBitmap = Bitmap.createScaledBitmap(GradientFocus.this.lighterBitmap, GradientFocus.this.maskBitmap.getWidth(), GradientFocus.this.maskBitmap.getHeight(), true);
                        // The square's side is the image's shorter dimension. For a 1080x810
                        // image, the 2000x500 mask and the guide both become 810x810, so the band
                        // is stretched vertically.
                        if (GradientFocus.this.imageWidth > GradientFocus.this.imageHeight) {

                            GradientFocus.this.maskBitmap = Bitmap.createScaledBitmap(GradientFocus.this.maskBitmap, GradientFocus.this.imageHeight, GradientFocus.this.imageHeight, true);
                            GradientFocus.this.lighterBitmap = Bitmap.createScaledBitmap(GradientFocus.this.lighterBitmap, GradientFocus.this.imageHeight, GradientFocus.this.imageHeight, true);

                        } else {

                            GradientFocus.this.maskBitmap = Bitmap.createScaledBitmap(GradientFocus.this.maskBitmap, GradientFocus.this.imageWidth, GradientFocus.this.imageWidth, true);
                            GradientFocus.this.lighterBitmap = Bitmap.createScaledBitmap(GradientFocus.this.lighterBitmap, GradientFocus.this.imageWidth, GradientFocus.this.imageWidth, true);

                        }

                        // Centres the square on the image. For 1080x810 with an 810 mask this
                        // gives translate(540-405, 405-405) = (135, 0).
                        GradientFocus.this.matrix.setTranslate((((float) GradientFocus.this.imageWidth) / 2.0f) - (GradientFocus.this.maskBitmap.getWidth() / 2.0f), (((float) GradientFocus.this.imageHeight) / 2.0f) - (GradientFocus.this.maskBitmap.getHeight() / 2.0f));
                        // First render. applyOverlay is still true from the constructor, so the
                        // guide is drawn on top.
                        GradientFocus.this.updateResult(GradientFocus.this.blurredBitmap);
                        GradientFocus.this.featherSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {

                            @Override // com.velradex.background.blur.depth.focus.DiscreteSeekBar.OnProgressChangeListener
                            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                            }

                            @Override // com.velradex.background.blur.depth.focus.DiscreteSeekBar.OnProgressChangeListener
                            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                            }

                            @Override // com.velradex.background.blur.depth.focus.DiscreteSeekBar.OnProgressChangeListener
                            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int value, boolean fromUser) {
                                // Zero is skipped, so BlurMaskFilter is never built with radius 0.
                                // Any other value rebuilds the full-size mask with that feather
                                // radius and squares it again. lighterBitmap is rescaled to the
                                // square it already has, so its size does not change.
                                if (value != 0) {
                                    int progress = discreteSeekBar.getProgress();
                                    GradientFocus.this.maskBitmap = GradientFocus.this.createMaskBitmap(progress);
                                    if (GradientFocus.this.imageWidth > GradientFocus.this.imageHeight) {
                                        GradientFocus.this.maskBitmap = Bitmap.createScaledBitmap(GradientFocus.this.maskBitmap, GradientFocus.this.imageHeight, GradientFocus.this.imageHeight, true);
                                        Bitmap lighter = GradientFocus.this.lighterBitmap;
                                        GradientFocus gradientFocus = GradientFocus.this;

                                        GradientFocus.this.lighterBitmap = Bitmap.createScaledBitmap(lighter, gradientFocus.imageHeight, gradientFocus.imageHeight, true);
                                    } else {
                                        GradientFocus.this.maskBitmap = Bitmap.createScaledBitmap(GradientFocus.this.maskBitmap, GradientFocus.this.imageWidth, GradientFocus.this.imageWidth, true);
                                        Bitmap lighter2 = GradientFocus.this.lighterBitmap;
                                        GradientFocus gradientFocus2 = GradientFocus.this;

                                        GradientFocus.this.lighterBitmap = Bitmap.createScaledBitmap(lighter2, gradientFocus2.imageWidth, gradientFocus2.imageWidth, true);
                                    }
                                    GradientFocus.this.updateResult(GradientFocus.this.blurredBitmap);
                                }
                            }
                        });

                        GradientFocus.this.blurSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {

                            @Override // com.velradex.background.blur.depth.focus.DiscreteSeekBar.OnProgressChangeListener
                            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                                // Runs only on release, not on every progress change. Examples: 40
                                // gives 8, 100 gives 20, and 0 to 4 give 0, which becomes 1. The
                                // check below therefore always passes.
                                GradientFocus.this.blurRadius = (discreteSeekBar.getProgress() * 2) / 10;
                                if (GradientFocus.this.blurRadius == 0) {
                                    GradientFocus.this.blurRadius = 1;
                                }
                                if (GradientFocus.this.blurRadius >= 1) {
                                    GradientFocus.this.blurredBitmap = BlurHelper.stackBlur(GradientFocus.this.sourceBitmap, 0.3f, GradientFocus.this.blurRadius);
                                    GradientFocus.this.blurredBitmap = Bitmap.createScaledBitmap(GradientFocus.this.blurredBitmap, GradientFocus.this.sourceBitmap.getWidth(), GradientFocus.this.sourceBitmap.getHeight(), true);
                                    // The mask and guide are rescaled to the same square they
                                    // already occupy, so only blurredBitmap actually changes
                                    // before the re-render.
                                    if (GradientFocus.this.imageWidth > GradientFocus.this.imageHeight) {
                                        GradientFocus.this.maskBitmap = Bitmap.createScaledBitmap(GradientFocus.this.maskBitmap, GradientFocus.this.imageHeight, GradientFocus.this.imageHeight, true);
                                        Bitmap lighter = GradientFocus.this.lighterBitmap;
                                        GradientFocus gradientFocus = GradientFocus.this;

                                        GradientFocus.this.lighterBitmap = Bitmap.createScaledBitmap(lighter, gradientFocus.imageHeight, gradientFocus.imageHeight, true);
                                    } else {
                                        GradientFocus.this.maskBitmap = Bitmap.createScaledBitmap(GradientFocus.this.maskBitmap, GradientFocus.this.imageWidth, GradientFocus.this.imageWidth, true);
                                        Bitmap lighter2 = GradientFocus.this.lighterBitmap;
                                        GradientFocus gradientFocus2 = GradientFocus.this;

                                        GradientFocus.this.lighterBitmap = Bitmap.createScaledBitmap(lighter2, gradientFocus2.imageWidth, gradientFocus2.imageWidth, true);
                                    }
                                    GradientFocus.this.updateResult(GradientFocus.this.blurredBitmap);
                                }
                            }

                            @Override // com.velradex.background.blur.depth.focus.DiscreteSeekBar.OnProgressChangeListener
                            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                            }

                            @Override // com.velradex.background.blur.depth.focus.DiscreteSeekBar.OnProgressChangeListener
                            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int value, boolean fromUser) {
                            }
                        });

                        // Each click only records what to do and starts the bounce animation. The
                        // shared animation listener below carries out the action once the bounce
                        // ends.
                        GradientFocus.this.blurLayout.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View view) {
                                GradientFocus.this.selectedMode = GradientFocus.this.blurMode;
                                GradientFocus.this.pendingAction = 1;
                                GradientFocus.this.blurIcon.startAnimation(GradientFocus.this.bounceAnim);
                            }
                        });

                        GradientFocus.this.featherLayout.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View view) {
                                GradientFocus.this.selectedMode = GradientFocus.this.featherMode;
                                GradientFocus.this.pendingAction = 2;
                                GradientFocus.this.featherIcon.startAnimation(GradientFocus.this.bounceAnim);
                            }
                        });

                        GradientFocus.this.doneLayout.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View view) {
                                GradientFocus.this.pendingAction = 3;
                                GradientFocus.this.doneLayout.startAnimation(GradientFocus.this.bounceAnim);
                            }
                        });

                        // One listener serves all three buttons, so the action is taken from
                        // pendingAction at the moment the animation ends.
                        GradientFocus.this.bounceAnim.setAnimationListener(new Animation.AnimationListener() {

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                                int action = GradientFocus.this.pendingAction;
                                if (action != 1) {
                                    if (action != 2) {
                                        if (action == 3) {
                                            // The guide is turned off and the result redrawn
                                            // before saving, so the capture does not include the
                                            // rectangle. It stays off until the next touch-down.
                                            GradientFocus.this.applyOverlay = false;
                                            GradientFocus.this.updateResult(GradientFocus.this.blurredBitmap);
                                            try {
                                                GradientFocus.this.shareImage();
                                                return;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                return;
                                            }
                                        } else {
                                            return;
                                        }
                                    } else {
                                        // Slides the feather panel in if it is hidden and slides
                                        // the blur panel out if it is shown. At most one panel is
                                        // visible after this.
                                        if (GradientFocus.this.featherSeekLayout.getVisibility() == View.INVISIBLE) {
                                            GradientFocus.this.featherSeekLayout.setVisibility(View.VISIBLE);
                                            GradientFocus.this.featherSeekLayout.startAnimation(GradientFocus.this.slideInAnim);
                                        }
                                        if (GradientFocus.this.blurSeekLayout.getVisibility() == View.VISIBLE) {
                                            GradientFocus.this.blurSeekLayout.setVisibility(View.INVISIBLE);
                                            GradientFocus.this.blurSeekLayout.startAnimation(GradientFocus.this.slideOutAnim);
                                            return;
                                        }
                                        return;
                                    }
                                } else {
                                    // Mirror of the feather case: the blur panel comes in and the
                                    // feather panel goes out.
                                    if (GradientFocus.this.blurSeekLayout.getVisibility() == View.INVISIBLE) {
                                        GradientFocus.this.blurSeekLayout.setVisibility(View.VISIBLE);
                                        GradientFocus.this.blurSeekLayout.startAnimation(GradientFocus.this.slideInAnim);
                                    }
                                    if (GradientFocus.this.featherSeekLayout.getVisibility() == View.VISIBLE) {
                                        GradientFocus.this.featherSeekLayout.setVisibility(View.INVISIBLE);
                                        GradientFocus.this.featherSeekLayout.startAnimation(GradientFocus.this.slideOutAnim);
                                    }
                                }
                            }
                        });
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable th) {
                    
                }

                @Override
                public void onComplete() {
                }

                @Override
                protected void onStart() {
                    // Called when subscribeWith runs on the main thread, before the io work
                    // starts. That is why the dialog appears while decoding is in progress.
                    super.onStart();
                    try {
                        GradientFocus.this.showLoadingDialog();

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
     * Runs on an io thread. It draws captureLayout into a bitmap, crops it to its non-transparent
     * bounding box, and stores it through MediaSaver under a timestamped ".jpg" name. It always
     * returns FALSE. Whether the save worked is read from savedUri instead.
     */
    private Boolean saveImage(final String str) {
        this.savedUri = null;
        try {

            this.savedUri = MediaSaver.saveBitmapToGallery(getApplicationContext(), cropToContent(captureView(this.captureLayout)), System.currentTimeMillis(), "image" + System.currentTimeMillis() + ".jpg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Boolean.FALSE;
    }

    /**
     * Same chain shape as loadAndSetup. onStart shows the "Saving..." dialog, saveImage runs on
     * io, and onNext dismisses the dialog. onNext continues only when a Uri was produced.
     */
    private void shareImage() {
        try {
            this.subscriptions.add(emptyObservable().map(str -> saveImage(str)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Boolean>() {

                @Override
                public void onNext(Boolean bool) {
                    try {
                        GradientFocus.this.progressDialog.dismiss();
                        if (GradientFocus.this.savedUri != null) {

                            // openShareScreen is passed as a callback to the application's ads
                            // manager, together with the argument 1.
                            BlurBackgroundDepthApplication.getInstance().getAdsManager().runAfterAd(() -> openShareScreen(), 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable th) {
                    
                }

                // Wraps the saved Uri in a Media parcel under "media_object" and sets "isFrom" to
                // false. The title calls currentTimeMillis again, so it can differ from the file
                // name chosen in saveImage.
                private void openShareScreen() {
                    try {
                        Media media = new Media();
                        media.setPath(GradientFocus.this.savedUri.toString());
                        media.setTitle("image" + System.currentTimeMillis() + ".jpg");
                        media.setDateTaken(12L);
                        Intent intent = new Intent(GradientFocus.this.getApplicationContext(), ShareActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("media_object", media);
                        intent.putExtra("isFrom", false);
                        intent.putExtras(bundle);
                        GradientFocus.this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onComplete() {
                }

                @Override
                protected void onStart() {
                    super.onStart();
                    try {
                        GradientFocus.this.progressDialog.setMessage("Saving...");
                        GradientFocus.this.progressDialog.setCancelable(false);
                        GradientFocus.this.progressDialog.setCanceledOnTouchOutside(false);
                        GradientFocus.this.progressDialog.show();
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
     * Fits the long side to the screen and keeps the aspect ratio. Landscape 4000x3000 with
     * screenWidth 1080 gives a scale factor of 3.7037, so 1080x810. Portrait 3000x4000 with
     * screenHeight 2340 gives 1755x2340. Square images become screenWidth by screenWidth. On
     * failure the input bitmap is returned unchanged.
     */
    private Bitmap scaleToScreen(Bitmap bitmap) {
        int newWidth;
        int newHeight;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (width > height) {
                newWidth = this.screenWidth;
                newHeight = (int) (((float) height) / (((float) width) / ((float) newWidth)));
            } else if (height > width) {
                newHeight = this.screenHeight;
                newWidth = (int) (((float) width) / (((float) height) / ((float) newHeight)));
            } else {
                newWidth = this.screenWidth;
                newHeight = newWidth;
            }
            return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        } catch (Exception e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    /**
     * Back first closes whichever seek panel is open, checking the blur panel before the feather
     * panel. Only when both are hidden does it leave the activity.
     */
    @Override
    public void onBackPressed() {
        try {
            if (this.blurSeekLayout.getVisibility() == View.VISIBLE) {
                this.blurSeekLayout.startAnimation(this.slideOutAnim);
                this.blurSeekLayout.setVisibility(View.INVISIBLE);
            } else if (this.featherSeekLayout.getVisibility() == View.VISIBLE) {
                this.featherSeekLayout.startAnimation(this.slideOutAnim);
                this.featherSeekLayout.setVisibility(View.INVISIBLE);
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Created before loadAndSetup because createMaskBitmap sets this paint's mask filter and
        // colour.
        this.paint = new Paint();
        setContentView(R.layout.gradientfocus);

        try {
            this.bounceAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
            this.captureLayout = (RelativeLayout) findViewById(R.id.capture_relative);
            this.progressDialog = new ProgressDialog(this);
            this.displayMetrics = new DisplayMetrics();
            // Filled here, on the main thread, before loadAndSetup starts. The io-thread loader
            // reads widthPixels and heightPixels from it.
            getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
            this.featherIcon = (ImageView) findViewById(R.id.feather_linear);
            this.blurIcon = (ImageView) findViewById(R.id.blur_linear);
            Bundle bundle = getIntent().getExtras();
            this.imagePath = null;
            // Only a bundle without a "path" entry ends the activity here. With no extras at all,
            // imagePath stays null and loading still starts.
            if (bundle != null) {
                this.imagePath = bundle.getString("path", null);
                if (this.imagePath == null) {
                    Toast.makeText(this, "Something went wrong,Try again.", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            }
            this.adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
            this.slideInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
            this.slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
            this.featherSeekBar = (DiscreteSeekBar) findViewById(R.id.feather_value);
            this.blurSeekBar = (DiscreteSeekBar) findViewById(R.id.blur_vale);
            this.featherSeekLayout = (LinearLayout) findViewById(R.id.feather_seek_linear);
            this.blurSeekLayout = (LinearLayout) findViewById(R.id.blur_seek_linear);
            this.backgroundView = (ImageView) findViewById(R.id.background);
            this.wholePhotoView = (ImageView) findViewById(R.id.whole_photo_iv);
            this.touchView = (ImageView) findViewById(R.id.touch_iv);
            this.featherLayout = (LinearLayout) findViewById(R.id.feather_layout);
            this.blurLayout = (LinearLayout) findViewById(R.id.blur_layout);
            this.doneLayout = (CardView) findViewById(R.id.done_layout);
            // Called last, once every view is bound, because onNext touches all of them.
            loadAndSetup();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing first stops any pending onNext from touching released views. The ad view is
        // then detached and destroyed, and failures in that cleanup are rethrown unchecked.
        this.subscriptions.dispose();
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
     * Draws the view's current content into an ARGB_8888 bitmap of its size. A null view gives
     * null. A view with zero width or height makes createBitmap throw; that is logged and null is
     * returned.
     */
    public Bitmap captureView(final View view) {
        Bitmap bitmap = null;
        if (view != null) {
            try {
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

                view.draw(new Canvas(bitmap));
            } catch (Exception e) {
                Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
            }
        }
        // Asks the runtime to collect garbage after the large allocation. The bitmap is returned
        // whether or not capture worked.
        System.gc();
        return bitmap;
    }

    public int selectedMode;

    // Crops the bitmap to the bounding box of its non-transparent pixels; null if there are none.
    Bitmap cropToContent(Bitmap bitmap) {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        try {
            // The bounds start inverted, with left at the width and right at -1, so the first
            // pixel with alpha above 0 sets all four. For example, in a 100x100 capture whose
            // visible pixels fill x 10 to 19 and y 5 to 9, the crop is at (10, 5) with size 10x5.
            left = bitmap.getWidth();
            top = bitmap.getHeight();
            right = -1;
            bottom = -1;
            for (int y = 0; y < bitmap.getHeight(); y++) {
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    // Shifts the alpha byte down from the top of the ARGB int. Any non-zero alpha,
                    // even a faint edge, counts as content.
                    if (((bitmap.getPixel(x, y) >> 24) & 255) > 0) {
                        if (x < left) {
                            left = x;
                        }
                        if (x > right) {
                            right = x;
                        }
                        if (y < top) {
                            top = y;
                        }
                        if (y > bottom) {
                            bottom = y;
                        }
                    }
                }
            }
            if (right < left || bottom < top) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Adds 1 because right and bottom are inclusive pixel indices.
        return Bitmap.createBitmap(bitmap, left, top, (right - left) + 1, (bottom - top) + 1);
    }

    public Bitmap createMaskBitmap(int radius) {
        // All geometry comes from screenWidth. At 1080 the bitmap is 2000x500 and the rectangle is
        // (-400, 100, 2800, 400). The band runs past both sides, so only its top and bottom edges
        // show the blur, and the canvas clips the rest.
        Rect rect = new Rect(-((int) (((double) this.screenWidth) / 2.7d)), (int) (((double) this.screenWidth) / 10.8d), (int) (((double) this.screenWidth) / 0.3857d), (int) (((double) this.screenWidth) / 2.7d));

        // The radius is the feather value in pixels. Larger values give a wider soft fade at the
        // band's edges.
        this.blurMaskFilter = new BlurMaskFilter((float) radius, BlurMaskFilter.Blur.NORMAL);

        Bitmap mask = Bitmap.createBitmap((int) (((double) this.screenWidth) / 0.54d), (int) (((double) this.screenWidth) / 2.16d), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        this.paint.setMaskFilter(this.blurMaskFilter);
        // updateResult uses this mask only with DST_OUT, which reads the source alpha alone, so
        // this colour does not affect the output.
        this.paint.setColor(Color.parseColor("#CD5C5C"));


        canvas.drawRect(rect, this.paint);
        return mask;
    }

    /**
     * Moves the mask with one finger, and scales and rotates it with two. Each move rebuilds the
     * shared matrix from savedMatrix, the snapshot taken when the gesture began, so deltas are
     * absolute and never pile up across events.
     */
    public class MatrixTouchListener implements View.OnTouchListener {
        Matrix savedMatrix;
        PointF midPoint;
        /**
         * 0 means idle, 1 means a one-finger drag, and 2 means a two-finger pinch or rotate. Any
         * other value leaves ACTION_MOVE doing nothing.
         */
        int touchMode;
        PointF startPoint = new PointF();
        float startDistance = 1.0f;
        float startRotation = 0.0f;
        /**
         * Non-null only between a second finger going down and a finger lifting. ACTION_MOVE uses
         * that to decide whether rotation applies.
         */
        float[] startCoords = null;
        float currentRotation = 0.0f;

        public MatrixTouchListener() {
            this.savedMatrix = new Matrix();
            this.touchMode = 0;
            this.midPoint = new PointF();
        }

        private void logAction(MotionEvent motionEvent) {
            String[] actionNames = {"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};
            int action = motionEvent.getAction();
            String actionName = actionNames[action & MotionEvent.ACTION_MASK];

            for (int pointerIndex = 0; pointerIndex < motionEvent.getPointerCount(); pointerIndex++) {
                motionEvent.getPointerId(pointerIndex);
                motionEvent.getX(pointerIndex);
                motionEvent.getY(pointerIndex);
                motionEvent.getPointerCount();
            }
        }

        /**
         * Midpoint of the first two pointers. For (100, 200) and (300, 400) it is (200, 300).
         */
        private void computeMidpoint(PointF pointF, MotionEvent motionEvent) {
            pointF.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
        }

        /**
         * Angle in degrees of the line from pointer 1 to pointer 0, in the range -180 to 180. For
         * pointer 0 at (100, 100) and pointer 1 at (0, 0), atan2(100, 100) gives 45.
         */
        private float computeAngle(MotionEvent motionEvent) {
            double d;
            try {
                d = Math.atan2((double) (motionEvent.getY(0) - motionEvent.getY(1)), (double) (motionEvent.getX(0) - motionEvent.getX(1)));
            } catch (Exception e) {
                e.printStackTrace();
                d = 0.0d;
            }
            return (float) Math.toDegrees(d);
        }

        /**
         * Euclidean distance between the first two pointers. A dx of 30 and a dy of 40 give 50.
         */
        private float computeSpacing(MotionEvent motionEvent) {
            float x = motionEvent.getX(0) - motionEvent.getX(1);
            float y = motionEvent.getY(0) - motionEvent.getY(1);
            return (float) Math.sqrt((double) ((x * x) + (y * y)));
        }

        @Override
        @SuppressLint({"ClickableViewAccessibility"})
        public boolean onTouch(View view, MotionEvent motionEvent) {
            ImageView imageView = (ImageView) view;
            logAction(motionEvent);
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Snapshot of the matrix and the touch point; every following move is measured
                    // against these.
                    this.savedMatrix.set(GradientFocus.this.matrix);
                    this.startPoint.set(motionEvent.getX(), motionEvent.getY());
                    this.touchMode = 1;
                    this.startCoords = null;
                    // The guide is shown while a finger is down and hidden again on ACTION_UP, so
                    // the user sees the band's outline only while positioning it.
                    applyOverlay = true;
                    break;
                case MotionEvent.ACTION_UP:
                    applyOverlay = false;
                    this.touchMode = 0;
                    this.startCoords = null;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int mode = this.touchMode;
                    if (mode == 1) {
                        GradientFocus.this.matrix.set(this.savedMatrix);
                        // The offset is from the original down point, not from the last event.
                        // Down at (100, 200) and a move to (130, 180) give translate(30, -20)
                        // applied to the snapshot, however many moves came in between.
                        GradientFocus.this.matrix.postTranslate(motionEvent.getX() - this.startPoint.x, motionEvent.getY() - this.startPoint.y);
                    } else if (mode == 2 && motionEvent.getPointerCount() == 2) {
                        float spacing = computeSpacing(motionEvent);
                        GradientFocus.this.matrix.set(this.savedMatrix);
                        // Below 50 px of spacing no scaling is applied. Otherwise the scale is the
                        // ratio to the starting spacing, about the starting midpoint: fingers
                        // moving from 100 to 150 px apart give a scale of 1.5.
                        if (spacing > 50.0f) {
                            float scale = spacing / this.startDistance;
                            GradientFocus.this.matrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                        }
                        if (this.startCoords != null) {
                            this.currentRotation = computeAngle(motionEvent);
                            float rotation = this.currentRotation - this.startRotation;
                            // Rotation is the change from the starting angle, pivoting on the
                            // centre of the view's measured size in view pixels.
                            GradientFocus.this.matrix.postRotate(rotation, imageView.getMeasuredWidth() / 2.0f, imageView.getMeasuredHeight() / 2.0f);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                default:
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The second finger restarts the gesture from the current matrix. It records
                    // the starting spacing, midpoint and angle that ACTION_MOVE compares against.
                    this.startDistance = computeSpacing(motionEvent);
                    this.savedMatrix.set(GradientFocus.this.matrix);
                    computeMidpoint(this.midPoint, motionEvent);
                    this.touchMode = 2;
                    this.startCoords = new float[4];
                    this.startCoords[0] = motionEvent.getX(0);
                    this.startCoords[1] = motionEvent.getX(1);
                    this.startCoords[2] = motionEvent.getY(0);
                    this.startCoords[3] = motionEvent.getY(1);
                    this.startRotation = computeAngle(motionEvent);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting either finger ends the gesture. The remaining finger does not drag
                    // until a fresh ACTION_DOWN puts the mode back to 1.
                    this.touchMode = 0;
                    this.startCoords = null;
                    break;
            }
            // The same matrix is shown on touchView, and every event, including each move,
            // triggers a full re-render.
            imageView.setImageMatrix(GradientFocus.this.matrix);
            GradientFocus.this.updateResult(GradientFocus.this.blurredBitmap);
            return true;
        }
    }

    boolean applyOverlay;
    public int blurMode, featherMode;

    // Cuts the mask out of the blurred image; while dragging, the rectangle guide is drawn on top.
    public void updateResult(Bitmap bitmap) {
        try {
            this.blurCanvas = new Canvas();
            // The working bitmap takes the size of the incoming blurred bitmap, which always
            // matches sourceBitmap.
            Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            this.blurCanvas.setBitmap(result);
            this.maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.maskPaint.setAntiAlias(true);
            this.maskPaint.setFilterBitmap(true);
            this.maskPaint.setDither(true);
            this.blurCanvas.drawBitmap(bitmap, 0.0f, 0.0f, this.maskPaint);
            this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            // DST_OUT clears the destination in proportion to the mask's alpha. The solid centre
            // of the band becomes fully transparent and the feathered edges only partly so.
            this.blurCanvas.drawBitmap(this.maskBitmap, this.matrix, this.maskPaint);
            this.maskPaint.setXfermode(null);
            if (this.applyOverlay) {
                // With the guide on, the cut-out result and the guide are combined in a fresh
                // imageWidth by imageHeight bitmap. The guide is drawn through the same matrix, so
                // it sits exactly over the cut-out.
                this.resultBitmap = Bitmap.createBitmap(this.imageWidth, this.imageHeight, Bitmap.Config.ARGB_8888);
                this.resultCanvas = new Canvas(this.resultBitmap);
                this.resultCanvas.drawBitmap(result, 0.0f, 0.0f, null);
                this.resultCanvas.drawBitmap(this.lighterBitmap, this.matrix, null);
                this.backgroundView.setImageBitmap(this.resultBitmap);
            } else {
                this.backgroundView.setImageBitmap(result);
            }
        } catch (Exception e) {
            // Any Exception during rendering only shows this toast, and backgroundView keeps its
            // previous bitmap.
            Toast.makeText(getApplicationContext(), "Large Image", Toast.LENGTH_SHORT).show();
        }
    }
}
