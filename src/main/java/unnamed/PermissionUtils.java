/*
 * Thin static wrappers over the AndroidX permission checks, plus a shortcut to this app's
 * notification settings page.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public abstract class PermissionUtils {
    /**
     * A plain string comparison; a null first argument throws NullPointerException.
     */
    public static boolean equalsPermission(String permission, String other) {
        return permission.equals(other);
    }

    public static boolean isGranted(Context context, String permission) {
        // Granted only when the check returns PERMISSION_GRANTED; any other result counts as not
        // granted.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowRequestRationale(Activity activity, String permission) {
        // Returns false both before the first request and after the user chose not to be asked
        // again, so it separates the two only after a denial.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Opens the system page with this app's notification settings.
     */
    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        // Starting an activity from a non-activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
