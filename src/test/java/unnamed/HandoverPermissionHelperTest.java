/*
 * HandoverPermissionHelper answers two questions for a permission: whether it is granted, and
 * whether a rationale should be shown. The test shows that while ACCEPT_HANDOVER is missing the
 * helper reports it ungranted and asks for a rationale, and once the permission is granted both
 * answers flip.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HandoverPermissionHelperTest {
    @Test
    public void handoverNeedsARationaleOnlyWhileUngranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty anonymous subclass gives an instance that uses the base methods unchanged.
        HandoverPermissionHelper helper = new HandoverPermissionHelper() {
        };
        String handover = "android.permission.ACCEPT_HANDOVER";
        assertFalse(helper.isGranted(activity, handover));
        assertTrue(helper.shouldShowRationale(activity, handover));
        // The grant is made on the application's shadow, and the activity's permission checks read
        // from there.
        shadowOf(activity.getApplication()).grantPermissions(handover);
        assertTrue(helper.isGranted(activity, handover));
        assertFalse(helper.shouldShowRationale(activity, handover));
    }
}
