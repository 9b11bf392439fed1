/*
 * Keeps a badge's text and visibility for a host view and draws the badge when the host calls
 * drawBadge from its own drawing. showTextBadge and hideBadge only change that state and request a
 * redraw through postInvalidate, which works from any thread. Touches are handed back to the
 * host's TouchEventHandler.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a text badge (a red rounded label with white text) over a view.
 */
public class BadgeViewHelper {
    public enum BadgeGravity { RightCenter }

    public final View badgeable;
    public final BadgeGravity gravity;
    public final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float density;
    public DragDismissDelegate dragDismissDelegate;
    public String badgeText;
    public boolean showBadge;

    public BadgeViewHelper(View badgeable, Context context, AttributeSet attrs, BadgeGravity gravity) {
        this.badgeable = badgeable;
        this.gravity = gravity;
        this.density = context.getResources().getDisplayMetrics().density;
        // Text is 10 dp; at density 2 that is 20 px.
        badgePaint.setTextSize(10 * density);
        // Without this a ViewGroup host would skip its own drawing, and drawBadge would never be
        // reached.
        badgeable.setWillNotDraw(false);
    }

    public void showTextBadge(String text) {
        badgeText = text;
        showBadge = true;
        badgeable.postInvalidate();
    }

    public void hideBadge() {
        showBadge = false;
        badgeable.postInvalidate();
    }

    public void setDragDismissDelegate(DragDismissDelegate delegate) {
        dragDismissDelegate = delegate;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // The host view must implement TouchEventHandler, or this cast throws ClassCastException.
        return ((TouchEventHandler) badgeable).handleTouchEvent(event);
    }

    /** At the right centre of the view, inset by a few dp. */
    public void drawBadge(Canvas canvas) {
        if (!showBadge || badgeText == null) {
            return;
        }
        Rect bounds = new Rect();
        badgePaint.getTextBounds(badgeText, 0, badgeText.length(), bounds);
        float padding = 4 * density;
        float height = bounds.height() + 2 * padding;
        // The badge is at least as wide as it is tall, so short text gives a circle. With density
        // 2 and text bounds of 10 by 14 px, padding is 8, height 30 and width max(30, 26) = 30.
        // Text 40 px wide gives a 56 px pill.
        float width = Math.max(height, bounds.width() + 2 * padding);
        float right = badgeable.getWidth() - 4 * density;
        float top = (badgeable.getHeight() - height) / 2;
        RectF rect = new RectF(right - width, top, right, top + height);
        badgePaint.setColor(Color.RED);
        // A corner radius of half the height rounds both ends fully.
        canvas.drawRoundRect(rect, height / 2, height / 2, badgePaint);
        badgePaint.setColor(Color.WHITE);
        // Bounds are measured from the text origin, so subtracting their exact centre puts the
        // text's centre on the badge's centre.
        canvas.drawText(badgeText, rect.centerX() - bounds.exactCenterX(), rect.centerY() - bounds.exactCenterY(), badgePaint);
    }
}
