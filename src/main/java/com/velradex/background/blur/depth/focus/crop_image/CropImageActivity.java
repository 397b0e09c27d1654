/*
 * Receives an image Uri from the intent, decodes it at a reduced size into a CropImageView, and on
 * Crop saves the view's framed part to a new cache file. Every exit that carries a result goes
 * through finishWith, which packs the Uri and the error into the extras
 * CropImage.getActivityResult reads.
 */
package com.velradex.background.blur.depth.focus.crop_image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velradex.background.blur.depth.focus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen. Crop writes the framed part as a JPEG in the cache dir and finishes with
 * RESULT_OK and that file's Uri; a failure finishes with 204 and the error; Cancel and Back finish
 * with RESULT_CANCELED.
 */
public class CropImageActivity extends AppCompatActivity {
    /** Images are decoded at a power-of-two fraction of their size, at most this long a side. */
    private static final int MAX_SIZE = 2048;
    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image_activity);
        cropImageView = findViewById(R.id.crop_image_view);
        findViewById(R.id.crop_image_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.crop_image_crop).setOnClickListener(v -> crop());
        Intent intent = getIntent();
        // Guidelines are set before the image; a missing extra leaves them null, which draws none.
        cropImageView.setGuidelines((CropImageView.Guidelines) intent.getSerializableExtra(CropImage.EXTRA_GUIDELINES));
        try {
            cropImageView.setImageBitmap(decode(intent.getParcelableExtra(CropImage.EXTRA_SOURCE)));
        } catch (IOException e) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, e);
        }
    }

    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass reads only the size; the stream is opened again below because this read
        // consumed it.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits: 5000 px needs 4, giving 1250, since
        // 5000 / 2 = 2500 is still above 2048.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        // Null here means the content could not be decoded as an image by the platform.
        if (bitmap == null) {
            throw new IOException("Cannot decode " + uri);
        }
        return bitmap;
    }

    private void crop() {
        try {
            // createTempFile adds a unique part to the name, so each crop writes a new file and
            // earlier results are not overwritten.
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            finishWith(RESULT_OK, Uri.fromFile(file), null);
        } catch (IOException e) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, e);
        }
    }

    private void finishWith(int resultCode, Uri uri, Exception error) {
        // Both extras are put, possibly null, so the reader gets null for whichever one does not
        // apply.
        setResult(resultCode, new Intent().putExtra(CropImage.EXTRA_URI, uri).putExtra(CropImage.EXTRA_ERROR, error));
        finish();
    }
}
