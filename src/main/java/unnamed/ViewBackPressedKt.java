package unnamed;

import android.view.View;

public abstract class ViewBackPressedKt {
    public static final void setOnBackPressedDispatcherOwner(View view, f00 onBackPressedDispatcherOwner) {
        qq.e(view, "<this>");
        qq.e(onBackPressedDispatcherOwner, "onBackPressedDispatcherOwner");
        view.setTag(v80.a, onBackPressedDispatcherOwner);
    }
}
