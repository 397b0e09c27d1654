/*
 * Shows two choices, circle blur and gradient blur. Tapping one records the choice and bounces its
 * icon, and when the bounce ends the gallery opens with position 3 or 4. Meanwhile it fills a
 * pop-up container with a native ad: a preloaded one from the shared holder if present, else one
 * loaded now when the network is up, else the container is hidden. onDestroy destroys the ad it
 * loaded and the ad view, but only drops its references to the preloaded ad and the holder.
 */
package com.velradex.background.blur.depth.focus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.velradex.background.blur.depth.focus.application.BlurBackgroundDepthApplication;
import com.velradex.background.blur.depth.focus.custom_gallery.GalleryActivity;

import nativeads.NativeAdHolder;

import network.NetworkChecker;

public class CircleAndGradientBlurActivity extends AppCompatActivity {
    private FrameLayout adContainer;
    /**
     * One animation instance is shared by both icons, so the single listener set at the end of
     * onCreate serves both.
     */
    private Animation animationBounce;
    private ImageView circleFocus;
    private ImageView gradientBlur;
    private View inflatedView;
    /**
     * Ad loaded by this screen itself; it is destroyed in onDestroy.
     */
    private NativeAd nativeAd;
    private NativeAdView nativeAdView;
    private NativeAdHolder nativeAdsHome;
    /**
     * Preloaded ad taken from the shared holder; this screen never destroys it.
     */
    private NativeAd preNativeAd;
    /**
     * 0 until a tap, then 1 for circle or 2 for gradient; read when the bounce ends.
     */
    private int selectedBlur;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_and_gradient_blur);
        this.animationBounce = AnimationUtils.loadAnimation(this, R.anim.bounce);
        LinearLayout circleBlurLayout = findViewById(R.id.circle_blur_layout);
        LinearLayout gradientBlurLayout = findViewById(R.id.gradient_blur_layout);
        this.adContainer = findViewById(R.id.popupAdPlaceHolder);
        this.circleFocus = findViewById(R.id.circleFocus);
        this.gradientBlur = findViewById(R.id.gradientBlur);
        // The holder may be null, in which case preNativeAd stays null and the load or hide branch
        // runs.
        this.nativeAdsHome = BlurBackgroundDepthApplication.getInstance().getAdsManager().getNativeAdHolder();
        NativeAdHolder nativeAdHolder = this.nativeAdsHome;
        if (nativeAdHolder != null) {
            this.preNativeAd = nativeAdHolder.getNativeAd();
        }
        if (this.preNativeAd != null) {
            // The container is shown again before the preloaded ad is attached.
            if (this.adContainer.getVisibility() == View.GONE) {
                this.adContainer.setVisibility(View.VISIBLE);
            }
            // Inflated without a parent because showAd attaches it to the container itself.
            this.inflatedView = getLayoutInflater().inflate(R.layout.ad_unified, null);
            this.nativeAdView = this.inflatedView.findViewById(R.id.ad);
            showAd(this.inflatedView, this.adContainer);
        } else if (NetworkChecker.isNetworkAvailable(getApplicationContext())) {
            // The callback can arrive after the screen is gone, which onAdLoaded checks for.
            BlurBackgroundDepthApplication.getInstance().getAdsManager().loadNativeAd(getString(R.string.native_id), ad -> onAdLoaded(ad));
        } else {
            // No preloaded ad and no network, so the empty container is hidden.
            this.adContainer.setVisibility(View.GONE);
        }

        circleBlurLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the animation starts so that onAnimationEnd knows which layout was
                // tapped.
                CircleAndGradientBlurActivity.this.selectedBlur = 1;
                CircleAndGradientBlurActivity.this.circleFocus.startAnimation(CircleAndGradientBlurActivity.this.animationBounce);
            }
        });
        gradientBlurLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleAndGradientBlurActivity.this.selectedBlur = 2;
                CircleAndGradientBlurActivity.this.gradientBlur.startAnimation(CircleAndGradientBlurActivity.this.animationBounce);
            }
        });
        this.animationBounce.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // For example, a circle tap sets 1 and opens position 3; 2 opens 4; a 0 opens
                // nothing.
                int choice = CircleAndGradientBlurActivity.this.selectedBlur;
                if (choice != 1) {
                    if (choice == 2) {
                        CircleAndGradientBlurActivity.this.openGallery(4);
                    }
                } else {
                    CircleAndGradientBlurActivity.this.openGallery(3);
                }
            }
        });
    }

    /**
     * The choice travels to the gallery as the int extra "pos".
     */
    private void openGallery(int position) {
        Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
        intent.putExtra("pos", position);
        startActivity(intent);
    }

    private void onAdLoaded(NativeAd nativeAd) {
        try {
            // An ad that arrives after the screen is finishing or gone is destroyed at once, so
            // nothing is inflated into a dead activity and the ad is not kept.
            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                nativeAd.destroy();
                return;
            }
            // Kept so that onDestroy can destroy it.
            this.nativeAd = nativeAd;
            this.inflatedView = getLayoutInflater().inflate(R.layout.ad_unified, null);
            this.nativeAdView = this.inflatedView.findViewById(R.id.ad);
            showAd(this.inflatedView, this.adContainer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The preloaded ad wins when present; loading only happens when it is null, so in practice
     * each path shows its own ad. Any failure is logged and the container keeps its old content.
     */
    private void showAd(View view, FrameLayout frameLayout) {
        try {
            NativeAd nativeAd = this.preNativeAd;
            if (nativeAd != null) {
                BlurBackgroundDepthApplication.getInstance().getAdsManager().populateNativeAd(nativeAd, this.nativeAdView);
            } else {
                BlurBackgroundDepthApplication.getInstance().getAdsManager().populateNativeAd(this.nativeAd, this.nativeAdView);
            }
            // Clearing first keeps a second call from stacking two ad views in the container.
            frameLayout.removeAllViews();
            frameLayout.addView(view);
            frameLayout.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The preloaded ad is only dropped, not destroyed, since it was taken from the shared
            // holder.
            NativeAd nativeAd = this.preNativeAd;
            if (nativeAd != null) {
                this.preNativeAd = null;
            }
            NativeAd loadedAd = this.nativeAd;
            if (loadedAd != null) {
                loadedAd.destroy();
                this.nativeAd = null;
            }
            NativeAdView nativeAdView = this.nativeAdView;
            if (nativeAdView != null) {
                // The ad view is destroyed as well as the loaded ad, then the reference is
                // cleared.
                nativeAdView.destroy();
                this.nativeAdView = null;
            }
            NativeAdHolder nativeAdHolder = this.nativeAdsHome;
            if (nativeAdHolder != null) {
                this.nativeAdsHome = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
