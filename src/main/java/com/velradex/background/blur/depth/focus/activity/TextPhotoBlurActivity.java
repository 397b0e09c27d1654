/*
 * Blurs a photo passed in the "path" extra and cuts a movable shape out of the blurred layer,
 * optionally outlining it with a tinted border, then saves and shares the result. Loading,
 * scaling, the first blur and the first shape bitmaps happen in prepareImage on an RxJava io
 * thread. Its single emission reaches onNext on the main thread, which wires the listeners and
 * draws the first frame, so canvasWidth, canvasHeight, shapeMask, shapeBitmap and blurredBitmap
 * must be set before then. The seek bars, the check box, the shape list and ImageTouchListener all
 * change shared fields such as blurRadius, borderColor, colorEnabled, the shape bitmaps and
 * imageMatrix, and then redraw through renderCanvas. Tool taps only record selectedTool and start
 * a bounce animation; the listener on that animation opens a panel or calls shareImage, which
 * captures captureLayout off the main thread and then opens ShareActivity through the ads manager.
 */
package com.velradex.background.blur.depth.focus.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.velradex.background.blur.depth.focus.BitmapLoader;
import com.velradex.background.blur.depth.focus.BitmapScaler;
import com.velradex.background.blur.depth.focus.BlurHelper;
import com.velradex.background.blur.depth.focus.DiscreteSeekBar;
import com.velradex.background.blur.depth.focus.MediaSaver;
import com.velradex.background.blur.depth.focus.R;
import com.velradex.background.blur.depth.focus.ShapeResources;
import com.velradex.background.blur.depth.focus.application.BlurBackgroundDepthApplication;
import com.velradex.background.blur.depth.focus.media.Media;
import com.velradex.background.blur.depth.focus.seekBar.ColorPickerSeekBar;

import network.NetworkChecker;

import java.util.Objects;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Holds the editing state as fields shared by the main-thread callbacks and the io-thread work in
 * prepareImage and saveImage. The two nested classes are inner classes and read and write those
 * fields directly.
 */
public class TextPhotoBlurActivity extends AppCompatActivity {

    /**
     * Holds the load chain and every save chain, so onDestroy can dispose all of them and no
     * onNext runs against a destroyed activity.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Created by showLoadingDialog when the load chain starts and dismissed in that chain's
     * onNext.
     */
    Dialog loadingDialog;
    private DiscreteSeekBar blurSeekBar;
    private ProgressDialog progressDialog;
    private RecyclerView shapesRecyclerView;
    private LinearLayout textShapesLayout;
    private LinearLayout colorSeekBarLayout;
    private LinearLayout blurOptionLayout;
    private CardView doneCard;
    private ColorPickerSeekBar colorPickerSeekBar;
    private RelativeLayout midLayout, captureLayout;
    /**
     * layoutDone makes the one-time resize of midLayout happen at most once. colorEnabled decides
     * whether renderCanvas draws the tinted border layer, and it starts true to match the check
     * box.
     */
    private boolean layoutDone, colorEnabled = true;
    private LinearLayout blurSeekLayout;
    private ImageView textShapesIcon, blurIcon;
    private LinearLayout shapesRecyclerLayout;
    private ImageView backgroundImage;
    /**
     * Built inside prepareImage on the io thread and attached to backgroundImage only later, in
     * onNext.
     */
    private TextPhotoBlurActivity.ImageTouchListener imageTouchListener;
    private String imagePath;
    /**
     * Places shapeMask and shapeBitmap in bitmap coordinates. ImageTouchListener writes it and
     * renderCanvas reads it, so the cut-out and the border always share one position, scale and
     * rotation.
     */
    private Matrix imageMatrix = new Matrix();
    private BitmapScaler processor = BitmapScaler.getInstance();
    /** Index-aligned list thumbnails, borders and masks; ShapesActivity hands in the shapes set. */
    protected int[] shapeIds = ShapeResources.textShapeIds, borderIds = ShapeResources.textBorderIds,
            maskIds = ShapeResources.textMaskIds;
    private Animation slideLeftIn, slideRightOut, bounceAnimation, slideUp, slideDown;
    /**
     * selectedTool codes: 1 opens the blur panel, 2 opens the shape list, 4 saves; the bounce
     * animation's end listener reads the code. colorChangeCount counts color-picker callbacks so
     * that the first one can be ignored.
     */
    private int selectedTool, blurRadius = 7, borderColor = Color.WHITE, colorChangeCount = 0;
    private DisplayMetrics displayMetrics;
    private ImageView wholePhotoView;
    private FrameLayout adContainer;
    private AdView adView;
    private Uri savedUri;

    /**
     * shapeMask and shapeBitmap are kept square, with a side equal to the shorter of canvasWidth
     * and canvasHeight. blurredBitmap is kept at canvasWidth by canvasHeight, and at blur radius 0
     * it is the same object as originalBitmap.
     */
    private Bitmap shapeMask = null, originalBitmap, blurredBitmap, shapeBitmap = null;
    /**
     * Size of the scaled photo and of every bitmap renderCanvas builds. Both stay 0 until
     * prepareImage has loaded a photo.
     */
    private int canvasWidth, canvasHeight;
    private CheckBox toggleCheckBox;

    /**
     * Emits exactly one item and completes; each chain maps that item to its background work, so
     * onNext runs once per chain.
     */
    private static Observable<String> createTrigger() {
        return Observable.just("");
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_text_photo_blur);
        try {
            textShapesLayout = (LinearLayout) findViewById(R.id.text_shapes_layout);
            blurOptionLayout = (LinearLayout) findViewById(R.id.text_photo_blur_layout);
            doneCard = (CardView) findViewById(R.id.done_layout);
            colorSeekBarLayout = (LinearLayout) findViewById(R.id.color_seek_bar_layout);
            midLayout = (RelativeLayout) findViewById(R.id.midRelative);
            captureLayout = (RelativeLayout) findViewById(R.id.capture_relative);
            progressDialog = new ProgressDialog(TextPhotoBlurActivity.this);
            blurSeekLayout = (LinearLayout) findViewById(R.id.blur_seek_linear);
            textShapesIcon = (ImageView) findViewById(R.id.text_shapes);
            blurIcon = (ImageView) findViewById(R.id.blur_linear);
            shapesRecyclerLayout = (LinearLayout) findViewById(R.id.text_shapes_recycler_lay);
            shapesRecyclerView = (RecyclerView) findViewById(R.id.text_shapes_recycler);
            blurSeekBar = (DiscreteSeekBar) findViewById(R.id.blur_vale);
            colorPickerSeekBar = (ColorPickerSeekBar) findViewById(R.id.border_color_seekBar);
            slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
            slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
            bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
            slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
            slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);
            backgroundImage = (ImageView) findViewById(R.id.background);
            wholePhotoView = (ImageView) findViewById(R.id.whole_photo_iv);
            toggleCheckBox = (CheckBox) findViewById(R.id.check);
            // Checked before the listener is attached in onNext, so this call does not run the
            // toggle logic; it only matches the box to colorEnabled.
            toggleCheckBox.setChecked(true);
            displayMetrics = new DisplayMetrics();
            // Screen size in pixels; prepareImage scales the loaded photo to fit it.
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // Without a "path" extra imagePath stays null, prepareImage skips loading, and
            // originalBitmap and both canvas sizes are left unset.
            Bundle bundle = getIntent().getExtras();
            String filePath = null;
            if (bundle != null) {
                filePath = bundle.getString("path");
            }
            imagePath = filePath;
            adContainer = findViewById(R.id.ad_view_container);

            // Everything after this point happens in the load chain's callbacks, not in onCreate.
            loadImageAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rasterizes a shape resource at the full canvas size, stretching it to canvasWidth by
     * canvasHeight; the caller then resamples the result to a square. It differs from
     * drawableToBitmap, which uses the drawable's intrinsic size. It needs canvasWidth and
     * canvasHeight above 0, because Bitmap.createBitmap rejects a zero width or height.
     */
    private Bitmap loadShapeBitmap(Context context, int shapeResId) {
        Drawable shapeDrawable = AppCompatResources.getDrawable(context, shapeResId);
        // Below API 21 the drawable is wrapped through DrawableCompat and mutated before drawing.
        if (Build.VERSION.SDK_INT < 21) {
            shapeDrawable = DrawableCompat.wrap(shapeDrawable).mutate();
        }
        Bitmap shapeBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shapeBitmap);
        shapeDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        shapeDrawable.draw(canvas);
        return shapeBitmap;
    }

    /**
     * Starts the background preparation and, once it finishes, sets up the whole screen on the
     * main thread.
     */
    private void loadImageAsync() {
        try {
            // subscribeOn moves prepareImage onto an io thread. observeOn brings onNext back to
            // the main thread, where views may be touched.
            disposables.add(createTrigger()
                    .map(this::prepareImage)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Boolean>() {

                        @Override
                        protected void onStart() {
                            super.onStart();
                            try {
                                // onStart runs on the subscribing thread, here the main thread
                                // from onCreate, before prepareImage starts, so the dialog covers
                                // the whole preparation.
                                showLoadingDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNext(Boolean dummyReturn) {
                            try {
                                // prepareImage catches its own exceptions and always returns, so
                                // onNext runs even if loading failed. The steps below then meet
                                // whatever fields were left unset, and the catch at the end of
                                // this block stops the remaining setup.
                                loadingDialog.dismiss();
                                // A horizontal list of thumbnails from shapeIds; a tap on one
                                // swaps shapeBitmap and shapeMask.
                                shapesRecyclerView.setLayoutManager(new LinearLayoutManager(TextPhotoBlurActivity.this, RecyclerView.HORIZONTAL, false));
                                ShapeAdapter shapeAdapter = new ShapeAdapter(TextPhotoBlurActivity.this, shapeIds);
                                shapesRecyclerView.setAdapter(shapeAdapter);

                                // The banner is shown only when remote config enables it and a
                                // network is available; otherwise the container is hidden so it
                                // takes no space.
                                if (BlurBackgroundDepthApplication.getInstance().getRemoteConfig().isEnabled())

                                {
                                    if (NetworkChecker.isNetworkAvailable(getApplicationContext())) {
                                        // post delays the work until the container is attached and
                                        // laid out, so its layout params can be read and changed.
                                        adContainer.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The container is sized to the banner's pixel
                                                // height before the ad loads, so the layout does not
                                                // jump when the ad appears. With no banner size the
                                                // container is hidden.
                                                if (BlurBackgroundDepthApplication.getInstance().getAdsManager().getBannerAdSize() != null) {
                                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
                                                    params.height = BlurBackgroundDepthApplication.getInstance().getAdsManager().getBannerAdSize().getHeightInPixels(getApplicationContext());
                                                    adContainer.setLayoutParams(params);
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
                                                            // The ad can arrive after the user has left the
                                                            // screen; the guard stops views from being added to
                                                            // a finishing or destroyed activity.
                                                            if (!isFinishing() && !isChangingConfigurations() && !isDestroyed()) {
                                                                adContainer.removeAllViews();
                                                                // The ad is added while GONE and made VISIBLE as its
                                                                // slide-in animation starts, so it does not flash in
                                                                // place first.
                                                                adView.setVisibility(View.GONE);
                                                                adContainer.addView(adView);
                                                                Animation slideDown = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_bottom_in);
                                                                slideDown.setStartOffset(0);
                                                                adView.startAnimation(slideDown);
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

                                // midLayout has no size until the first layout pass, so
                                // fitLayoutToBitmap waits for it. The listener removes itself on
                                // its first call, and layoutDone guards against a second resize.
                                midLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    public void onGlobalLayout() {
                                        midLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                        if (!layoutDone) {
                                            fitLayoutToBitmap(originalBitmap, midLayout);
                                            layoutDone = true;
                                        }
                                    }
                                });

                                // The initial progress of 35 gives the starting blurRadius of 7
                                // under the *2/10 rule in onStopTrackingTouch.
                                blurSeekBar.setProgress(35);
                                blurSeekBar.setMax(100);
                                // Centers the shape on the photo. Example: a 1080 by 1440 photo
                                // gets a 1080 by 1080 mask, so the translation is (540 - 540, 720
                                // - 540) = (0, 180). This reads shapeMask, so it throws when
                                // preparation did not produce one.
                                imageMatrix.setTranslate(canvasWidth / 2.0F - shapeMask.getWidth() / 2.0F, canvasHeight / 2.0F - shapeMask.getHeight() / 2.0F);

                                // Taps only record which tool was chosen and bounce its icon; the
                                // panel change happens when the bounce ends.
                                blurOptionLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        selectedTool = 1;
                                        blurIcon.startAnimation(bounceAnimation);
                                    }
                                });
                                textShapesLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        selectedTool = 2;
                                        textShapesIcon.startAnimation(bounceAnimation);
                                    }
                                });
                                // The full unblurred photo goes into wholePhotoView, while the
                                // composited layer goes into backgroundImage.
                                wholePhotoView.setImageBitmap(originalBitmap);
                                // Touches on backgroundImage move, scale and rotate the shape, not
                                // the photo.
                                backgroundImage.setOnTouchListener(imageTouchListener);

                                // Saving is started from the bounce listener, so it begins only
                                // after the button's animation ends.
                                doneCard.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        selectedTool = 4;
                                        doneCard.startAnimation(bounceAnimation);
                                    }
                                });

                                // Toggling the check box only switches whether the tinted border
                                // layer is drawn. At blur radius 0 blurredBitmap is the photo itself.
                                toggleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                        if (isChecked) {
                                            // The visibility checks make repeated toggles animate
                                            // only when the panel really changes state.
                                            if (colorSeekBarLayout.getVisibility() == View.INVISIBLE) {
                                                colorSeekBarLayout.setVisibility(View.VISIBLE);
                                                colorSeekBarLayout.startAnimation(slideUp);
                                            }
                                            colorEnabled = true;
                                        } else {
                                            if (colorSeekBarLayout.getVisibility() == View.VISIBLE) {
                                                colorSeekBarLayout.setVisibility(View.INVISIBLE);
                                                colorSeekBarLayout.startAnimation(slideDown);
                                            }
                                            colorEnabled = false;
                                        }
                                        wholePhotoView.setImageBitmap(originalBitmap);
                                        // Redraws with the current blur so the border appears or
                                        // disappears at once.
                                        renderCanvas(blurredBitmap, borderColor);
                                    }
                                });

                                // One listener serves all three buttons because they share
                                // bounceAnimation. selectedTool, as it stands when the animation
                                // ends, picks the action, so with two quick taps the later one
                                // wins. With selectedTool still 0 nothing happens.
                                bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        LinearLayout current;
                                        // Cases 1 and 2 show one panel and slide the other out, so
                                        // at most one of the two panels is visible after either
                                        // case.
                                        switch (selectedTool) {
                                            case 1:
                                                if (blurSeekLayout.getVisibility() == View.INVISIBLE) {
                                                    blurSeekLayout.setVisibility(View.VISIBLE);
                                                    blurSeekLayout.startAnimation(slideLeftIn);
                                                }
                                                if (shapesRecyclerLayout.getVisibility() == View.VISIBLE) {
                                                    shapesRecyclerLayout.setVisibility(View.INVISIBLE);
                                                    current = shapesRecyclerLayout;
                                                    current.startAnimation(slideRightOut);
                                                }
                                                break;
                                            case 2:
                                                if (shapesRecyclerLayout.getVisibility() == View.INVISIBLE) {
                                                    shapesRecyclerLayout.setVisibility(View.VISIBLE);
                                                    shapesRecyclerLayout.startAnimation(slideLeftIn);
                                                }
                                                if (blurSeekLayout.getVisibility() == View.VISIBLE) {
                                                    blurSeekLayout.setVisibility(View.INVISIBLE);
                                                    current = blurSeekLayout;
                                                    current.startAnimation(slideRightOut);
                                                }
                                                break;
                                            case 4:
                                                try {
                                                    shareImage();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                // Only a released drag recomputes the blur, so the expensive
                                // stackBlur runs once per drag rather than on every progress step.
                                blurSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                                    @Override
                                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                                    }

                                    @Override
                                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                                    }

                                    @Override
                                    public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {

                                        // Integer arithmetic maps progress 0 to 100 onto radius 0
                                        // to 20. Example: progress 35 gives 70 / 10 = 7, progress
                                        // 4 gives 8 / 10 = 0, and progress 100 gives 20.
                                        blurRadius = discreteSeekBar.getProgress() * 2 / 10;
                                        // A radius of 0 (progress 0 to 4) shows the unblurred
                                        // photo through the cut shape, also in later redraws.
                                        if (blurRadius == 0) {
                                            blurRadius = 0;
                                            blurredBitmap = originalBitmap;
                                            wholePhotoView.setImageBitmap(originalBitmap);
                                            renderCanvas(originalBitmap, borderColor);
                                        }
                                        if (blurRadius >= 1) {
                                            // The blur is always taken from originalBitmap, never
                                            // from an earlier blurred result, so moving the bar
                                            // back lowers the blur. The output is resampled to
                                            // canvasWidth by canvasHeight so it lines up pixel for
                                            // pixel with the mask drawn through imageMatrix.
                                            blurredBitmap = BlurHelper.stackBlur(originalBitmap, 0.3f, blurRadius);
                                            blurredBitmap = Bitmap.createScaledBitmap(blurredBitmap, canvasWidth, canvasHeight, false);
                                            wholePhotoView.setImageBitmap(originalBitmap);
                                            renderCanvas(blurredBitmap, borderColor);
                                        }
                                    }
                                });

                                colorPickerSeekBar.setOnColorSeekBarChangeListener(new ColorPickerSeekBar.OnColorChangeListener() {
                                    @Override
                                    public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                                        // The first color callback is ignored, so the initial
                                        // event from the picker does not override the default
                                        // border color, white.
                                        if (colorChangeCount != 0) {
                                            // Later callbacks store the color and redraw the
                                            // current blur with the new border tint.
                                            borderColor = color;
                                            renderCanvas(blurredBitmap, borderColor);
                                        }
                                        colorChangeCount++;
                                    }

                                    @Override
                                    public void onStartTrackingTouch(SeekBar seekBar) {

                                    }

                                    @Override
                                    public void onStopTrackingTouch(SeekBar seekBar) {

                                    }
                                });

                                // First frame: the default blur with the centered first shape and
                                // a white border.
                                renderCanvas(blurredBitmap, borderColor);


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                    }));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on an io thread and only fills fields, which onNext then reads on the main thread. The
     * return value is never read. Any exception is printed and the method still returns, leaving
     * the remaining fields as they were.
     */
    private Boolean prepareImage(String dummyValue) {
        try {
            imageTouchListener = new TextPhotoBlurActivity.ImageTouchListener();
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;
            if (imagePath != null) {
                originalBitmap = BitmapLoader.load(imagePath);
                // The photo is scaled to fit the screen size, and the canvas takes the scaled
                // size, so all later bitmaps use the screen-fitted dimensions.
                originalBitmap = processor.scaleBitmap(originalBitmap, screenWidth, screenHeight);
                canvasWidth = originalBitmap.getWidth();
                canvasHeight = originalBitmap.getHeight();
            }
            // mutate() keeps the filter off the cached drawable that a later tap on this shape loads.
            Drawable shapeBorder = getResources().getDrawable(borderIds[0]).mutate();
            // Color.RED is opaque. With DST_OUT the drawable's own pixels
            // are erased where the filter color is opaque.
            shapeBorder.setColorFilter(Color.RED, PorterDuff.Mode.DST_OUT);
            // Rasterized at the drawable's intrinsic size, or taken from the drawable's own bitmap
            // when it is a BitmapDrawable.
            shapeBitmap = drawableToBitmap(shapeBorder);

            // The first entry of maskIds gives the starting cut-out, matching borderIds[0] above.
            Drawable shapeMaskDraw = getResources().getDrawable(maskIds[0]);
            shapeMask = drawableToBitmap(shapeMaskDraw);

            // The shapes become squares on the shorter side. Example: a 1600 by 900 photo gives
            // 900 by 900 shapes, and a 1080 by 1440 photo gives 1080 by 1080.
            if (canvasWidth > canvasHeight) {
                shapeMask = Bitmap.createScaledBitmap(shapeMask, canvasHeight, canvasHeight, true);
                shapeBitmap = Bitmap.createScaledBitmap(shapeBitmap, canvasHeight, canvasHeight, true);
            } else {
                shapeMask = Bitmap.createScaledBitmap(shapeMask, canvasWidth, canvasWidth, true);
                shapeBitmap = Bitmap.createScaledBitmap(shapeBitmap, canvasWidth, canvasWidth, true);
            }

            // The first blur uses the default radius of 7, so the opening frame is already blurred
            // before the seek bar is touched.
            blurredBitmap = BlurHelper.stackBlur(originalBitmap, 0.3f, blurRadius);
            blurredBitmap = Bitmap.createScaledBitmap(blurredBitmap, canvasWidth, canvasHeight, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * This runs off the main thread. It captures captureLayout, trims transparent margins, and
     * saves the result as a JPEG. If this fails, savedUri is null. The return value is ignored.
     */
    private Boolean saveImage(String dummyValue) {
        // Cleared first, so onNext in shareImage never opens the share screen with the Uri from an
        // earlier save.
        savedUri = null;
        try {
            // If captureView returns null, cropToContent throws on it; if the capture is fully
            // transparent, cropToContent returns null. Either way an exception is caught here, or
            // the save fails, and savedUri stays null.
            savedUri = MediaSaver.saveBitmapToGallery(
                    getApplicationContext(),
                    cropToContent(captureView(captureLayout)),
                    System.currentTimeMillis(),
                    "image" + System.currentTimeMillis() + ".jpg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Resizes the layout to the bitmap's aspect ratio, using the layout's current size as the
     * bounds. Landscape example: 1600 by 900 inside 1080 by 1500 gives 1080 by 900 * 1080 / 1600 =
     * 607. Portrait example: 900 by 1600 gives height 1500 and width 900 * 1500 / 1600 = 843.
     */
    private void fitLayoutToBitmap(Bitmap bmp, RelativeLayout layout) {
        try {
            int destHeight;
            int destWidth;
            int maxH = layout.getHeight();
            int maxW = layout.getWidth();
            int imgWidth = bmp.getWidth();
            int imgHeight = bmp.getHeight();
            if (imgWidth > imgHeight) {
                destWidth = maxW;
                destHeight = (imgHeight * destWidth / imgWidth);
            } else if (imgWidth < imgHeight) {
                destHeight = maxH;
                destWidth = (imgWidth * destHeight / imgHeight);
                // A portrait image that is almost square can come out too wide at full height.
                // Example: 1000 by 1100 inside 1080 by 1500 gives width 1363, so width becomes
                // 1080 and height 1100 * 1080 / 1000 = 1188.
                if (destWidth > maxW) {
                    destWidth = maxW;
                    destHeight = (imgHeight * destWidth / imgWidth);
                }
            } else {
                // A square image takes the layout's width for both sides; maxH is not consulted in
                // this branch.
                destHeight = maxW;
                destWidth = maxW;
            }
            // The new params carry only a width and a height; no RelativeLayout rules are copied
            // over from the old params.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(destWidth, destHeight);

            layout.setLayoutParams(params);
            layout.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the frame shown in backgroundImage. The blurred photo is drawn first, then the mask
     * erases the shape through imageMatrix, leaving a transparent hole. When colorEnabled is set,
     * the tinted border is then drawn on top with the same matrix. An Exception only shows a short
     * toast, and backgroundImage keeps its previous image.
     */
    public void renderCanvas(Bitmap blurredBitmap, int selectedColor) {
        try {
            Canvas canvas = new Canvas();
            // A new canvas-size bitmap is allocated on every call, and a second one when
            // colorEnabled is set. Touch moves call this for each event.
            Bitmap renderedBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(renderedBitmap);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            canvas.drawBitmap(blurredBitmap, 0, 0, paint);
            // With DST_OUT, the photo already drawn is kept where the mask is transparent and
            // erased where the mask is opaque, in proportion to the mask's alpha.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(shapeMask, imageMatrix, paint);
            // The transfer mode is cleared so that the same paint draws normally if reused.
            paint.setXfermode(null);

            if (colorEnabled) {
                Bitmap shapeColor = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
                Canvas shapeCanvas = new Canvas(shapeColor);
                Paint cPaint = new Paint();
                // SRC_IN in a color filter replaces every border pixel's color with selectedColor
                // but keeps that pixel's alpha, so the border shape keeps its outline and takes
                // the chosen tint.
                cPaint.setColorFilter(new PorterDuffColorFilter(selectedColor, PorterDuff.Mode.SRC_IN));
                // The cut-out frame is copied first, and the tinted border is then drawn over it
                // in the same position as the hole.
                shapeCanvas.drawBitmap(renderedBitmap, 0, 0, null);
                shapeCanvas.drawBitmap(shapeBitmap, imageMatrix, cPaint);
                backgroundImage.setImageBitmap(shapeColor);
            } else {
                backgroundImage.setImageBitmap(renderedBitmap);
            }
        } catch (Exception e) {
            Toast.makeText(this.getApplicationContext(), "Large Image", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Each press closes the blur panel first, then the shape list; only with both hidden does the
     * activity handle back itself.
     */
    public void onBackPressed() {
        LinearLayout current;
        if (blurSeekLayout.getVisibility() == View.VISIBLE) {
            blurSeekLayout.setVisibility(View.INVISIBLE);
            current = blurSeekLayout;
            current.startAnimation(slideRightOut);
        } else if (shapesRecyclerLayout.getVisibility() == View.VISIBLE) {
            shapesRecyclerLayout.setVisibility(View.INVISIBLE);
            current = shapesRecyclerLayout;
            current.startAnimation(slideRightOut);
        } else
            super.onBackPressed();
    }

    /**
     * Same two-thread pattern as loadImageAsync. saveImage runs on an io thread while a
     * non-cancelable progress dialog is shown, and the share screen opens only when a Uri was
     * produced.
     */
    private void shareImage() {
        try {
            disposables.add(createTrigger()
                    .map(this::saveImage)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Boolean>() {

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
                        public void onNext(Boolean dummyReturn) {
                            try {
                                progressDialog.dismiss();
                                if (savedUri != null) {
                                    // this refers to the anonymous observer, so the method
                                    // reference points to its private openShareScreen. The ads
                                    // manager runs it after its own ad step.
                                    BlurBackgroundDepthApplication.getInstance().getAdsManager().runAfterAd(this::openShareScreen, 1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        // Hands the saved image to ShareActivity as a parcelable Media object,
                        // with the Uri's string form as its path.
                        private void openShareScreen() {
                            try {
                                Media media = new Media();
                                media.setPath(savedUri.toString());
                                media.setTitle("image" + System.currentTimeMillis() + ".jpg");
                                media.setDateTaken(12L);
                                Intent singleMediaActivityIntent = new Intent(getApplicationContext(), ShareActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("media_object", media);
                                singleMediaActivityIntent.putExtra("isFrom", false);
                                singleMediaActivityIntent.putExtras(bundle);
                                startActivity(singleMediaActivityIntent);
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
     * Draws the view as it currently looks into an ARGB bitmap of its current size. A null view
     * returns null. A view with zero width or height makes createBitmap throw, which is logged
     * here and also gives null.
     */
    public Bitmap captureView(View view) {
        Bitmap returnedBitmap = null;
        if (view != null) {
            try {
                returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(returnedBitmap);
                view.draw(canvas);
            } catch (Exception e) {
                Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
            }
        }
        // Ask the runtime to reclaim memory
        System.gc();
        return returnedBitmap;
    }

    /**
     * Returns the smallest sub-bitmap that holds every pixel with nonzero alpha, or null when
     * every pixel is fully transparent. Example: in a 100 by 100 image whose visible pixels span x
     * 10 to 89 and y 20 to 79, the result is the 80 by 60 region starting at (10, 20). Each pixel
     * is read with getPixel, so the cost grows with width times height. A null input throws.
     */
    Bitmap cropToContent(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();

        int smallX = imgWidth;
        // The bounds start inverted, with smallX at the width and largeX at -1, so the first
        // visible pixel sets both ends, and an image with no visible pixels leaves them inverted.
        int largeX = -1;
        int smallY = imgHeight;
        int largeY = -1;


        for (int i = 0; i < imgHeight; i++) {
            for (int j = 0; j < imgWidth; j++) {
                // The top byte of the ARGB int is the alpha channel; any alpha above 0 counts as
                // content.
                if (((bmp.getPixel(j, i) >> 24) & 0xFF) > 0) {
                    if (j < smallX)
                        smallX = j;
                    if (j > largeX)
                        largeX = j;
                    if (i < smallY)
                        smallY = i;
                    if (i > largeY)
                        largeY = i;
                }
            }
        }
        // Check for empty image
        if (largeX < smallX || largeY < smallY)
            return null;

        // Create image with cropped size
        Bitmap bmp2 = Bitmap.createBitmap(bmp, smallX, smallY, largeX - smallX + 1, largeY - smallY + 1);
        return bmp2;
    }

    /**
     * A full-screen, transparent, untitled dialog that cannot be canceled, so the user cannot
     * touch the screen until onNext dismisses it.
     */
    private void showLoadingDialog() {
        try {
            loadingDialog = new Dialog(TextPhotoBlurActivity.this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.custom_progressbar, null);
            loadingDialog.setContentView(layout);
            // The width and height are written into the window attributes before show, so the
            // dialog opens full screen.
            Objects.requireNonNull(loadingDialog.getWindow()).getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            Objects.requireNonNull(loadingDialog.getWindow()).getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
            loadingDialog.getWindow().setGravity(Gravity.CENTER);
            loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            TextView textView = (TextView) loadingDialog.findViewById(R.id.textView1);
            textView.setTypeface(null, Typeface.BOLD);
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns gestures on backgroundImage into changes to imageMatrix. touchMode is 0 when idle, 1
     * for a one-finger drag and 2 for a two-finger pinch and rotate. Each gesture saves the matrix
     * when it begins and rebuilds from that copy on every move, so transforms from earlier move
     * events do not pile up.
     */
    public class ImageTouchListener implements View.OnTouchListener {
        int touchMode = 0;
        Matrix savedMatrix = new Matrix();
        float rotation = 0f, oldRotation = 0f;
        PointF startPoint = new PointF();
        PointF midPoint = new PointF();
        float oldDistance = 1.0f;
        /**
         * Non-null only during a two-finger gesture; it acts as the flag that allows rotation in
         * ACTION_MOVE.
         */
        float[] touchCoords = null;

        // Reads the action name and pointer data of the event without reporting them
        private void logEvent(MotionEvent event) {
            String[] eventNames = {"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};
            int action = event.getAction();
            int actionCode = action & MotionEvent.ACTION_MASK;
            String actionName = eventNames[actionCode];
            int pointerCount = event.getPointerCount();
            int index = 0;
            while (index < pointerCount) {
                int id = event.getPointerId(index);
                float x = event.getX(index);
                float y = event.getY(index);
                index++;
                if (pointerCount > 1 && index < pointerCount)
                    event.getPointerCount();
            }
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {

            ImageView view = (ImageView) v;
            logEvent(event);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // The snapshot and start point let each move apply the total drag since
                    // touch-down, not the step since the last event.
                    savedMatrix.set(imageMatrix);
                    startPoint.set(event.getX(), event.getY());
                    touchMode = 1;
                    touchCoords = null;
                    break;
                case MotionEvent.ACTION_UP:
                // Lifting any finger ends the gesture. After going from two fingers to one, the
                // remaining finger does not drag until a new ACTION_DOWN.
                case MotionEvent.ACTION_POINTER_UP:
                    touchMode = 0;
                    touchCoords = null;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The finger distance, midpoint and angle at this moment are the baseline for
                    // the scale and rotation of later moves.
                    oldDistance = computeSpacing(event);
                    savedMatrix.set(imageMatrix);
                    computeMidPoint(midPoint, event);
                    touchMode = 2;
                    touchCoords = new float[4];
                    touchCoords[0] = event.getX(0);
                    touchCoords[1] = event.getX(1);
                    touchCoords[2] = event.getY(0);
                    touchCoords[3] = event.getY(1);
                    oldRotation = computeAngle(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchMode == 1) {
                        imageMatrix.set(savedMatrix);
                        // Example: a touch down at (100, 200) moved to (130, 180) sets the matrix
                        // to the snapshot translated by (30, -20).
                        imageMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                    } else if (touchMode == 2 && event.getPointerCount() == 2) {
                        float newDistance = computeSpacing(event);
                        imageMatrix.set(savedMatrix);
                        // Fingers 10 pixels apart or closer skip scaling. Example: with a 200
                        // pixel start distance and a 300 pixel current distance, the shape is
                        // scaled by 1.5 about the starting midpoint.
                        if (newDistance > 10f) {
                            float scale = (newDistance / oldDistance);
                            imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        }
                        if (touchCoords != null) {
                            rotation = computeAngle(event);
                            float r = rotation - oldRotation;
                            // The rotation is the change in the finger angle since the second
                            // finger went down, applied about the view's center rather than the
                            // finger midpoint. Example: an angle of 30 degrees now against 10
                            // degrees at the start rotates the shape by 20 degrees.
                            imageMatrix.postRotate(r, view.getMeasuredWidth() / 2.0f, view.getMeasuredHeight() / 2.0f);
                        }
                    }
                    break;
            }
            // The same matrix is applied to the view and used in renderCanvas, where it positions
            // the shape inside the bitmap.
            view.setImageMatrix(imageMatrix);
            // At radius 0 the unblurred photo is composited, matching what the seek bar stores for
            // radius 0.
            Bitmap blurBitmap = originalBitmap;
            if (blurRadius != 0) {
                blurBitmap = blurredBitmap;
            }

            // Every touch event, DOWN and UP included, redraws the frame.
            renderCanvas(blurBitmap, borderColor);

            return true;
        }

        /**
         * Straight-line distance between pointers 0 and 1. Example: (0, 0) and (3, 4) give 5.
         */
        private float computeSpacing(MotionEvent event) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }

        /**
         * Angle in degrees of the line between the two pointers, from atan2, in the range -180 to
         * 180. Example: a difference of (1, 1) gives 45.
         */
        private float computeAngle(MotionEvent event) {
            double delta_x = (event.getX(0) - event.getX(1));
            double delta_y = (event.getY(0) - event.getY(1));
            double radians = Math.atan2(delta_y, delta_x);
            return (float) Math.toDegrees(radians);
        }

        /**
         * Writes the midpoint of pointers 0 and 1 into point. Example: (100, 100) and (300, 200)
         * give (200, 150).
         */
        private void computeMidPoint(PointF point, MotionEvent event) {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        }
    }

    /**
     * A BitmapDrawable with a bitmap returns that bitmap itself. Any other drawable is drawn into
     * a new bitmap at its intrinsic size, or into a 1 by 1 bitmap when it reports no size, as a
     * ColorDrawable does with -1.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;

        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Lists the thumbnails in shapeIds. Tapping item i loads borderIds[i] and maskIds[i], so both
     * arrays need an entry at every index of shapeIds.
     */
    public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.ShapeViewHolder> {

        Context context;
        int[] shapeIds;

        ShapeAdapter(Context context, int[] shapeIds) {
            this.context = context;
            this.shapeIds = shapeIds;
        }

        class ShapeViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            CardView cardView;

            ShapeViewHolder(View v) {
                super(v);
                cardView = (CardView) v.findViewById(R.id.card_view_item);
                imageView = (ImageView) v.findViewById(R.id.image_view);
            }
        }

        @androidx.annotation.NonNull
        @Override
        public TextPhotoBlurActivity.ShapeAdapter.ShapeViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.creations_images_style, parent, false);
            TextPhotoBlurActivity.ShapeAdapter.ShapeViewHolder shapeViewHolder = new TextPhotoBlurActivity.ShapeAdapter.ShapeViewHolder(view);
            return shapeViewHolder;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public void onBindViewHolder(@androidx.annotation.NonNull final TextPhotoBlurActivity.ShapeAdapter.ShapeViewHolder holder, final int listPosition) {

            // The index comes from the holder's adapter position at bind time and is captured by
            // the click listener below.
            final int index = holder.getAdapterPosition();
            // RelativeLayout.LayoutParams takes pixels, so each card is 120 by 120 pixels whatever
            // the screen density.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(120, 120);
            holder.cardView.setLayoutParams(layoutParams);
            holder.cardView.setCardBackgroundColor(Color.parseColor("#103240"));
            // Glide loads the drawable resource id asynchronously; thumbnail(0.1f) first shows a
            // version at a tenth of the size.
            Glide.with(context)
                    .load(shapeIds[index])
                    .thumbnail(0.1f)
                    .into(holder.imageView);
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The new shape keeps imageMatrix unchanged, so it takes the current position,
                    // scale and rotation of the previous one. Each drawable is rasterized at the
                    // canvas size and then resampled to the square below, as in prepareImage.
                    shapeBitmap = loadShapeBitmap(getApplicationContext(), borderIds[index]);
                    shapeMask = loadShapeBitmap(getApplicationContext(), maskIds[index]);

                    if (canvasWidth > canvasHeight) {
                        shapeMask = Bitmap.createScaledBitmap(shapeMask, canvasHeight, canvasHeight, true);
                        shapeBitmap = Bitmap.createScaledBitmap(shapeBitmap, canvasHeight, canvasHeight, true);
                    } else {
                        shapeMask = Bitmap.createScaledBitmap(shapeMask, canvasWidth, canvasWidth, true);
                        shapeBitmap = Bitmap.createScaledBitmap(shapeBitmap, canvasWidth, canvasWidth, true);
                    }
                    renderCanvas(blurredBitmap, borderColor);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes only from shapeIds; borderIds and maskIds are not checked here.
            return shapeIds.length;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops any pending load or save chain from calling back into this activity.
        disposables.dispose();
        try {
            // The ad view is detached and destroyed so it stops loading and releases its
            // resources. Any exception here is rethrown as a RuntimeException.
            if (adContainer != null) adContainer.removeAllViews();
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
