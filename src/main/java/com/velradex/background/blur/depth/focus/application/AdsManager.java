package com.velradex.background.blur.depth.focus.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.velradex.background.blur.depth.focus.R;

import consent.ConsentManager;
import nativeads.NativeAdHolder;

/**
 * The ads every screen shares: the banner size, one interstitial, one app-open ad and a preloaded
 * native ad. As the application's activity callbacks it knows the resumed activity, over which an
 * interstitial shows, and when the app comes back to the foreground, when the app-open ad shows.
 */
public class AdsManager implements Application.ActivityLifecycleCallbacks {
    private final Context context;
    private final ConsentManager consentManager;
    private final NativeAdHolder nativeAdHolder = new NativeAdHolder();
    private AdSize bannerAdSize;
    private InterstitialAd interstitialAd;
    private AppOpenAd appOpenAd;
    private Activity resumedActivity;
    private int startedActivities;
    private boolean initialized;
    private boolean exitRequested;

    AdsManager(Context context, ConsentManager consentManager) {
        this.context = context;
        this.consentManager = consentManager;
    }

    public void setBannerAdSize(AdSize adSize) {
        bannerAdSize = adSize;
    }

    public AdSize getBannerAdSize() {
        return bannerAdSize;
    }

    /**
     * Once consent allows ads, loads the interstitial and preloads the native ad for the holder.
     * Later calls do nothing until destroyAds.
     */
    public void initializeAds() {
        if (initialized || !consentManager.canRequestAds()) {
            return;
        }
        initialized = true;
        loadInterstitial();
        loadNativeAd(context.getString(R.string.native_id), nativeAdHolder::setNativeAd);
    }

    /**
     * loadAppOpenAd itself checks neither condition, so callers ask here first.
     */
    public boolean shouldLoadAppOpenAd() {
        return appOpenAd == null && consentManager.canRequestAds();
    }

    /**
     * A failed load leaves appOpenAd as it was, and nothing here retries.
     */
    public void loadAppOpenAd() {
        AppOpenAd.load(context, context.getString(R.string.app_open_id), new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                    }
                });
    }

    public boolean isInterstitialLoaded() {
        return interstitialAd != null;
    }

    /**
     * Shows the loaded interstitial over the resumed activity and runs action once it is
     * dismissed, then loads the next one. Without a loaded interstitial or a resumed activity,
     * runs action at once. The second argument is the caller's number for the place; it does not
     * change what happens.
     */
    public void runAfterAd(Runnable action, int place) {
        if (interstitialAd == null || resumedActivity == null) {
            action.run();
            return;
        }
        InterstitialAd ad = interstitialAd;
        // Cleared before showing, so a second call while the ad is up runs its action at once
        // rather than reusing this ad.
        interstitialAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // The next interstitial starts loading before action runs.
                loadInterstitial();
                action.run();
            }
        });
        ad.show(resumedActivity);
    }

    public NativeAdHolder getNativeAdHolder() {
        return nativeAdHolder;
    }

    /**
     * Each call starts a separate load. The listener is called only when an ad arrives.
     */
    public void loadNativeAd(String adUnitId, NativeAd.OnNativeAdLoadedListener listener) {
        new AdLoader.Builder(context, adUnitId).forNativeAd(listener).build()
                .loadAd(new AdRequest.Builder().build());
    }

    /**
     * Fills the views of a view inflated from R.layout.ad_unified with the ad.
     */
    public void populateNativeAd(NativeAd nativeAd, NativeAdView adView) {
        TextView headline = adView.findViewById(R.id.ad_headline);
        headline.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headline);
        adView.setNativeAd(nativeAd);
    }

    /**
     * Set when the user is leaving through the exit screen: the app-open ad no longer shows.
     */
    public void setExitRequested(boolean exitRequested) {
        this.exitRequested = exitRequested;
    }

    /**
     * Drops every loaded ad and the exit flag; the next initializeAds loads again.
     */
    public void destroyAds() {
        NativeAd nativeAd = nativeAdHolder.getNativeAd();
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAdHolder.setNativeAd(null);
        }
        interstitialAd = null;
        appOpenAd = null;
        initialized = false;
        exitRequested = false;
    }

    private void loadInterstitial() {
        InterstitialAd.load(context, context.getString(R.string.interstitial_id), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // Held until runAfterAd shows it or destroyAds drops it.
                        interstitialAd = ad;
                    }
                });
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Coming back to the foreground shows the app-open ad, once.
        if (startedActivities++ == 0 && appOpenAd != null && !exitRequested) {
            // Taken out before showing, so the same app-open ad is never shown twice.
            AppOpenAd ad = appOpenAd;
            appOpenAd = null;
            ad.show(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only the activity that is still the resumed one clears it, so a late pause of an older
        // activity does not erase a newer one.
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Together with onActivityStarted, this counts started activities. The count returns to 0
        // when the app goes to the background, so the next start counts as a return.
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
