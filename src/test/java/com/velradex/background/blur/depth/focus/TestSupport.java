package com.velradex.background.blur.depth.focus;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import mediastore.MediaStoreProvider;

/** Test support: the media-store stand-in, photo files and the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void registerMediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** A photo with a sharp edge: left half red, right half blue, a white square in the middle. */
    public static Bitmap photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, width / 2f, height, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(width / 2f, 0, width, height, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(width * 0.4f, height * 0.4f, width * 0.6f, height * 0.6f, paint);
        return bitmap;
    }

    /** Writes photo(width, height) as a JPEG file in the app's cache directory and returns its path. */
    public static String writePhoto(String name, int width, int height) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo(width, height).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getPath();
    }

    /** Runs the main looper until work that background threads post to it has landed. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** FileProvider keeps its roots in a static cache, which would outlive each test's data directory. */
    public static void clearFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
