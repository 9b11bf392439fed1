/*
 * JavaScript bridge for the privacy page, bound to the splash screen. Each answer first records
 * that the page was seen in the preferences named by R.string.userdata, then hands the decision to
 * SplashActivity.
 */
package unnamed;

import android.webkit.JavascriptInterface;

import com.talvodex.fgw.R;
import com.talvodex.fgw.activity.SplashActivity;

/**
 * What the privacy page calls as "Func": either answer marks the page as read, so it is not
 * shown again.
 */
public class PopupJsInterface {
    public final SplashActivity activity;

    public PopupJsInterface(SplashActivity activity) {
        this.activity = activity;
    }

    /**
     * WebView calls JavascriptInterface methods on its own bridge thread, not the main thread.
     */
    @JavascriptInterface
    public void agree() {
        // The flag is written before acceptPrivacy, so it is already stored whatever that call
        // does next.
        BitmapCompressor.putValue(activity, activity.getString(R.string.userdata), "IsLookProtocal", "1");
        activity.acceptPrivacy();
    }

    @JavascriptInterface
    public void disagree() {
        BitmapCompressor.putValue(activity, activity.getString(R.string.userdata), "IsLookProtocal", "1");
        activity.onPrivacyDisagree();
    }
}
