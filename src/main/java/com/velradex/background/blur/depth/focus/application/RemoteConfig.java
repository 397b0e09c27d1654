package com.velradex.background.blur.depth.focus.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ads setting: whether the app shows ads at all. Kept in the preferences file "remote_config"
 * under "ads_enabled", on by default.
 */
public class RemoteConfig {
    private final SharedPreferences preferences;

    /**
     * Package-private, so only code in this package, such as the application, builds it.
     */
    RemoteConfig(Context context) {
        preferences = context.getSharedPreferences("remote_config", Context.MODE_PRIVATE);
    }

    public boolean isEnabled() {
        // A missing key counts as enabled, so a fresh install shows ads.
        return preferences.getBoolean("ads_enabled", true);
    }
}
