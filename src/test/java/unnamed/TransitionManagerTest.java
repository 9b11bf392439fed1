/*
 * TransitionManager.beginDelayedTransition marks a scene root as pending. On the root's next
 * pre-draw the transition is started and listed among the running transitions for that root, and
 * the list empties once the animation has finished. The test drives each step by idling the looper
 * and dispatching pre-draw by hand.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.transition.Fade;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransitionManagerTest {
    @Test
    public void runsTheDelayedTransitionOnNextDrawUntilItEnds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View child = new View(activity);
        root.addView(child, 10, 10);
        activity.setContentView(root);
        // Lets the first layout finish so that the start values are captured from a laid-out tree.
        shadowOf(Looper.getMainLooper()).idle();

        TransitionManager.beginDelayedTransition(root, new Fade());
        assertTrue(TransitionManager.sPendingTransitions.contains(root));
        // The change is made after begin, so the fade sees the child visible at the start and
        // invisible at the end.
        child.setVisibility(View.INVISIBLE);
        // Dispatching pre-draw directly stands in for the next frame and starts the pending
        // transition.
        root.getViewTreeObserver().dispatchOnPreDraw();
        assertEquals(1, ((List) TransitionManager.getRunningTransitions().get(root)).size());

        // Moving the looper clock two seconds forward lets the fade's animation end, after which
        // the root's list is empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(((List) TransitionManager.getRunningTransitions().get(root)).isEmpty());
    }
}
