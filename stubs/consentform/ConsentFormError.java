// Stand-in for the User Messaging Platform's FormError (com.google.android.ump, not served by any
// registry here): the error a consent form reports; the app reads nothing from it.
package consentform;

public class ConsentFormError {
}
