/*
 * Special-cases the ACCEPT_HANDOVER permission, which exists only from Android 9, and defers every
 * other permission to the base helper.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public abstract class HandoverPermissionHelper extends BasePermissionHelper {
    @Override // unnamed.BasePermissionHelper
    public boolean shouldShowRationale(Activity activity, String permission) {
        if (PermissionUtils.equalsPermission(permission, "android.permission.ACCEPT_HANDOVER")) {
            // Below Android 9 no rationale is shown; otherwise true only when the permission is
            // neither granted nor flagged by the system for a rationale.
            return AndroidVersions.isAndroid9() && (!PermissionUtils.isGranted(activity, permission) && !PermissionUtils.shouldShowRequestRationale(activity, permission));
        }
        return super.shouldShowRationale(activity, permission);
    }

    @Override // unnamed.BasePermissionHelper
    public boolean isGranted(Context context, String permission) {
        // Counted as granted before Android 9, where the permission can't be requested at all.
        return PermissionUtils.equalsPermission(permission, "android.permission.ACCEPT_HANDOVER") ? !AndroidVersions.isAndroid9() || PermissionUtils.isGranted(context, permission) : super.isGranted(context, permission);
    }
}
