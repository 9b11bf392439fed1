/*
 * Tells whether the device runs API level 28 (Android 9) or any later level.
 */
package unnamed;

import android.os.Build;

public abstract class AndroidVersions {
    public static boolean isAndroid9() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}
