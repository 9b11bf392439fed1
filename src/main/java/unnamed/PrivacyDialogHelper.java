/*
 * Shows the privacy policy page from the Web folder inside a simple AlertDialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;

/**
 * Shows the privacy policy over a screen.
 */
public abstract class PrivacyDialogHelper {
    /**
     * The privacy page ("pop") from the Web folder, in a dialog the reader closes with its button.
     * Pages call in on a background thread; the dialog is built on the UI thread.
     */
    public static void showPrivacyPolicy(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = new WebView(activity);
                // Using the Web folder as the base URL lets the page's relative links and images
                // load from files beside it.
                String uri = "file://" + activity.getExternalFilesDir(null).getPath() + "/Web/";
                webView.loadDataWithBaseURL(uri, BitmapCompressor.readPageHtml(activity, "pop"), "text/html", "UTF-8", "");
                // The positive button has no listener, so tapping it only closes the dialog.
                new AlertDialog.Builder(activity)
                        .setTitle("隐私政策")
                        .setView(webView)
                        .setPositiveButton("知道了", null)
                        .show();
            }
        });
    }
}
