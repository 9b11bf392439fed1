/*
 * Receives PermissionRequester's outcome; a partial grant brings both calls, granted first.
 */
package unnamed;

import java.util.List;

/**
 * Answer to a PermissionRequester request.
 */
public interface PermissionCallback {
    void onGranted(List permissions, boolean allGranted);

    void onDenied(List permissions, boolean doNotAskAgain);
}
