/*
 * Answers permission questions through PermissionUtils; a subclass overrides a method where a
 * permission follows other rules.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * Default permission checks; subclasses change them for permissions with special rules.
 */
public abstract class BasePermissionHelper {
    public boolean shouldShowRationale(Activity activity, String permission) {
        // A rationale is offered only for a permission not yet granted, even when the system would
        // suggest one.
        return !PermissionUtils.isGranted(activity, permission) && PermissionUtils.shouldShowRequestRationale(activity, permission);
    }

    public boolean isGranted(Context context, String permission) {
        return PermissionUtils.isGranted(context, permission);
    }
}
