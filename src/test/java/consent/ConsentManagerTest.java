/*
 * Checks that a new ConsentManager cannot request ads until gatherConsent has run on a resumed
 * activity, and that the listener passed to it is called once the main looper is idled.
 */
package consent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsentManagerTest {

    @Test
    public void gatheringConsentAllowsAdsAndCallsTheListener() {
        ConsentManager consent = new ConsentManager(RuntimeEnvironment.getApplication());
        assertFalse(consent.canRequestAds());
        boolean[] called = {false};

        consent.gatherConsent(Robolectric.buildActivity(Activity.class).setup().get(), error -> called[0] = true);
        // The consent flow finishes through posted callbacks, so the listener and canRequestAds
        // are checked only after idling.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(called[0]);
        assertTrue(consent.canRequestAds());
    }
}
