/*
 * Shows an exit screen with six app tiles, an alternating rate-us prompt and a rating dialog, and
 * closes when the exit button is tapped. onCreate reads a JSON ad file into the tile list and
 * falls back to built-in entries if that gives nothing, then binds the list to the tiles. It then
 * polls until the launcher reports ads ready and rereads the file once. After 1.5 s a
 * self-reposting runnable starts swapping the rate-us text and layout; tapping either stops it and
 * opens a dialog where a hand animation demonstrates the stars until the user rates. The chosen
 * rating decides between the store page and a feedback email.
 */
package com.velradex.background.blur.depth.focus.exit_page_new;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.velradex.background.blur.depth.focus.R;
import com.velradex.background.blur.depth.focus.SimpleRatingBar;
import com.velradex.background.blur.depth.focus.AndroidVersion;
import com.velradex.background.blur.depth.focus.activity.LauncherActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import defaults.DefaultAdList;

import model.ExitAppInfo;

/**
 * Receives star changes from the dialog's rating bar through onRatingChanged.
 */
public class ExitActivity extends AppCompatActivity implements SimpleRatingBar.OnRatingBarChangeListener {

    /**
     * The two rate-us views take turns on screen; onDestroy sets rateUsLayout to null, which the
     * toggle and startToggle check.
     */
    private RelativeLayout rateUsLayout;
    private TextView rateUsText;
    /**
     * Belongs to the rating dialog and is looked up again each time showRateDialog builds one, so
     * it stays null until the first dialog exists.
     */
    private TextView feedbackText;

    /**
     * Parallel id arrays: index i of each names the icon and title of tile i, so both must keep
     * the same length, and that length sets how many tiles get holders.
     */
    private final int[] appImageIds = {
            R.id.app_image_1, R.id.app_image_2, R.id.app_image_3,
            R.id.app_image_4, R.id.app_image_5, R.id.app_image_6
    };
    private final int[] appTitleIds = {
            R.id.app_title_1, R.id.app_title_2, R.id.app_title_3,
            R.id.app_title_4, R.id.app_title_5, R.id.app_title_6
    };

    /**
     * Package-visible so HandAnimationListener can drive the bar, the hand image and its
     * animation.
     */
    SimpleRatingBar ratingBar;
    ImageView handImage;
    Animation handAnimation;

    /**
     * Icon and title of one tile; its position in holders matches the index into the ad list.
     */
    private static class AppViewHolder {
        ImageView icon;
        TextView title;
    }

    private final ArrayList<AppViewHolder> holders = new ArrayList<>();
    /**
     * Last star value the user chose, with 0 meaning none yet; showRateDialog and
     * startHandAnimation reset it, and HandAnimationListener reads it to decide whether to keep
     * demonstrating.
     */
    float rating;
    /**
     * Only carries the 800 ms hand replays, so stopHandAnimation can clear all its messages
     * without touching other queued work.
     */
    final Handler delayHandler = new Handler(Looper.getMainLooper());

    // Alternates the rate-us text and layout with a circular reveal, re-posting itself every 1.5 s
    private Runnable toggleRunnable = new Runnable() {
        @Override
        public void run() {
            // The try/finally makes every pass, the early returns included, schedule the next one
            // on toggleHandler, so the loop continues until stopToggle or onDestroy removes it.
            try {
                // Text showing: reveal the layout over it and hide the text once the reveal ends;
                // otherwise do the reverse.
                if (rateUsText.getVisibility() == View.VISIBLE) {
                    if (rateUsLayout == null) {
                        return;
                    }
                    // bringToFront puts the incoming view above the outgoing one so the growing
                    // circle is drawn on top of it.
                    rateUsLayout.bringToFront();
                    rateUsLayout.setVisibility(View.INVISIBLE);
                    // Circular reveal needs API 21; older devices just swap the two views at once.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        if (rateUsText.getVisibility() == View.VISIBLE) {
                            rateUsText.setVisibility(View.GONE);
                        }
                        rateUsLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                    try {
                        // The circle grows from the left edge at mid-height up to twice the width,
                        // e.g. a 300 x 80 view gives center (0, 40) and radius 600, which passes
                        // the far corners at about 303.
                        int centerY = rateUsLayout.getHeight() / 2;
                        int radius = rateUsLayout.getWidth() * 2;
                        layoutRevealAnimator = ViewAnimationUtils.createCircularReveal(rateUsLayout, 0, centerY, 0.0f, radius);
                        layoutRevealAnimator.setDuration(1000);
                        rateUsLayout.setVisibility(View.VISIBLE);
                        layoutRevealAnimator.start();
                        // The listener is added right after start and still catches the end one
                        // second later; the outgoing view is hidden only then, so nothing blanks
                        // during the reveal.
                        layoutRevealAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                if (rateUsText.getVisibility() == View.VISIBLE) {
                                    rateUsText.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }

                            @Override
                            public void onAnimationStart(Animator animator) {
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    rateUsText.bringToFront();
                    rateUsText.setVisibility(View.INVISIBLE);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        if (rateUsLayout != null && rateUsLayout.getVisibility() == View.VISIBLE) {
                            rateUsLayout.setVisibility(View.GONE);
                        }
                        rateUsText.setVisibility(View.VISIBLE);
                        return;
                    }
                    try {
                        int centerY = rateUsText.getHeight() / 2;
                        int radius = rateUsText.getWidth() * 2;
                        textRevealAnimator = ViewAnimationUtils.createCircularReveal(rateUsText, 0, centerY, 0.0f, radius);
                        textRevealAnimator.setDuration(1000);
                        rateUsText.setVisibility(View.VISIBLE);
                        textRevealAnimator.start();
                        textRevealAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                if (rateUsLayout != null && rateUsLayout.getVisibility() == View.VISIBLE) {
                                    rateUsLayout.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }

                            @Override
                            public void onAnimationStart(Animator animator) {
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                toggleHandler.postDelayed(toggleRunnable, 1500);
            }
        }
    };
    /**
     * Declared after toggleRunnable but only read when run executes, by which time the activity is
     * fully constructed.
     */
    private final Handler toggleHandler = new Handler(Looper.getMainLooper());


    /**
     * Rebuilt by every showRateDialog call.
     */
    private Dialog ratingDialog;
    /**
     * Kept so onDestroy can detach listeners and cancel a reveal still running.
     */
    private Animator layoutRevealAnimator;
    private Animator textRevealAnimator;

    /**
     * adsJson is the raw file text; exitAdsPath is set in onCreate and must be set before
     * readAdsFile is called.
     */
    private String adsJson;
    private String exitAdsPath;

    /**
     * Backs the tiles; this same list object is passed to bindAppList and captured by the tile
     * click listeners, so the later refresh changes them in place.
     */
    private ArrayList<ExitAppInfo> adList;

    /**
     * Holds the RateClick flag written when the dialog's rate text is tapped.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Runs the ad-ready polling loop; onDestroy clears it.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    // -------------------- LIFECYCLE --------------------

    @Override
    @SuppressLint("SuspiciousIndentation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must come before setContentView, since Android rejects window
        // features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exit_net);

        try {
            // From API 30 the app's own external files directory is used, earlier versions use the
            // shared storage root; the relative part is the same in both.
            exitAdsPath = AndroidVersion.isAtLeastR()
                    ? getExternalFilesDir(null).getAbsolutePath() + "/.AppStudio/scripts/vs_exitAds.txt"
                    : Environment.getExternalStorageDirectory() + "/.AppStudio/scripts/vs_exitAds.txt";

            // One Animation instance with a 1.7 s duration is started on all six icons.
            Animation exitAnim = AnimationUtils.loadAnimation(this, R.anim.exit_anim);
            exitAnim.setDuration(1700);

            handAnimation = AnimationUtils.loadAnimation(this, R.anim.hand_up);

            rateUsLayout = findViewById(R.id.rate_us_relative_layout);
            rateUsText = findViewById(R.id.rate_us);
            Button exitButton = findViewById(R.id.exit);

            prefs = getApplicationContext().getSharedPreferences("RatePreference", Context.MODE_PRIVATE);

            rateUsText.setOnClickListener(this::onRateUsTextClick);
            rateUsLayout.setOnClickListener(this::onRateUsLayoutClick);
            exitButton.setOnClickListener(this::onExitClick);

            // Initialize app views
            for (int i = 0; i < appImageIds.length; i++) {
                AppViewHolder holder = new AppViewHolder();
                holder.icon = findViewById(appImageIds[i]);
                holder.title = findViewById(appTitleIds[i]);
                holder.icon.startAnimation(exitAnim);
                holders.add(holder);
            }

            // Starts empty so the isEmpty check below works even when reading or parsing fails.
            adList = new ArrayList<>();

            try {
                adsJson = readAdsFile();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With no ad file, an empty one or one that gives no entries, the tiles fall back to
            // the six built-in entries; those entries have no icon path, so icons keep their
            // layout defaults.
            if (adsJson != null && adsJson.length() > 0) {
                adList = parseAdList(adsJson);
            }
            if (adList.isEmpty()) {
                // Exactly six defaults are added to match the six tiles, so both DefaultAdList
                // arrays must hold at least six items.
                for (int i = 0; i < 6; i++) {
                    ExitAppInfo obj = new ExitAppInfo();
                    obj.setPlayStoreLink(DefaultAdList.APP_LINKS[i]);
                    obj.setAppName(DefaultAdList.APP_NAMES[i]);

                    adList.add(obj);
                }
            }

            bindAppList(adList);

            // Polls every 2 s, starting at once, until LauncherActivity.isAdReady() is true; then,
            // 500 ms later, it rereads the file a single time and does not post itself again.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (LauncherActivity.isAdReady()) {
                            runOnUiThread(() ->
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                        String updatedAdsJson = null;
                                        try {
                                            updatedAdsJson = readAdsFile();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (updatedAdsJson != null && updatedAdsJson.length() > 0) {
                                            ArrayList<ExitAppInfo> updatedAdList = parseAdList(updatedAdsJson);
                                            // A non-empty reread replaces the current entries,
                                            // while an empty one leaves them as they are; tiles
                                            // past the new list's size keep their earlier text and
                                            // icon because bindAppList only fills indices below
                                            // the list size.
                                            if (updatedAdList.size() > 0) {
                                                adList.clear();
                                            }
                                            adList.addAll(updatedAdList);
                                            bindAppList(adList);
                                        }
                                    }, 500)
                            );
                        } else {
                            uiHandler.postDelayed(this, 2000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 0);

            // The first toggle pass runs 1.5 s after creation.
            new Handler(Looper.getMainLooper()).postDelayed(this::startToggle, 1500);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -------------------- CLICK HANDLERS --------------------

    private void onExitClick(View view) {
        finish();
    }

    /**
     * Stopping the toggle freezes the alternation while the dialog is open.
     */
    private void onRateUsTextClick(View view) {
        try {
            showRateDialog();
            stopToggle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as onRateUsTextClick; either rate-us view opens the dialog.
     */
    private void onRateUsLayoutClick(View view) {
        try {
            showRateDialog();
            stopToggle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -------------------- RATING HANDLERS --------------------

    @Override
    public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser) {
        // Only changes marked fromUser are handled; storing the value makes HandAnimationListener
        // stop replaying, and the prompt switches: 3 stars or fewer shows the feedback string,
        // more shows the five-star string, e.g. 3.5 gives rate_5_star.
        if (fromUser) {
            try {
                this.rating = rating;
                stopHandAnimation();
                if (rating <= 3.0f) {
                    feedbackText.setText(getString(R.string.feedback));
                } else {
                    feedbackText.setText(getString(R.string.rate_5_star));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onDismissClicked(View view) {
        ratingDialog.dismiss();
    }

    /**
     * Runs on every dismissal, whether by the close button, the back key or after rating, so the
     * hand loop and its pending replays end with the dialog.
     */
    private void onDialogDismissed(DialogInterface dialogInterface) {
        stopHandAnimation();
    }

    private void onRateClicked(View view) {
        try {
            // Records the tap whatever the rating is.
            prefsEditor = prefs.edit();
            prefsEditor.putBoolean("RateClick", true);
            prefsEditor.apply();

            // Rating 0 (untouched) or 4 and above opens the store and closes the dialog; anything
            // in between, e.g. 2.5, composes a feedback email and leaves the dialog open.
            if (rating == 0.0f) {
                rateNow();
                if (ratingDialog != null && ratingDialog.isShowing()) {
                    ratingDialog.dismiss();
                }
            } else if (rating >= 4.0f) {
                rateNow();
                if (ratingDialog != null && ratingDialog.isShowing()) {
                    ratingDialog.dismiss();
                }
            } else {
                try {
                    // The body lists model, manufacturer, OS release, device and screen size in
                    // pixels; from API 30 the activity's display gives real metrics, before that
                    // the window manager's default display is used.
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    if (AndroidVersion.isAtLeastR()) {
                        this.getDisplay().getRealMetrics(displayMetrics);
                    } else {
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    }
                    int height = displayMetrics.heightPixels;
                    int width = displayMetrics.widthPixels;
                    String body = "";
                    body += "\n Model: " + Build.MODEL + " (" + Build.MANUFACTURER + ")";
                    body += "\n OS: " + Build.VERSION.RELEASE;
                    body += "\n Device: " + Build.DEVICE;
                    body += "\n Screen: " + width + " X" + height;

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // message/rfc822 limits the chooser to apps that handle mail.
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@studio.example"});
                    intent.putExtra(Intent.EXTRA_TEXT, body);
                    startActivity(Intent.createChooser(intent, "Send feedback..."));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void rateNow() {
        try {
            // Tries the market: URI for this package first; if no app handles it, opens the
            // app_link string, and shows a toast when neither can be opened.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            try {
                Uri uri2 = Uri.parse(getString(R.string.app_link));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri2);
                startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                e2.printStackTrace();
                Toast.makeText(this, getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -------------------- APP GRID --------------------

    private void bindAppList(ArrayList<ExitAppInfo> adList) {
        try {
            // Walks the tiles and fills only those with a matching list entry; extra list entries
            // are ignored.
            for (int i = 0; i < holders.size(); i++) {
                AppViewHolder holder = holders.get(i);
                if (i < adList.size()) {
                    holder.title.setText(adList.get(i).getAppName());
                    holder.icon.setContentDescription(adList.get(i).getAppName());

                    // An icon is loaded only when a local path is set and the file exists; from
                    // API 23 the file is exposed through the FileProvider authority in
                    // R.string.provider, older versions use a plain file URI.
                    if (adList.get(i).getLocalIconPath() != null) {
                        try {
                            File imgFile = new File(adList.get(i).getLocalIconPath());
                            if (imgFile.exists()) {
                                Uri imageUri;
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    imageUri = FileProvider.getUriForFile(this,
                                            getString(R.string.provider), imgFile);
                                } else {
                                    imageUri = Uri.fromFile(imgFile);
                                }
                                holder.icon.setImageURI(imageUri);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The index is copied to a final local for the lambda; the list is read at tap
                    // time, so a refresh that changes the list in place changes where the tap
                    // goes.
                    final int index = i;
                    holder.icon.setOnClickListener(v -> {
                        openAppLink(adList, index, v);
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -------------------- TOGGLE LOGIC --------------------

    private void startToggle() {
        // The first pass goes through the layout's own message queue; every later pass is
        // scheduled by toggleHandler in the runnable's finally block. Nothing is posted once
        // onDestroy has nulled either field.
        if (rateUsLayout != null && toggleRunnable != null) {
            rateUsLayout.post(toggleRunnable);
        }
    }

    private void stopToggle() {
        try {
            // Removes the next pass queued on toggleHandler so the reveal loop stops.
            toggleHandler.removeCallbacks(toggleRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -------------------- RATING DIALOG + ANIMATION --------------------

    private void showRateDialog() {
        try {
            // Reset so an earlier dialog's rating does not carry over into onRateClicked.
            rating = 0.0f;

            // A fresh dialog is built on every call, and handImage, feedbackText and ratingBar are
            // rebound to its views.
            ratingDialog = new Dialog(this);
            ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ratingDialog.setContentView(R.layout.dialog_rate_app);
            // Touches outside do not close it, but back cancels it, which also runs the dismiss
            // listener.
            ratingDialog.setCanceledOnTouchOutside(false);
            ratingDialog.setCancelable(true);

            // Copies the window's current attributes and sizes it to its content; the result is
            // applied at setAttributes below.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = ratingDialog.getWindow();
            Objects.requireNonNull(window);
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            handImage = ratingDialog.findViewById(R.id.hand_image_view);
            ImageView dismissButton = ratingDialog.findViewById(R.id.close_rate_dialog);
            feedbackText = ratingDialog.findViewById(R.id.rate_5_stars);
            ratingBar = ratingDialog.findViewById(R.id.simple_rating_bar);

            ratingBar.setOnRatingBarChangeListener(this);

            dismissButton.setOnClickListener(this::onDismissClicked);

            // The first hand start is posted 200 ms later on its own Handler, not on delayHandler.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                startHandAnimation();
            }, 200);

            feedbackText.setOnClickListener(this::onRateClicked);

            ratingDialog.getWindow().setAttributes(layoutParams);
            ratingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ratingDialog.setOnDismissListener(this::onDialogDismissed);

            // Shown only while the activity is not finishing, since a dialog needs a live window
            // to attach to.
            if (!isFinishing() && ratingDialog != null && !ratingDialog.isShowing()) {
                ratingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets rating, plays hand_up and attaches the listener that, each time the animation ends
     * with rating still 0, fills the bar to five stars and replays the hand 800 ms later.
     */
    private void startHandAnimation() {
        try {
            rating = 0.0f;
            handImage.startAnimation(handAnimation);
            handImage.setVisibility(View.VISIBLE);
            handAnimation.setAnimationListener(new HandAnimationListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopHandAnimation() {
        try {
            // Clearing delayHandler drops any pending replay, which ends the demo loop before the
            // hand is hidden.
            delayHandler.removeCallbacksAndMessages(null);
            handImage.clearAnimation();
            handImage.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -------------------- JSON HANDLING --------------------

    private ArrayList<ExitAppInfo> parseAdList(String adsJson) {
        // Expects an object with an exit_ads array whose entries need app_name, app_icon_link,
        // app_play_store_link and version_number, while local_path_for_app_icon is optional. A
        // missing required key stops the loop and keeps the entries read so far: if entry 3 of 5
        // lacks version_number, two are returned. Malformed JSON or a missing exit_ads array gives
        // an empty list.
        ArrayList<ExitAppInfo> adList = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(adsJson);
            if (obj != JSONObject.NULL) {
                JSONArray adsList = obj.getJSONArray("exit_ads");
                if (adsList != null && adsList.length() > 0) {
                    for (int i = 0; i < adsList.length(); i++) {
                        try {
                            JSONObject adObj = adsList.getJSONObject(i);
                            if (adObj != JSONObject.NULL) {
                                ExitAppInfo exitAppInfo = new ExitAppInfo();
                                exitAppInfo.setAppName(adObj.getString("app_name"));
                                exitAppInfo.setIconLink(adObj.getString("app_icon_link"));
                                try {
                                    String localPath = adObj.getString("local_path_for_app_icon");
                                    if (localPath != null) {
                                        exitAppInfo.setLocalIconPath(localPath);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                exitAppInfo.setPlayStoreLink(adObj.getString("app_play_store_link"));
                                exitAppInfo.setVersionNumber(adObj.getInt("version_number"));
                                adList.add(exitAppInfo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return adList;
    }

    private void openAppLink(ArrayList<ExitAppInfo> adList, int adNo, View v) {
        try {
            // The stored link is opened as given; if nothing handles it, the text after the first
            // '=' is used as a package id for the web store page, e.g. a link ending in
            // ?id=com.example.app gives com.example.app. A link with no '=' fails that split and
            // the tap only logs.
            Uri uri = Uri.parse(adList.get(adNo).getPlayStoreLink());
            Intent appLinkIntent = new Intent(Intent.ACTION_VIEW);
            appLinkIntent.setData(uri);
            startActivity(appLinkIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            try {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + adList.get(adNo).getPlayStoreLink().split("=")[1]);
                Intent appLinkIntent = new Intent(Intent.ACTION_VIEW);
                appLinkIntent.setData(uri);
                startActivity(appLinkIntent);
            } catch (ActivityNotFoundException e1) {
                e1.printStackTrace();
                Toast.makeText(this, getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -------------------- CLEANUP --------------------

    @Override
    protected void onDestroy() {
        // Pending work on all three handlers is removed before the views they touch are nulled.
        super.onDestroy();
        try {
            if (uiHandler != null) uiHandler.removeCallbacksAndMessages(null);
            if (delayHandler != null) delayHandler.removeCallbacksAndMessages(null);
            if (toggleHandler != null) toggleHandler.removeCallbacks(toggleRunnable);

            if (toggleRunnable != null) toggleRunnable = null;

            rateUsLayout = null;

            // Dismissing here keeps the dialog from outliving the activity's window.
            if (ratingDialog != null && ratingDialog.isShowing()) {
                ratingDialog.dismiss();
                ratingDialog = null;
            }

            if (handImage != null) {
                handImage.clearAnimation();
                handImage = null;
            }

            if (handAnimation != null) {
                handAnimation.cancel();
                handAnimation = null;
            }

            // Listeners are removed before cancel, because cancel would otherwise run
            // onAnimationEnd and change visibility on views being released.
            if (layoutRevealAnimator != null) {
                layoutRevealAnimator.removeAllListeners();
                layoutRevealAnimator.cancel();
                layoutRevealAnimator = null;
            }
            if (textRevealAnimator != null) {
                textRevealAnimator.removeAllListeners();
                textRevealAnimator.cancel();
                textRevealAnimator = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the lines with no separator, which is enough for JSON. Returns an empty string if the
     * file is missing or cannot be read.
     */
    public String readAdsFile() {
        StringBuilder fileContents = new StringBuilder();
        // Line breaks are not kept, so a JSON string value split across lines is joined without
        // its newline.
        File adsFile = new File(exitAdsPath);
        if (adsFile.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(adsFile));
                String lineRead;
                while ((lineRead = br.readLine()) != null) {
                    fileContents.append(lineRead);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (fileContents.length() > 0) {
                    // What was read before the failure is dropped, so the caller falls back to
                    // the built-in entries.
                    fileContents.delete(0, fileContents.length());
                }
            } finally {
                // The reader is closed in finally whether reading succeeded or failed.
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return fileContents.toString();
    }
}
