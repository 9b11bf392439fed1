/*
 * Base class for fragment hosts. Subclasses supply view lookup by id and report whether a view
 * exists. Fragment creation defaults to reflective instantiation from a class name and an argument
 * bundle.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class FragmentHostCallbacks {
    public abstract View findViewById(int i);

    public abstract boolean hasView();

    public Fragment instantiate(Context context, String className, Bundle arguments) {
        return Fragment.instantiate(context, className, arguments);
    }
}
