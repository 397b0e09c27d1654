// Stand-in for the cross-promotion library's exit-apps loader, which is not served (the real one
// fetches the list and the icons). This thread writes the exit-apps file that
// exit_page_new.ExitActivity reads, with six plain entries and solid-colour icon files it makes
// itself, then calls onLoaded (onFailed if the files cannot be written).
package adloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.velradex.background.blur.depth.focus.AndroidVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import adlistener.AdLoadListener;

public class DefaultAdList extends Thread {
    private static final int[] COLORS = {
            Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA
    };
    private Context context;
    private AdLoadListener listener;

    public DefaultAdList(Context context, AdLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Writes .AppStudio/scripts/vs_exitAds.txt and .AppStudio/icons/app_N.png under the folder
     * ExitActivity reads from (the app's external files folder from API 30 on).
     */
    @Override
    public void run() {
        File root = AndroidVersion.isAtLeastR()
                ? new File(context.getExternalFilesDir(null), ".AppStudio")
                : new File(Environment.getExternalStorageDirectory(), ".AppStudio");
        File icons = new File(root, "icons");
        File scripts = new File(root, "scripts");
        icons.mkdirs();
        scripts.mkdirs();
        try {
            JSONArray ads = new JSONArray();
            for (int i = 0; i < COLORS.length; i++) {
                File icon = new File(icons, "app_" + (i + 1) + ".png");
                Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(COLORS[i]);
                try (FileOutputStream out = new FileOutputStream(icon)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                bitmap.recycle();
                ads.put(new JSONObject()
                        .put("app_name", "Sample App " + (i + 1))
                        .put("app_icon_link", "https://example.com/icons/app_" + (i + 1) + ".png")
                        .put("local_path_for_app_icon", icon.getAbsolutePath())
                        .put("app_play_store_link",
                                "https://play.google.com/store/apps/details?id=com.example.sample.app" + (i + 1))
                        .put("version_number", 1));
            }
            try (FileWriter writer = new FileWriter(new File(scripts, "vs_exitAds.txt"))) {
                writer.write(new JSONObject().put("exit_ads", ads).toString());
            }
            listener.onLoaded();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            listener.onFailed();
        }
    }

    /** Drops the context and the listener once the thread has finished. */
    public void release() {
        context = null;
        listener = null;
    }
}
