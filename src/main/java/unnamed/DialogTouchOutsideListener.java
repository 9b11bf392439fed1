package unnamed;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Forwards touches that land outside the dialog's content view to the dialog. This lets the dialog
 * react to outside touches when its window is offset by the given rect.
 */
public class DialogTouchOutsideListener implements View.OnTouchListener {
    public final Dialog dialog;
    public final int left;
    public final int top;
    public final int touchSlop;

    public DialogTouchOutsideListener(Dialog dialog, Rect rect) {
        this.dialog = dialog;
        this.left = rect.left;
        this.top = rect.top;
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View windowView, MotionEvent event) {
        View contentView = windowView.findViewById(16908290);
        int x = this.left + contentView.getLeft();
        int right = x + contentView.getWidth();
        int y = this.top + contentView.getTop();
        // Content bounds are shifted by the rect's left and top to match event coordinates.
        // Touches inside return false so normal handling continues.
        if (new RectF((float) x, (float) y, (float) right, (float) (contentView.getHeight() + y)).contains(event.getX(), event.getY())) {
            return false;
        }
        MotionEvent copy = MotionEvent.obtain(event);
        if (event.getAction() == 1) {
            copy.setAction(4);
        }
        // Below API 28 the copy is rewritten with action 0. It is placed one pixel past the window
        // touch slop above and left of the origin, so the dialog's own bounds check sees it as
        // outside.
        if (Build.VERSION.SDK_INT < 28) {
            copy.setAction(0);
            copy.setLocation((float) ((-this.touchSlop) - 1), (float) ((-this.touchSlop) - 1));
        }
        windowView.performClick();
        return this.dialog.onTouchEvent(copy);
    }
}
