/*
 * Stores a SkinTag on a view under the R.id.skin_tag tag key.
 */
package unnamed;

import android.view.View;

import com.talvodex.fgw.R;

public abstract class ViewExtensionsKt {
    public static final void setSkinTag(View view, SkinTag tag) {
        view.setTag(R.id.skin_tag, tag);
    }
}
