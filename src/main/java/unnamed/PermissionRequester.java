/*
 * Collects permission names, then requests only the ungranted ones and splits the outcome into
 * granted and denied lists for PermissionCallback. Permissions are added with permission() before
 * request() is called. Each request() call registers a new result launcher with the activity.
 */
package unnamed;

import androidx.activity.ComponentActivity;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions through the activity-result API. Must be used before the activity
 * is started, e.g. in onCreate.
 */
public class PermissionRequester {
    public final ComponentActivity activity;
    /**
     * Keeps the insertion order, which the lists handed to the callback follow.
     */
    public final List<String> permissions = new ArrayList<>();

    public PermissionRequester(ComponentActivity activity) {
        this.activity = activity;
    }

    public static PermissionRequester with(ComponentActivity activity) {
        return new PermissionRequester(activity);
    }

    public PermissionRequester permission(String permission) {
        permissions.add(permission);
        return this;
    }

    public void request(PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!PermissionUtils.isGranted(activity, permission)) {
                missing.add(permission);
            }
        }
        // Already granted permissions are answered at once, without asking the system.
        if (missing.isEmpty()) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        // The result map is not read. Every requested permission is checked again, so the answer
        // also covers permissions granted before this request.
        activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                (PermissionUtils.isGranted(activity, permission) ? granted : denied).add(permission);
            }
            // When some permissions are granted and some denied, both callbacks run: onGranted
            // with false first, then onDenied.
            if (!granted.isEmpty()) {
                callback.onGranted(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                boolean doNotAskAgain = false;
                for (String permission : denied) {
                    // One denied permission that no longer shows a rationale is enough to set
                    // doNotAskAgain.
                    doNotAskAgain |= !PermissionUtils.shouldShowRequestRationale(activity, permission);
                }
                callback.onDenied(denied, doNotAskAgain);
            }
        }).launch(missing.toArray(new String[0]));
    }
}
