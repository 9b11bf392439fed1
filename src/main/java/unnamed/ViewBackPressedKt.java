/*
 * Attaches a back-press dispatcher owner to a view by storing it under the view-tree tag id, so
 * code walking the hierarchy can find it there.
 */
package unnamed;

import android.view.View;

import androidx.activity.OnBackPressedDispatcherOwner;
import androidx.activity.R;

import kotlin.jvm.internal.Intrinsics;

public abstract class ViewBackPressedKt {
    public static final void setOnBackPressedDispatcherOwner(View view, OnBackPressedDispatcherOwner onBackPressedDispatcherOwner) {
        // Both arguments are null-checked before any tag is set.
        Intrinsics.checkNotNullParameter(view, "<this>");
        Intrinsics.checkNotNullParameter(onBackPressedDispatcherOwner, "onBackPressedDispatcherOwner");
        view.setTag(R.id.view_tree_on_back_pressed_dispatcher_owner, onBackPressedDispatcherOwner);
    }
}
