package unnamed;

import android.app.Activity;
import android.content.Context;

public abstract class HandoverPermissionHelper extends BasePermissionHelper {
    @Override // unnamed.BasePermissionHelper
    public boolean shouldShowRationale(Activity activity, String str) {
        if (PermissionUtils.equalsPermission(str, "android.permission.ACCEPT_HANDOVER")) {
            // For ACCEPT_HANDOVER a rationale is due only when isAndroid9 holds and the permission
            // is ungranted. The system must also not be offering its own rationale.
            return AndroidVersions.isAndroid9() && (!PermissionUtils.isGranted(activity, str) && !PermissionUtils.shouldShowRequestRationale(activity, str));
        }
        return super.shouldShowRationale(activity, str);
    }

    @Override // unnamed.BasePermissionHelper
    public boolean isGranted(Context context, String str) {
        // Wherever isAndroid9 is false, ACCEPT_HANDOVER is reported as granted without any check.
        return PermissionUtils.equalsPermission(str, "android.permission.ACCEPT_HANDOVER") ? !AndroidVersions.isAndroid9() || PermissionUtils.isGranted(context, str) : super.isGranted(context, str);
    }
}
