/*
 * Lets the user reveal sharp parts of a photo by finger-erasing a blurred copy laid over it, then
 * saves and shares the combined picture. onCreate decodes the image named by the "path" extra,
 * shows it sharp in backImage and stack-blurred in frontImage, and after the first layout captures
 * frontImage into a bitmap that an EraserView paints over. Each finger stroke becomes an
 * EraserStroke in the shared strokes list, which the view replays with a clearing paint;
 * undoneStrokes holds strokes for redo, and undo and redo rebuild the view from baseBitmap and
 * replay what remains. The blur panel reruns the blur through BlurTask after a confirm dialog. The
 * done button captures midLayout and hands it to SaveTask, which trims it, saves it and opens
 * ShareActivity.
 */
package com.velradex.background.blur.depth.focus.EraserBlur;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.velradex.background.blur.depth.focus.DiscreteSeekBar;
import com.velradex.background.blur.depth.focus.DiscreteSeekBar.OnProgressChangeListener;
import com.velradex.background.blur.depth.focus.BlurHelper;
import com.velradex.background.blur.depth.focus.MediaSaver;
import com.velradex.background.blur.depth.focus.R;
import com.velradex.background.blur.depth.focus.activity.ShareActivity;
import com.velradex.background.blur.depth.focus.media.Media;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Activity that holds all editing state. The inner views, listeners and tasks read and write its
 * fields directly through FingerBackgroundBlur.this, so the stroke lists, offsets, brushSize,
 * blurRadius and the current eraserView are shared between the touch handlers, the EraserView and
 * both AsyncTasks.
 */
public class FingerBackgroundBlur extends AppCompatActivity {
    private Bitmap sourceBitmap;
    private EraserView eraserView;
    private ImageView backImage;
    private ImageView frontImage;
    RelativeLayout eraseLayout;
    RelativeLayout midLayout;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    ImageView undoButton;
    ImageView redoButton;
    ImageView blurButton;
    ImageView brushButton;
    Paint framePaint;
    LinearLayout allButtonsLayout;
    LinearLayout brushValuesLayout;
    LinearLayout blurSeekLayout;
    static int screenWidth;
    static int screenHeight;
    private RelativeLayout.LayoutParams layoutParams;
    private Dialog blurDialog;
    /**
     * Which side panel is open: 0 for none, or the value of blurMode or brushMode. onBackPressed
     * reads it to close an open panel before leaving the screen.
     */
    public int currentMode = 0;
    public int blurMode = 1;
    public int brushMode = 2;
    /**
     * Becomes true once the user starts dragging the size bar or either offset bar. Until then
     * their progress callbacks change nothing, so programmatic progress changes leave brushSize
     * and the offsets as they are.
     */
    private boolean trackingStarted;
    private int displayWidth;
    private int displayHeight;
    private Bitmap blurredBitmap;
    /**
     * Unerased copy of the layer the current EraserView was built on. Every EraserView constructor
     * replaces it, and undo and redo build the next view from it so the remaining strokes are
     * replayed onto untouched pixels.
     */
    private Bitmap baseBitmap;
    /**
     * Bitmap captured from frontImage as it is shown on screen; an EraserView clears pixels in it
     * directly.
     */
    private Bitmap frontBitmap;
    /**
     * Offset in pixels from the finger to the point that is erased, in the range -100 to 100 from
     * the offset bars, so the finger does not cover the spot being erased.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Stroke width in pixels for new strokes; the cursor ring is drawn with half of it as its
     * radius.
     */
    private int brushSize = 50;
    /**
     * Radius passed to the stack blur; the blur bar sets it to progress / 8.
     */
    public int blurRadius = 8;
    /**
     * Strokes in drawing order. EraserView replays all of them on every draw, and undo moves the
     * last one to undoneStrokes.
     */
    private ArrayList<EraserStroke> strokes = new ArrayList<>();
    /**
     * Stack of undone strokes for redo. A new touch-down clears it, so redo can only follow undo.
     */
    private ArrayList<EraserStroke> undoneStrokes = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Blur bar progress at the moment a drag began, restored if the user declines the blur in the
     * confirm dialog.
     */
    private int lastBlurProgress = 40;
    private ImageView doneButton;
    DiscreteSeekBar sizeSeekBar;
    DiscreteSeekBar blurSeekBar;

    /**
     * Blurs with BlurHelper.stackBlur at scale 1 and the given radius. It returns null for a null
     * input or when the blur runs out of memory, so callers must allow for a null result.
     */
    static Bitmap blurBitmap(Bitmap bitmap, int radius) {
        Bitmap blurred = null;
        if (bitmap != null) {
            try {
                blurred = BlurHelper.stackBlur(bitmap, 1f, radius);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return blurred;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.framePaint = new Paint();
        this.framePaint.setColor(Color.WHITE);
        this.framePaint.setStyle(Style.STROKE);
        this.framePaint.setStrokeWidth(2.0f);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fingerbackgrounblur);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        this.doneButton = findViewById(R.id.done);
        this.progressDialog = new ProgressDialog(this);
        this.eraseLayout = findViewById(R.id.eraseLayout);
        this.midLayout = findViewById(R.id.midRelative);
        // The brush panel is the shared layout's settings_values, which holds the size and offset bars.
        this.brushValuesLayout = findViewById(R.id.settings_values);
        this.slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        this.slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
        this.blurSeekLayout = findViewById(R.id.blurseeklinearrr);
        this.sizeSeekBar = findViewById(R.id.sizeSeekBar);
        DiscreteSeekBar xMoveSeekBar = findViewById(R.id.xMoveSeekBar);
        DiscreteSeekBar yMoveSeekBar = findViewById(R.id.yMoveSeekBar);
        this.blurSeekBar = findViewById(R.id.blurseek);
        this.allButtonsLayout = findViewById(R.id.allbuttons);
        this.undoButton = findViewById(R.id.icundo);
        this.redoButton = findViewById(R.id.redo);
        this.blurButton = findViewById(R.id.blur);
        this.brushButton = findViewById(R.id.bresh);
        DisplayMetrics resourceMetrics = getResources().getDisplayMetrics();
        this.displayWidth = resourceMetrics.widthPixels;
        this.displayHeight = resourceMetrics.heightPixels;
        this.layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.backImage = findViewById(R.id.backImage);
        this.frontImage = findViewById(R.id.frontImage);
        // The image to edit is the file named by the "path" string extra, which the launching
        // intent has to supply.
        String path = getIntent().getExtras().getString("path");
        this.blurDialog = null;
        // Confirm dialog shown when the user releases the blur bar: yes applies the new radius, no
        // moves the bar back.
        this.blurDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown1);
        this.blurDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.blurdialog, null);
        this.blurDialog.setContentView(dialogView);
        this.blurDialog.setCancelable(true);
        if (this.blurDialog.getWindow() != null) {
            this.blurDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.blurDialog.getWindow().setGravity(Gravity.CENTER);
        }
        this.sourceBitmap = BitmapFactory.decodeFile(path);
        Button noButton = dialogView.findViewById(R.id.no);
        Button yesButton = dialogView.findViewById(R.id.yes);
        // Undo and redo start dimmed and not clickable because no strokes exist yet.
        this.undoButton.setAlpha(0.5f);
        this.undoButton.setClickable(false);
        this.redoButton.setAlpha(0.5f);
        this.redoButton.setClickable(false);
        // Initial blurred layer at the default radius, shown over the sharp source in backImage.
        this.blurredBitmap = BlurHelper.stackBlur(this.sourceBitmap, 1f, this.blurRadius);
        this.backImage.setImageBitmap(this.sourceBitmap);
        this.frontImage.setImageBitmap(this.blurredBitmap);
        // Runs once, after the first layout, because frontImage has no size before then and
        // captureView needs its width and height. The listener removes itself on its first call.
        this.midLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FingerBackgroundBlur.this.midLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Captures frontImage as displayed, so the eraser bitmap matches the on-screen
                // size and scaling of the image rather than the source pixel size.
                FingerBackgroundBlur.this.frontBitmap = FingerBackgroundBlur.this.captureView(FingerBackgroundBlur.this.frontImage);
                if (FingerBackgroundBlur.this.eraserView == null) {
                    FingerBackgroundBlur.this.eraserView = new EraserView(FingerBackgroundBlur.this.getApplicationContext(), FingerBackgroundBlur.this.displayWidth, FingerBackgroundBlur.this.displayHeight, FingerBackgroundBlur.this.frontBitmap);
                }
                // Empties both stroke lists so the fresh layer starts with no history.
                FingerBackgroundBlur.this.eraserView.clearStrokes();
                FingerBackgroundBlur.this.eraserView.cursorVisible = true;
                FingerBackgroundBlur.this.eraseLayout.addView(FingerBackgroundBlur.this.eraserView);
                FingerBackgroundBlur.this.eraseLayout.setLayoutParams(FingerBackgroundBlur.this.layoutParams);
                FingerBackgroundBlur.this.undoButton.setAlpha(0.5f);
                FingerBackgroundBlur.this.undoButton.setClickable(false);
                FingerBackgroundBlur.this.redoButton.setAlpha(0.5f);
                FingerBackgroundBlur.this.redoButton.setClickable(false);
            }
        });
        this.undoButton.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Tints the icon while it is pressed; the tint is cleared again on up or
                        // cancel.
                        FingerBackgroundBlur.this.undoButton.getDrawable().setColorFilter(1996488704, Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Undo moves the newest stroke to undoneStrokes, then swaps in a new
                        // EraserView built from baseBitmap, the unerased layer, so only the
                        // remaining strokes are replayed. The old view's bitmap already has the
                        // undone stroke cleared into it and cannot show it again.
                        if (FingerBackgroundBlur.this.strokes.size() > 0) {
                            FingerBackgroundBlur.this.eraseLayout.removeView(FingerBackgroundBlur.this.eraserView);
                            FingerBackgroundBlur.this.undoneStrokes.add(FingerBackgroundBlur.this.strokes.remove(FingerBackgroundBlur.this.strokes.size() - 1));
                            FingerBackgroundBlur.this.eraserView = new EraserView(FingerBackgroundBlur.this.getApplicationContext(), FingerBackgroundBlur.this.displayWidth, FingerBackgroundBlur.this.displayHeight, FingerBackgroundBlur.this.baseBitmap);
                            FingerBackgroundBlur.this.eraseLayout.addView(FingerBackgroundBlur.this.eraserView);
                            FingerBackgroundBlur.this.eraseLayout.invalidate();
                            // Undo is dimmed once no strokes remain; redo is enabled because at
                            // least one stroke is now waiting in undoneStrokes.
                            if (FingerBackgroundBlur.this.strokes.size() <= 0) {
                                FingerBackgroundBlur.this.undoButton.setAlpha(0.5f);
                                FingerBackgroundBlur.this.undoButton.setClickable(false);
                            }
                            FingerBackgroundBlur.this.redoButton.setAlpha(1.0f);
                            FingerBackgroundBlur.this.redoButton.setClickable(true);
                        }
                        System.gc();
                    // ACTION_UP has no break and falls through to here, so the press tint is
                    // cleared after the undo step as well as on cancel.
                    case MotionEvent.ACTION_CANCEL:
                        FingerBackgroundBlur.this.undoButton.getDrawable().clearColorFilter();
                        FingerBackgroundBlur.this.undoButton.invalidate();
                        break;
                }
                return true;
            }
        });
        this.redoButton.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        FingerBackgroundBlur.this.redoButton.getDrawable().setColorFilter(1996488704, Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Redo moves the last undone stroke back onto strokes and rebuilds the
                        // view from baseBitmap in the same way as undo, so the restored stroke is
                        // cleared again on the next draw.
                        if (FingerBackgroundBlur.this.undoneStrokes.size() > 0 && FingerBackgroundBlur.this.eraserView != null && FingerBackgroundBlur.this.undoneStrokes.size() > 0) {
                            FingerBackgroundBlur.this.strokes.add(FingerBackgroundBlur.this.undoneStrokes.remove(FingerBackgroundBlur.this.undoneStrokes.size() - 1));
                            FingerBackgroundBlur.this.eraseLayout.removeView(FingerBackgroundBlur.this.eraserView);
                            FingerBackgroundBlur.this.eraserView = new EraserView(FingerBackgroundBlur.this.getApplicationContext(), FingerBackgroundBlur.this.displayWidth, FingerBackgroundBlur.this.displayHeight, FingerBackgroundBlur.this.baseBitmap);
                            FingerBackgroundBlur.this.eraseLayout.addView(FingerBackgroundBlur.this.eraserView);
                            FingerBackgroundBlur.this.eraseLayout.invalidate();
                            System.gc();
                            if (FingerBackgroundBlur.this.undoneStrokes.size() <= 0) {
                                FingerBackgroundBlur.this.redoButton.setAlpha(0.5f);
                                FingerBackgroundBlur.this.redoButton.setClickable(false);
                            }
                            FingerBackgroundBlur.this.undoButton.setAlpha(1.0f);
                            FingerBackgroundBlur.this.undoButton.setClickable(true);
                        }
                    // Reached from ACTION_UP by fall-through, so the press tint is cleared after a
                    // redo too.
                    case MotionEvent.ACTION_CANCEL:
                        FingerBackgroundBlur.this.redoButton.getDrawable().clearColorFilter();
                        FingerBackgroundBlur.this.redoButton.invalidate();
                        break;
                }
                return true;
            }
        });
        this.doneButton.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        FingerBackgroundBlur.this.doneButton.getDrawable().setColorFilter(1996488704, Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Hide the cursor and the button while the result is captured
                        FingerBackgroundBlur.this.doneButton.setVisibility(View.INVISIBLE);
                        FingerBackgroundBlur.this.eraserView.cursorVisible = false;
                        FingerBackgroundBlur.this.midLayout.invalidate();
                        // captureView draws midLayout synchronously, so the sharp image, the
                        // erased layer and any other children are flattened into one bitmap while
                        // the cursor is hidden. The cursor and button are shown again straight
                        // after.
                        new SaveTask(FingerBackgroundBlur.this.captureView(FingerBackgroundBlur.this.midLayout)).execute();
                        FingerBackgroundBlur.this.eraserView.cursorVisible = true;
                        FingerBackgroundBlur.this.doneButton.setVisibility(View.VISIBLE);
                    // Reached from ACTION_UP by fall-through, clearing the press tint.
                    case MotionEvent.ACTION_CANCEL:
                        FingerBackgroundBlur.this.doneButton.getDrawable().clearColorFilter();
                        FingerBackgroundBlur.this.doneButton.invalidate();
                        break;
                }
                return true;
            }
        });
        this.brushButton.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        FingerBackgroundBlur.this.brushButton.getDrawable().setColorFilter(1996488704, Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Switches to brush mode: slides in the size and offset panel if it is
                        // hidden, and slides out the blur panel if it is showing.
                        FingerBackgroundBlur.this.currentMode = FingerBackgroundBlur.this.brushMode;
                        if (FingerBackgroundBlur.this.brushValuesLayout.getVisibility() == View.INVISIBLE) {
                            FingerBackgroundBlur.this.brushValuesLayout.setVisibility(View.VISIBLE);
                            FingerBackgroundBlur.this.brushValuesLayout.startAnimation(FingerBackgroundBlur.this.slideInAnimation);
                        }
                        if (FingerBackgroundBlur.this.blurSeekLayout.getVisibility() == View.VISIBLE) {
                            FingerBackgroundBlur.this.blurSeekLayout.setVisibility(View.INVISIBLE);
                            FingerBackgroundBlur.this.blurSeekLayout.startAnimation(FingerBackgroundBlur.this.slideOutAnimation);
                        }
                    // Reached from ACTION_UP by fall-through, clearing the press tint.
                    case MotionEvent.ACTION_CANCEL:
                        FingerBackgroundBlur.this.brushButton.getDrawable().clearColorFilter();
                        FingerBackgroundBlur.this.brushButton.invalidate();
                        break;
                }
                return true;
            }
        });
        this.blurButton.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        FingerBackgroundBlur.this.blurButton.getDrawable().setColorFilter(1996488704, Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Switches to blur mode, mirroring the brush button: shows the blur bar
                        // panel and hides the brush panel.
                        FingerBackgroundBlur.this.currentMode = FingerBackgroundBlur.this.blurMode;
                        if (FingerBackgroundBlur.this.blurSeekLayout.getVisibility() == View.INVISIBLE) {
                            FingerBackgroundBlur.this.blurSeekLayout.setVisibility(View.VISIBLE);
                            FingerBackgroundBlur.this.blurSeekLayout.startAnimation(FingerBackgroundBlur.this.slideInAnimation);
                        }
                        if (FingerBackgroundBlur.this.brushValuesLayout.getVisibility() == View.VISIBLE) {
                            FingerBackgroundBlur.this.brushValuesLayout.setVisibility(View.INVISIBLE);
                            FingerBackgroundBlur.this.brushValuesLayout.startAnimation(FingerBackgroundBlur.this.slideOutAnimation);
                        }
                    case MotionEvent.ACTION_CANCEL:
                        FingerBackgroundBlur.this.blurButton.getDrawable().clearColorFilter();
                        FingerBackgroundBlur.this.blurButton.invalidate();
                        break;
                }
                return true;
            }
        });
        // The blur bar runs from 0 to 100 and starts at 40.
        this.blurSeekBar.setMax(100);
        this.blurSeekBar.setProgress(40);
        this.blurSeekBar.setOnProgressChangeListener(new OnProgressChangeListener() {
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                // Remembers where the drag began, so declining the blur can put the bar back.
                FingerBackgroundBlur.this.lastBlurProgress = discreteSeekBar.getProgress();
            }

            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int value, boolean fromUser) {
                // Undo and redo are disabled while the blur changes, because applying a blur
                // rebuilds the layer and clears all stroke history.
                FingerBackgroundBlur.this.undoButton.setAlpha(0.5f);
                FingerBackgroundBlur.this.undoButton.setClickable(false);
                FingerBackgroundBlur.this.redoButton.setAlpha(0.5f);
                FingerBackgroundBlur.this.redoButton.setClickable(false);
                // Integer division: progress 40 gives radius 5, 100 gives 12, and anything below 8
                // gives 0.
                FingerBackgroundBlur.this.blurRadius = value / 8;
            }

            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                // The blur is applied only after the user confirms in blurDialog.
                FingerBackgroundBlur.this.blurDialog.show();
            }
        });
        noButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                FingerBackgroundBlur.this.blurDialog.cancel();
                FingerBackgroundBlur.this.blurSeekBar.setProgress(FingerBackgroundBlur.this.lastBlurProgress);
            }
        });
        yesButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Apply starts BlurTask with the current blurRadius. Once it finishes, the layer
                // is rebuilt and every stroke is dropped.
                new BlurTask(FingerBackgroundBlur.this.blurredBitmap, FingerBackgroundBlur.this.blurRadius).execute();
                FingerBackgroundBlur.this.blurDialog.cancel();
            }
        });
        xMoveSeekBar.setMax(100);
        // The horizontal offset bar starts at brushSize, 50, which is the midpoint and gives no
        // horizontal offset.
        xMoveSeekBar.setProgress(this.brushSize);
        xMoveSeekBar.setOnProgressChangeListener(new OnProgressChangeListener() {
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                FingerBackgroundBlur.this.trackingStarted = true;
            }

            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int value, boolean fromUser) {
                if (FingerBackgroundBlur.this.trackingStarted) {
                    // Maps progress 0..100 to an offset of -100..100 pixels around the midpoint
                    // 50: 70 gives 40 and 20 gives -60.
                    if (value < 50) {
                        FingerBackgroundBlur.this.offsetX = (float) ((-(50 - value)) * 2);
                    } else if (value > 50) {
                        FingerBackgroundBlur.this.offsetX = (float) ((value - 50) * 2);
                    } else {
                        FingerBackgroundBlur.this.offsetX = 0.0f;
                    }
                    // Redraws so the cursor ring moves to the new offset. The view is null until
                    // the first layout has run.
                    if (FingerBackgroundBlur.this.eraserView != null) {
                        FingerBackgroundBlur.this.eraserView.invalidate();
                    }
                }
            }

            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
            }
        });
        yMoveSeekBar.setMax(100);
        yMoveSeekBar.setProgress(10);
        yMoveSeekBar.setOnProgressChangeListener(new OnProgressChangeListener() {
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                FingerBackgroundBlur.this.trackingStarted = true;
            }

            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int value, boolean fromUser) {
                if (FingerBackgroundBlur.this.trackingStarted) {
                    if (value < 50) {
                        // Same mapping as the horizontal bar. Canvas y grows downward, so negative
                        // values put the erase point above the finger.
                        FingerBackgroundBlur.this.offsetY = (float) ((-(50 - value)) * 2);
                    } else if (value > 50) {
                        FingerBackgroundBlur.this.offsetY = (float) ((value - 50) * 2);
                    } else {
                        FingerBackgroundBlur.this.offsetY = 0.0f;
                    }
                    if (FingerBackgroundBlur.this.eraserView != null) {
                        FingerBackgroundBlur.this.eraserView.invalidate();
                    }
                }
            }

            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
            }
        });
        // The initial offsets use the same factor of 2 as later drags. With x at 50 this gives an
        // offset of 0; with y at 10 it gives (10-50)*2 = -80.
        int progress = xMoveSeekBar.getProgress();
        if (progress < 50) {
            this.offsetX = (float) ((-(50 - progress)) * 2);
        } else if (progress > 50) {
            progress -= 50;
            this.offsetX = (float) (progress * 2);
        } else {
            this.offsetX = 0.0f;
        }
        int yProgress = yMoveSeekBar.getProgress();
        if (yProgress < 50) {
            this.offsetY = (float) ((-(50 - yProgress)) * 2);
        } else if (yProgress > 50) {
            yProgress -= 50;
            this.offsetY = (float) (yProgress * 2);
        } else {
            this.offsetY = 0.0f;
        }
        this.sizeSeekBar.setMax(100);
        // The size bar starts at brushSize, 50.
        this.sizeSeekBar.setProgress(this.brushSize);
        this.sizeSeekBar.setOnProgressChangeListener(new OnProgressChangeListener() {
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                FingerBackgroundBlur.this.trackingStarted = true;
            }

            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int value, boolean fromUser) {
                if (FingerBackgroundBlur.this.trackingStarted) {
                    // Progress 0 gives a 1 pixel brush. Otherwise the width is 1.5 times the
                    // progress, truncated: 50 gives 75 and 33 gives 49.
                    if (value <= 0) {
                        FingerBackgroundBlur.this.brushSize = 1;
                    } else {
                        FingerBackgroundBlur.this.brushSize = (int) (((double) value) * 1.5d);
                    }
                    FingerBackgroundBlur.this.eraserView.invalidate();
                }
            }

            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
            }
        });
    }

    /**
     * Renders the view into a new ARGB_8888 bitmap of its current size. Returns null if the view
     * is null or if creating or drawing fails; a view that is not yet laid out has zero width or
     * height, which makes createBitmap throw.
     */
    public Bitmap captureView(View view) {
        Bitmap bitmap = null;
        if (view != null) {
            try {
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
            } catch (Exception e) {
                Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
            }
        }
        System.gc();
        return bitmap;
    }

    // Crops the bitmap to the bounds of its non-transparent pixels; null if it is fully transparent.
    Bitmap trimTransparent(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Bounds start inverted, with the minimum at the size and the maximum at -1, so the first
        // visible pixel sets all four and a fully transparent image leaves each maximum below its
        // minimum.
        int minX = width;
        int maxX = -1;
        int maxY = -1;
        int minY = height;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Alpha is the top byte of the ARGB int; any alpha above zero counts as content.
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
        if (maxX < minX || maxY < minY) {
            return null;
        }
        // Example: in a 100x80 image whose visible pixels span x 10..19 and y 5..9, this crops a
        // 10x5 bitmap starting at (10, 5).
        return Bitmap.createBitmap(bitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
    }

    /**
     * Saves the JPEG to the gallery through the media store. Returns its content Uri as a string,
     * or null if the save fails.
     */
    protected String saveBitmap(Bitmap bitmap) {
        Uri uri = MediaSaver.saveBitmapToGallery(getApplicationContext(), bitmap, System.currentTimeMillis(), "image" + System.currentTimeMillis() + ".jpg");
        return uri == null ? null : uri.toString();
    }

    /**
     * Back first closes whichever panel currentMode marks as open and resets the mode to 0; it
     * leaves the activity only when no panel is open.
     */
    public void onBackPressed() {
        if (this.currentMode == this.blurMode) {
            this.blurSeekLayout.startAnimation(this.slideOutAnimation);
            this.blurSeekLayout.setVisibility(View.INVISIBLE);
            this.currentMode = 0;
        } else if (this.currentMode == this.brushMode) {
            this.brushValuesLayout.startAnimation(this.slideOutAnimation);
            this.brushValuesLayout.setVisibility(View.INVISIBLE);
            this.currentMode = 0;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows a full-screen progress dialog, runs blurBitmap off the UI thread, then hands over to
     * onBlurFinished, which rebuilds the layer and dismisses the dialog.
     */
    class BlurTask extends AsyncTask<String, Integer, Bitmap> {
        Dialog dialog;
        private final int radius;
        private final Bitmap bitmap;

        BlurTask(Bitmap bitmap, int radius) {
            this.radius = radius;
            this.bitmap = bitmap;
        }

        protected void onPreExecute() {
            this.dialog = new Dialog(FingerBackgroundBlur.this);
            this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.dialog.setContentView(((LayoutInflater) FingerBackgroundBlur.this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_progressbar, null));
            this.dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            this.dialog.getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
            this.dialog.getWindow().setGravity(Gravity.CENTER);
            this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The dialog cannot be dismissed by the user, so nothing can be touched while the
            // layer is being rebuilt.
            this.dialog.setCancelable(false);
            this.dialog.setCanceledOnTouchOutside(false);
            ((TextView) this.dialog.findViewById(R.id.textView1)).setTypeface(null, Typeface.BOLD);
            this.dialog.show();
        }

        protected Bitmap doInBackground(String... params) {
            // May return null, as blurBitmap does for a null input or when memory runs out.
            return FingerBackgroundBlur.blurBitmap(this.bitmap, this.radius);
        }

        protected void onPostExecute(Bitmap bitmap) {
            onBlurFinished(bitmap);
        }

        // Rebuilds the blurred layer and a fresh eraser view, then closes the progress dialog.
        protected void onBlurFinished(Bitmap bitmap) {
            FingerBackgroundBlur.this.runOnUiThread(new Runnable() {
                public void run() {
                    // The new layer is blurred from sourceBitmap at the current blurRadius, so
                    // each apply starts from the sharp original rather than blurring an already
                    // blurred image.
                    FingerBackgroundBlur.this.blurredBitmap = BlurHelper.stackBlur(FingerBackgroundBlur.this.sourceBitmap, 1f, FingerBackgroundBlur.this.blurRadius);
                    FingerBackgroundBlur.this.backImage.setImageBitmap(FingerBackgroundBlur.this.sourceBitmap);
                    FingerBackgroundBlur.this.frontImage.setImageBitmap(FingerBackgroundBlur.this.blurredBitmap);
                    // Strokes are cleared and the eraser view replaced because the old view's
                    // bitmap holds the previous blur. The new frontImage content is captured into
                    // frontBitmap for the new view, whose constructor also resets baseBitmap.
                    FingerBackgroundBlur.this.eraserView.clearStrokes();
                    FingerBackgroundBlur.this.eraseLayout.removeView(FingerBackgroundBlur.this.eraserView);
                    FingerBackgroundBlur.this.eraserView = null;
                    FingerBackgroundBlur.this.frontBitmap = FingerBackgroundBlur.this.captureView(FingerBackgroundBlur.this.frontImage);
                    if (FingerBackgroundBlur.this.eraserView == null) {
                        FingerBackgroundBlur.this.eraserView = new EraserView(FingerBackgroundBlur.this.getApplicationContext(), FingerBackgroundBlur.this.displayWidth, FingerBackgroundBlur.this.displayHeight, FingerBackgroundBlur.this.frontBitmap);
                    }
                    FingerBackgroundBlur.this.eraserView.cursorVisible = true;
                    FingerBackgroundBlur.this.eraseLayout.addView(FingerBackgroundBlur.this.eraserView);
                    FingerBackgroundBlur.this.eraseLayout.setLayoutParams(FingerBackgroundBlur.this.layoutParams);
                    // Closes the progress dialog opened in onPreExecute once the new view is in
                    // place.
                    if (BlurTask.this.dialog != null && BlurTask.this.dialog.isShowing()) {
                        BlurTask.this.dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * A Path together with the stroke width it was drawn with. The width is fixed when the stroke
     * is created, so moving the size bar later does not resize earlier strokes.
     */
    private class EraserStroke extends Path {
        int width;
        protected BlurMaskFilter maskFilter;

        EraserStroke(int strokeWidth, float blurFactor) {
            this.width = strokeWidth;
            // The mask filter radius is brushSize times the factor, divided by 200: brushSize 50
            // with a factor of 50 gives 12.5. A result of zero or less becomes 1.
            blurFactor = (((float) FingerBackgroundBlur.this.brushSize) * blurFactor) / 200.0f;
            if (blurFactor <= 0.0f) {
                blurFactor = 1.0f;
            }
            this.maskFilter = new BlurMaskFilter(blurFactor, BlurMaskFilter.Blur.NORMAL);
        }
    }

    /**
     * Shows the erasable blurred layer and the brush cursor, and turns touches into EraserStrokes
     * in the activity's strokes list. Strokes are drawn straight into the bitmap it was given, so
     * that bitmap must be mutable and its pixels are changed for good.
     */
    public class EraserView extends View {
        public boolean cursorVisible = true;
        Context context;
        Paint cursorPaint;
        Paint dotPaint;
        private EraserStroke eStroke;
        private Paint eraserPaint;
        private Canvas drawCanvas;
        private Bitmap bitmap;
        private float touchX;
        private float touchY;
        private float pointX;
        private float pointY;

        public EraserView(Context context, int width, int height, Bitmap bitmap) {
            super(context);
            this.context = context;
            this.bitmap = bitmap;
            // Every new view overwrites baseBitmap with an unerased copy, taken before any stroke
            // touches this.bitmap.
            FingerBackgroundBlur.this.baseBitmap = this.bitmap.copy(Config.ARGB_8888, true);
            this.drawCanvas = new Canvas(this.bitmap);
            this.drawCanvas.save();
            // The cursor starts at the centre of the given size, e.g. 1080x1920 gives (540, 960),
            // with the erase point shifted by the current offsets.
            this.touchX = (float) (width / 2);
            this.touchY = (float) (height / 2);
            this.pointX = this.touchX + FingerBackgroundBlur.this.offsetX;
            this.pointY = this.touchY + FingerBackgroundBlur.this.offsetY;
            this.cursorPaint = new Paint();
            this.cursorPaint.setColor(Color.RED);
            this.cursorPaint.setAntiAlias(true);
            this.cursorPaint.setStyle(Style.STROKE);
            this.cursorPaint.setStrokeWidth(3.0f);
            this.dotPaint = new Paint();
            this.dotPaint.setColor(Color.GREEN);
            this.dotPaint.setAntiAlias(true);
            this.dotPaint.setStyle(Style.FILL);
            this.eraserPaint = new Paint();
            this.eraserPaint.setDither(true);
            this.eraserPaint.setColor(Color.TRANSPARENT);
            this.eraserPaint.setAntiAlias(true);
            // CLEAR sets the pixels it covers to fully transparent, so erased parts of the blurred
            // layer reveal the sharp backImage beneath.
            this.eraserPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
            this.eraserPaint.setStyle(Style.STROKE);
            this.eraserPaint.setStrokeJoin(Join.ROUND);
            this.eraserPaint.setStrokeCap(Cap.ROUND);
            // Rounds the corners where path segments meet, so fast finger moves give smooth
            // strokes.
            this.eraserPaint.setPathEffect(new CornerPathEffect(10.0f));
            this.eraserPaint.setAntiAlias(true);
        }

        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The layer is stretched to backImage's current size, matching the frontImage capture
            // it was made from.
            canvas.drawBitmap(this.bitmap, null, new Rect(0, 0, FingerBackgroundBlur.this.backImage.getWidth(), FingerBackgroundBlur.this.backImage.getHeight()), null);
            // Strokes clear pixels of the blurred layer so the sharp image shows through
            Iterator<EraserStroke> it = FingerBackgroundBlur.this.strokes.iterator();
            // Every stroke is drawn again on each pass. Clearing pixels that are already clear
            // changes nothing, so replaying is harmless, and it lets a view built from an unerased
            // bitmap rebuild the erased state.
            while (it.hasNext()) {
                EraserStroke eraserStroke = it.next();
                this.eraserPaint.setStrokeWidth((float) eraserStroke.width);
                this.drawCanvas.save();
                this.drawCanvas.drawPath(eraserStroke, this.eraserPaint);
                this.drawCanvas.restore();
            }
            // A green dot of radius 10 marks the finger, and a red ring of radius brushSize / 2
            // marks the erase point.
            if (this.cursorVisible) {
                canvas.drawCircle(this.touchX, this.touchY, 10.0f, this.dotPaint);
                canvas.drawCircle(this.touchX + FingerBackgroundBlur.this.offsetX, this.touchY + FingerBackgroundBlur.this.offsetY, (float) (FingerBackgroundBlur.this.brushSize / 2), this.cursorPaint);
            }
        }

        /**
         * Empties both the stroke history and the redo stack, then redraws. Undo and redo button
         * states are left to the callers.
         */
        public void clearStrokes() {
            FingerBackgroundBlur.this.strokes.clear();
            FingerBackgroundBlur.this.undoneStrokes.clear();
            invalidate();
        }

        public boolean onTouchEvent(MotionEvent motionEvent) {
            // Every event moves the cursor. The erase point is the touch plus the offsets, so with
            // offsets (0, -80) a touch at (300, 500) erases at (300, 420).
            this.touchX = motionEvent.getX();
            this.touchY = motionEvent.getY();
            this.pointX = this.touchX + FingerBackgroundBlur.this.offsetX;
            this.pointY = this.touchY + FingerBackgroundBlur.this.offsetY;
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A touch-down drops the redo stack and starts a new stroke. Because that same
                    // Path object is in the shared list, ACTION_MOVE extends the stroke that
                    // onDraw replays.
                    FingerBackgroundBlur.this.undoneStrokes.clear();
                    this.eStroke = new EraserStroke(FingerBackgroundBlur.this.brushSize, 50.0f);
                    this.eStroke.moveTo(this.pointX, this.pointY);
                    FingerBackgroundBlur.this.strokes.add(this.eStroke);
                    // After the add the list is non-empty and the redo stack has just been
                    // cleared, so this ends with undo enabled and redo disabled.
                    if (FingerBackgroundBlur.this.strokes.size() > 0) {
                        FingerBackgroundBlur.this.undoButton.setClickable(true);
                        FingerBackgroundBlur.this.undoButton.setAlpha(1.0f);
                    } else {
                        FingerBackgroundBlur.this.undoButton.setClickable(false);
                        FingerBackgroundBlur.this.undoButton.setAlpha(0.5f);
                    }
                    if (FingerBackgroundBlur.this.undoneStrokes.size() > 0) {
                        FingerBackgroundBlur.this.redoButton.setClickable(true);
                        FingerBackgroundBlur.this.redoButton.setAlpha(1.0f);
                        break;
                    }
                    FingerBackgroundBlur.this.redoButton.setClickable(false);
                    FingerBackgroundBlur.this.redoButton.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                    // Lifting the finger ends the stroke; the next touch-down starts a new one.
                    this.eStroke = null;
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.eStroke.lineTo(this.pointX, this.pointY);
                    break;
            }
            invalidate();
            return true;
        }
    }

    /**
     * Trims the captured image off the UI thread, then saves it to the gallery and opens
     * ShareActivity.
     */
    private class SaveTask extends AsyncTask<String, Integer, String> {
        private final Bitmap bitmap;

        private SaveTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        protected void onPreExecute() {
            FingerBackgroundBlur.this.progressDialog.setMessage("Saving...");
            FingerBackgroundBlur.this.progressDialog.setCancelable(false);
            FingerBackgroundBlur.this.progressDialog.setCanceledOnTouchOutside(false);
            FingerBackgroundBlur.this.progressDialog.show();
        }

        protected String doInBackground(String... params) {
            String result = null;
            if (this.bitmap != null) {
                // The trimmed bitmap reaches ShareActivity through its static resultBitmap field;
                // a fully transparent capture yields null.
                ShareActivity.resultBitmap = FingerBackgroundBlur.this.trimTransparent(this.bitmap);
                if (ShareActivity.resultBitmap != null) {
                    // Any non-null result marks success; onSaveFinished only tests it against
                    // null.
                    result = "";
                }
            }
            return result;
        }

        protected void onPostExecute(String result) {
            onSaveFinished(result);
        }

        protected void onSaveFinished(String result) {
            // The progress dialog shown in onPreExecute is closed whether or not the trim
            // succeeded.
            FingerBackgroundBlur.this.progressDialog.dismiss();
            if (result != null) {
                // The JPEG is saved on the UI thread after the dialog closes. The Uri may be null
                // if the save failed, and it is still passed on to ShareActivity.
                String path = FingerBackgroundBlur.this.saveBitmap(ShareActivity.resultBitmap);
                // A Media object carries the saved Uri string as its path to ShareActivity in the
                // "media_object" extra, with "isFrom" set to false.
                Media media = new Media();
                media.setPath(path);
                media.setTitle("image" + System.currentTimeMillis() + ".jpg");
                media.setDateTaken(12L);
                Intent intent = new Intent(FingerBackgroundBlur.this, ShareActivity.class);
                intent.putExtra("media_object", media);
                intent.putExtra("isFrom", false);
                FingerBackgroundBlur.this.startActivity(intent);
            }
        }
    }
}
