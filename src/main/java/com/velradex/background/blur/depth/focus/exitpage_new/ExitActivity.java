/*
 * Shows an exit screen with six ad tiles, a rate button and an exit button. onCreate builds one
 * holder per tile from the paired id arrays, reads a JSON ad list from a file on external storage
 * through readAdsFile and parseAds, and binds the result with bindAds. When that yields no ads it
 * uses the built-in names and links instead. It then polls LauncherActivity.isAdReady every two
 * seconds on the shared handler; once that reports ready, the file is reread half a second later
 * and the tiles are rebound if the file has content.
 */
package com.velradex.background.blur.depth.focus.exitpage_new;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import androidx.core.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velradex.background.blur.depth.focus.R;
import com.velradex.background.blur.depth.focus.activity.LauncherActivity;
import model.ExitAppInfo;
import defaults.DefaultAdList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends Activity {

    /**
     * JSON field names read from each entry of the exit_ads array; parseAds requires all of them
     * except the local icon path.
     */
    String appNameKey = "app_name";
    String playStoreLinkKey = "app_play_store_link";
    String iconLinkKey = "app_icon_link";
    String versionNumberKey = "version_number";
    String localIconPathKey = "local_path_for_app_icon";

    /**
     * Hidden folder on external storage; readAdsFile returns an empty string when this file does
     * not exist.
     */
    String adsFilePath = Environment.getExternalStorageDirectory() + "/.Visu/scripts/vs_exitAds.txt";
    String adsJson;

    // array to store exit ads
    private ArrayList<ExitAppInfo> exitAds;

    /**
     * Created during field initialisation, so its callbacks run on the thread that creates the
     * activity; onDestroy clears them.
     */
    Handler handler = new Handler();

    /**
     * Paired by index with titleViewIds, so tile i is image i plus title i; both arrays must keep
     * the same length because the loop in onCreate only checks this one.
     */
    int[] imageViewIds = new int[]{R.id.app_image_1, R.id.app_image_2, R.id.app_image_3, R.id.app_image_4, R.id.app_image_5, R.id.app_image_6};
    int[] titleViewIds = new int[]{R.id.app_title_1, R.id.app_title_2, R.id.app_title_3, R.id.app_title_4, R.id.app_title_5, R.id.app_title_6};

    ArrayList<AdViewHolder> adViews = new ArrayList<>();

    /**
     * Keeps one tile's image and title together so bindAds can address tiles by position.
     */
    class AdViewHolder {
        ImageView image;
        TextView title;

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exit_net);

        // One animation object is started on all six images, so they animate together.
        Animation zoomin = AnimationUtils.loadAnimation(this, R.anim.exit_anim);
        zoomin.setDuration(1700);
        Button rateus = findViewById(R.id.rateus);
        Button exit = findViewById(R.id.exit);

        rateus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri storeUri = Uri.parse(getString(R.string.app_url));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(storeUri);
                startActivity(intent);
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes only this activity; the delayed callbacks are removed in onDestroy.
                finish();
            }
        });

        // Fills adViews in the same order as the id arrays, which bindAds relies on to match ad i
        // to tile i.
        for (int i = 0; i < imageViewIds.length; i++) {
            AdViewHolder holder = new AdViewHolder();
            holder.image = findViewById(imageViewIds[i]);
            holder.title = findViewById(titleViewIds[i]);
            holder.image.startAnimation(zoomin);
            adViews.add(holder);
        }
        exitAds = new ArrayList<>();

        try {
            // readAdsFile already catches IOException itself; this catch covers anything else
            // thrown while reading.
            adsJson = readAdsFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (adsJson != null && adsJson.length() > 0) {
            exitAds = parseAds(adsJson);
        }
        // Covers a missing file, an unreadable file, and JSON that parses to no entries; the
        // defaults only set a name and a store link.
        if (exitAds.isEmpty()) {
            // fall back to the built-in ads
            for (int i = 0; i < 6; i++) {
                ExitAppInfo ads = new ExitAppInfo();
                ads.setPlayStoreLink(DefaultAdList.APP_LINKS[i]);
                ads.setAppName(DefaultAdList.APP_NAMES[i]);
                exitAds.add(ads);
            }
        }

        bindAds(exitAds);

        // A delay of 0 makes the first readiness check run as soon as the main thread is free
        // after onCreate returns.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (LauncherActivity.isAdReady()) {
                        ExitActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Waits a further 500 ms before rereading the ads file.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        String jsonAds = null;
                                        try {
                                            jsonAds = readAdsFile();
                                        } catch (Exception e) {
                                            e.printStackTrace();

                                        }
                                        if (jsonAds != null && jsonAds.length() > 0) {
                                            ArrayList<ExitAppInfo> newExitAds = parseAds(jsonAds);
                                            // Old ads are dropped only when the reread parsed at
                                            // least one entry; in every case the list is rebound.
                                            if (newExitAds.size() > 0) {
                                                exitAds.clear();
                                            }
                                            exitAds.addAll(newExitAds);
                                            bindAds(exitAds);
                                        }
                                    }
                                }, 500);


                            }
                        });
                    } else {
                        // Reposts this same runnable, so the check repeats every 2000 ms until the
                        // ad is ready or onDestroy removes it.
                        handler.postDelayed(this, 2000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0);
    }

    /**
     * Binds at most adViews.size() ads; with 4 ads, tiles 0 to 3 are set and tiles 4 and 5 keep
     * whatever they showed before.
     */
    private void bindAds(final ArrayList<ExitAppInfo> ads) {
        for (int i = 0; i < adViews.size(); i++) {
            AdViewHolder holder = adViews.get(i);
            if (i < ads.size()) {
                holder.title.setText(ads.get(i).getAppName());

                try {
                    // Any exception while resolving the icon is caught here, leaving that tile's
                    // image unchanged while its title and click still get set.
                    File cache = new File(ads.get(i).getLocalIconPath());
                    if (cache.exists()) {
                        Uri iconUri;
                        // On API 23 and above a content URI from the FileProvider is used, with
                        // the authority taken from a string resource; older versions use a plain
                        // file URI.
                        if (Build.VERSION.SDK_INT > 22) {
                            iconUri = FileProvider.getUriForFile(this, getString(R.string.provider), cache);
                        } else {
                            iconUri = Uri.fromFile(cache);
                        }
                        holder.image.setImageURI(iconUri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The listener reads ads.get(index) at click time, so it shows the entry at that
                // position in the list as it is when the tile is tapped.
                final int index = i;
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Uri storeUri = Uri.parse(ads.get(index).getPlayStoreLink());
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(storeUri);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Joins all lines without separators, which JSON parsing tolerates; returns an empty string,
     * never null, when the file is missing or reading fails.
     */
    public String readAdsFile() {
        StringBuilder fileContentBuilder = new StringBuilder();
        File adsFile = new File(adsFilePath);
        if (adsFile.exists()) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(adsFile));
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    fileContentBuilder.append(line);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                // A read error discards anything read so far, so callers never parse a partial
                // file.
                if (fileContentBuilder.length() > 0) {
                    fileContentBuilder.delete(0, fileContentBuilder.length());
                }

            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }

        }

        return fileContentBuilder.toString();
    }

    // parses ads from the JSON text
    private ArrayList<ExitAppInfo> parseAds(String json) {
        // list of parsed ads
        ArrayList<ExitAppInfo> servedAds = new ArrayList<>();


        // parse ads
        try {
            // A malformed string or a missing exit_ads array throws JSONException, handled below
            // by returning an empty list.
            JSONObject jobj = new JSONObject(json);

            if (jobj == JSONObject.NULL) {
                return servedAds;
            }
            JSONArray adsJsonArray = jobj.getJSONArray("exit_ads");
            if (adsJsonArray == null || adsJsonArray.length() <= 0) {
                return servedAds;
            }

            for (int i = 0; i < adsJsonArray.length(); i++) {
                JSONObject eachadJobj = adsJsonArray.getJSONObject(i);
                if (eachadJobj == JSONObject.NULL) {
                    continue;
                }
                ExitAppInfo ads = new ExitAppInfo();
                // A missing required key throws JSONException, which ends the whole loop: if entry
                // 3 lacks version_number, only entries 1 and 2 are returned.
                ads.setAppName(eachadJobj.getString(appNameKey));
                ads.setIconLink(eachadJobj.getString(iconLinkKey));
                try {
                    // The local icon path is optional; when it is absent the exception is caught
                    // here and the entry is still kept.
                    String localPath = eachadJobj.getString(localIconPathKey);
                    if (localPath != null) {
                        ads.setLocalIconPath(localPath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ads.setPlayStoreLink(eachadJobj.getString(playStoreLinkKey));
                ads.setVersionNumber(eachadJobj.getInt(versionNumberKey));
                servedAds.add(ads);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return servedAds;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // stop pending callbacks
        if (handler != null) {
            // Passing null removes every runnable still queued on this handler, which stops the
            // polling loop.
            handler.removeCallbacksAndMessages(null);
        }
    }

}
