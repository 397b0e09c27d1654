package consent;

import android.app.Activity;
import android.content.Context;

import consentform.ConsentFormError;
import consentform.ConsentInformation;

/**
 * Gathers the user's consent to ads through the consent form and tells whether ads may be
 * requested.
 */
public class ConsentManager {
    private final ConsentInformation consentInformation;

    public ConsentManager(Context context) {
        // The ConsentInformation is created once here and reused for every call.
        consentInformation = new ConsentInformation(context);
    }

    /**
     * Asked of ConsentInformation on each call; nothing is cached here.
     */
    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    /**
     * Shows the consent form when one is required; the listener hears when the form is done.
     */
    public void gatherConsent(Activity activity, OnConsentListener listener) {
        // The form's error is passed to the listener unchanged.
        consentInformation.loadAndShowConsentFormIfRequired(activity, listener::onConsentResult);
    }

    public interface OnConsentListener {
        void onConsentResult(ConsentFormError error);
    }
}
