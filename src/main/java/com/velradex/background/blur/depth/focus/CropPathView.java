/*
 * Shows a source image with a dashed red freehand outline traced by touch, plus a round magnifier
 * that follows the finger. Touches extend the static strokePath and touchPoints and call
 * invalidate. onDraw then paints CroppingActivity's source bitmap and the path. While a finger is
 * down it also paints a freshly rendered close-up of the area under it. State is shared through
 * static fields of this class, CroppingActivity and CropBlur rather than passed in.
 */
package com.velradex.background.blur.depth.focus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.velradex.background.blur.depth.focus.activity.CroppingActivity;

import java.util.ArrayList;

public class CropPathView extends AppCompatImageView implements View.OnTouchListener {
    private Canvas circleCanvas;
    private Path circlePath;
    private Paint circlePaint;
    private Bitmap circleBitmap;
    private Matrix bitmapMatrix;

    private Paint pathPaint;
    /**
     * Static, so every instance draws and extends the same path; only clearDrawing resets it.
     */
    public static Path strokePath = new Path();

    private Bitmap zoomBitmap;
    private boolean isDrawing;
    private int radius = 100;

    /**
     * Holds the integer points of move events; initCircle, run by every constructor, replaces it
     * with a new list, and clearDrawing empties it.
     */
    public static ArrayList<Point> touchPoints = new ArrayList<>();

    float touchX;
    float touchY;

    boolean pathStarted = false;

    public CropPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));
        pathPaint.setStrokeWidth(5.0f);
        pathPaint.setColor(Color.RED);
        setOnTouchListener(this);
        initCircle();
    }

    /**
     * Fills the magnifier bitmap with the source-plus-path image shifted so the touch point lands
     * at its centre: a touch at (350, 420) translates by (-250, -320), putting that pixel at (100,
     * 100). Drawing is clipped to circlePath, and dark gray shows where the window passes the
     * image edge.
     */
    private void renderCircle() {
        circleCanvas.setBitmap(circleBitmap);
        bitmapMatrix.setTranslate(-(touchX - radius), -(touchY - radius));
        circleCanvas.clipPath(circlePath);
        circleCanvas.drawColor(Color.DKGRAY);
        Bitmap bitmap = getSourceWithStroke();
        if (bitmap != null) {
            circleCanvas.drawBitmap(bitmap, bitmapMatrix, null);
        } else {
            circleCanvas.drawColor(Color.DKGRAY);
        }
    }


    /**
     * Builds the circular clip from 361 segments, one per degree, around centre (radius, radius),
     * so with radius 100 it fits the 200x200 magnifier bitmap; the zoom overlay is scaled to the
     * same size.
     */
    void initCircle() {
        touchPoints = new ArrayList<>();
        circlePath = new Path();
        pathPaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));
        try {
            Bitmap tempZoomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zoom);
            zoomBitmap = Bitmap.createScaledBitmap(tempZoomBitmap, radius * 2, radius * 2, true);
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        int halfOfDiameter = radius;
        circlePath.moveTo((float) (radius * Math.sin(Math.toRadians(0.0)) + halfOfDiameter), (float) (radius * Math.cos(Math.toRadians(0.0)) + halfOfDiameter));
        for (int angle = 0; angle <= 360; angle++) {
            circlePath.lineTo((float) (radius * Math.sin(Math.toRadians(angle)) + halfOfDiameter)
                    , (float) (radius * Math.cos(Math.toRadians(angle)) + halfOfDiameter));
        }
        circlePath.close();
        bitmapMatrix = new Matrix();
        circleBitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
        circleCanvas = new Canvas(circleBitmap);
        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(3);
        circlePaint.setColor(Color.RED);

    }

    /**
     * Setting touchX to -1000 places the magnifier far left of the view so it no longer shows, and
     * clearing pathStarted makes the next down event begin a fresh subpath with moveTo. The reset
     * control stays dimmed and unclickable until onDraw sees a started path again.
     */
    public void clearDrawing() {

        strokePath.reset();

        touchX = -1000;
        touchY = 100;

        pathStarted = false;

        touchPoints.clear();
        CroppingActivity.resetImage.setAlpha(0.5f);

        CroppingActivity.resetLayout.setClickable(false);
        invalidate();
    }

    /**
     * Allocates a new bitmap the size of the source on each call, so every magnifier render while
     * drawing costs one full-size copy; returns null when CroppingActivity holds no source.
     */
    Bitmap getSourceWithStroke() {
        Bitmap bitmap;
        if (CroppingActivity.sourceBitmap != null) {
            bitmap = Bitmap.createBitmap(CroppingActivity.sourceBitmap.getWidth(), CroppingActivity.sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas mCanvas = new Canvas(bitmap);
            mCanvas.save();
            mCanvas.drawBitmap(CroppingActivity.sourceBitmap, 0, 0, null);
            mCanvas.drawPath(strokePath, pathPaint);
            mCanvas.restore();
        } else {
            return null;
        }

        return bitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {


        if (CroppingActivity.sourceBitmap != null) {
            canvas.drawBitmap(CroppingActivity.sourceBitmap, 0, 0, pathPaint);
        } else {
            canvas.drawColor(Color.BLUE);
        }

        canvas.drawPath(strokePath, pathPaint);

        if (pathStarted) {
            CroppingActivity.resetImage.setAlpha(1);
            CroppingActivity.resetLayout.setClickable(true);
        }

        if (isDrawing) {
            renderCircle();
        }

        if (circleBitmap != null) {
            // The magnifier and its zoom frame are centred on the touch point shifted by
            // CroppingActivity's crop offsets. After the finger lifts, circleBitmap is not
            // re-rendered but is still drawn with its last content at the last touch point.
            canvas.drawBitmap(circleBitmap, (touchX + CroppingActivity.cropOffsetX) - radius, (touchY + CroppingActivity.cropOffsetY) - radius, null);
        } else {
            canvas.drawCircle(touchX + CroppingActivity.cropOffsetX, touchY + CroppingActivity.cropOffsetY, radius, circlePaint);
        }
        canvas.drawBitmap(zoomBitmap, (touchX + CroppingActivity.cropOffsetX) - radius, (touchY + CroppingActivity.cropOffsetY) - radius, null);

        canvas.drawCircle(touchX + CroppingActivity.cropOffsetX, touchY + CroppingActivity.cropOffsetY, 3, circlePaint);


    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        Point p = new Point();
        p.x = (int) event.getX();
        p.y = (int) event.getY();

        touchX = event.getX();
        touchY = event.getY();

        // Each coordinate is clamped to the view for the magnifier. The path itself uses the raw
        // event coordinates.
        if (touchX >= CropBlur.viewWidth) {
            touchX = CropBlur.viewWidth;
        }
        if (touchY >= CropBlur.viewHeight) {
            touchY = CropBlur.viewHeight - 3f;
        }

        // Returning false leaves the event unconsumed and adds nothing to the path, though touchX
        // and touchY have already moved.
        if (!CroppingActivity.helpEnabled) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDrawing = true;
                // A later down event joins the previous stroke with lineTo, so all strokes form
                // one continuous path until clearDrawing.
                if (!pathStarted) {
                    strokePath.moveTo(event.getX(), event.getY());
                    pathStarted = true;
                } else {
                    strokePath.lineTo(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                strokePath.lineTo(event.getX(), event.getY());
                // Only move events are recorded here; the down point is not.
                touchPoints.add(p);
                break;
            case MotionEvent.ACTION_UP:
                isDrawing = false;
                break;
        }

        System.gc();
        invalidate();
        return true;
    }
}
