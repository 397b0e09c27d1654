/*
 * Holds the splash screen until an interstitial ad is ready or a wait runs out, then opens
 * LauncherActivity. onCreate starts ad setup when remote config enables it and starts a Timer that
 * ticks every second from time 0. Each tick counts an attempt on the Timer thread and runs
 * checkAdAndProceed on the UI thread, which cancels the timer once it moves on. onPause cancels
 * the timer and onResume starts a new one, while checkAttempts carries on counting.
 */
package com.velradex.background.blur.depth.focus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.velradex.background.blur.depth.focus.R;
import com.velradex.background.blur.depth.focus.application.BlurBackgroundDepthApplication;

import java.util.Timer;
import java.util.TimerTask;

import network.NetworkChecker;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    private boolean wasPaused;
    private Timer timer;
    private int checkAttempts = 0;

    /**
     * With ads enabled and a network, a loaded interstitial proceeds at once, and after 6 ticks it
     * proceeds anyway; offline or with ads disabled it proceeds after 2 ticks. Example: the first
     * tick at 0 ms makes checkAttempts 1, so 2 is reached at about 1 s and 6 at about 5 s.
     */
    private void checkAdAndProceed() {
        if (BlurBackgroundDepthApplication.getInstance().getRemoteConfig().isEnabled()) {
            if (NetworkChecker.isNetworkAvailable(getApplicationContext())) {
                // When the interstitial is shown, polling stops here and the launcher opens after it.
                if (BlurBackgroundDepthApplication.getInstance().getAdsManager().isInterstitialLoaded()) {
                    BlurBackgroundDepthApplication.getInstance().getAdsManager().runAfterAd(this::openLauncher, 0);
                    try {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if(checkAttempts >= 6 && timer != null){
                    try {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        BlurBackgroundDepthApplication.getInstance().getAdsManager().runAfterAd(this::openLauncher, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    if (checkAttempts >= 2) {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        openLauncher();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                if (checkAttempts >= 2) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    openLauncher();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The launcher starts at once, while the splash finishes 2000 ms later on the main thread.
     */
    private void openLauncher() {
        try {
            Intent launcherIntent = new Intent(getApplicationContext(), LauncherActivity.class);
            startActivity(launcherIntent);
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(this::finish, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the Timer's own thread; only the check itself is moved to the UI thread.
     */
    private void onTimerTick() {
        try {
            checkAttempts++;
            runOnUiThread(this::checkAdAndProceed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BlurBackgroundDepthApplication.getInstance().getRemoteConfig().isEnabled()) {
            BlurBackgroundDepthApplication.getInstance().getAdsManager().initializeAds();
            if (BlurBackgroundDepthApplication.getInstance().getAdsManager().shouldLoadAppOpenAd()) {
                BlurBackgroundDepthApplication.getInstance().getAdsManager().loadAppOpenAd();
            }
        }
        setContentView(R.layout.activity_splash_screen);
        try {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        onTimerTick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 0, 1000);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // A cancelled Timer cannot schedule again, which is why onResume builds a new one; the
            // field keeps the old one so onResume can tell that ticking was interrupted.
            wasPaused = true;
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wasPaused) {
            try {
                // A null timer means the splash already moved on, so ticking is not restarted; a
                // non-null one was cancelled in onPause and is replaced.
                if (timer != null) {
                    timer = new Timer();
                }
                if (timer != null) {
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                onTimerTick();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 0, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
