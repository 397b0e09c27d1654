/*
 * Runs the screen that cuts a subject out of a photo and places it over a blurred copy of the same
 * photo, then saves and shares the result. onCreate finds the views and calls loadAndSetup, which
 * decodes the image at imagePath on an io thread and then, on the main thread, wires every
 * listener and waits for the first layout of the capture area. That layout step fits the image
 * into the measured area, stores it in the static sourceBitmap and opens CroppingActivity, whose
 * result arrives in onActivityResult and sets the cut-out and a blurred background. The blur and
 * feather seek bars then rebuild backgroundBitmap or cropBitmap, and the done button composites
 * both layers, saves them through MediaSaver and opens ShareActivity. Static fields carry the
 * measured sizes and computeScaledSize's output between these callbacks, so the steps depend on
 * running in this order.
 */
package com.velradex.background.blur.depth.focus;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.velradex.background.blur.depth.focus.activity.CroppingActivity;
import com.velradex.background.blur.depth.focus.activity.ShareActivity;
import com.velradex.background.blur.depth.focus.application.BlurBackgroundDepthApplication;
import com.velradex.background.blur.depth.focus.media.Media;

import java.lang.reflect.Array;
import java.util.Objects;

import network.NetworkChecker;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class CropBlur extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {


    /**
     * Output slots of computeScaledSize: every call overwrites both, and each caller reads them
     * straight after its own call.
     */
    public static float scaledWidth = 0.0f;
    public static float scaledHeight = 0.0f;
    /**
     * Copy of the capture layout's measured size, set once in onGlobalLayout; the zero-blur reset
     * and onActivityResult use it as the canvas size.
     */
    public static float viewWidth = 0.0f;
    public static float viewHeight = 0.0f;
    /**
     * Measured size of captureLayout; the blur AsyncTask fits its result into this box, and every
     * full-layer bitmap here is built at this size.
     */
    public static int layoutWidth = 0;
    public static int layoutHeight = 0;
    /**
     * Full-size background currently shown in backgroundView; saveCroppedImage draws it first,
     * under the cut-out.
     */
    Bitmap backgroundBitmap;
    /**
     * Current foreground layer: first the bitmap returned by CroppingActivity, then each feathered
     * version made by applyBlurMask. Its size decides the size of the saved composite.
     */
    Bitmap cropBitmap;
    RelativeLayout captureLayout;
    ImageView cropView;
    Bitmap maskedBitmap;
    /**
     * The loaded image centred on a transparent canvas of the layout's size; applyBlurMask cuts
     * from it, so it has to be set before the feather bar is moved.
     */
    public static Bitmap sourceBitmap;
    ImageView backgroundView;
    /**
     * Radius for fastBlur, taken from the blur bar as progress * 2 / 10 with integer division, so
     * 40 gives 8 and 100 gives 20.
     */
    int blurRadius;
    LinearLayout blurSeekLayout;
    /**
     * Solid opaque image at the photo's size, later scaled and centred exactly like sourceBitmap
     * on a transparent canvas; in saveCroppedImage it acts as the DST_IN mask that clears the
     * letterbox margins.
     */
    private Bitmap overlayBitmap;
    /**
     * Replaced by each showProgressDialog call, so dismiss only reaches the most recent dialog.
     */
    Dialog loadingDialog;
    public int mode;
    public int modeBlur;
    public int modeFeather;
    SharedPreferences preferences;
    String imagePath = "";
    private ProgressDialog progressDialog;

    LinearLayout featherSeekLayout;
    private DiscreteSeekBar featherSeekBar;
    private DiscreteSeekBar blurSeekBar;
    LinearLayout featherButton;
    LinearLayout blurButton;
    private CardView doneCard;
    private Animation slideLeftIn;
    private Animation slideRightOut;
    /**
     * Bitmap handed between the stages of the blur bar listener: decoded, blurred, then scaled and
     * drawn.
     */
    Bitmap workingBitmap = null;
    private Animation bounceAnimation;
    /**
     * 1 for blur, 2 for feather, 3 for done. The three buttons share one bounce animation, so its
     * end listener reads this value to know which button started it.
     */
    private int pendingAction;
    ImageView blurIcon;
    ImageView featherIcon;
    private FrameLayout adContainer;

    /**
     * Holds the Rx subscriptions for loading and saving; onDestroy disposes it so their callbacks
     * do not run after the activity is gone.
     */
    private final CompositeDisposable taskRunner;

    /**
     * Written on the io thread by loadBitmapInBackground and read on the main thread in onNext;
     * null there means the decode failed.
     */
    private Bitmap loadedBitmap;
    /**
     * Written on the io thread by saveCroppedImage; it stays null when saving fails, and the share
     * step checks it.
     */
    private Uri savedUri;

    private AdView adView;

    /**
     * Builds a new borderless full-screen dialog from custom_progressbar with a transparent window
     * background, which back and outside touches cannot close. Every exception is printed and
     * swallowed, so a failure only leaves the screen without a spinner.
     */
    private void showProgressDialog() {
        try {
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_progressbar, null);
            loadingDialog.setContentView(view);
            Objects.requireNonNull(loadingDialog.getWindow()).getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            Objects.requireNonNull(loadingDialog.getWindow()).getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
            loadingDialog.getWindow().setGravity(Gravity.CENTER);
            loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            TextView textView = loadingDialog.findViewById(R.id.textView1);
            textView.setTypeface(null, Typeface.BOLD);
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fits imageWidth x imageHeight into boxWidth x boxHeight and writes the result to the static
     * scaledWidth/scaledHeight. Landscape takes the full box width, portrait the full box height,
     * square takes the smaller side. For example 2000x1000 into 1080x1920 gives 1080x540. Callers
     * read the statics right after the call, so only the latest call's result is kept. The wider
     * side is set to the box and the other follows from the ratio, so a wide image in a short box
     * can come out taller than the box.
     */
    public static void computeScaledSize(float imageWidth, float imageHeight, int boxWidth, int boxHeight) {
        float ratio = imageWidth / imageHeight;
        if (imageWidth > imageHeight) {
            scaledWidth = boxWidth;
            scaledHeight = boxWidth / ratio;
        } else if (imageWidth < imageHeight) {
            scaledHeight = boxHeight;
            scaledWidth = boxHeight * ratio;
        } else {
            float min = Math.min(boxWidth, boxHeight);
            scaledHeight = min;
            scaledWidth = min;
        }
    }

    /**
     * loadedBitmap starts null until the background load fills it; taskRunner is created here
     * because the field is final.
     */
    public CropBlur() {
        this.loadedBitmap = null;
        this.modeBlur = 1;
        this.modeFeather = 2;
        this.taskRunner = new CompositeDisposable();
    }

    /**
     * Decodes through BitmapLoader and retries on OutOfMemoryError: the second try sets maxSize to
     * 400; if that also runs out of memory, a third try runs with 512 and any error from it is not
     * caught here. Another exception on the second try gives null. An exception other than
     * OutOfMemoryError on the first try goes straight to the caller, which is why every caller
     * wraps this in try/catch.
     */
    private Bitmap decodeBitmap(String path) {
        Bitmap bitmap;
        try {
            bitmap = BitmapLoader.load(path);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            try {
                BitmapLoader.maxSize = 400;
                bitmap = BitmapLoader.load(path);
            } catch (OutOfMemoryError e2) {
                e2.printStackTrace();
                BitmapLoader.maxSize = 512;
                bitmap = BitmapLoader.load(path);
            } catch (Exception e3) {
                e3.printStackTrace();
                bitmap = null;
            }
            // After any retry, maxSize is put back to 512 so later decodes do not keep the smaller
            // value.
            BitmapLoader.maxSize = 512;
        }
        return bitmap;
    }

    /**
     * One-item source whose value no mapper uses; it only triggers the map step once on the chosen
     * scheduler.
     */
    private static Observable<String> createEmptySource() {
        return Observable.just("");
    }

    /**
     * Ignores its argument and decodes imagePath into the loadedBitmap field as a side effect. It
     * returns false on every path, so onNext must check the field, not the value it receives.
     */
    private Boolean loadBitmapInBackground(String str) {
        try {
            loadedBitmap = decodeBitmap(imagePath);
            return false;
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Decodes on Schedulers.io and handles the result on the main thread. onStart shows the
     * loading dialog before the work starts, and onNext wires the whole screen, so no listener
     * exists until the image has been decoded.
     */
    private void loadAndSetup() {
        try {
            this.taskRunner.add(createEmptySource().map(s -> {
                return loadBitmapInBackground(s);
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Boolean>() {
                @Override
                public void onComplete() {
                }

                @Override
                public void onError(Throwable th) {
                }

                @Override
                protected void onStart() {
                    super.onStart();
                    try {
                        showProgressDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNext(Boolean bool) {
                    try {
                        loadingDialog.dismiss();
                        if (loadedBitmap == null) {
                            finish();
                        } else {
                            // Same pixel size as the decoded image, so it can go through the same
                            // scaling as loadedBitmap later. RGB_565 has no alpha, so every pixel
                            // is opaque.
                            overlayBitmap = Bitmap.createBitmap(loadedBitmap.getWidth(), loadedBitmap.getHeight(), Bitmap.Config.RGB_565);
                        }
                        Canvas canvas = new Canvas(overlayBitmap);
                        Paint paint = new Paint();
                        paint.setStyle(Paint.Style.FILL_AND_STROKE);
                        paint.setAntiAlias(true);
                        paint.setFilterBitmap(true);
                        paint.setDither(true);
                        paint.setColor(Color.RED);
                        // Fills the whole mask. Only its opacity matters, because saveCroppedImage
                        // uses it with DST_IN.
                        canvas.drawColor(Color.RED);
                        adContainer = findViewById(R.id.ad_view_container);
                        // The banner is hidden when the remote config turns it off, when there is
                        // no network, or when the ads manager has no banner size; otherwise the ad
                        // is built in a posted runnable on the UI thread.
                        if (!BlurBackgroundDepthApplication.getInstance().getRemoteConfig().isEnabled()) {
                            adContainer.setVisibility(View.GONE);
                        } else if (NetworkChecker.isNetworkAvailable(getApplicationContext())) {
                            adContainer.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (BlurBackgroundDepthApplication.getInstance().getAdsManager().getBannerAdSize() != null) {
                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
                                        // The container gets the banner's pixel height before the
                                        // ad loads, so the space is held while the request is
                                        // pending.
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
                                                // The ad can arrive after the activity has started
                                                // to finish or been destroyed; then it is not added
                                                // to the container.
                                                if (!isFinishing() && !isChangingConfigurations() && !isDestroyed()) {
                                                    adContainer.removeAllViews();
                                                    // The ad is hidden while it is added and shown again
                                                    // once the slide-in animation has started, so it
                                                    // first appears through the animation.
                                                    adView.setVisibility(View.GONE);
                                                    adContainer.addView(adView);
                                                    Animation slideUpIn = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_bottom_in);
                                                    slideUpIn.setStartOffset(0);
                                                    adView.startAnimation(slideUpIn);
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
                        blurSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                            @Override
                            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                            }

                            @Override
                            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int value, boolean fromUser) {
                            }

                            @Override
                            @SuppressLint("StaticFieldLeak")
                            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                                // Only releasing the bar re-renders, not every drag step. Progress
                                // 1 to 4 gives radius 0; that case goes to the AsyncTask, whose
                                // doInBackground skips the blur, so the unblurred photo is shown.
                                blurRadius = (discreteSeekBar.getProgress() * 2) / 10;
                                // At progress 0 the original photo is decoded again and shown
                                // synchronously on the UI thread, fitted into viewWidth x
                                // viewHeight.
                                if (discreteSeekBar.getProgress() == 0) {
                                    int width = (int) viewWidth;
                                    int height = (int) viewHeight;
                                    try {
                                        workingBitmap = decodeBitmap(imagePath);
                                    } catch (OutOfMemoryError | Exception e) {
                                        e.printStackTrace();
                                    }
                                    Bitmap bitmap = workingBitmap;
                                    if (bitmap != null) {
                                        computeScaledSize(bitmap.getWidth(), bitmap.getHeight(), width, height);
                                        workingBitmap = Bitmap.createScaledBitmap(bitmap, (int) scaledWidth, (int) scaledHeight, true);
                                    }
                                    // The fitted image is centred on a transparent canvas of the
                                    // view's size; for example 1080x540 in 1080x1920 is drawn 690
                                    // px from the top.
                                    Bitmap createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(createBitmap);
                                    Bitmap bitmap2 = workingBitmap;
                                    if (bitmap2 != null) {
                                        canvas.drawBitmap(bitmap2, (canvas.getWidth() - workingBitmap.getWidth()) / 2.0f, (canvas.getHeight() - workingBitmap.getHeight()) / 2.0f, null);
                                    }
                                    backgroundView.setImageBitmap(createBitmap);
                                    backgroundBitmap = createBitmap;
                                    return;
                                }
                                // onPreExecute decodes on the UI thread, doInBackground blurs,
                                // onPostExecute fits the result into layoutWidth x layoutHeight
                                // and shows it as the new background; a failed decode keeps the
                                // old one.
                                new AsyncTask<String, String, String>() {
                                    @Override
                                    protected String doInBackground(String... params) {
                                        // Reads the blurRadius set just before this task started
                                        // and blurs the bitmap that onPreExecute decoded, at 0.3
                                        // scale.
                                        int i = blurRadius;
                                        if (i >= 1) {
                                            Bitmap bitmap = workingBitmap;
                                            if (bitmap != null) {
                                                // fastBlur keeps the 30% size, so onPostExecute
                                                // scales this small result back up to the layout,
                                                // which softens it further.
                                                workingBitmap = fastBlur(bitmap, 0.3f, i);
                                            }
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(String str) {
                                        loadingDialog.dismiss();
                                        if (workingBitmap == null) {
                                            return;
                                        }
                                        // Fits the blurred bitmap into the measured layout box;
                                        // for a 300x150 result in 1080x1920 this gives 1080x540.
                                        computeScaledSize(workingBitmap.getWidth(), workingBitmap.getHeight(), layoutWidth, layoutHeight);
                                        workingBitmap = Bitmap.createScaledBitmap(workingBitmap, (int) scaledWidth, (int) scaledHeight, true);
                                        Bitmap createBitmap = Bitmap.createBitmap(layoutWidth, layoutHeight, Bitmap.Config.ARGB_8888);
                                        Canvas canvas = new Canvas(createBitmap);
                                        canvas.drawBitmap(workingBitmap, (canvas.getWidth() - workingBitmap.getWidth()) / 2.0f, (canvas.getHeight() - workingBitmap.getHeight()) / 2.0f, null);
                                        backgroundView.setImageBitmap(createBitmap);
                                        backgroundBitmap = createBitmap;
                                        super.onPostExecute(str);
                                    }

                                    @Override
                                    @SuppressLint({"NewApi"})
                                    protected void onPreExecute() {
                                        showProgressDialog();
                                        try {
                                            workingBitmap = decodeBitmap(imagePath);
                                        } catch (OutOfMemoryError | Exception e) {
                                            e.printStackTrace();
                                        }
                                        super.onPreExecute();
                                    }
                                }.execute(new String[0]);
                            }
                        });
                        // The starting value is set before the listener is attached, so it does
                        // not call applyBlurMask.
                        featherSeekBar.setProgress(15);
                        featherSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                            @Override
                            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                            }

                            @Override
                            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                            }

                            @Override
                            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int value, boolean fromUser) {
                                // Rebuilds the cut-out on every step while the bar moves; 0 is
                                // ignored, so the last feathered version stays.
                                if (value >= 1) {
                                    applyBlurMask(value);
                                }
                            }
                        });
                        // Runs after the first layout, when captureLayout has its measured size.
                        // The listener is removed at once so the image is fitted and
                        // CroppingActivity is opened only once.
                        captureLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                captureLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                layoutWidth = captureLayout.getMeasuredWidth();
                                layoutHeight = captureLayout.getMeasuredHeight();
                                viewWidth = layoutWidth;
                                viewHeight = layoutHeight;
                                // Fits the photo into the layout and centres it on a transparent
                                // layout-size canvas, so sourceBitmap and every later full layer
                                // share one coordinate space.
                                computeScaledSize(loadedBitmap.getWidth(), loadedBitmap.getHeight(), layoutWidth, layoutHeight);
                                loadedBitmap = Bitmap.createScaledBitmap(loadedBitmap, (int) scaledWidth, (int) scaledHeight, true);
                                Bitmap createBitmap = Bitmap.createBitmap(layoutWidth, layoutHeight, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(createBitmap);
                                canvas.drawBitmap(loadedBitmap, (canvas.getWidth() - loadedBitmap.getWidth()) / 2.0f, (canvas.getHeight() - loadedBitmap.getHeight()) / 2.0f, null);
                                sourceBitmap = createBitmap;
                                // The mask has the photo's size, so the same scaledWidth x
                                // scaledHeight and the same centring offsets place it exactly over
                                // the image in sourceBitmap.
                                overlayBitmap = Bitmap.createScaledBitmap(overlayBitmap, (int) scaledWidth, (int) scaledHeight, true);
                                Bitmap createBitmap2 = Bitmap.createBitmap(layoutWidth, layoutHeight, Bitmap.Config.ARGB_8888);
                                // Offsets come from the first canvas, which has the same layout
                                // size as createBitmap2, so both layers line up.
                                new Canvas(createBitmap2).drawBitmap(overlayBitmap, (canvas.getWidth() - overlayBitmap.getWidth()) / 2.0f, (canvas.getHeight() - overlayBitmap.getHeight()) / 2.0f, null);
                                overlayBitmap = createBitmap2;
                                Intent intent = new Intent(CropBlur.this.getApplicationContext(), CroppingActivity.class);
                                // onActivityResult handles this request code. The crop result
                                // replaces the foreground, and any result other than OK closes
                                // this screen.
                                CropBlur.this.startActivityForResult(intent, 675);
                            }
                        });
                        blurButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Only records the pending action and starts the shared bounce;
                                // the panel toggle happens when that animation ends.
                                CropBlur.this.mode = modeBlur;
                                pendingAction = 1;
                                blurIcon.startAnimation(bounceAnimation);
                            }
                        });
                        // Records action 2 so that, once the bounce ends, the feather panel opens
                        // and the blur panel closes.
                        featherButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CropBlur.this.mode = modeFeather;
                                pendingAction = 2;
                                featherIcon.startAnimation(bounceAnimation);
                            }
                        });
                        // Action 3 makes the end of the bounce start shareImage, so saving begins
                        // only after the animation has played.
                        doneCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CropBlur.this.pendingAction = 3;
                                CropBlur.this.doneCard.startAnimation(bounceAnimation);
                            }
                        });
                        // Action 1 opens the blur panel if it is INVISIBLE and hides the feather
                        // panel; if the blur panel is already open, only an open feather panel is
                        // hidden. Action 2 does the same with the roles swapped. Action 3 saves
                        // and shares, so pressing an open panel's button again leaves it open.
                        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                LinearLayout linearLayout;
                                int i = pendingAction;
                                if (i != 1) {
                                    if (i != 2) {
                                        if (i == 3) {
                                            try {
                                                shareImage();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else if (featherSeekLayout.getVisibility() == View.INVISIBLE) {
                                        featherSeekLayout.setVisibility(View.VISIBLE);
                                        featherSeekLayout.startAnimation(slideLeftIn);
                                        if (blurSeekLayout.getVisibility() == View.VISIBLE) {
                                            blurSeekLayout.setVisibility(View.INVISIBLE);
                                            linearLayout = blurSeekLayout;
                                            linearLayout.startAnimation(slideRightOut);
                                        }
                                    } else if (blurSeekLayout.getVisibility() == View.VISIBLE) {
                                        blurSeekLayout.setVisibility(View.INVISIBLE);
                                        linearLayout = blurSeekLayout;
                                        linearLayout.startAnimation(slideRightOut);
                                    }
                                } else if (blurSeekLayout.getVisibility() == View.INVISIBLE) {
                                    blurSeekLayout.setVisibility(View.VISIBLE);
                                    blurSeekLayout.startAnimation(slideLeftIn);
                                    if (featherSeekLayout.getVisibility() == View.VISIBLE) {
                                        featherSeekLayout.setVisibility(View.INVISIBLE);
                                        linearLayout = featherSeekLayout;
                                        linearLayout.startAnimation(slideRightOut);
                                    }
                                } else if (featherSeekLayout.getVisibility() == View.VISIBLE) {
                                    featherSeekLayout.setVisibility(View.INVISIBLE);
                                    linearLayout = featherSeekLayout;
                                    linearLayout.startAnimation(slideRightOut);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }
                        });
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
     * Runs on the io thread. It draws the background, then the cut-out, both from the origin, onto
     * a canvas of cropBitmap's size, masks that with overlayBitmap, trims the transparent border
     * and saves the result to the gallery. It always returns false; savedUri reports success.
     */
    private Boolean saveCroppedImage(String str) {
        savedUri = null;
        try {
            Bitmap composite = Bitmap.createBitmap(cropBitmap.getWidth(), cropBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(composite);
            canvas.drawBitmap(backgroundBitmap, 0.0f, 0.0f, null);
            canvas.drawBitmap(cropBitmap, 0.0f, 0.0f, null);
            Bitmap masked = Bitmap.createBitmap(composite.getWidth(), composite.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(masked);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // DST_IN keeps the composite only where the mask is opaque, which is the photo's area,
            // so the letterbox margins become transparent and trimTransparent can cut them off.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            maskCanvas.drawBitmap(composite, 0.0f, 0.0f, null);
            maskCanvas.drawBitmap(overlayBitmap, 0.0f, 0.0f, paint);
            paint.setXfermode(null);
            // The file name is built from the current time in milliseconds.
            savedUri = MediaSaver.saveBitmapToGallery(getApplicationContext(), trimTransparent(masked), System.currentTimeMillis(), "image" + System.currentTimeMillis() + ".jpg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the same single-item Rx pattern as loading. The saving dialog shows in onStart, the
     * save runs on io, and on the main thread the share screen opens through the ads manager only
     * when savedUri was set.
     */
    private void shareImage() {
        try {
            taskRunner.add(createEmptySource().map(s -> {
                return saveCroppedImage(s);
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Boolean>() {
                @Override
                public void onComplete() {
                }

                @Override
                public void onError(Throwable th) {
                }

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
                public void onNext(Boolean bool) {
                    try {
                        progressDialog.dismiss();
                        if (savedUri != null) {
                            BlurBackgroundDepthApplication.getInstance().getAdsManager().runAfterAd(() -> {
                                openShareScreen();
                            }, 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Wraps the saved Uri in a Media parcel for ShareActivity. Its title uses a new
                // timestamp, so it need not match the saved file's name.
                private void openShareScreen() {
                    try {
                        Media media = new Media();
                        media.setPath(savedUri.toString());
                        media.setTitle("image" + System.currentTimeMillis() + ".jpg");
                        media.setDateTaken(12L);
                        Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("media_object", media);
                        intent.putExtra("isFrom", false);
                        intent.putExtras(bundle);
                        CropBlur.this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap;
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 675) {
            if (resultCode == RESULT_OK) {
                Bitmap cropped = CroppingActivity.croppedBitmap;
                if (cropped != null) {
                    cropView.setImageBitmap(cropped);
                    cropBitmap = CroppingActivity.croppedBitmap;
                    int width = (int) viewWidth;
                    int height = (int) viewHeight;
                    Bitmap background = null;
                    try {
                        bitmap = decodeBitmap(imagePath);
                    } catch (OutOfMemoryError | Exception e2) {
                        e2.printStackTrace();
                        bitmap = null;
                    }
                    Bitmap blurred = bitmap;
                    if (blurred != null) {
                        // Radius 4 at 0.3 scale. fastBlur returns a new, smaller bitmap, so the
                        // full-size decode is recycled once it is no longer needed.
                        blurred = fastBlur(bitmap, 0.3f, 4);
                        if (bitmap != blurred) {
                            bitmap.recycle();
                        }
                        // The size is fitted from the full decode's dimensions. The 30% blurred
                        // copy has the same aspect ratio up to rounding, so scaling it to
                        // scaledWidth x scaledHeight stretches it back.
                        computeScaledSize(bitmap.getWidth(), bitmap.getHeight(), width, height);
                    }
                    try {
                        blurred = Bitmap.createScaledBitmap(blurred, (int) scaledWidth, (int) scaledHeight, true);
                        background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(background);
                        if (!(blurred == null || blurred.isRecycled())) {
                            // The offsets use integer division here, while the other draws use
                            // float division, so a centre can differ by half a pixel.
                            canvas.drawBitmap(blurred, (canvas.getWidth() - blurred.getWidth()) / 2, (canvas.getHeight() - blurred.getHeight()) / 2, null);
                        }
                    } catch (OutOfMemoryError e3) {
                        e3.printStackTrace();
                        Bitmap createScaledBitmap = Bitmap.createScaledBitmap(blurred, (int) scaledWidth, (int) scaledHeight, true);
                        background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas2 = new Canvas(background);
                        if (!(createScaledBitmap == null || createScaledBitmap.isRecycled())) {
                            canvas2.drawBitmap(createScaledBitmap, (canvas2.getWidth() - createScaledBitmap.getWidth()) / 2, (canvas2.getHeight() - createScaledBitmap.getHeight()) / 2, null);
                        }
                        if (blurred != createScaledBitmap) {
                            blurred.recycle();
                        }
                    } catch (Exception e4) {
                        e4.printStackTrace();
                    }
                    backgroundView.setImageBitmap(background);
                    backgroundBitmap = background;
                }
            } else {
                finish();
            }
        }
        // Runs for every result, including other request codes.
        System.gc();
    }

    @Override
    public void onBackPressed() {
        try {
            if (blurSeekLayout.getVisibility() == View.VISIBLE) {
                blurSeekLayout.startAnimation(slideRightOut);
                blurSeekLayout.setVisibility(View.INVISIBLE);
            } else if (featherSeekLayout.getVisibility() == View.VISIBLE) {
                featherSeekLayout.startAnimation(slideRightOut);
                featherSeekLayout.setVisibility(View.INVISIBLE);
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.cropblur);
        try {
            Bundle extras = getIntent().getExtras();
            // A missing "path" extra shows a toast and finishes. With no extras at all, imagePath
            // keeps its empty default and loading still runs.
            if (extras != null && (imagePath = extras.getString("path", null)) == null) {
                Toast.makeText(this, "Something went wrong try again.", Toast.LENGTH_SHORT).show();
                finish();
            }
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            preferences.registerOnSharedPreferenceChangeListener(this);
            backgroundView = findViewById(R.id.background_image_view);
            slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
            slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
            bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
            featherIcon = findViewById(R.id.feather_linear);
            blurIcon = findViewById(R.id.blur_linear);
            cropView = findViewById(R.id.crop_part);
            captureLayout = findViewById(R.id.capture_relative);
            progressDialog = new ProgressDialog(this);
            featherSeekLayout = findViewById(R.id.feather_seek_linear);
            blurSeekLayout = findViewById(R.id.blur_seek_linear);
            featherSeekBar = findViewById(R.id.feather_seek_bar);
            blurSeekBar = findViewById(R.id.blur_seek_bar);
            featherButton = findViewById(R.id.feather_layout);
            blurButton = findViewById(R.id.blur_layout);
            doneCard = findViewById(R.id.done_layout);
            // This only sets the bar's position; blurRadius stays 0 until the user first releases
            // the bar.
            blurSeekBar.setProgress(40);
            blurSeekBar.setMax(100);
            // Called last because its onNext uses every view looked up above.
            loadAndSetup();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing here drops any pending load or save callback before it reaches views of a
        // destroyed activity.
        taskRunner.dispose();
        try {
            if (this.adContainer != null) {
                this.adContainer.removeAllViews();
            }
            if (this.adView != null) {
                this.adView.destroy();
                this.adView = null;
            }
        } catch (Exception e) {
            // Errors while the ad is being released are thrown again as a RuntimeException, not
            // swallowed.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    /**
     * Redraws the cut-out from sourceBitmap with edges feathered by radius. It draws the path of
     * the CropPathView points with a blur mask filter, then uses SRC_IN to keep the source only where
     * that soft shape is drawn. With no points it uses the whole canvas rectangle.
     */
    public void applyBlurMask(int radius) {
        // Same size and config as sourceBitmap, that is, the layout size. CropPathView.touchPoints
        // are used directly as pixel coordinates in that space.
        maskedBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        Canvas canvas = new Canvas(maskedBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The mask filter blurs the edge of the filled path, so its alpha ramps down over about
        // radius pixels around the outline.
        paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        Path path = new Path();
        if (CropPathView.touchPoints.size() > 0) {
            for (int index = 0; index < CropPathView.touchPoints.size(); index++) {
                float x = CropPathView.touchPoints.get(index).x;
                float y = CropPathView.touchPoints.get(index).y;
                if (index == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
        } else {
            path.moveTo(0.0f, 0.0f);
            path.lineTo(canvas.getWidth(), 0.0f);
            path.lineTo(canvas.getWidth(), canvas.getHeight());
            path.lineTo(0.0f, canvas.getHeight());
        }
        path.close();
        canvas.drawPath(path, paint);
        // SRC_IN draws the source only where the destination has alpha and scales it by that
        // alpha, so the soft path edge fades the cut-out.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, paint);
        cropView.setImageBitmap(maskedBitmap);
        // The foreground is replaced, so a later save uses this feathered version.
        cropBitmap = maskedBitmap;
    }

    // Crops the bitmap to the bounding box of its non-transparent pixels; null if it is fully transparent.
    Bitmap trimTransparent(Bitmap bitmap) {
        // minX and minY start past the far edge and maxX and maxY at -1, so the first opaque pixel
        // sets all four.
        int minX = bitmap.getWidth();
        int minY = bitmap.getHeight();
        int maxX = -1;
        int maxY = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Takes the alpha byte of the ARGB int; any alpha above 0 counts as content.
                if (((bitmap.getPixel(x, y) >> 24) & 255) > 0) {
                    if (x < minX) {
                        minX = x;
                    }
                    if (x > maxX) {
                        maxX = x;
                    }
                    if (y < minY) {
                        minY = y;
                    }
                    if (y > maxY) {
                        maxY = y;
                    }
                }
            }
        }
        // With no opaque pixel, maxX stays -1 and is below minX. Example: content only in columns
        // 10 to 19 and rows 5 to 14 gives a 10x10 bitmap from (10,5).
        if (maxX < minX || maxY < minY) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
    }

    // Two-pass (horizontal, then vertical) stack blur on a scaled-down copy of the bitmap.
    public Bitmap fastBlur(Bitmap bitmap, float scale, int radius) {
        // At scale 0.3, 1000x800 becomes 300x240 before blurring, which cuts the work to about a
        // tenth; filtering is off for this shrink.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), false);
        // A mutable copy is needed because setPixels writes the result back into it.
        Bitmap blurredBitmap = scaledBitmap.copy(scaledBitmap.getConfig(), true);
        // Radius below 1 returns null. Both callers shown here pass at least 1: the AsyncTask
        // checks for it, and onActivityResult passes 4.
        if (radius < 1) {
            return null;
        }
        try {
            int width = blurredBitmap.getWidth();
            int height = blurredBitmap.getHeight();
            int pixelCount = width * height;
            int[] pixels = new int[pixelCount];
            Log.e("pix", width + " " + height + " " + pixelCount);
            blurredBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            int maxX = width - 1;
            int maxY = height - 1;
            // Window width, 2r+1; radius 4 gives 9 samples.
            int div = radius + radius + 1;
            int[] reds = new int[pixelCount];
            int[] greens = new int[pixelCount];
            int[] blues = new int[pixelCount];
            int[] edgeOffsets = new int[Math.max(width, height)];
            int halfDiv = (div + 1) >> 1;
            // The weights run 1, 2, ..., r+1, ..., 2, 1 and add up to (r+1)^2, since halfDiv is
            // r+1. For r=4 that is 25, and the table has 6400 entries, more than the largest sum
            // 255*25=6375.
            int divSum = halfDiv * halfDiv;
            int tableSize = divSum * 256;
            int[] divTable = new int[tableSize];
            for (int n = 0; n < tableSize; n++) {
                // Replaces the division by 25 with a table lookup: divTable[n] is n / divSum, so
                // the inner loops only look up.
                divTable[n] = n / divSum;
            }
            // Ring buffer of div RGB triples holding the pixels currently inside the window.
            int[][] stack = (int[][]) Array.newInstance(int.class, new int[]{div, 3});
            int radiusPlusOne = radius + 1;
            int index = 0;
            int rowOffset = 0;
            for (int y = 0; y < height; y++) {
                int sumR = 0;
                int sumG = 0;
                int sumB = 0;
                int outR = 0;
                int inR = 0;
                int outG = 0;
                int inG = 0;
                int outB = 0;
                int inB = 0;
                // Fills the window for this row. Positions left of the edge clamp to the row's
                // first pixel; outR and the others add up the left half including the centre, and
                // inR and the others the right half.
                for (int k = -radius; k <= radius; k++) {
                    int pixel = pixels[index + Math.min(maxX, Math.max(k, 0))];
                    int[] entry = stack[k + radius];
                    entry[0] = (pixel & 0xff0000) >> 16;
                    entry[1] = (pixel & 0xff00) >> 8;
                    entry[2] = pixel & 0xff;
                    int weight = radiusPlusOne - Math.abs(k);
                    sumR += entry[0] * weight;
                    sumG += entry[1] * weight;
                    sumB += entry[2] * weight;
                    if (k > 0) {
                        inR += entry[0];
                        inG += entry[1];
                        inB += entry[2];
                    } else {
                        outR += entry[0];
                        outG += entry[1];
                        outB += entry[2];
                    }
                }
                int stackPointer = radius;
                // Each step writes the averages, subtracts the left-half total (one weight less
                // per left entry), drops the oldest entry, loads the pixel r+1 ahead into its
                // slot, adds the new right-half total, and moves the centre entry from the in sums
                // to the out sums.
                for (int x = 0; x < width; x++) {
                    reds[index] = divTable[sumR];
                    greens[index] = divTable[sumG];
                    blues[index] = divTable[sumB];
                    sumR -= outR;
                    sumG -= outG;
                    sumB -= outB;
                    int[] entry = stack[(stackPointer - radius + div) % div];
                    outR -= entry[0];
                    outG -= entry[1];
                    outB -= entry[2];
                    if (y == 0) {
                        // The ahead-offset within a row is the same for every row, so it is
                        // computed on row 0 and reused; it clamps at the last column.
                        edgeOffsets[x] = Math.min(x + radius + 1, maxX);
                    }
                    int pixel = pixels[rowOffset + edgeOffsets[x]];
                    entry[0] = (pixel & 0xff0000) >> 16;
                    entry[1] = (pixel & 0xff00) >> 8;
                    entry[2] = pixel & 0xff;
                    inR += entry[0];
                    inG += entry[1];
                    inB += entry[2];
                    sumR += inR;
                    sumG += inG;
                    sumB += inB;
                    stackPointer = (stackPointer + 1) % div;
                    entry = stack[stackPointer];
                    outR += entry[0];
                    outG += entry[1];
                    outB += entry[2];
                    inR -= entry[0];
                    inG -= entry[1];
                    inB -= entry[2];
                    index++;
                }
                rowOffset += width;
            }
            for (int x = 0; x < width; x++) {
                int sumR = 0;
                int sumG = 0;
                int sumB = 0;
                int outR = 0;
                int inR = 0;
                int outG = 0;
                int inG = 0;
                int outB = 0;
                int inB = 0;
                // The vertical pass starts r rows above the top; max(0, rowStart) clamps those to
                // row 0.
                int rowStart = -radius * width;
                for (int k = -radius; k <= radius; k++) {
                    int position = Math.max(0, rowStart) + x;
                    int[] entry = stack[k + radius];
                    entry[0] = reds[position];
                    entry[1] = greens[position];
                    entry[2] = blues[position];
                    int weight = radiusPlusOne - Math.abs(k);
                    sumR += reds[position] * weight;
                    sumG += greens[position] * weight;
                    sumB += blues[position] * weight;
                    if (k > 0) {
                        inR += entry[0];
                        inG += entry[1];
                        inB += entry[2];
                    } else {
                        outR += entry[0];
                        outG += entry[1];
                        outB += entry[2];
                    }
                    // rowStart stops advancing at the last row, so in short images the lower part
                    // of the window repeats the last row. For height 3 and r=4, k values 2 to 4
                    // all read row 2.
                    if (k < maxY) {
                        rowStart += width;
                    }
                }
                int stackPointer = radius;
                int target = x;
                for (int y = 0; y < height; y++) {
                    // Keeps the pixel's original alpha byte and replaces only RGB, so transparency
                    // passes through unblurred.
                    pixels[target] = pixels[target] & ~0xffffff | divTable[sumR] << 16 | divTable[sumG] << 8 | divTable[sumB];
                    sumR -= outR;
                    sumG -= outG;
                    sumB -= outB;
                    int[] entry = stack[(stackPointer - radius + div) % div];
                    outR -= entry[0];
                    outG -= entry[1];
                    outB -= entry[2];
                    if (x == 0) {
                        // Row offset of the pixel r+1 below, clamped to the last row; computed on
                        // column 0 and reused by every column.
                        edgeOffsets[y] = Math.min(y + radiusPlusOne, maxY) * width;
                    }
                    int position = edgeOffsets[y] + x;
                    entry[0] = reds[position];
                    entry[1] = greens[position];
                    entry[2] = blues[position];
                    inR += entry[0];
                    inG += entry[1];
                    inB += entry[2];
                    sumR += inR;
                    sumG += inG;
                    sumB += inB;
                    stackPointer = (stackPointer + 1) % div;
                    entry = stack[stackPointer];
                    outR += entry[0];
                    outG += entry[1];
                    outB += entry[2];
                    inR -= entry[0];
                    inG -= entry[1];
                    inB -= entry[2];
                    target += width;
                }
            }
            Log.e("pix", width + " " + height + " " + pixelCount);
            blurredBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            // Scales to the same size as scaledBitmap, so the output keeps the reduced 30%
            // dimensions.
            blurredBitmap = Bitmap.createScaledBitmap(blurredBitmap, scaledBitmap.getWidth(), scaledBitmap.getHeight(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If an exception comes before setPixels, the caller gets the unblurred scaled copy
        // instead.
        return blurredBitmap;
    }
}
