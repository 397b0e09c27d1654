package com.velradex.background.blur.depth.focus;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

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
        // Routes resolver calls on MediaStore URIs to MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** A photo with a sharp edge: left half red, right half blue, a white square in the middle. */
    public static Bitmap photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // The halves meet at width / 2, for example at x 160 when width is 320.
        canvas.drawRect(0, 0, width / 2f, height, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(width / 2f, 0, width, height, paint);
        paint.setColor(Color.WHITE);
        // The square spans 40% to 60% of each side, for example 128..192 x 96..144 at 320 x 240.
        canvas.drawRect(width * 0.4f, height * 0.4f, width * 0.6f, height * 0.6f, paint);
        return bitmap;
    }

    /** Writes photo(width, height) as a JPEG file in the app's cache directory and returns its path. */
    public static String writePhoto(String name, int width, int height) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 is still lossy, which is why the tests compare colours with tolerances.
            photo(width, height).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getPath();
    }

    /** Whether the view shows photo(): its drawable, drawn, is red at the middle of its left edge. */
    public static boolean showsPhoto(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable == null) {
            return false;
        }
        // Drawing into 100 x 100 scales any drawable, so (2, 50) falls in its red left half
        // whatever its size.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 100, 100);
        drawable.draw(new Canvas(bitmap));
        int pixel = bitmap.getPixel(2, 50);
        // The thresholds leave room for JPEG and scaling error.
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    /** Runs the main looper until work that background threads post to it has landed. */
    public static void settle() throws InterruptedException {
        // Twenty rounds of idle and a 25 ms sleep, about 0.5 s in all. The last idle runs whatever
        // arrived during the final sleep.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** FileProvider keeps its roots in a static cache, which would outlive each test's data directory. */
    public static void clearFileProviderRoots() throws ReflectiveOperationException {
        // Reads the private static field by name; if FileProvider has no field called sCache, this
        // throws NoSuchFieldException.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A touch event with one pointer per (x, y) pair; callers put the pointer index in POINTER_DOWN/UP. */
    public static void touch(View view, int action, float... xy) {
        // An odd trailing value has no partner and is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their indices, 0 to count - 1, the same numbers callers put into
            // POINTER_DOWN and POINTER_UP.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // The event goes straight to the view, so the coordinates are in that view's own space.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
