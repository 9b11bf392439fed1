/*
 * A single callback that takes a MotionEvent and returns whether it was handled.
 */
package unnamed;

import android.view.MotionEvent;

/**
 * A view that lets its badge helper hand touches back to the view's own handling.
 */
public interface TouchEventHandler {
    boolean handleTouchEvent(MotionEvent event);
}
