/*
 * Receives a result Intent together with an accompanying Bundle.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

public interface IntentResultCallback {
    void onResult(Intent intent, Bundle bundle);
}
