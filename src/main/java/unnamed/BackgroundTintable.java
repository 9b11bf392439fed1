/*
 * Lets callers apply a background tint list to any implementing object.
 */
package unnamed;

import android.content.res.ColorStateList;

public interface BackgroundTintable {
    void setSupportBackgroundTintList(ColorStateList tintList);
}
