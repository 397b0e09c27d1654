package permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and requests the storage/media permissions that reading the gallery needs on the SDK the
 * app runs on: READ_MEDIA_IMAGES from API 33, READ_EXTERNAL_STORAGE on 29-32, both READ and WRITE
 * below 29.
 */
public class PermissionHelper {
    /**
     * handleResult ignores every other code, so no other request of the same activity may use
     * 4100.
     */
    static final int REQUEST_CODE = 4100;

    /** The work to run once the permissions are held. */
    public interface Callback {
        void onReady();
    }

    /** What handleResult reports about a request's answer. */
    public interface ResultListener {
        /** Every requested permission was granted. */
        void onGranted();

        /** Part of the launcher's listener; handleResult only answers requests, so it never calls it. */
        void onAlreadyGranted();

        /** Called for each permission granted, before onGranted, onDenied or onPermanentlyDenied. */
        void onPermissionGranted(Permission permission);

        void onDenied();

        /** Denied with "don't ask again": the system will not show the request any more. */
        void onPermanentlyDenied();

        /** The request was interrupted and came back with no results. */
        void onCancelled();
    }

    public enum Permission {
        WRITE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
        READ(Manifest.permission.READ_EXTERNAL_STORAGE),
        READ_13(Manifest.permission.READ_MEDIA_IMAGES);

        /**
         * The manifest permission string, matched against the names in a request's results.
         */
        final String name;

        Permission(String name) {
            this.name = name;
        }
    }

    /** Nothing to set up: the permissions follow from the running SDK, and no message is shown. */
    public static void init(Activity activity, String appName) {
    }

    public static boolean hasPermissions(Context context) {
        // Every required permission must be held; one missing gives false.
        for (String permission : required()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the callback at once when the permissions are held. Otherwise it requests them, and the
     * answer comes back through the activity's onRequestPermissionsResult to handleResult.
     */
    public static void runWithPermissions(Activity activity, Callback callback) {
        if (hasPermissions(activity)) {
            callback.onReady();
        } else {
            // The callback is not kept: after a grant, the caller runs the work again from
            // onGranted.
            ActivityCompat.requestPermissions(activity, required(), REQUEST_CODE);
        }
    }

    /** Reports the answer to a request made by runWithPermissions; other request codes are ignored. */
    public static void handleResult(Activity activity, int requestCode, String[] permissions, int[] results,
                                    ResultListener listener) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        if (results.length == 0) {
            listener.onCancelled();
            return;
        }
        boolean denied = false;
        boolean permanentlyDenied = false;
        for (int i = 0; i < results.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                // Maps the granted name back to its enum; a name outside the enum reports nothing.
                for (Permission permission : Permission.values()) {
                    if (permission.name.equals(permissions[i])) {
                        listener.onPermissionGranted(permission);
                    }
                }
            } else {
                // One denial marks the whole request denied; a permanent denial outranks a plain
                // one.
                denied = true;
                // No rationale to show after a denial means "don't ask again" was chosen.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    permanentlyDenied = true;
                }
            }
        }
        // Precedence: all granted, then permanently denied, then denied.
        if (!denied) {
            listener.onGranted();
        } else if (permanentlyDenied) {
            listener.onPermanentlyDenied();
        } else {
            listener.onDenied();
        }
    }

    private static String[] required() {
        // For example, API 34 asks for READ_MEDIA_IMAGES, API 30 for READ, and API 28 for READ and
        // WRITE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Permission.READ_13.name};
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new String[]{Permission.READ.name};
        }
        return new String[]{Permission.READ.name, Permission.WRITE.name};
    }
}
