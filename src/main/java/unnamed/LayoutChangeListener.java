/*
 * Callback that receives a parent view's layout type, size, measured totals and an array of
 * heights.
 */
package unnamed;

import android.view.View;

public interface LayoutChangeListener extends BaseLayoutListener {
    void onLayout(View parent, int layoutType, int width, int height, int totalMeasuredWidth, int totalMeasuredHeight, int[] heights);
}
