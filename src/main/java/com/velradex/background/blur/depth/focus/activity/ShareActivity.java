/*
 * Shows one saved image, or one image from a passed list, and lets the user share it to a chosen
 * app, step through the list, or delete list items. onCreate reads either a single "media_object"
 * or a "media_object_paths" list with a start "position", wires every button, and builds one
 * reusable confirm dialog. Share buttons only record a target code and start the shared scale
 * animation; the animation's end listener performs the share. Deletes go through
 * MediaSaver.deleteMedia, which either deletes at once or hands back an IntentSender whose answer
 * arrives in onActivityResult. Confirmed items gather in deletedMedia and are returned as
 * "deleted_list" on back with deletions or when the list runs empty. A native ad is shown from the
 * shared holder, or loaded on demand when the device is online.
 */
package com.velradex.background.blur.depth.focus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.velradex.background.blur.depth.focus.R;
import com.velradex.background.blur.depth.focus.application.BlurBackgroundDepthApplication;
import com.velradex.background.blur.depth.focus.MediaFileScanner;
import com.velradex.background.blur.depth.focus.MediaSaver;
import com.velradex.background.blur.depth.focus.media.Media;

import nativeads.NativeAdHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import network.NetworkChecker;

import androidx.appcompat.app.AppCompatActivity;

/**
 * isFromList decides the source that sharing and navigation read: mediaList at currentPosition
 * when true, shareUri when false.
 */
public class ShareActivity extends AppCompatActivity {
    /** The last result an editor trimmed for sharing (EraserBlur.FingerBackgroundBlur). */
    public static Bitmap resultBitmap;
    private ImageView previewImage;
    /**
     * Set only in list mode and stays null otherwise; confirmDelete and onActivityResult remove
     * entries from it.
     */
    private ArrayList<Media> mediaList;
    private Animation scaleAnimation;
    private boolean isFromList = false;
    /**
     * Size of mediaList taken just before a delete, so updateNavigation can tell whether the
     * removed item was the last one.
     */
    private int previousListSize;
    /**
     * Index into mediaList of the shown image; the arrow handlers clamp it to the range 0 to size
     * - 1.
     */
    private int currentPosition;
    private ImageButton previousButton;
    private ImageButton nextButton;

    /**
     * The item being deleted; kept across the system confirmation so onActivityResult can finish
     * or undo the delete, and set to null once it is removed.
     */
    private Media selectedMedia;
    /**
     * Single-image mode only, parsed from the passed media path.
     */
    private Uri shareUri;
    private Dialog confirmDialog;
    private FrameLayout adContainer;
    private Animation bounceAnimation;
    private NativeAdHolder nativeAdHolder;

    /**
     * Taken from the shared ad holder; showNativeAd prefers it over fallbackNativeAd, and
     * onDestroy only drops the reference.
     */
    private NativeAd nativeAd;
    /**
     * Loaded by this screen through onNativeAdLoaded; onDestroy destroys it.
     */
    private NativeAd fallbackNativeAd;
    private NativeAdView nativeAdView;
    private View adLayout;

    /**
     * Items the user confirmed for deletion. An item is added before its delete completes and
     * taken out again when the result is RESULT_CANCELED.
     */
    private ArrayList<Media> deletedMedia;
    // 0 shows the delete dialog, 1-4 share to a specific app, 6 opens the chooser
    private int pendingShareTarget = 0;
    /**
     * Handed to MediaSaver and MediaFileScanner in place of this. It is cleared in onDestroy, so any
     * later get() returns null.
     */
    private WeakReference<ShareActivity> activityRef;


    /**
     * Sends deletedMedia back under "deleted_list" with RESULT_OK and closes the screen; this is
     * the only place a result is set.
     */
    private void finishWithDeletedResult() {
        try {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("deleted_list", deletedMedia);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after an item is removed, with previousListSize holding the size before removal. If the
     * removed item was the last, currentPosition moves to the new last index; otherwise it now
     * points at the item that slid into the removed slot. Example: 3 items, delete index 2, so 2
     * == 3 - 1 and currentPosition becomes 1 with previous shown and next hidden. Delete index 1
     * of 3 instead, so position stays 1, which now equals size - 1, and the third branch gives the
     * same arrows.
     */
    private void updateNavigation() {
        try {
            // Deleting the only item also lands here, since 0 == 1 - 1, and sets currentPosition
            // to -1.
            if (currentPosition == previousListSize - 1) {
                currentPosition = mediaList.size() - 1;
                if (mediaList.size() == 1) {
                    previousButton.setVisibility(View.INVISIBLE);
                    nextButton.setVisibility(View.INVISIBLE);
                } else if (mediaList.size() > 1) {
                    previousButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.INVISIBLE);
                } else {
                    previousButton.setVisibility(View.INVISIBLE);
                    nextButton.setVisibility(View.INVISIBLE);
                }
            } else if (currentPosition == 0) {
                if (mediaList.size() > 1) {
                    previousButton.setVisibility(View.INVISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    previousButton.setVisibility(View.INVISIBLE);
                    nextButton.setVisibility(View.INVISIBLE);
                }
            } else if (currentPosition == mediaList.size() - 1) {
                previousButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
            } else {
                previousButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
            // The dialog is closed here as well as in confirmDelete, so the arrows and image
            // update behind a closed dialog.
            confirmDialog.cancel();
            // An empty list closes the screen instead of loading, so the -1 index from the first
            // branch is never used for a lookup.
            if (mediaList.size() == 0) {
                finishAfterDelay();
            } else {
                Glide.with(this).load(mediaList.get(currentPosition).getPath()).into(previewImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once; finishWithDeletedResult runs 100 ms later on the main thread.
     */
    private void finishAfterDelay() {
        try {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(this::finishWithDeletedResult, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills nativeAdView through the ads manager, using nativeAd when present and fallbackNativeAd
     * otherwise, then replaces whatever the container held with inflatedView. nativeAdView must
     * already be found inside inflatedView before this call.
     */
    private void showNativeAd(View inflatedView, FrameLayout adContainer) {
        try {
            if (nativeAd != null) {
                BlurBackgroundDepthApplication.getInstance().getAdsManager().populateNativeAd(nativeAd, nativeAdView);
            } else {
                BlurBackgroundDepthApplication.getInstance().getAdsManager().populateNativeAd(fallbackNativeAd, nativeAdView);
            }
            adContainer.removeAllViews();
            adContainer.addView(inflatedView);
            adContainer.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception from getPackageInfo, such as an unknown package name, is read as not
     * installed.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Callback for loadNativeAd from onCreate. If the screen is finishing, destroyed or being
     * recreated, the ad is destroyed at once, since nothing here would show it; otherwise it
     * becomes fallbackNativeAd, which onDestroy destroys.
     */
    private void onNativeAdLoaded(NativeAd loadedNativeAd) {
        try {
            if(isDestroyed() || isFinishing() || isChangingConfigurations()){
                loadedNativeAd.destroy();
                return;
            }
            fallbackNativeAd = loadedNativeAd;
            // Inflated without a parent; showNativeAd attaches it to adContainer.
            adLayout = getLayoutInflater().inflate(R.layout.ad_unified, null);
            nativeAdView = adLayout.findViewById(R.id.ad);
            showNativeAd(adLayout, adContainer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps back one image and clamps at 0, hiding the previous arrow at the first image; next is
     * always shown, since a later image exists after stepping back.
     */
    private void showPreviousMedia(View view) {
        try {
            currentPosition--;
            if (currentPosition <= 0) {
                currentPosition = 0;
                previousButton.setVisibility(View.INVISIBLE);
            }
            Glide.with(this).load(mediaList.get(currentPosition).getPath()).into(previewImage);
            nextButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Target 3. Share starters only set pendingShareTarget and animate; the share runs when the
     * scale animation ends. Tapping a second share button before that overwrites the target, so
     * only the last one is shared.
     */
    private void startTwitterShare(ImageView twitter, View view) {
        try {
            twitter.startAnimation(scaleAnimation);
            pendingShareTarget = 3;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Target 6 opens the system chooser when the animation ends.
     */
    private void startMoreShare(ImageView more, View view) {
        try {
            pendingShareTarget = 6;
            more.startAnimation(scaleAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps forward and clamps at size - 1, hiding next at the last image. Example: size 3 at
     * position 1 becomes 2, 2 >= 2 clamps to 2 and hides next.
     */
    private void showNextMedia(View view) {
        try {
            currentPosition++;
            if (currentPosition >= mediaList.size() - 1) {
                currentPosition = mediaList.size() - 1;
                nextButton.setVisibility(View.INVISIBLE);
            }
            Glide.with(this).load(mediaList.get(currentPosition).getPath()).into(previewImage);
            // A list of one item keeps the previous arrow hidden.
            if (mediaList.size() > 1) {
                previousButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the dialog's "no" button; closes it without changing any list.
     */
    private void dismissDialog(View view) {
        try {
            confirmDialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the dialog's "yes" button. The shown item is recorded in deletedMedia before the
     * outcome is known. A null IntentSender means the delete is already done here; a non-null one
     * asks the user through the system, and the answer returns to onActivityResult under the same
     * request code.
     */
    private void confirmDelete(View view) {
        try {
            previousListSize = mediaList.size();
            selectedMedia = mediaList.get(currentPosition);
            deletedMedia.add(selectedMedia);
            IntentSender intentSender = MediaSaver.deleteMedia(activityRef.get(), selectedMedia);
            if (intentSender == null) {
                try {
                    // The item is found again by indexOf rather than currentPosition before it is
                    // removed.
                    int currentPos = mediaList.indexOf(selectedMedia);
                    String pathOfThisMedia = mediaList.get(currentPos).getPath();
                    mediaList.remove(currentPos);
                    // The scanner object is created only for its constructor's effect; no
                    // reference is kept.
                    new MediaFileScanner(activityRef.get(), pathOfThisMedia);
                    selectedMedia = null;
                    updateNavigation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    startIntentSenderForResult(intentSender, 40045, null, 0, 0, 0, null);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
            // The dialog closes on both paths, including while the system confirmation is pending.
            confirmDialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the share buttons, the dialog opens at once instead of waiting for the animation to
     * end.
     */
    private void showDeleteDialog(ImageButton delete, View view) {
        try {
            delete.startAnimation(bounceAnimation);
            confirmDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP returns to an existing LauncherActivity in the task and drops the
     * activities above it. This path finishes without setting the "deleted_list" result.
     */
    private void goToHome(View view) {
        try {
            Intent homeIntent = new Intent(getApplicationContext(), LauncherActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(homeIntent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Target 2; see the scale animation listener in onCreate.
     */
    private void startWhatsAppShare(ImageView whatsapp, View view) {
        try {
            whatsapp.startAnimation(scaleAnimation);
            pendingShareTarget = 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Target 4; see the scale animation listener in onCreate.
     */
    private void startInstagramShare(ImageView instagram, View view) {
        try {
            instagram.startAnimation(scaleAnimation);
            pendingShareTarget = 4;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Target 1; see the scale animation listener in onCreate.
     */
    private void startFacebookShare(ImageView facebook, View view) {
        try {
            facebook.startAnimation(scaleAnimation);
            pendingShareTarget = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After the user approves the system delete request, deleteMedia is called again for the same
     * item; only a null return counts as done and removes it from the list. A second non-null
     * return leaves the list unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        if (requestCode == 40045 && responseCode == Activity.RESULT_OK) {
            try {
                IntentSender intentSender = MediaSaver.deleteMedia(activityRef.get(), selectedMedia);
                if (intentSender == null) {
                    try {
                        int currentPos = mediaList.indexOf(selectedMedia);
                        String pathOfThisMedia = mediaList.get(currentPos).getPath();
                        mediaList.remove(currentPos);
                        new MediaFileScanner(activityRef.get(), pathOfThisMedia);
                        selectedMedia = null;
                        updateNavigation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Checked for every request code; the pending item leaves deletedMedia so it is not
        // reported as deleted.
        if (responseCode == Activity.RESULT_CANCELED) {
            deletedMedia.remove(selectedMedia);
        }
    }

    /**
     * With deletions recorded, back goes through finishAfterDelay so the caller receives the list;
     * otherwise the default back returns no result.
     */
    @Override
    public void onBackPressed() {
        if(deletedMedia.size() > 0){
            finishAfterDelay();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint({"NewApi", "InflateParams"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        try {
            deletedMedia = new ArrayList<>();
            activityRef = new WeakReference<>(this);
            adContainer = findViewById(R.id.popup_adPlaceHolder);
            // The holder may be null, in which case nativeAd stays null and the branches below
            // decide whether to load one.
            nativeAdHolder = BlurBackgroundDepthApplication.getInstance().getAdsManager().getNativeAdHolder();
            if(nativeAdHolder != null)
                nativeAd = nativeAdHolder.getNativeAd();

            // A ready ad is shown at once; otherwise one is requested when online, and the
            // container is hidden when offline.
            if (nativeAd != null) {
                if(adContainer.getVisibility() == View.GONE)
                    adContainer.setVisibility(View.VISIBLE);
                adLayout = getLayoutInflater().inflate(R.layout.ad_unified, null);
                nativeAdView = adLayout.findViewById(R.id.ad);
                showNativeAd(adLayout, adContainer);
            } else if (NetworkChecker.isNetworkAvailable(getApplicationContext())) {
                // The ad arrives later through onNativeAdLoaded.
                BlurBackgroundDepthApplication.getInstance().getAdsManager().loadNativeAd(getString(R.string.native_id), this::onNativeAdLoaded);
            }else {
                adContainer.setVisibility(View.GONE);
            }

            ImageView instagramView = findViewById(R.id.instagram);
            ImageView facebookView = findViewById(R.id.facebook);
            ImageView whatsappView = findViewById(R.id.whatsapp);
            ImageView twitterView = findViewById(R.id.twitter);
            ImageView moreView = findViewById(R.id.more);
            scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);

            ImageButton delete = findViewById(R.id.delete);
            previousButton = findViewById(R.id.left_bt);
            nextButton = findViewById(R.id.right_bt);
            previewImage = findViewById(R.id.preview_image);

            bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.btn_bounce);

            // The starting intent must carry extras; without them the outer catch skips all
            // remaining setup, including every click listener.
            isFromList = getIntent().getExtras().getBoolean("isFrom", false);
            previousButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);

            // Single-image mode: no list, the delete button is hidden, and both arrows stay
            // hidden.
            if (!isFromList) {
                try {
                    Media media = Objects.requireNonNull(getIntent().getExtras()).getParcelable("media_object");
                    if (media != null) {
                        shareUri = Uri.parse(media.getPath());
                        previewImage.setImageURI(shareUri);
                    } else {
                        // finish only marks the screen to close; the setup below still runs on
                        // this instance.
                        Toast.makeText(getApplicationContext(), "File not created successfully.Please try to create again.", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    delete.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    delete.setVisibility(View.VISIBLE);
                    // List mode. Example with 3 items: position 0 shows next only, position 2
                    // shows previous only, position 1 shows both; a one-item list keeps both
                    // hidden from above.
                    currentPosition = getIntent().getIntExtra("position", 0);
                    mediaList = getIntent().getParcelableArrayListExtra("media_object_paths");
                    if (mediaList.size() > 1) {
                        if (currentPosition == 0) {
                            previousButton.setVisibility(View.INVISIBLE);
                            nextButton.setVisibility(View.VISIBLE);
                        } else if (currentPosition == mediaList.size() - 1) {
                            previousButton.setVisibility(View.VISIBLE);
                            nextButton.setVisibility(View.INVISIBLE);
                        } else {
                            previousButton.setVisibility(View.VISIBLE);
                            nextButton.setVisibility(View.VISIBLE);
                        }
                    }
                    Glide.with(this).load(mediaList.get(currentPosition).getPath()).into(previewImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            previousButton.setOnClickListener(this::showPreviousMedia);

            nextButton.setOnClickListener(this::showNextMedia);

            confirmDialog = null;
            // One dialog is built here and reused by every delete and by target 0; setCancelable
            // lets back or an outside tap close it.
            confirmDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
            confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.alert_dialog, null);
            confirmDialog.setContentView(dialogView);
            confirmDialog.setCancelable(true);
            if (confirmDialog.getWindow() != null) {
                // The transparent window background leaves only the inflated layout visible.
                confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                confirmDialog.getWindow().setGravity(Gravity.CENTER);
            }

            Button cancelButton = dialogView.findViewById(R.id.no);
            Button deleteButton = dialogView.findViewById(R.id.yes);
            cancelButton.setOnClickListener(this::dismissDialog);

            deleteButton.setOnClickListener(this::confirmDelete);

            delete.setOnClickListener(view -> showDeleteDialog(delete, view));

            ImageButton navigateToHome = findViewById(R.id.home);
            navigateToHome.setOnClickListener(this::goToHome);

            whatsappView.setOnClickListener(view -> startWhatsAppShare(whatsappView, view));
            instagramView.setOnClickListener(view -> startInstagramShare(instagramView, view));
            facebookView.setOnClickListener(view -> startFacebookShare(facebookView, view));
            twitterView.setOnClickListener(view -> startTwitterShare(twitterView, view));
            moreView.setOnClickListener(view -> startMoreShare(moreView, view));

            // One scaleAnimation is shared by all five share buttons, so its end always acts on
            // the last value written to pendingShareTarget.
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Nested checks dispatch codes 1, 2, 3, 4 and 6; any other nonzero value does
                    // nothing, and 0 shows the delete dialog.
                    int target = pendingShareTarget;
                    if (target != 0) {
                        if (target != 1) {
                            if (target != 2) {
                                if (target != 3) {
                                    if (target != 4) {
                                        if(target == 6){
                                            try {
                                                Intent shareOtherIntent = new Intent();
                                                shareOtherIntent.setAction(Intent.ACTION_SEND);
                                                // The shared image is the current list item in list
                                                // mode, or shareUri in single-image mode.
                                                shareOtherIntent.putExtra(Intent.EXTRA_STREAM, isFromList ? Uri.parse(mediaList.get(currentPosition).getPath()) : shareUri);
                                                shareOtherIntent.setType("image/*");
                                                shareOtherIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                startActivity(Intent.createChooser(shareOtherIntent, "Share Via..."));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        try {
                                            // Target 4 is sent straight to that package when
                                            // installed; otherwise a toast is shown and nothing is
                                            // shared.
                                            if (isPackageInstalled("com.instagram.android")) {
                                                try {
                                                    Intent instagramIntent = new Intent();
                                                    instagramIntent.setAction(Intent.ACTION_SEND);
                                                    instagramIntent.setPackage("com.instagram.android");
                                                    instagramIntent.putExtra(Intent.EXTRA_STREAM, isFromList ? Uri.parse(mediaList.get(currentPosition).getPath()) : shareUri);
                                                    instagramIntent.setType("image/*");
                                                    instagramIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    startActivity(instagramIntent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                Toast.makeText(getApplicationContext(), getString(R.string.instagram_content), Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                } else {
                                    try {
                                        if (isPackageInstalled("com.twitter.android")) {
                                            // Target 3 sends straight to its package, and this
                                            // intent is built without the read-permission flag
                                            // that targets 2, 4 and 6 add.
                                            Intent twitterIntent = new Intent(android.content.Intent.ACTION_SEND);
                                            twitterIntent.putExtra(Intent.EXTRA_STREAM, isFromList ? Uri.parse(mediaList.get(currentPosition).getPath()) : shareUri);
                                            twitterIntent.setType("image/*");
                                            twitterIntent.setPackage("com.twitter.android");
                                            startActivity(twitterIntent);
                                        } else {
                                            Toast.makeText(getApplicationContext(), getString(R.string.twitter_content), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                try {
                                    // Target 2 sends straight to its package when installed;
                                    // otherwise a toast is shown.
                                    if (isPackageInstalled("com.whatsapp")) {
                                        try {
                                            Intent whatsappIntent = new Intent();
                                            whatsappIntent.setAction(Intent.ACTION_SEND);
                                            whatsappIntent.setPackage("com.whatsapp");
                                            whatsappIntent.putExtra(Intent.EXTRA_STREAM, isFromList ? Uri.parse(mediaList.get(currentPosition).getPath()) : shareUri);
                                            whatsappIntent.setType("image/*");
                                            whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            startActivity(whatsappIntent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), getString(R.string.whatsapp_content), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            try {
                                // Target 1 sets the package and still wraps the intent in a
                                // chooser.
                                if (isPackageInstalled("com.facebook.katana")) {
                                    try {
                                        Intent facebookIntent = new Intent(android.content.Intent.ACTION_SEND);
                                        facebookIntent.putExtra(Intent.EXTRA_STREAM, isFromList ? Uri.parse(mediaList.get(currentPosition).getPath()) : shareUri);
                                        facebookIntent.setType("image/*");
                                        facebookIntent.setPackage("com.facebook.katana");
                                        startActivity(Intent.createChooser(facebookIntent, "Share Image"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.facebook_content), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        try {
                            // Target 0 opens the delete dialog when one exists.
                            if (confirmDialog != null) {
                                confirmDialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        try{
            if(activityRef != null){
                activityRef.clear();
                activityRef = null;
            }
            if(nativeAd != null){
                nativeAd= null;
            }
            if(fallbackNativeAd != null){
                fallbackNativeAd.destroy();
                fallbackNativeAd = null;
            }
            if(nativeAdView != null){
                nativeAdView.destroy();
                nativeAdView = null;
            }
            if(nativeAdHolder != null){
                nativeAdHolder = null;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
