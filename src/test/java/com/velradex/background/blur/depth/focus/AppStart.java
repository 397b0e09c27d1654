package com.velradex.background.blur.depth.focus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.velradex.background.blur.depth.focus.activity.LauncherActivity;
import com.velradex.background.blur.depth.focus.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (mvn test -Dtest=AppStart; no Test suffix, so mvn test leaves it out): runs the app in
 * Robolectric as its host does, to LauncherActivity, with a PNG of each screen under target/app-start/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        for (File png : run(new File("target/app-start"))) {
            System.out.println("AppStart: " + png.getAbsolutePath());
        }
    }

    /**
     * Registers the media-store stand-in, puts three generated photos in it, starts SplashActivity, lets
     * its timer run and starts each screen the app asks for until LauncherActivity is up; returns the
     * PNGs, one per screen, in order.
     */
    static List<File> run(File dir) throws Exception {
        // Comes before the inserts below, which need a media store to write to.
        TestSupport.registerMediaStore();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (int i = 1; i <= 3; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_000" + i + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera/");
            // Adding i keeps each DATE_TAKEN distinct, so the photos sort newest last: IMG_0003.
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis() + i);
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = resolver.openOutputStream(uri)) {
                // Sizes 640x640, 800x640 and 960x640, so the photos differ.
                TestSupport.photo(480 + 160 * i, 640).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // An existing directory is fine; a rerun overwrites files with the same names.
        dir.mkdirs();
        List<File> pngs = new ArrayList<>();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (true) {
            TestSupport.settle();
            // Left to right, size() + 1 is added as numbers before the string join, so the first
            // file is 1-SplashActivity.png.
            pngs.add(writePng(screen, new File(dir, pngs.size() + 1 + "-" + screen.getClass().getSimpleName() + ".png")));
            if (screen instanceof LauncherActivity) {
                return pngs;
            }
            // The splash's timer ticks on its own thread once a second.
            Intent next = null;
            // Real sleeps, because the timer runs off the main looper; the wait is at most 200 x
            // 50 ms = 10 s per screen.
            for (int i = 0; i < 200 && next == null; i++) {
                Thread.sleep(50);
                // Runs the main-looper tasks the timer thread has posted, including the next
                // startActivity.
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(screen).getNextStartedActivity();
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Built with the started Intent, so the new screen sees its extras.
            screen = Robolectric.buildActivity(type, next).setup().get();
        }
    }

    private static File writePng(Activity screen, File file) throws Exception {
        View decor = screen.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so the decor must be laid out by now.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
