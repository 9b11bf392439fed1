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
        View contentView = windowView.findViewById(android.R.id.content);
        int x = this.left + contentView.getLeft();
        int right = x + contentView.getWidth();
        int y = this.top + contentView.getTop();
        // Content bounds are shifted by the rect's left and top to match event coordinates.
        // Touches inside return false so normal handling continues.
        if (new RectF(x, y, right, contentView.getHeight() + y).contains(event.getX(), event.getY())) {
            return false;
        }
        MotionEvent copy = MotionEvent.obtain(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            copy.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        // Below API 28 the copy is rewritten as ACTION_DOWN. It is placed one pixel past the window
        // touch slop above and left of the origin, so the dialog's own bounds check sees it as
        // outside.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            copy.setAction(MotionEvent.ACTION_DOWN);
            copy.setLocation(-this.touchSlop - 1, -this.touchSlop - 1);
        }
        windowView.performClick();
        return this.dialog.onTouchEvent(copy);
    }
}
