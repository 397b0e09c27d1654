/*
 * Runs the app's home screen. It shows the entry tiles, sizes the banner, gathers ad consent and
 * starts ad loading once storage permissions are held. Each tile tap stores a numeric code in
 * selectedOption and asks PermissionHelper to run the matching action. onRequestPermissionsResult
 * reads the same code to route to the gallery, the saved-images screen or the circle and gradient
 * editor after a grant. Ad state is shared through the static adReady flag, which the loader
 * listener sets and isAdReady exposes. Back opens an exit screen for a result, and the launcher
 * finishes when that screen returns.
 */
package com.velradex.background.blur.depth.focus.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;
import com.velradex.background.blur.depth.focus.CircleAndGradientBlurActivity;
import com.velradex.background.blur.depth.focus.R;
import com.velradex.background.blur.depth.focus.application.BlurBackgroundDepthApplication;
import com.velradex.background.blur.depth.focus.custom_gallery.GalleryActivity;
import com.velradex.background.blur.depth.focus.exit_page_new.ExitActivity;

import java.lang.ref.WeakReference;

import adlistener.AdLoadListener;
import adloader.DefaultAdList;
import consent.ConsentManager;
import consentform.ConsentFormError;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import network.NetworkChecker;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import permissions.PermissionHelper;
import preferences.PreferenceProvider;

public class LauncherActivity extends AppCompatActivity{
    /**
     * Static, so other classes can read it through isAdReady without holding this activity. Only
     * the listener built in startAdLoader writes it, always to true, and nothing in this class
     * sets it back to false.
     */
    static boolean adReady;
    /**
     * Weak handle on this activity, used as the Glide context in onCreate and cleared in
     * onDestroy.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Null until startAdLoader runs. initAds tests it so a repeated call starts no second loader,
     * and onDestroy sets it back to null after release.
     */
    private DefaultAdList adLoader;
    /**
     * Code of the last tapped tile: 1 erase, 2 crop, 3 circle card, 5 text, 6 shapes, 7 saved
     * images, 8 circle layout. It stays 0 until a tile is tapped, and a permission result with 0
     * opens nothing.
     */
    private int selectedOption = 0;
    private AdLoadListener adListener;
    /**
     * Kept as fields so onCreate can attach listeners. Each card repeats the action of its
     * matching layout, except the circle pair, whose two targets lead to different screens.
     */
    private CardView eraseBlurCard, textBlurCard, cropBlurCard, shapesBlurCard, circleBlurCard;
    /**
     * Holds the subscription for the saved-images check started in openMyCreations.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Full-screen overlay with a spinner, shown while the consent form is pending. checkConsent
     * hides it once consent resolves or when no form is needed.
     */
    private FrameLayout blockerLayout;

    private void initAds(){
        // Without a connection no loader is created, and adReady stays as it was. One loader is
        // started per launcher; onDestroy joins and releases it.
        if(adLoader == null && NetworkChecker.isNetworkAvailable(getApplicationContext())){
            startAdLoader();
        }
    }
    /**
     * Only computes and stores the banner size; onCreate calls it once before the tiles are set
     * up.
     */
    private void loadBannerAd(){
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // The width in dp is the pixel width divided by density, truncated by the int cast. For
        // example, 1080 px at density 3.0 gives 360.
        int adWidth= (int) (outMetrics.widthPixels / outMetrics.density);
        // The anchored adaptive size for that width and the current orientation is stored on the
        // shared ads manager; no banner is loaded here.
        AdSize adSize=AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getApplicationContext(),adWidth);
        BlurBackgroundDepthApplication.getInstance().getAdsManager().setBannerAdSize(adSize);
    }
    /**
     * Emits one item and then completes, so the chain built on it runs its map step exactly once
     * per subscription.
     */
    private static Observable<String> emptyStringSource() {
        return Observable.just("");
    }
    /**
     * Starts GalleryActivity with the tile code under the key "pos", so the gallery receives the
     * same number the tile stored.
     */
    private void openGallery(int option) {
        final Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
        intent.putExtra("pos",option);
        startActivity(intent);
    }

    /**
     * Static read of the shared flag. It stays true once any launcher's loader has reported a
     * load, even after that launcher is destroyed.
     */
    public static boolean isAdReady() {
        return adReady;
    }
    // Loads ads on a background thread and marks them ready once loaded.
    private void startAdLoader() {
        // onFailed leaves adReady untouched, so a failed load keeps whatever value was already
        // there.
        adListener = new AdLoadListener(){
            @Override
            public void onLoaded() {
                adReady = true;
            }
            @Override
            public void onFailed() {
            }
        };
        adLoader = new DefaultAdList(getApplicationContext(), adListener);
        adLoader.start();
    }
    /**
     * Opens the saved-images screen after running the bucket check off the main thread. A failure
     * while building the chain is printed, and nothing opens.
     */
    private void openMyCreations() {
        try {
            // The single empty string only drives the map step. hasBlurImages runs on the
            // IO scheduler and the Boolean is delivered on the main thread. The
            // subscription is added to disposables.
            disposables.add(emptyStringSource()
                    .map(this::hasBlurImages)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<Boolean>() {
                        @Override
                        protected void onStart() {
                            super.onStart();
                        }
                        @Override
                        public void onNext(Boolean hasImages) {
                            // hasImages is not read: the screen opens behind the permission check
                            // whether the bucket is empty or not. The callback passed is this
                            // observer's own openActivity.
                            PermissionHelper.runWithPermissions(LauncherActivity.this, this::openActivity);
                        }
                        // An error anywhere in the chain ends here silently, so the screen does
                        // not open.
                        @Override
                        public void onError(Throwable th) {

                        }
                        @Override
                        public void onComplete() {

                        }
                        // A failure to start the screen is printed rather than rethrown, so it
                        // does not reach the observer.
                        private void openActivity() {
                            try {
                                final Intent intent = new Intent(getApplicationContext(), MyCreationsActivity.class);
                                startActivity(intent);
                            } catch (Exception e) {
                               e.printStackTrace();
                            }
                        }
                    }));
        } catch (Exception e) {
           e.printStackTrace();
        }
    }
    // Checks whether the app's own image folder already holds any saved pictures.
    private Boolean hasBlurImages(String input) {
        try {
            // Only the ID and display name columns are requested, because the caller needs just
            // the row count.
            final String[] columns={MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME};
            final String selection=MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=? ";
            // The bucket name must match exactly; images stored in any other folder are not
            // counted.
            final String[] selectionArgs = {"BlurBackground-DepthFocus",};
            // try-with-resources closes the cursor on every path out of this block, including the
            // early return of TRUE.
            try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs, "datetaken DESC")) {
                if (cursor != null) {
                    try {
                        // One row is enough. The newest-first sort order has no effect on the
                        // count.
                        if (cursor.getCount() > 0) {
                            return Boolean.TRUE;
                        } else {
                            cursor.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for a null cursor, an empty result or any exception, so a failed query reads the
        // same as "no images".
        return Boolean.FALSE;
    }

    /**
     * Needs blockerLayout, which onCreate assigns before calling this. The overlay and consent
     * form appear only when the consent manager does not yet allow ad requests.
     */
    private void checkConsent(){
        try {
            if (!BlurBackgroundDepthApplication.getInstance().getConsentManager().canRequestAds()) {
                blockerLayout.setVisibility(View.VISIBLE);
               ProgressBar progressBar=findViewById(R.id.block_progress_bar);
               // Tints the overlay's spinner white.
               com.velradex.background.blur.depth.focus.DrawableUtils.setColor(progressBar.getIndeterminateDrawable(),getResources().getColor(R.color.White));
                BlurBackgroundDepthApplication.getInstance().getConsentManager().gatherConsent(this, new ConsentManager.OnConsentListener() {
                    @Override
                    public void onConsentResult(ConsentFormError consentError) {
                        blockerLayout.setVisibility(View.GONE);
                        // Consent is checked again after the form, because the outcome can still
                        // forbid ads. The consentError argument is not read.
                        if(BlurBackgroundDepthApplication.getInstance().getConsentManager().canRequestAds()){
                            SharedPreferences adPref = PreferenceProvider.getDefault(getApplicationContext());
                            // The stored flag makes initializeAds run only the first time consent
                            // is seen to allow ads; once the flag is true, later results skip it.
                            boolean canRequestAds = adPref.getBoolean("can_request_ads", false);
                            if(!canRequestAds) {
                                SharedPreferences.Editor editor = adPref.edit();
                                editor.putBoolean("can_request_ads", true);
                                // apply updates the preferences in memory at once and writes them
                                // to disk in the background, so initializeAds is not held up by
                                // the write.
                                editor.apply();
                                BlurBackgroundDepthApplication.getInstance().getAdsManager().initializeAds();
                            }
                        }
                    }
                });
            }else {
                // Consent already allows ads, so the overlay is hidden without a form. This branch
                // does not call initializeAds.
                blockerLayout.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 40 belongs to the exit screen started in onBackPressed. Its return finishes
        // the launcher whatever the resultCode.
        if (requestCode == 40) {
            finish();
        }
    }
    @Override
    public void onBackPressed() {
        try {
            // super is not called, so Back does not close the launcher directly. It marks an exit
            // request on the ads manager and waits for the exit screen's result.
            BlurBackgroundDepthApplication.getInstance().getAdsManager().setExitRequested(true);
            startActivityForResult(new Intent(getApplicationContext(), ExitActivity.class), 40);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PermissionHelper is set up before the layout is inflated, and so before any tile can
        // call runWithPermissions.
        PermissionHelper.init(this,getString(R.string.app_name));
        setContentView(R.layout.launcher2);
        try {
            // Assigned first because checkConsent, at the end of this method, shows or hides it.
            blockerLayout = findViewById(R.id.blocker_layout);
            activityRef = new WeakReference<>(this);
            loadBannerAd();
            CardView eraseBlurLayout = findViewById(R.id.erase_blur_layout);
            CardView cropBlurLayout = findViewById(R.id.crop_blur_layout);
            CardView circleBlurLayout = findViewById(R.id.circle_linear_blur_layout);
            CardView textBlurLayout = findViewById(R.id.text_photo_blur_layout);
            CardView shapesBlurLayout = findViewById(R.id.shapes_blur_layout);
            CardView creationsLayout = findViewById(R.id.creations_layout);
            ImageView pageBg = findViewById(R.id.page_bg);
            ImageView eraseBlurView = findViewById(R.id.erase_blur_view);
            ImageView textBlurView = findViewById(R.id.text_blur_view);
            ImageView cropBlurView = findViewById(R.id.crop_blur_view);
            ImageView shapesBlurView = findViewById(R.id.shapes_blur_view);
            ImageView circleBlurView = findViewById(R.id.circle_blur_view);
            // Every image loads through Glide with this activity as the context, so the requests
            // follow the activity's lifecycle.
            Glide.with(activityRef.get()).load(R.drawable.settings_page).into(pageBg);
            Glide.with(activityRef.get()).load(R.drawable.eraseblur).into(eraseBlurView);
            Glide.with(activityRef.get()).load(R.drawable.textblur).into(textBlurView);
            Glide.with(activityRef.get()).load(R.drawable.cropblur).into(cropBlurView);
            Glide.with(activityRef.get()).load(R.drawable.shapeblur).into(shapesBlurView);
            Glide.with(activityRef.get()).load(R.drawable.circleblur).into(circleBlurView);
            // One typeface loaded from assets is shared by all six tile labels.
            Typeface face = Typeface.createFromAsset(getAssets(), "ebrimabd.ttf");
            ((TextView) findViewById(R.id.erase_tv)).setTypeface(face);
            ((TextView) findViewById(R.id.crop_tv)).setTypeface(face);
            ((TextView) findViewById(R.id.blur_tv)).setTypeface(face);
            ((TextView) findViewById(R.id.text_tv)).setTypeface(face);
            ((TextView) findViewById(R.id.shapes_tv)).setTypeface(face);
            ((TextView) findViewById(R.id.creations_tv)).setTypeface(face);

            eraseBlurCard=findViewById(R.id.erase_blur_card);
            textBlurCard=findViewById(R.id.text_blur_card);
            cropBlurCard=findViewById(R.id.crop_blur_card);
            shapesBlurCard=findViewById(R.id.shapes_blur_card);
            circleBlurCard=findViewById(R.id.circle_blur_card);

            // Each gallery option has two tap targets, a layout and a card. Both set the same code
            // and open the gallery once permissions are ready.
            eraseBlurLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    try {
                        selectedOption = 1;
                        PermissionHelper.runWithPermissions(LauncherActivity.this, new PermissionHelper.Callback() {
                            @Override
                            public void onReady() {
                                openGallery(selectedOption);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            eraseBlurCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    try {
                        selectedOption = 1;
                        PermissionHelper.runWithPermissions(LauncherActivity.this, new PermissionHelper.Callback() {
                            @Override
                            public void onReady() {
                                openGallery(selectedOption);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            cropBlurLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        selectedOption = 2;
                        PermissionHelper.runWithPermissions(LauncherActivity.this, new PermissionHelper.Callback() {
                            @Override
                            public void onReady() {
                                openGallery(selectedOption);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            cropBlurCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        selectedOption = 2;
                        PermissionHelper.runWithPermissions(LauncherActivity.this, new PermissionHelper.Callback() {
                            @Override
                            public void onReady() {
                                openGallery(selectedOption);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // The circle card opens the gallery with code 3, while the circle layout further down
            // opens the circle and gradient editor directly with code 8.
            circleBlurCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedOption = 3;
                    PermissionHelper.runWithPermissions(LauncherActivity.this, new PermissionHelper.Callback() {
                        @Override
                        public void onReady() {
                            openGallery(selectedOption);
                        }
                    });
                }
            });


            textBlurLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        selectedOption = 5;
                        PermissionHelper.runWithPermissions(LauncherActivity.this, new PermissionHelper.Callback() {
                            @Override
                            public void onReady() {
                                openGallery(selectedOption);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            textBlurCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        selectedOption = 5;
                        PermissionHelper.runWithPermissions(LauncherActivity.this, new PermissionHelper.Callback() {
                            @Override
                            public void onReady() {
                                openGallery(selectedOption);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            shapesBlurLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        selectedOption = 6;
                        PermissionHelper.runWithPermissions(LauncherActivity.this, new PermissionHelper.Callback() {
                            @Override
                            public void onReady() {
                                openGallery(selectedOption);
                            }
                        });
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                }
            });
            shapesBlurCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        selectedOption = 6;
                        PermissionHelper.runWithPermissions(LauncherActivity.this, new PermissionHelper.Callback() {
                            @Override
                            public void onReady() {
                                openGallery(selectedOption);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // Code 7 goes through openMyCreations, which runs the permission check again before
            // the screen opens.
            creationsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedOption = 7;
                    PermissionHelper.runWithPermissions(LauncherActivity.this, new PermissionHelper.Callback() {
                        @Override
                        public void onReady() {
                            try {
                                openMyCreations();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });

            circleBlurLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Code 8 skips the gallery and opens the editor as soon as permissions are
                    // ready.
                    selectedOption = 8;
                    PermissionHelper.runWithPermissions(LauncherActivity.this, new PermissionHelper.Callback() {
                        @Override
                        public void onReady() {
                            final Intent intent = new Intent(LauncherActivity.this, CircleAndGradientBlurActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            });



            // Ads start here only if permissions are already held; otherwise initAds waits for
            // onRequestPermissionsResult.
            if (PermissionHelper.hasPermissions(this)) {
                initAds();
            }
            // Consent is checked on every creation, after the permission-gated ad start.
            checkConsent();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // destroyAds acts on the app-wide ads manager, separately from this launcher's own
            // loader below.
            BlurBackgroundDepthApplication.getInstance().getAdsManager().destroyAds();
            if (adLoader != null) {
                try {
                    // join is called before release. Because the catch sits inside the null check,
                    // the field is cleared even when either call throws.
                    adLoader.join();
                    adLoader.release();
                } catch (final Exception e) {
                   e.printStackTrace();
                }
                adLoader = null;
            }
            if (adListener != null) {
                adListener = null;
            }
            // Clearing the weak reference drops the handle that onCreate used for Glide.
            if (activityRef != null) {
                activityRef.clear();
                activityRef = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] results) {
        // PermissionHelper chooses which listener method fires. onGranted and onAlreadyGranted
        // both start ads and then route by selectedOption.
        PermissionHelper.handleResult(this, requestCode, permissions, results, new PermissionHelper.ResultListener() {
            @Override
            public void onGranted() {
                try {
                    initAds();
                    // Routing by stored code: 7 opens saved images, 8 opens the circle and
                    // gradient editor, and 1 to 6 open the gallery. Any other value, such as the
                    // initial 0, opens nothing.
                    if (selectedOption == 7) {
                        openMyCreations();
                    } else if (selectedOption == 8) {
                        try {
                            final Intent intent = new Intent(LauncherActivity.this, CircleAndGradientBlurActivity.class);
                            startActivity(intent);
                        } catch (Exception e) {
                            // A start failure is wrapped and rethrown, then caught by the outer
                            // handler below and printed, so it does not leave this callback.
                            throw new RuntimeException(e);
                        }
                    } else if (selectedOption == 1 || selectedOption == 2 || selectedOption == 3 || selectedOption == 4 || selectedOption == 5 || selectedOption == 6) {
                        openGallery(selectedOption);
                    }
                } catch (Exception e) {
                  e.printStackTrace();
                }
            }

            @Override
            public void onAlreadyGranted() {
                try {
                    initAds();
                    // Repeats the onGranted routing step for step.
                    if (selectedOption == 7) {
                        openMyCreations();
                    } else if (selectedOption == 8) {
                        try {
                            final Intent intent = new Intent(LauncherActivity.this, CircleAndGradientBlurActivity.class);
                            startActivity(intent);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    } else if (selectedOption == 1 || selectedOption == 2 || selectedOption == 3 || selectedOption == 4 || selectedOption == 5 || selectedOption == 6) {
                        openGallery(selectedOption);
                    }
                } catch (Exception e) {
                  e.printStackTrace();
                }
            }

            @Override
            public void onPermissionGranted(PermissionHelper.Permission permission) {
                // Any single storage permission (WRITE, READ or READ_13) is enough to start ads.
                // initAds may run here and again in onGranted; only the first call starts a
                // DefaultAdList.
                if (permission == PermissionHelper.Permission.WRITE || permission == PermissionHelper.Permission.READ || permission == PermissionHelper.Permission.READ_13) {
                    initAds();
                }
            }

            // Denial, permanent denial and cancellation all open nothing and leave selectedOption
            // as it was. Ads stay unstarted unless onPermissionGranted already ran initAds.
            @Override
            public void onDenied() {

            }

            @Override
            public void onPermanentlyDenied() {

            }

            @Override
            public void onCancelled() {

            }
        });
    }
}
