/*
 * Gives callers the app's default SharedPreferences from any Context, so they all read one store.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceProvider {
    /** The app's default SharedPreferences. */
    public static SharedPreferences getDefault(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
