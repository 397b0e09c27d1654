// Stand-in for the User Messaging Platform's ConsentInformation with
// UserMessagingPlatform.loadAndShowConsentFormIfRequired (com.google.android.ump, not served by any
// registry here). No form is shown: a request records consent as given, in the preferences file
// "consent", and reports on the main looper without an error.
package consentform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private final SharedPreferences preferences;

    public ConsentInformation(Context context) {
        preferences = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public boolean canRequestAds() {
        return preferences.getBoolean("consented", false);
    }

    public void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        // Grants consent without any form, unlike UMP, which may show one first.
        preferences.edit().putBoolean("consented", true).apply();
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(ConsentFormError error);
    }
}
