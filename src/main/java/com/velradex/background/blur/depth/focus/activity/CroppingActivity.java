package com.velradex.background.blur.depth.focus.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.velradex.background.blur.depth.focus.CropBlur;
import com.velradex.background.blur.depth.focus.R;
import com.velradex.background.blur.depth.focus.CropPathView;

/**
 * CropBlur's cut-out screen (request 675): the user traces the part to keep on a CropPathView drawn
 * over CropBlur.sourceBitmap. Done sets croppedBitmap to the traced part, at the source's size and
 * transparent outside the trace, and finishes with RESULT_OK. Cancel and Back finish without it.
 */
public class CroppingActivity extends AppCompatActivity {
    /**
     * Static so CropPathView can reach them without a reference to the activity. Nothing here
     * clears them on finish.
     */
    public static Bitmap sourceBitmap;
    public static Bitmap croppedBitmap;
    public static View resetImage;
    public static View resetLayout;
    public static float cropOffsetX = 0f;
    public static float cropOffsetY = 0f;
    public static boolean helpEnabled;

    private CropPathView cropPathView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceBitmap = CropBlur.sourceBitmap;
        // Cleared on every open so a cancelled session leaves no earlier result.
        croppedBitmap = null;
        helpEnabled = true;
        setContentView(R.layout.activity_cropping);
        resetImage = findViewById(R.id.reset);
        resetLayout = resetImage;
        cropPathView = findViewById(R.id.someView);
        // Clears the path that CropPathView's static fields keep from an earlier session.
        cropPathView.clearDrawing();
        resetLayout.setOnClickListener(v -> cropPathView.clearDrawing());
        findViewById(R.id.cancel).setOnClickListener(v -> finish());
        findViewById(R.id.done).setOnClickListener(v -> {
            croppedBitmap = cutOut();
            setResult(RESULT_OK);
            finish();
        });
    }

    /** The source masked by the traced path, closed from its last point back to its first. */
    private Bitmap cutOut() {
        Bitmap result = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The default paint fills the path opaque. SRC_IN then keeps source pixels only where the
        // path was filled.
        canvas.drawPath(CropPathView.strokePath, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        return result;
    }
}
