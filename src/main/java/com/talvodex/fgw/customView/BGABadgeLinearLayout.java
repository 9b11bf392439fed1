/*
 * A LinearLayout that owns a BadgeViewHelper, built once in the constructor with right-center
 * gravity, and hands drawing, touch input and badge show/hide to it. Because onTouchEvent is
 * overridden to go to the helper, handleTouchEvent is the only path left to the layout's own
 * default touch handling.
 */
package com.talvodex.fgw.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import unnamed.BadgeViewHelper;
import unnamed.DragDismissDelegate;
import unnamed.TouchEventHandler;

/**
 * Des: 在 LinearLayout 中显示拖拽消息未读数
 */
public class BGABadgeLinearLayout extends LinearLayout implements TouchEventHandler {
    public BadgeViewHelper badgeViewHelper;

    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        // This calls super so it reaches LinearLayout's handling; calling onTouchEvent here would
        // loop back into the helper.
        return super.onTouchEvent(event);
    }

    public BGABadgeLinearLayout(Context context) {
        // Both shorter constructors chain to the three-argument one, so the helper is created
        // exactly once whichever one inflation uses.
        this(context, null);
    }

    public BGABadgeLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BGABadgeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The helper is built after super() so the view passed in has finished its LinearLayout
        // setup; attrs is null when the one-argument constructor was used.
        badgeViewHelper = new BadgeViewHelper(this, context, attrs, BadgeViewHelper.BadgeGravity.RightCenter);
    }

    /**
     * 由于 dispatchDraw 方法执行在 onDraw 方法之后，为了防止 badgeview 被挡在底下，这里把 badgeview 的绘制工作放在 dispatchDraw 方法中。
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        badgeViewHelper.drawBadge(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event goes to the helper, and its result is what this view reports as
        // consumed.
        return this.badgeViewHelper.onTouchEvent(event);
    }

    public BadgeViewHelper getBadgeViewHelper() {
        return this.badgeViewHelper;
    }

    public void setDragDismissDelegate(DragDismissDelegate dragDismissDelegate) {
        this.badgeViewHelper.setDragDismissDelegate(dragDismissDelegate);
    }

    public void showBadge(String str) {
        this.badgeViewHelper.showTextBadge(str);
    }

    public void hideBadge() {
        this.badgeViewHelper.hideBadge();
    }
}
