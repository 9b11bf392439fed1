/*
 * Turns an activity grey by drawing its window's root view through a zero-saturation colour
 * filter.
 */
package unnamed;

import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

/** Draws a whole screen without colour. */
public abstract class GreyStyleHelper {

    public static void applyGreyStyle(Activity activity) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        // The layer's paint filters everything the root view draws, children included.
        activity.getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }
}
