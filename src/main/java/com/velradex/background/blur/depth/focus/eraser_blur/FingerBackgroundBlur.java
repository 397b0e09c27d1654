/*
 * Lets the user brush blur onto or off a photo with a finger. The image at the intent's path is
 * loaded on an io thread, and a blurred copy is shown over the original. An EraserView on top
 * clears its own pixels along finger strokes so the layer underneath shows through. Each tool
 * button records a numbered action in pendingAction and plays the shared bounce animation, whose
 * end handler carries the action out. Switching tools captures the current composite as a new
 * EraserView base and swaps the back image between the sharp original (unblur) and a fresh blur
 * (blur). Done crops the composite to its visible pixels, saves it as a JPEG and opens
 * ShareActivity.
 */
package com.velradex.background.blur.depth.focus.eraser_blur;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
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

import com.velradex.background.blur.depth.focus.BitmapLoader;
import com.velradex.background.blur.depth.focus.BlurHelper;
import com.velradex.background.blur.depth.focus.DiscreteSeekBar;
import com.velradex.background.blur.depth.focus.MediaSaver;
import com.velradex.background.blur.depth.focus.R;
import com.velradex.background.blur.depth.focus.activity.ShareActivity;
import com.velradex.background.blur.depth.focus.application.BlurBackgroundDepthApplication;
import com.velradex.background.blur.depth.focus.media.Media;

import java.util.ArrayList;
import java.util.Objects;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * State lives in fields shared by the main-thread listeners, the io-thread load and save steps,
 * BlurTask and the inner EraserView. The Rx chains and BlurTask hand their results back to the
 * main thread before they touch views.
 */
public class FingerBackgroundBlur extends AppCompatActivity {
    /**
     * Set by saveImage from MediaSaver's result; the save pipeline's onNext opens the share screen
     * only when it is non-null.
     */
    private Uri savedUri;
    private String imagePath;
    private DiscreteSeekBar blurSeekBar;
    /**
     * Decoded from imagePath. It is the source of the preview blurs, the sharp back image in
     * unblur mode and the rescaled base in EraserView.onSizeChanged.
     */
    private Bitmap originalBitmap;
    private LinearLayout settingsLayout, blurLayout;
    private ImageView resetIcon, settingsIcon, unBlurIcon, blurIcon;
    private LinearLayout unBlurLayout;
    private ImageView backImage;
    private ImageView frontImage;
    /**
     * Latest full-image blur; it becomes the back image in blur mode and the front image after
     * BlurTask or a reset.
     */
    private Bitmap blurredBitmap;

    private Dialog resetDialog;
    /**
     * Confirmation dialog shown each time the blur seek bar is released. It is built once in the
     * load pipeline's onNext and reused, and its dismiss listener puts the bar back on
     * blurProgress.
     */
    private Dialog blurDialog;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;

    /**
     * Holds the load and save subscriptions so that onDestroy can dispose both at once.
     */
    private final CompositeDisposable taskRunner = new CompositeDisposable();
    /**
     * A second decode of the same path. BlurTask and the reset dialog blur this bitmap, while
     * previews and back images use originalBitmap.
     */
    private Bitmap sourceBitmap;
    private LinearLayout resetLayout;
    /**
     * Built in loadBitmaps as match-parent and centred, then applied to eraseLayout or the
     * EraserView whenever the eraser is rebuilt.
     */
    private RelativeLayout.LayoutParams fullLayoutParams;
    private LinearLayout settingsValues;
    private RelativeLayout eraseLayout, midLayout;
    /**
     * The canvas last passed to EraserView.onDraw; onTouchEvent draws into it again on
     * ACTION_DOWN.
     */
    private Canvas currentCanvas;
    /**
     * Replaced on every tool switch, BlurTask result or level-0 confirm. Those paths remove the
     * old view from eraseLayout, when there is one, before adding the new one.
     */
    private FingerBackgroundBlur.EraserView eraserView = null;
    /**
     * Owned by the activity, not by each EraserView, so clearStrokes on any instance empties it
     * for all of them. Rebuilds bake the old strokes into the captured base bitmap and then clear
     * this list.
     */
    private ArrayList<FingerBackgroundBlur.StrokePath> strokes = new ArrayList<>();

    //default
    private int blurLevel = 7;
    //default brushSize
    private int brushSize = 50;
    private DiscreteSeekBar sizeSeekBar;
    /**
     * The x and y move bars shift the brush ring away from the finger. Progress 0..100 maps to an
     * offset of (progress − 50) × 2 px, which gives a range of −100..100.
     */
    private DiscreteSeekBar xMoveSeekBar;
    private DiscreteSeekBar yMoveSeekBar;
    /**
     * Added to the touch point in onTouchEvent and onDraw, so strokes and the red ring land at the
     * shifted point rather than under the finger.
     */
    private float offsetY;
    private float offsetX;
    /**
     * Set true by the first touch on any of the move or size bars and not reset anywhere in this
     * class. Until then, progress changes leave offsetX, offsetY and brushSize alone.
     */
    private boolean seeking;
    /**
     * Reused by every save; shareImage shows it with a "Saving..." message.
     */
    private ProgressDialog progressDialog;
    /**
     * Either "blur" or "unBlur". It picks the tool that onBackPressed and the reset dialog's No
     * button return to.
     */
    private String blurMode = "unBlur";
    private LinearLayout blurSeekBarLayout;
    private DisplayMetrics displayMetrics;
    /**
     * Set by any stroke touch-down and kept true when the user declines a reset. The reset action
     * is only offered while it is true.
     */
    private boolean modified = false;
    private CardView doneLayout;
    private Animation bounceAnimation;
    /**
     * Action code read by the shared bounce animation's end handler: 1 unblur, 2 blur, 3 settings
     * panel, 4 reset, 5 save and share. Each click overwrites it, so the handler performs whatever
     * was clicked last.
     */
    private int pendingAction;
    /**
     * Displayed image size written by fitLayout. captureView renders every capture at this size;
     * both values are zero until fitLayout has run.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Last confirmed blur bar position. It starts at 70 to match the default level 7, and the bar
     * returns to it whenever the blur dialog closes.
     */
    private int blurProgress = 70;
    /**
     * Latest capture used as an EraserView base.
     */
    private Bitmap snapshot;

    /**
     * Renders the view into a new ARGB_8888 bitmap of bitmapWidth × bitmapHeight by calling draw
     * directly. Children and EraserView.onDraw run again, so the current showCursor value decides
     * whether the cursor appears. Content beyond that size is clipped at the right and bottom.
     */
    private Bitmap captureView(View view) {
        Bitmap screenshot = null;
        if (view != null) {
            try {
                screenshot = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(screenshot);
                view.draw(canvas);
                canvas.restore();
            } catch (Exception e) {
                // Any failure is logged and null is returned. This includes a zero size before
                // fitLayout has run, because createBitmap rejects a zero width or height.
                Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
            }
        }
        // Only a hint to the runtime to collect after each capture; the result does not depend on
        // it.
        System.gc();
        return screenshot;
    }

    /**
     * Returns the smallest sub-bitmap that holds every pixel with non-zero alpha, found by reading
     * each pixel in turn. Example: a 100×80 bitmap whose visible pixels span x 10..59 and y 5..24
     * gives a 50×20 crop at (10, 5). If every pixel is fully transparent the result is null; if
     * anything throws, such as on a null input, the argument comes back unchanged.
     */
    private Bitmap cropToContent(Bitmap bitmap) {
        try {
            // The bounds start inverted, first at the size and last at −1. The first visible pixel
            // therefore sets all four, and a fully transparent bitmap leaves lastX below firstX.
            int firstX = bitmap.getWidth();
            int firstY = bitmap.getHeight();
            int lastX = -1;
            int lastY = -1;
            for (int y = 0; y < bitmap.getHeight(); y++) {
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    // Shifting the ARGB int right by 24 and masking leaves only the alpha byte,
                    // 0..255.
                    int alpha = (bitmap.getPixel(x, y) >> 24) & 0xff;
                    if (alpha > 0) // pixel is not 100% transparent
                    {
                        if (x < firstX)
                            firstX = x;
                        if (x > lastX)
                            lastX = x;
                        if (y < firstY)
                            firstY = y;
                        if (y > lastY)
                            lastY = y;
                    }
                }
            }
            if ((lastX >= firstX && lastY >= firstY)) {
                // The +1 turns inclusive end coordinates into a size: x 10..59 is 50 pixels wide.
                return Bitmap.createBitmap(bitmap, firstX, firstY, lastX - firstX + 1, lastY - firstY + 1);
            }
            // Reached only when no visible pixel was found, so the method returns null.
            bitmap = null;
        } catch (Exception e) {

        }
        return bitmap;

    }

    /**
     * @return an Observable that emits empty string
     */
    private static Observable<String> emptyInput() {
        // The single value only triggers one call of the mapped function; loadBitmaps and
        // saveImage ignore it.
        return Observable.just("");
    }

    /**
     * Runs on the io scheduler as the map step of setupControls. It reads the screen size, builds
     * fullLayoutParams and decodes imagePath into both bitmap fields. The input and the false
     * result carry nothing; emitting any value is what makes onNext run.
     */
    private Boolean loadBitmaps(String input) {
        try {
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            fullLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            fullLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            originalBitmap = BitmapLoader.load(imagePath);
            sourceBitmap = BitmapLoader.load(imagePath);

        } catch (OutOfMemoryError outOfMemoryError) {
            // If decoding runs out of memory, both fields fall back to blank 200×200 ARGB_4444
            // bitmaps, so the UI wiring still receives non-null bitmaps.
            originalBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_4444);
            sourceBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_4444);
        }
        return false;
    }

    /**
     * Starts the bitmap load and defers all UI wiring to onNext. The dialogs, tool listeners, seek
     * bars and the first EraserView all need the decoded bitmaps and screen size, which only exist
     * after loadBitmaps has finished.
     */
    private void setupControls() {
        try {
            // subscribeOn puts the map step on an io thread wherever it appears in the chain, and
            // observeOn moves onNext back to the main thread for view work.
            taskRunner.add(emptyInput()
                    .map(this::loadBitmaps)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(new DisposableObserver<Boolean>() {
                        @Override
                        protected void onStart() {
                            super.onStart();
                            try {
                                // onStart runs on the subscribing thread, here the main thread
                                // inside onCreate, before the io work starts.
                                showLoading();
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

                        @Override
                        public void onNext(Boolean aBoolean) {
                            try {
                                // loadingDialog was created in onStart, so it exists by the time
                                // onNext dismisses it.
                                loadingDialog.dismiss();
                                blurDialog = null;
                                blurDialog = new Dialog(FingerBackgroundBlur.this, R.style.DialogSlideAnimationTopDown1);
                                blurDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                LayoutInflater inflater = (LayoutInflater) FingerBackgroundBlur.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View v = inflater.inflate(R.layout.blurdialog, null);
                                // Dialog width is four fifths of the screen width; for example,
                                // 1080 px gives 864 px.
                                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((screenWidth * 4) / 5, FrameLayout.LayoutParams.WRAP_CONTENT);
                                v.setLayoutParams(lp);
                                blurDialog.setContentView(v);
                                blurDialog.setCancelable(true);
                                if (blurDialog.getWindow() != null) {
                                    blurDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    blurDialog.getWindow().setGravity(Gravity.CENTER);
                                }
                                final TextView no = v.findViewById(R.id.no);
                                TextView yes = v.findViewById(R.id.yes);

                                yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // Confirm: blurProgress snaps to the chosen level.
                                            // Releasing at 73 gives level 7 and progress 70, and
                                            // the dismiss listener then writes 70 back to the bar.
                                            blurProgress = blurLevel * (10);
                                            // Level 0 means no blur. The sharp original goes to
                                            // the back image and a new eraser is built over a
                                            // capture of it, without running BlurTask.
                                            if (blurLevel == 0) {
                                                if (eraserView != null) {
                                                    eraseLayout.removeView(eraserView);
                                                    eraserView.clearStrokes();
                                                    eraserView = null;
                                                }

                                                backImage.setImageBitmap(originalBitmap);
                                                snapshot = captureView(backImage);
                                                if (eraserView == null)
                                                    eraserView = new FingerBackgroundBlur.EraserView(getApplicationContext(), screenWidth, screenHeight, snapshot);
                                                eraserView.showCursor = true;
                                                eraseLayout.addView(eraserView);

                                            } else {
                                                // Any other level runs BlurTask, which shows its own
                                                // progress dialog and rebuilds the eraser when it
                                                // finishes.
                                                new BlurTask(sourceBitmap, blurLevel).execute();

                                            }
                                            if (blurDialog != null) {
                                                if (blurDialog.isShowing()) {
                                                    // Dismissing fires the dismiss listener, which sets
                                                    // the bar to the blurProgress value just updated
                                                    // above.
                                                    blurDialog.dismiss();
                                                }
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                no.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {

                                            if (blurDialog != null) {
                                                if (blurDialog.isShowing()) {
                                                    blurDialog.dismiss();
                                                }
                                            }
                                            // Decline: the bar returns to the last confirmed
                                            // position, and nothing is re-blurred.
                                            blurSeekBar.setProgress(blurProgress);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                // The unblur tool stays dimmed and unclickable until
                                // resetToolButtons below re-enables it and raises it as the
                                // starting tool, matching the initial blurMode.
                                unBlurLayout.setAlpha(0.5f);
                                unBlurLayout.setClickable(false);

                                // Initial preview at the default level 7. In BlurHelper.stackBlur the
                                // 0.3f is passed as the second argument and the level as the
                                // third.
                                Bitmap blurredPreview = BlurHelper.stackBlur(originalBitmap, 0.3f, blurLevel);
                                // frontImage holds the level-7 preview only until the posted
                                // runnable captures it; backImage keeps the sharp original
                                // underneath.
                                frontImage.setImageBitmap(blurredPreview);
                                backImage.setImageBitmap(originalBitmap);

                                // Observe the layout's global layout events
                                midLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        // Remove the listener after the layout has been laid out
                                        midLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                        // Layout dimensions are available; size the layout to the bitmap
                                        fitLayout(originalBitmap, midLayout);

                                        // Runs after this layout callback returns. The size fields
                                        // set by fitLayout are already in place, so captureView
                                        // makes the capture at the fitted size.
                                        new Handler().post(new Runnable() {
                                            @Override
                                            public void run() {

                                                // The blurred preview becomes the first EraserView
                                                // base, and frontImage is hidden because the eraser
                                                // now draws that image. Erasing then uncovers the
                                                // sharp original on backImage.
                                                snapshot = captureView(frontImage);
                                                frontImage.setVisibility(View.GONE);

                                                eraserView = new EraserView(getApplicationContext(), screenWidth, screenHeight, snapshot);
                                                eraserView.clearStrokes();
                                                eraserView.showCursor = true;
                                                eraseLayout.addView(eraserView);
                                                eraserView.setLayoutParams(fullLayoutParams);
                                                eraseLayout.invalidate();
                                                eraserView.invalidate();
                                                frontImage.invalidate();
                                            }
                                        });


                                    }
                                });

                                // Marks unblur as the active tool: every tool is dimmed first,
                                // then unblur is raised to full alpha.
                                resetToolButtons();
                                unBlurLayout.setAlpha(1);

                                settingsLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // Tool clicks only record the action and start the
                                            // bounce. The work happens in the animation's end
                                            // handler.
                                            pendingAction = 3;
                                            settingsIcon.startAnimation(bounceAnimation);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });

                                blurLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // Entering blur mode takes the bar's current position
                                            // as the confirmed one.
                                            blurProgress = blurSeekBar.getProgress();
                                            blurMode = "blur";
                                            pendingAction = 2;
                                            blurIcon.startAnimation(bounceAnimation);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });

                                unBlurLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            blurMode = "unBlur";
                                            pendingAction = 1;
                                            unBlurIcon.startAnimation(bounceAnimation);


                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });

                                resetLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            pendingAction = 4;
                                            resetIcon.startAnimation(bounceAnimation);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });

                                doneLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            pendingAction = 5;
                                            doneLayout.startAnimation(bounceAnimation);
                                        } catch (Exception e) {
                                            e.printStackTrace();

                                        }

                                    }
                                });

                                // One listener serves all five buttons because they all play the
                                // same bounceAnimation object; pendingAction tells the cases
                                // apart.
                                bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        try {
                                            switch (pendingAction) {
                                                case 1:
                                                    // Unblur: the capture includes the strokes made so
                                                    // far (both = true), and the back image becomes the
                                                    // sharp original.
                                                    showUnblurred(true);
                                                    break;
                                                case 2:
                                                    // Blur: the composite is captured and a freshly
                                                    // blurred back image is placed under it.
                                                    showBlurResult();
                                                    break;
                                                case 3:
                                                    // The settings panel slides in only if it is hidden,
                                                    // and the blur bar is hidden first if it is showing.
                                                    if (settingsValues.getVisibility() == View.INVISIBLE) {
                                                        settingsValues.setVisibility(View.VISIBLE);
                                                        settingsValues.startAnimation(slideInAnimation);
                                                        if (blurSeekBarLayout.getVisibility() == View.VISIBLE) {
                                                            blurSeekBarLayout.setVisibility(View.INVISIBLE);
                                                            blurSeekBarLayout.startAnimation(slideOutAnimation);
                                                        }
                                                    }

                                                    resetToolButtons();
                                                    settingsLayout.setAlpha(1);

                                                    break;
                                                case 4:
                                                    // Reset is offered only after a stroke or a declined
                                                    // reset; otherwise a toast is shown instead of the
                                                    // dialog.
                                                    if (modified) {
                                                        if (settingsValues.getVisibility() == View.VISIBLE) {
                                                            settingsValues.setVisibility(View.INVISIBLE);
                                                            settingsValues.startAnimation(slideOutAnimation);
                                                        }
                                                        if (blurSeekBarLayout.getVisibility() == View.VISIBLE) {
                                                            blurSeekBarLayout.setVisibility(View.INVISIBLE);
                                                            blurSeekBarLayout.startAnimation(slideOutAnimation);
                                                        }
                                                        resetDialog = null;
                                                        resetDialog = new Dialog(FingerBackgroundBlur.this, R.style.DialogSlideAnimationTopDown);
                                                        resetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                        LayoutInflater inflater = (LayoutInflater) FingerBackgroundBlur.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                        final View v = inflater.inflate(R.layout.reset_alert_dialog, null);
                                                        resetDialog.setContentView(v);
                                                        // Reset dialog width is three quarters of the screen
                                                        // width; for example, 1080 px gives 810 px.
                                                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((screenWidth * 3) / 4, FrameLayout.LayoutParams.WRAP_CONTENT);
                                                        v.setLayoutParams(lp);

                                                        resetDialog.setCancelable(false);
                                                        resetDialog.setCancelable(true);
                                                        if (resetDialog.getWindow() != null) {
                                                            resetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                            resetDialog.getWindow().setGravity(Gravity.CENTER);
                                                        }
                                                        // The tool bar is dimmed while the dialog is up,
                                                        // with the reset tool raised to full alpha.
                                                        resetDialog.show();
                                                        resetToolButtons();
                                                        resetLayout.setAlpha(1);
                                                        final TextView no = v.findViewById(R.id.no);
                                                        final TextView yes = v.findViewById(R.id.yes);

                                                        no.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                try {

                                                                    resetDialog.dismiss();
                                                                    // Declining keeps modified true so reset stays
                                                                    // available. It also restores the current mode's
                                                                    // tool highlight and reopens the blur bar in blur
                                                                    // mode.
                                                                    modified = true;
                                                                    if (blurMode.equals("blur")) {
                                                                        resetToolButtons();
                                                                        blurLayout.setAlpha(1);
                                                                        blurSeekBar.setProgress(blurProgress);
                                                                        if (blurSeekBarLayout.getVisibility() == View.INVISIBLE) {
                                                                            blurSeekBarLayout.setVisibility(View.VISIBLE);
                                                                            blurSeekBarLayout.startAnimation(slideInAnimation);

                                                                        }
                                                                    } else if (blurMode.equals("unBlur")) {
                                                                        resetToolButtons();
                                                                        unBlurLayout.setAlpha(1);

                                                                    }
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }

                                                            }
                                                        });


                                                        yes.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                try {
                                                                    // Accepting returns to level 7 and progress 70,
                                                                    // re-blurs sourceBitmap into frontImage and clears
                                                                    // modified. It then rebuilds the eraser from a
                                                                    // capture of frontImage alone (both = false), which
                                                                    // drops every stroke.
                                                                    blurLevel = 7;
                                                                    blurProgress = 70;
                                                                    blurSeekBar.setProgress(70);
                                                                    blurredBitmap = BlurHelper.stackBlur(sourceBitmap, 0.3f, blurLevel);
                                                                    frontImage.setImageBitmap(blurredBitmap);
                                                                    resetDialog.dismiss();
                                                                    modified = false;
                                                                    showUnblurred(false);

                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }

                                                            }
                                                        });
                                                    } else {
                                                        // Shown when no stroke has been made since the start
                                                        // or since the last accepted reset.
                                                        Toast.makeText(FingerBackgroundBlur.this, "Need to Apply Some Changes For Reset", Toast.LENGTH_SHORT).show();
                                                    }
                                                    break;
                                                case 5:
                                                    // Clearing the flag is enough to keep the cursor out
                                                    // of the saved image: saveImage's capture redraws
                                                    // the eraser through onDraw, which checks the flag.
                                                    if (eraserView != null)
                                                        eraserView.showCursor = false;

                                                    try {
                                                        shareImage();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    break;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                blurSeek:
                                {
                                    // Blur bar range 0..100, where every 10 steps is one level.
                                    blurSeekBar.setMax(100);
                                    blurSeekBar.setProgress(70);
                                    blurSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                                        @Override
                                        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                                            // Releasing the bar asks for confirmation. blurLevel
                                            // already holds the new level, but nothing is
                                            // re-blurred until the user presses yes.
                                            if (blurDialog != null) {
                                                if (!blurDialog.isShowing()) {
                                                    blurDialog.show();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                                        }

                                        @Override
                                        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                                            // Integer division truncates: 79 gives level 7 and 100
                                            // gives level 10.
                                            blurLevel = value / 10;
                                        }
                                    });
                                    // Any close of the dialog, whether by yes, no or back, puts
                                    // the bar back at blurProgress. Yes updates that value just
                                    // before it dismisses.
                                    blurDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {

                                            try {
                                                if (blurDialog != null) {
                                                    if (blurDialog.isShowing()) {
                                                        blurDialog.dismiss();
                                                    }
                                                }
                                                blurSeekBar.setProgress(blurProgress);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                                xSeek:
                                {
                                    xMoveSeekBar.setMax(100);
                                    // The x bar starts at brushSize (50), its centre, so the
                                    // horizontal offset starts at 0.
                                    xMoveSeekBar.setProgress(brushSize);
                                    xMoveSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                                        @Override
                                        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                                        }

                                        @Override
                                        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                                            seeking = true;
                                        }

                                        @Override
                                        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                                            try {
                                                // Offsets only follow the bar after the user has
                                                // touched one of the three bars.
                                                if (seeking) {
                                                    if (value < 50) {
                                                        // Both branches equal (value − 50) × 2; for example,
                                                        // 30 gives −40 px and 80 gives 60 px.
                                                        offsetX = -(50 - value) * 2;

                                                    } else if (value > 50) {
                                                        offsetX = (value - 50) * 2;
                                                    } else
                                                        offsetX = 0;
                                                    // Redraws the eraser so the cursor ring moves while
                                                    // the bar is dragged.
                                                    if (eraserView != null)
                                                        eraserView.invalidate();

                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }


                                ySeek:
                                {
                                    yMoveSeekBar.setMax(100);
                                    // A start value below 50 gives a negative y offset, which in
                                    // view coordinates places the ring above the finger.
                                    yMoveSeekBar.setProgress(10);
                                    yMoveSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                                        @Override
                                        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                                        }

                                        @Override
                                        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                                            seeking = true;
                                        }

                                        @Override
                                        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                                            try {
                                                if (seeking) {
                                                    if (value < 50) {
                                                        // Same mapping as x: 0 gives −100 px, 50 gives 0 and
                                                        // 100 gives 100 px.
                                                        offsetY = -(50 - value) * 2;

                                                    } else if (value > 50) {
                                                        offsetY = (value - 50) * 2;
                                                    } else
                                                        offsetY = 0;
                                                    if (eraserView != null)
                                                        eraserView.invalidate();

                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }

                                {
                                    // The initial offsets use the same factor of 2 as dragging.
                                    // Example: the initial y progress of 10 gives -80 px.
                                    int value = xMoveSeekBar.getProgress();
                                    // Sets the starting offsets directly, because the bar
                                    // listeners skip changes until seeking is true.
                                    if (value < 50) {
                                        offsetX = -(50 - value) * 2;

                                    } else if (value > 50) {
                                        offsetX = (value - 50) * 2;
                                    } else
                                        offsetX = 0;


                                    value = yMoveSeekBar.getProgress();
                                    if (value < 50) {
                                        offsetY = -(50 - value) * 2;

                                    } else if (value > 50) {
                                        offsetY = (value - 50) * 2;
                                    } else
                                        offsetY = 0;
                                }


                                sizeSeek:
                                {

                                    // Size bar range 0..100, starting at the default brushSize of
                                    // 50.
                                    sizeSeekBar.setMax(100);
                                    sizeSeekBar.setProgress(brushSize);
                                    sizeSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                                        @Override
                                        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                                            // Redraws once more on release so the final ring size
                                            // is shown.
                                            if (eraserView != null)
                                                eraserView.invalidate();

                                        }

                                        @Override
                                        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                                            seeking = true;
                                        }

                                        @Override
                                        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                                            try {
                                                if (seeking) {
                                                    // brushSize is value × 1.5, truncated, with 0
                                                    // clamped to 1; for example, 33 gives 49 and 100
                                                    // gives 150. The ring radius is brushSize / 2, and
                                                    // only new strokes take the new width.
                                                    if (value <= 0)
                                                        brushSize = 1;
                                                    else
                                                        brushSize = (int) (value * 1.5);

                                                    if (eraserView != null)
                                                        eraserView.invalidate();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }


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
     * Runs on the io scheduler as the map step of shareImage. It captures midLayout (back image
     * plus eraser) at the fitted size, trims transparent margins and passes the result to
     * MediaSaver. Errors are printed and leave savedUri as it was; the false result is ignored.
     */
    private Boolean saveImage(String input) {
        try {
            Bitmap bmp = captureView(midLayout);
            // Fully transparent margins are cut off; a capture with no visible pixel becomes null
            // here.
            bmp = cropToContent(bmp);
            long dateTaken = System.currentTimeMillis();
            // The file name is "image" followed by the current time in milliseconds, plus ".jpg".
            final String fileName = "image" + System.currentTimeMillis() + ".jpg";
            savedUri = MediaSaver.saveBitmapToGallery(getApplicationContext(), bmp, dateTaken, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Resizes the layout to the bitmap's aspect ratio inside the layout's current size and stores
     * that size for captureView. Example: a 1080×1500 layout and a 3000×4000 bitmap give a first
     * width of 1500 × 3000 / 4000 = 1125. That is too wide, so the result is 1080 × (4000 × 1080 /
     * 3000) = 1080×1440.
     */
    private void fitLayout(Bitmap bitmap, RelativeLayout layout) {
        try {
            int layoutWidth = layout.getWidth();
            int layoutHeight = layout.getHeight();
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            int scaledWidth, scaledHeight;
            int targetWidth, targetHeight;

            // Portrait bitmap: it first fills the height and derives the width, then falls back to
            // filling the width if that overflows.
            if (bitmapWidth < bitmapHeight) {
                targetWidth = (layoutHeight * bitmapWidth) / bitmapHeight;
                targetHeight = layoutHeight;

                if (targetWidth <= layoutWidth) {
                    scaledWidth = targetWidth;
                    scaledHeight = targetHeight;
                } else {
                    scaledWidth = layoutWidth;
                    scaledHeight = (bitmapHeight * layoutWidth) / bitmapWidth;
                }
            } else {
                // Landscape or square bitmap: fills the width. For example, 4000×3000 in a
                // 1080-wide layout gives 1080×810.
                scaledWidth = layoutWidth;
                scaledHeight = (bitmapHeight * layoutWidth) / bitmapWidth;
            }
            // These fields set the size of every later capture, so captureView must not run before
            // this method.
            this.bitmapWidth = scaledWidth;
            this.bitmapHeight = scaledHeight;
            // The new params replace any rules midLayout had in its parent.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(scaledWidth, scaledHeight);
            layout.setLayoutParams(layoutParams);
            layout.invalidate();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save-and-share pipeline. The progress dialog shows in onStart on the calling main thread,
     * saveImage runs on io, and onNext dismisses the dialog. If a uri was saved, onNext asks the
     * ads manager to run shareMedia.
     */
    private void shareImage() {
        try {
            taskRunner.add(emptyInput()
                    .map(this::saveImage)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(new DisposableObserver<Boolean>() {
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
                        public void onComplete() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            try {
                                progressDialog.dismiss();
                                if (savedUri != null) {
                                    // shareMedia is passed as a callback; the ads manager decides
                                    // when it runs.
                                    BlurBackgroundDepthApplication.getInstance().getAdsManager().runAfterAd(this::shareMedia, 1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Packs the saved uri into a Media parcelable under "media_object" and
                        // opens ShareActivity with "isFrom" set to false. The title is a fresh
                        // timestamp name, so it can differ from the saved file's name.
                        private void shareMedia() {
                            try {
                                Media media = new Media();
                                media.setPath(savedUri.toString());
                                String fileName = "image" + System.currentTimeMillis() + ".jpg";
                                media.setTitle(fileName);
                                media.setDateTaken(12L);
                                Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("media_object", media);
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
     * Created by showLoading in the load pipeline's onStart and dismissed in its onNext.
     */
    Dialog loadingDialog;

    /**
     * Shows a full-window, transparent dialog around the progress layout. It cannot be cancelled
     * by back or by touching outside, so the user waits for the load.
     */
    private void showLoading() {
        try {
            loadingDialog = new Dialog(FingerBackgroundBlur.this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) FingerBackgroundBlur.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.custom_progressbar, null);
            loadingDialog.setContentView(v);
            // requireNonNull fails at once if the dialog has no window, and the catch below prints
            // it.
            Objects.requireNonNull(loadingDialog.getWindow()).getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            Objects.requireNonNull(loadingDialog.getWindow()).getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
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

    private boolean blurApplied;

    /**
     * Shows a blocking progress dialog, blurs in the background, then replaces both images and
     * rebuilds the eraser on the main thread. Its own blurLevel and sourceBitmap fields shadow the
     * activity's, so a later seek bar change does not alter a running task.
     */
    @SuppressLint("StaticFieldLeak")
    private class BlurTask extends AsyncTask<String, String, Bitmap> {
        private final int blurLevel;
        private final Bitmap sourceBitmap;
        Dialog progressDialog;

        /**
         * Captures the level at construction; the yes handler passes the level that was current
         * when it was pressed.
         */
        BlurTask(Bitmap sourceBitmap, int blurLevel) {
            this.blurLevel = blurLevel;
            this.sourceBitmap = sourceBitmap;
        }

        @Override
        protected void onPreExecute() {
            // A separate dialog from the activity's loadingDialog, so the two can be shown and
            // dismissed independently.
            progressDialog = new Dialog(FingerBackgroundBlur.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) FingerBackgroundBlur.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.custom_progressbar, null);
            progressDialog.setContentView(v);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
                progressDialog.getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            TextView message = progressDialog.findViewById(R.id.textView1);
            message.setTypeface(null, Typeface.BOLD);
            progressDialog.show();

        }

        @Override
        protected Bitmap doInBackground(String... params) {

            // The returned bitmap reaches onPostExecute as its argument.
            return BlurHelper.stackBlur(sourceBitmap, 0.3f, blurLevel);

        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {


            // onPostExecute does not use its argument. It blurs originalBitmap again at this
            // task's level on the main thread and shows the result in both front and back images.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    blurredBitmap = BlurHelper.stackBlur(originalBitmap, 0.3f, blurLevel);
                    frontImage.setImageBitmap(blurredBitmap);

                    backImage.setImageBitmap(blurredBitmap);
                    if (eraserView != null) {
                        eraserView.clearStrokes();
                        eraseLayout.removeView(eraserView);

                    }
                    // Any earlier strokes are dropped: the new eraser is built from a capture of
                    // the re-blurred back image.
                    eraserView = null;
                    snapshot = captureView(backImage);
                    if (eraserView == null)
                        eraserView = new FingerBackgroundBlur.EraserView(getApplicationContext(), screenWidth, screenHeight, snapshot);
                    eraserView.showCursor = true;
                    eraseLayout.addView(eraserView);
                    eraseLayout.setLayoutParams(fullLayoutParams);

                    // The dialog is closed only after the new eraser is in place.
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    eraserView.invalidate();
                }
            });


        }
    }

    /**
     * Switches to the blur brush. It redraws the eraser without the cursor and captures midLayout,
     * which bakes in all strokes so far. The back image becomes originalBitmap blurred at
     * blurLevel, and a new eraser over the capture reveals that blur where the user erases.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void showBlurResult() {

        try {
            midLayout.setOnTouchListener(null);
            if (eraserView != null) {
                eraserView.showCursor = false;
                eraserView.invalidate();
            }
            // The cursor flag was cleared just above, so the capture holds only the image and the
            // strokes.
            Bitmap bitmap = captureView(midLayout);
            // Must be set before the EraserView constructor runs, because the constructor reads it
            // to pick the wider 20 px edge softening.
            blurApplied = true;
            resetToolButtons();
            blurLayout.setAlpha(1);

            if (eraserView != null) {
                eraseLayout.removeView(eraserView);
                eraserView = null;
            }
            // Uses the current blurLevel, which may be an unconfirmed value if the bar was moved
            // and the dialog declined.
            blurredBitmap = BlurHelper.stackBlur(originalBitmap, 0.3f, blurLevel);
            backImage.setImageBitmap(blurredBitmap);
            eraserView = new FingerBackgroundBlur.EraserView(getApplicationContext(), screenWidth, screenHeight, bitmap);
            eraserView.clearStrokes();
            eraserView.showCursor = true;
            eraseLayout.addView(eraserView);
            eraseLayout.setLayoutParams(fullLayoutParams);
            eraseLayout.invalidate();
            eraserView.invalidate();
            frontImage.invalidate();

            // Blur mode hides the settings panel and shows the blur bar.
            if (settingsValues.getVisibility() == View.VISIBLE) {
                settingsValues.setVisibility(View.INVISIBLE);
                settingsValues.startAnimation(slideOutAnimation);
            }
            if (blurSeekBarLayout.getVisibility() == View.INVISIBLE) {
                blurSeekBarLayout.setVisibility(View.VISIBLE);
                blurSeekBarLayout.startAnimation(slideInAnimation);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dims all four tools to half alpha and makes them clickable. Each caller then raises only the
     * active tool to full alpha.
     */
    public void resetToolButtons() {
        try {
            settingsLayout.setAlpha((float) 0.5);
            settingsLayout.setClickable(true);
            blurLayout.setAlpha((float) 0.5);
            blurLayout.setClickable(true);
            unBlurLayout.setAlpha((float) 0.5);
            unBlurLayout.setClickable(true);
            resetLayout.setAlpha((float) 0.5);
            resetLayout.setClickable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * While the settings panel is open, Back closes it and returns to the current mode's tool,
     * which rebuilds the eraser. Otherwise Back runs the default handling.
     */
    @Override
    public void onBackPressed() {
        if (settingsValues.getVisibility() == View.VISIBLE) {
            settingsValues.startAnimation(slideOutAnimation);
            settingsValues.setVisibility(View.INVISIBLE);
            resetToolButtons();

            if (blurMode.equals("unBlur")) {
                showUnblurred(true);
            } else if (blurMode.equals("blur")) {

                showBlurResult();
            }


        } else
            super.onBackPressed();
    }

    /**
     * Binds views and animations, reads the "path" extra and starts setupControls. Everything that
     * needs the decoded image waits for the load pipeline.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fingerbackgrounblur);
        try {

            displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            progressDialog = new ProgressDialog(FingerBackgroundBlur.this);
            eraseLayout = findViewById(R.id.eraseLayout);
            midLayout = findViewById(R.id.midRelative);
            settingsValues = findViewById(R.id.settings_values);
            slideInAnimation = AnimationUtils.loadAnimation(FingerBackgroundBlur.this, R.anim.slide_left_in);
            slideOutAnimation = AnimationUtils.loadAnimation(FingerBackgroundBlur.this, R.anim.slide_right_out);
            sizeSeekBar = findViewById(R.id.sizeSeekBar);
            xMoveSeekBar = findViewById(R.id.xMoveSeekBar);
            yMoveSeekBar = findViewById(R.id.yMoveSeekBar);
            blurSeekBar = findViewById(R.id.blurSeek);
            resetIcon = findViewById(R.id.iv_reset);
            blurIcon = findViewById(R.id.blur);
            settingsIcon = findViewById(R.id.iv_settings);
            unBlurIcon = findViewById(R.id.un_blur);
            settingsLayout = findViewById(R.id.settings_layout);
            blurLayout = findViewById(R.id.blur_layout);
            unBlurLayout = findViewById(R.id.unBlur_layout);
            resetLayout = findViewById(R.id.reset_layout);
            doneLayout = findViewById(R.id.done_layout);
            blurSeekBarLayout = findViewById(R.id.blur_seekBar_layout);
            bounceAnimation = AnimationUtils.loadAnimation(FingerBackgroundBlur.this, R.anim.bounce);
            displayMetrics = getResources().getDisplayMetrics();
            frontImage = findViewById(R.id.frontImage);
            backImage = findViewById(R.id.backImage);

            // A bundle without a path closes the screen with a toast.
            Bundle bundle = getIntent().getExtras();
            imagePath = null;
            if (bundle != null) {
                imagePath = bundle.getString("path", null);
                if (imagePath == null) {
                    Toast.makeText(FingerBackgroundBlur.this, "Something went wrong try again.", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            setupControls();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Disposing cancels any load or save pipeline still running, so its onNext no longer touches
     * this activity's views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        taskRunner.dispose();
    }

    /**
     * Set in loadBitmaps. Used for dialog widths and as the parent size that places each
     * EraserView's starting cursor.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Switches to the unblur brush: the back image returns to the sharp original and a new eraser
     * is built over a capture. With both = true the capture is midLayout, holding all strokes with
     * the cursor hidden. With false it is frontImage alone, which the reset path has just filled
     * with a fresh blur.
     */
    public void showUnblurred(boolean both) {
        try {

            // Cleared before the EraserView is built so the new view uses the 10 px edge
            // softening.
            blurApplied = false;
            if (settingsValues.getVisibility() == View.VISIBLE) {
                settingsValues.setVisibility(View.INVISIBLE);
                settingsValues.startAnimation(slideOutAnimation);
            }
            if (blurSeekBarLayout.getVisibility() == View.VISIBLE) {
                blurSeekBarLayout.setVisibility(View.INVISIBLE);
                blurSeekBarLayout.startAnimation(slideOutAnimation);
            }
            if (eraserView != null) {
                eraserView.showCursor = false;
                eraserView.invalidate();
            }
            Bitmap bitmap;
            if (both)
                bitmap = captureView(midLayout);
            else
                bitmap = captureView(frontImage);
            // Erasing the new top layer now uncovers the sharp original.
            backImage.setImageBitmap(originalBitmap);
            if (eraserView != null) {
                eraseLayout.removeView(eraserView);
                eraserView = null;
            }
            eraserView = new FingerBackgroundBlur.EraserView(getApplicationContext(), screenWidth, screenHeight, bitmap);
            eraserView.clearStrokes();
            eraserView.showCursor = true;
            eraseLayout.addView(eraserView);
            eraseLayout.setLayoutParams(fullLayoutParams);
            eraseLayout.invalidate();
            eraserView.invalidate();
            frontImage.invalidate();


            resetToolButtons();
            unBlurLayout.setAlpha((float) 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Custom eraser view
    public class EraserView extends View {
        /**
         * Turns drawing of the finger dot and the brush ring in onDraw on or off. Capture paths
         * turn it off first so neither ends up in a bitmap.
         */
        public boolean showCursor = true;

    /**
     * Drawn by onDraw. It is also the target of strokeCanvas after onSizeChanged, so strokes edit
     * it in place.
     */
    private Bitmap baseBitmap;
    /**
     * Mutable ARGB_8888 copy of the constructor's bitmap. It is drawn into baseBitmap at the start
     * of every onDraw, before the strokes are replayed.
     */
    private Bitmap workingBitmap;
    /**
     * Has no bitmap until onSizeChanged attaches baseBitmap.
     */
    private Canvas strokeCanvas;
    /**
     * The stroke in progress between ACTION_DOWN and ACTION_UP; the same object is also held in
     * strokes.
     */
    private FingerBackgroundBlur.StrokePath currentStroke;
    /**
     * Finger position; drawX and drawY are the same point shifted by offsetX and offsetY.
     */
    private float touchX;
    private float touchY;
    private float drawX;
    private float drawY;
    Paint cursorPaint;
    Paint dotPaint;
    Paint bitmapPaint;
    private Paint strokePaint;

    /**
     * Starts the cursor at the centre of the given parent size; for example, 1080×2340 gives (540,
     * 1170). It picks edge softening from blurApplied: a 20 px NORMAL blur mask in blur mode, 10
     * px otherwise.
     */
    public EraserView(Context context, int parentWidth, int parentHeight, Bitmap bitmap) {
        super(context);
        baseBitmap = bitmap;
        workingBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
        strokeCanvas = new Canvas();
        strokeCanvas.save();
        touchX = parentWidth / 2.0f;
        touchY = parentHeight / 2.0f;
        drawX = touchX + offsetX;
        drawY = touchY + offsetY;
        cursorPaint = new Paint();
        cursorPaint.setColor(Color.RED);
        cursorPaint.setAntiAlias(true);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(3.0f);
        dotPaint = new Paint();
        dotPaint.setColor(Color.GREEN);
        dotPaint.setAntiAlias(false);
        dotPaint.setStyle(Paint.Style.FILL);
        // Paint for drawing whole bitmaps, with dithering on.
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        if (blurApplied) {
            strokePaint = new Paint();
            strokePaint.setDither(true);
            // A fully transparent colour under SRC_IN gives zero alpha wherever a stroke covers,
            // so each stroke clears baseBitmap's pixels and the back image shows through. Edge
            // pixels that are only partly covered under the mask filter are only partly cleared.
            strokePaint.setColor(0x00000000);
            strokePaint.setAntiAlias(true);
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            //blur for smooth edge
            BlurMaskFilter bMaskFilter = new BlurMaskFilter(20, BlurMaskFilter.Blur.NORMAL);
            strokePaint.setMaskFilter(bMaskFilter);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setPathEffect(new CornerPathEffect(10));
        } else {
            strokePaint = new Paint();
            strokePaint.setDither(true);
            strokePaint.setColor(0x00000000);
            strokePaint.setAntiAlias(true);
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            //blur for smooth edge
            BlurMaskFilter bMaskFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);
            strokePaint.setMaskFilter(bMaskFilter);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setPathEffect(new CornerPathEffect(10));
        }

    }

    /**
     * Empties the activity-wide strokes list and asks for a redraw.
     */
    public void clearStrokes() {
        try {
            strokes.clear();
            invalidate();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

        /**
         * Draws baseBitmap to the screen. It then draws workingBitmap into baseBitmap through
         * strokeCanvas and replays every stored stroke there with its own width. When showCursor
         * is set, a green dot marks the finger and a red ring of radius brushSize / 2 marks the
         * shifted point where strokes land.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            try {


            // Saved for onTouchEvent, which draws into it on ACTION_DOWN.
            currentCanvas = canvas;
            canvas.drawBitmap(baseBitmap, 0, 0, bitmapPaint);
            strokeCanvas.drawBitmap(workingBitmap, 0, 0, bitmapPaint);
            for (FingerBackgroundBlur.StrokePath stroke : strokes) {
                // Width is set per stroke, so earlier strokes keep the size they were drawn with
                // after brushSize changes.
                strokePaint.setStrokeWidth(stroke.strokeWidth);
                strokeCanvas.save();
                strokeCanvas.drawPath(stroke, strokePaint);
                strokeCanvas.restore();


            }
            if (showCursor) {
                canvas.drawCircle(touchX, touchY, 10, dotPaint);
                // Integer division: brushSize 49 gives a ring radius of 24.
                canvas.drawCircle(touchX + offsetX, touchY + offsetY, (brushSize / 2), cursorPaint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        }

        @Override
        protected void onSizeChanged(int w, int h, final int oldWidth, final int oldHeight) {
            super.onSizeChanged(w, h, oldWidth, oldHeight);

            try {
                // Both sides subtract 10, so the test reduces to w / baseWidth > h / baseHeight.
                // When it holds, baseBitmap is replaced by originalBitmap scaled to backImage's
                // size. For example, a 1080×1440 view over a 540×1440 bitmap gives 2.0 > 1.0.
                if ((float) w / baseBitmap.getWidth() - 10.0f > (float) h / baseBitmap.getHeight() - 10.0f)
                    baseBitmap = Bitmap.createScaledBitmap(originalBitmap, backImage.getWidth(), backImage.getHeight(), true);
                // Points strokeCanvas at whichever bitmap onDraw shows, so strokes edit the
                // displayed image.
                strokeCanvas.setBitmap(baseBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Each event moves the finger point and the shifted draw point. DOWN starts a new stroke
         * at the draw point with the current brushSize and marks the image modified; MOVE extends
         * the stroke; UP ends it. Every event triggers a redraw, and returning true keeps the
         * following MOVE and UP events coming to this view.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            try {
                touchX = event.getX();
                touchY = event.getY();
                drawX = touchX + offsetX;
                drawY = touchY + offsetY;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        modified = true;
                        // The width is fixed at touch-down, so changing the size bar mid-stroke
                        // does not change this stroke.
                        currentStroke = new StrokePath(brushSize, 50f);
                        currentStroke.moveTo(drawX, drawY);
                        strokes.add(currentStroke);
                        if (eraserView != null)
                            eraserView.showCursor = true;
                        // Draws into the canvas saved by the last onDraw.
                        this.draw(currentCanvas);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Strokes only extend while the settings panel is hidden and blurLevel is
                        // not 0. This includes an unconfirmed level set by moving the blur bar.
                        if (settingsValues.getVisibility() == View.INVISIBLE && blurLevel != 0)
                            currentStroke.lineTo(drawX, drawY);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Ends the stroke; it stays in strokes and is replayed on every later draw
                        // until the list is cleared.
                        currentStroke = null;
                        break;
                }
                this.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
    }
    /**
     * A Path that remembers the brush width from touch-down; onDraw sets this width on the paint
     * before drawing the stroke.
     */
    private class StrokePath extends Path {
        int strokeWidth;

        StrokePath(int strokeWidth, float blurAmount) {
            this.strokeWidth = strokeWidth;
            float blurWidth = ((blurAmount) * brushSize) / 200.0f;
            if (blurWidth <= 0.0f) {
                blurWidth = 1.0f;
            }
            BlurMaskFilter mask = new BlurMaskFilter(blurWidth, BlurMaskFilter.Blur.NORMAL);


        }
    }
}
