package com.velradex.background.blur.depth.focus.application;

import android.app.Application;

import consent.ConsentManager;

/**
 * The application: owns the ads manager, the ads setting and the consent manager that every
 * screen reaches through getInstance().
 */
public class BlurBackgroundDepthApplication extends Application {
    private static BlurBackgroundDepthApplication instance;
    private AdsManager adsManager;
    private RemoteConfig remoteConfig;
    private ConsentManager consentManager;

    /**
     * Null until onCreate has run; after that, the process's one application object.
     */
    public static BlurBackgroundDepthApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else in onCreate, so the objects built below can already reach
        // getInstance().
        instance = this;
        remoteConfig = new RemoteConfig(this);
        consentManager = new ConsentManager(this);
        // Built after the consent manager because it is handed that manager.
        adsManager = new AdsManager(this, consentManager);
        // The ads manager learns which activity is resumed, to show full-screen ads over it.
        registerActivityLifecycleCallbacks(adsManager);
    }

    public AdsManager getAdsManager() {
        return adsManager;
    }

    public RemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    public ConsentManager getConsentManager() {
        return consentManager;
    }
}
