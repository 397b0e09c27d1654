/*
 * Tests when SplashActivity starts LauncherActivity, measured in wall-clock time. The test sleeps
 * in real time and idles the main looper to run whatever the splash has posted. The "consent" and
 * "remote_config" preferences, written before the splash starts, choose between the ad path and
 * the no-ad path. runToLauncher records nanoTime stamps around setup and at the launcher start for
 * the tests to compare.
 */
package com.velradex.background.blur.depth.focus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * nanoTime stamps taken just before setup, just after it, and when the launcher intent is
     * first seen.
     */
    private long beforeStart, afterStart, opened;

    /** Starts the splash and lets its timer tick until it opens the launcher (the splash finishes 2 s later). */
    private void runToLauncher() throws InterruptedException {
        beforeStart = System.nanoTime();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        afterStart = System.nanoTime();
        Intent next = null;
        // Polls every 20 ms for up to 8 s, idling the main looper each time so the splash's posted
        // ticks can run.
        while (next == null && System.nanoTime() - afterStart < 8_000_000_000L) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        opened = System.nanoTime();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        // Two more seconds of looper time let the splash finish itself after starting the
        // launcher.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
    }

    private static void pref(String file, String key, boolean value) {
        // commit writes synchronously, so the value is in place before the splash reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    @Test
    public void withAdsTheLauncherOpensAfterTheReadyInterstitial() throws Exception {
        // With consent recorded, the splash takes the path that waits for an interstitial.
        pref("consent", "consented", true);
        runToLauncher();
        // The first tick finds the interstitial loaded; without one the splash waits for the sixth (5 s).
        assertTrue(opened - afterStart < 4_000_000_000L);
    }

    @Test
    public void aBusyMainThreadStillOpensTheLauncherOnceAfterTheWaitLimit() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No consent, so no interstitial; the main thread runs no check until ticks past the sixth have passed.
        Thread.sleep(7_500);
        // The single idle runs every tick queued during the sleep, yet the launcher must start
        // only once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LauncherActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void withoutAdsTheLauncherOpensOnTheSecondTick() throws Exception {
        pref("remote_config", "ads_enabled", false);
        runToLauncher();
        // With ads turned off, the launcher starts no sooner than one second after setup began.
        assertTrue(opened - beforeStart >= 1_000_000_000L);
    }
}
