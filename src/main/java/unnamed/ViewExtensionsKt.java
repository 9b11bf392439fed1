package unnamed;

import android.view.View;

public abstract class ViewExtensionsKt {
    public static final void setSkinTag(View view, cd0 tag) {
        view.setTag(s80.a, tag);
    }
}
