package com.velradex.background.blur.depth.focus;

import android.os.Build;

/**
 * Checks of the API level the app is running on.
 */
public class AndroidVersion {
    /** True on API 30 (Android 11, R) and later. */
    public static boolean isAtLeastR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
