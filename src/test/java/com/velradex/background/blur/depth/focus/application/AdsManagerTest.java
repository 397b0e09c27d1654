/*
 * Checks the application's ads manager under Robolectric. An action passed to runAfterAd runs
 * whether or not an interstitial is loaded, and the splash screen reports an app-open ad as due
 * only once consent is held. A loaded native ad fills the ad_unified layout. Consent is gathered
 * on a resumed activity, and the main looper is idled so posted callbacks finish before each
 * assertion.
 */
package com.velradex.background.blur.depth.focus.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.velradex.background.blur.depth.focus.R;
import com.velradex.background.blur.depth.focus.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    private final BlurBackgroundDepthApplication app = BlurBackgroundDepthApplication.getInstance();
    private final AdsManager ads = app.getAdsManager();

    @Test
    public void runAfterAdRunsTheActionWithAndWithoutAnInterstitial() {
        // A one-element array lets the lambda count its runs. The first call comes before consent
        // or any load, so no interstitial exists, yet the action must still run once.
        int[] runs = {0};
        ads.runAfterAd(() -> runs[0]++, 1);
        assertEquals(1, runs[0]);

        Activity resumed = Robolectric.buildActivity(Activity.class).setup().get();
        app.getConsentManager().gatherConsent(resumed, error -> { });
        // Idling lets the consent callbacks posted to the main looper finish before initializeAds
        // starts loading.
        shadowOf(Looper.getMainLooper()).idle();
        ads.initializeAds();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ads.isInterstitialLoaded());

        ads.runAfterAd(() -> runs[0]++, 1);
        assertEquals(2, runs[0]);
        // Showing the interstitial uses it up: the action still runs, and the loaded flag drops
        // back to false.
        assertFalse(ads.isInterstitialLoaded());
    }

    @Test
    public void theSplashRequestsAnAppOpenAdOnlyOnceConsentIsHeld() {
        Activity resumed = Robolectric.buildActivity(Activity.class).setup().get();
        // This first splash visit happens before consent exists, so it makes no request that would
        // clear the flag checked below.
        Robolectric.buildActivity(SplashActivity.class).setup().pause();
        shadowOf(Looper.getMainLooper()).idle();
        app.getConsentManager().gatherConsent(resumed, error -> { });
        shadowOf(Looper.getMainLooper()).idle();
        // Consent is now held and no splash has requested yet, so an app-open load is still due.
        assertTrue(ads.shouldLoadAppOpenAd());

        // A second splash visit, now with consent held, makes the request, after which
        // shouldLoadAppOpenAd reports false.
        Robolectric.buildActivity(SplashActivity.class).setup().pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ads.shouldLoadAppOpenAd());
    }

    @Test
    public void nativeAdLoadsAndFillsAdUnified() {
        NativeAd[] loaded = {null};
        ads.loadNativeAd(app.getString(R.string.native_id), ad -> loaded[0] = ad);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(loaded[0]);

        // The NativeAdView is found by id inside the inflated layout, and populateNativeAd must
        // copy the ad's headline into its ad_headline text view.
        NativeAdView adView = LayoutInflater.from(app).inflate(R.layout.ad_unified, null).findViewById(R.id.ad);
        ads.populateNativeAd(loaded[0], adView);
        assertEquals(loaded[0].getHeadline(), ((TextView) adView.findViewById(R.id.ad_headline)).getText().toString());
    }
}
