/*
 * A WebView that acts as a vertical nested-scrolling child, offering each drag to a scrolling
 * parent through NestedScrollingChildHelper before and after its own scroll. The WebView only ever
 * receives a copy of each touch event, shifted by how far the parent has moved the view. While the
 * parent takes movement, the WebView's own gesture is cancelled, and it restarts with a synthetic
 * down once the parent stops.
 */
package com.talvodex.fgw.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

public class NestedScrollWebView extends WebView implements  NestedScrollingChild{
    /**
     * True after a synthetic cancel has been sent to the WebView, until the next move the parent
     * does not take restarts its gesture.
     */
    private boolean isNestedFling = false;
    private int lastTouchY = 0;
    private int nestedOffsetY = 0;
    /**
     * Per the helper's parameter order, scrollConsumed receives the window offset in both dispatch
     * calls and scrollOffset the distance the parent consumed before scrolling.
     */
    private final int[] scrollConsumed = new int[2];
    private final int[] scrollOffset = new int[2];
    private final  NestedScrollingChildHelper  nestedHelper = new NestedScrollingChildHelper(this);

    public NestedScrollWebView(Context context) {
        super(context);
        this.setNestedScrollingEnabled(true);
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setNestedScrollingEnabled(true);
    }

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setNestedScrollingEnabled(true);
    }

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every return path below recycles this copy.
        MotionEvent mEvent = MotionEvent.obtain(event);
        int eventActionMasked = event.getActionMasked();
        if (eventActionMasked == MotionEvent.ACTION_DOWN) {
            // Resets the accumulated parent offset so a new gesture does not inherit the previous
            // one's shift.
            nestedOffsetY = 0;
        }
        int eventY = (int) event.getY();
        // Shifts the copy by how far the parent has moved this view during the gesture, so the
        // coordinates the page gets stay in one frame; the caller's event is left as it is.
        mEvent.offsetLocation(0,nestedOffsetY);
      switch (eventActionMasked) {
          case MotionEvent.ACTION_CANCEL:
          case   MotionEvent.ACTION_POINTER_DOWN:
          case   MotionEvent.ACTION_POINTER_UP:
          case  MotionEvent.ACTION_UP:
              stopNestedScroll();
              boolean upHandled = super.onTouchEvent(mEvent);
              mEvent.recycle();
          return  upHandled;
          case MotionEvent.ACTION_DOWN:
              isNestedFling = false;
              lastTouchY = eventY;
              startNestedScroll(View.SCROLL_AXIS_VERTICAL);
              boolean downHandled = super.onTouchEvent(mEvent);
              mEvent.recycle();
              return downHandled;
          case MotionEvent.ACTION_MOVE:
              // Positive when the finger moves up: a last Y of 500 and a current Y of 480 give dy
              // 20, a scroll toward later content.
              int dy = lastTouchY - eventY;
              if(dispatchNestedPreScroll(0,dy,scrollOffset,scrollConsumed)){
                  // Removes the part the parent consumed first: a drag of 20 of which the parent
                  // takes 15 leaves 5 for this view.
                  dy-=scrollOffset[1];
                  mEvent.offsetLocation(0,scrollConsumed[1]);
                  nestedOffsetY += scrollConsumed[1];

              }
              // Taking the window shift off the stored Y keeps the next dy from counting the
              // view's own movement as finger travel.
              lastTouchY =eventY -scrollConsumed[1];
              int oldY = getScrollY();
              // Only the lower bound 0 is applied: with scrollY 10 and dy -30, newScrollY is 0,
              // dyConsumed is -10 and dyUnconsumed -20, which is offered to the parent.
              int newScrollY = Math.max(0, oldY + dy);
              int dyConsumed = newScrollY - oldY;
              int dyUnconsumed = dy-dyConsumed;
              if(dispatchNestedScroll(0,dyConsumed,0,dyUnconsumed,scrollConsumed)){
                  lastTouchY -= scrollConsumed[1];
                  mEvent.offsetLocation(0,scrollConsumed[1]);
                  nestedOffsetY +=scrollConsumed[1];
              }

              // If the parent consumed or moved anything, the WebView gets one synthetic cancel so
              // its own scroll stops, and this event is not passed on.
              if(scrollOffset[1] !=0 || scrollConsumed[1] !=0){
                  if(!isNestedFling){
                      isNestedFling = true;
                      MotionEvent cancelEvent = MotionEvent.obtain(0,0, MotionEvent.ACTION_CANCEL,0,0,0);
                      super.onTouchEvent(cancelEvent);
                      cancelEvent.recycle();
                  }
                  mEvent.recycle();
                  return false;
              }
              boolean returnValue = false;
              // When the parent stops taking movement after a cancel, the event is replayed to the
              // WebView as a down so it starts a fresh gesture from the current point.
              if(isNestedFling){
                  isNestedFling = false;
                  mEvent.setAction(MotionEvent.ACTION_DOWN);
                  super.onTouchEvent(mEvent);
              }else{
                  returnValue = super.onTouchEvent(mEvent);
              }
              mEvent.recycle();
              return returnValue;
          default:;
      }
      mEvent.recycle();
      return  false;
    }

    /**
     * These overrides delegate to nestedHelper, which tracks the parent and the nested-scroll
     * state; the constructors enable it, and while it is disabled the dispatch calls return false.
     */
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return  nestedHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
     nestedHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
       return nestedHelper.dispatchNestedScroll(dxConsumed,dyConsumed,dxUnconsumed,dyUnconsumed,offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedPreScroll(dx,dy,consumed,offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedHelper.dispatchNestedFling(velocityX,velocityY,consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedHelper.dispatchNestedPreFling(velocityX,velocityY);
    }
}
