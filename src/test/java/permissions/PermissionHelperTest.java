/*
 * Tests PermissionHelper with READ_MEDIA_IMAGES. The action runs at once when the permission is
 * held. Otherwise a request is made, and handleResult reports the outcome through a
 * ResultListener.
 */
package permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Records the kind and order of callbacks as text, so a single assertion checks them all.
     */
    private final StringBuilder calls = new StringBuilder();

    @Test
    public void runsAtOnceWhenGranted() {
        // Granting the permission on the shadow application makes the check pass without any
        // request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        PermissionHelper.runWithPermissions(activity, () -> calls.append("ready"));
        assertEquals("ready", calls.toString());
    }

    @Test
    public void requestsThenReportsGrant() {
        // Without a grant, the helper requests instead of running. The final text holds no
        // "ready", so the action never runs here, not even after handleResult.
        PermissionHelper.runWithPermissions(activity, () -> calls.append("ready"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, request.requestedPermissions);

        PermissionHelper.handleResult(activity, request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED}, new PermissionHelper.ResultListener() {
                    public void onGranted() { calls.append(" granted"); }
                    public void onAlreadyGranted() { calls.append(" already"); }
                    public void onPermissionGranted(PermissionHelper.Permission p) { calls.append(" ").append(p); }
                    public void onDenied() { calls.append(" denied"); }
                    public void onPermanentlyDenied() { calls.append(" permanently"); }
                    public void onCancelled() { calls.append(" cancelled"); }
                });
        // For the single granted permission, onPermissionGranted fires first, printed as READ_13,
        // followed by onGranted. No other callback fires.
        assertEquals(" READ_13 granted", calls.toString());
    }
}
