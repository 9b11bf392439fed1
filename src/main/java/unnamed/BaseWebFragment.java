/*
 * Base for web fragments: onCreateView calls the subclass's bindViews and then setupWebView, in
 * that order, so setup can use what binding found. It returns the view Fragment itself would
 * create.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base of the web page fragments: once the subclass has its content view, its views are bound
 * and then its web view is set up.
 */
public abstract class BaseWebFragment extends Fragment {
    public abstract void bindViews();

    public abstract void setupWebView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bindViews();
        setupWebView();
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
