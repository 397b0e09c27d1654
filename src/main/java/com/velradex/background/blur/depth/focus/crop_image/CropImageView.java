package com.velradex.background.blur.depth.focus.crop_image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows an image fitted to the view with a crop frame over it. A drag inside the frame moves it;
 * a drag that starts near an edge or corner moves that edge or those two edges. The frame is kept
 * in the image's own pixels and inside the image.
 */
public class CropImageView extends View {
    /**
     * Bit flags, so a corner grab combines two edges, e.g. LEFT|TOP = 3. MOVE is never combined
     * with an edge.
     */
    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

    /** Rule-of-thirds lines inside the frame. */
    public enum Guidelines { ON }

    /** A crop's outcome: the cropped image's Uri, or the error that stopped it. */
    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    /**
     * frame is in bitmap pixels; shown is the same rect in view pixels, recomputed by fit().
     */
    private final RectF frame = new RectF();
    private final RectF shown = new RectF();
    private final float density;
    private Bitmap bitmap;
    private Guidelines guidelines;
    /**
     * View pixels per bitmap pixel, as set by the last fit().
     */
    private float scale;
    private float lastX;
    private float lastY;
    private int grabbed;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        dimPaint.setColor(0x99000000);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    /** Shows the bitmap with the frame inset by a tenth of its size on each side. */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        frame.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // For example, a 1000x800 bitmap gets the frame (100, 80, 900, 720).
        frame.inset(bitmap.getWidth() / 10f, bitmap.getHeight() / 10f);
        invalidate();
    }

    /** ON draws the guidelines; null draws none. */
    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /** Returns the framed part of the bitmap, in its own pixels. */
    public Bitmap getCroppedImage() {
        Rect r = new Rect();
        frame.round(r);
        // The frame never leaves 0..width and 0..height, so its rounded rect stays inside the
        // bitmap.
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        // Refitted on every draw, so a changed view size moves the image and the frame together.
        fit();
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        float w = getWidth();
        // Four dim bands around the frame: full-width bands above and below, and side bands only
        // between them.
        canvas.drawRect(0, 0, w, shown.top, dimPaint);
        canvas.drawRect(0, shown.bottom, w, getHeight(), dimPaint);
        canvas.drawRect(0, shown.top, shown.left, shown.bottom, dimPaint);
        canvas.drawRect(shown.right, shown.top, w, shown.bottom, dimPaint);
        if (guidelines == Guidelines.ON) {
            linePaint.setStrokeWidth(density);
            for (int i = 1; i < 3; i++) {
                // i = 1 and 2 give the lines at one and two thirds.
                float x = shown.left + shown.width() * i / 3;
                float y = shown.top + shown.height() * i / 3;
                canvas.drawLine(x, shown.top, x, shown.bottom, linePaint);
                canvas.drawLine(shown.left, y, shown.right, y, linePaint);
            }
        }
        linePaint.setStrokeWidth(2 * density);
        canvas.drawRect(shown, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Refit first so that grab tests against the current layout.
            fit();
            grabbed = grab(x, y);
            if (grabbed == 0) {
                // Returning false on ACTION_DOWN means the view gets no further events of this
                // gesture.
                return false;
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Dividing by scale turns finger motion into bitmap pixels: at scale 0.5, a 10px move
            // is 20 bitmap pixels.
            drag((x - lastX) / scale, (y - lastY) / scale);
            invalidate();
        }
        // Updated on ACTION_DOWN too, so the first move's delta counts from the touch point.
        lastX = x;
        lastY = y;
        return true;
    }

    /** Fits the bitmap to the view, centred, and maps the frame to view pixels. */
    private void fit() {
        // The smaller ratio keeps the whole bitmap visible. For example, a 1080x1920 view and a
        // 2000x1000 bitmap give min(0.54, 1.92) = 0.54.
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        // Splits the leftover space evenly. In that example, (1920 - 540) / 2 = 690 above and
        // below.
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        matrix.mapRect(shown, frame);
    }

    /** Returns the edges within reach of the touch (24dp), else MOVE when it is inside, else 0. */
    private int grab(float x, float y) {
        float reach = 24 * density;
        // An edge is within reach only along its own length, widened by the reach.
        boolean besideY = y > shown.top - reach && y < shown.bottom + reach;
        boolean besideX = x > shown.left - reach && x < shown.right + reach;
        int edges = 0;
        // When both sides are in reach of a narrow frame, left wins; at most one horizontal and
        // one vertical edge are grabbed.
        if (besideY && Math.abs(x - shown.left) < reach) {
            edges |= LEFT;
        } else if (besideY && Math.abs(x - shown.right) < reach) {
            edges |= RIGHT;
        }
        if (besideX && Math.abs(y - shown.top) < reach) {
            edges |= TOP;
        } else if (besideX && Math.abs(y - shown.bottom) < reach) {
            edges |= BOTTOM;
        }
        // MOVE only when no edge is in reach; a touch outside the frame and away from the edges
        // grabs nothing.
        return edges == 0 && shown.contains(x, y) ? MOVE : edges;
    }

    /** Moves the frame or its grabbed edges by dx, dy image pixels, inside the image, at least 48dp a side. */
    private void drag(float dx, float dy) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        if (grabbed == MOVE) {
            // The offset is clamped to -left..w-right, so a move stops at the image border without
            // resizing the frame.
            frame.offset(Math.max(-frame.left, Math.min(w - frame.right, dx)),
                    Math.max(-frame.top, Math.min(h - frame.bottom, dy)));
            return;
        }
        // 48dp in view pixels turned into bitmap pixels. For example, density 2 and scale 0.5 give
        // 192.
        float min = 48 * density / scale;
        if ((grabbed & LEFT) != 0) {
            // Each edge stops at the image border and at min from the opposite edge.
            frame.left = Math.max(0, Math.min(frame.left + dx, frame.right - min));
        }
        if ((grabbed & RIGHT) != 0) {
            frame.right = Math.min(w, Math.max(frame.right + dx, frame.left + min));
        }
        if ((grabbed & TOP) != 0) {
            frame.top = Math.max(0, Math.min(frame.top + dy, frame.bottom - min));
        }
        if ((grabbed & BOTTOM) != 0) {
            frame.bottom = Math.min(h, Math.max(frame.bottom + dy, frame.top + min));
        }
    }
}
