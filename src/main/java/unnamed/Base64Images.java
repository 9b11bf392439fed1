/*
 * Static helpers the page bridges call: decoding base64 pictures into the cache folder or the
 * gallery, and running script in the web view registered for a url. They also finish screens,
 * manage one shared loading dialog, show popups, set the status bar and write log lines. Calls
 * that touch views move to the main thread through runOnUiThread or a main-looper Handler, because
 * callers may be on a background thread. loadingDialog is only read and written there.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.Toaster;
import com.talvodex.fgw.app.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * What the bridges and screens do for a page: base64 pictures (decode, cache, save to the
 * gallery), scripts run in a shown page, going back, the loading dialog, messages, the status bar
 * and the page's log. Pages call in on a background thread, so views are touched on the UI thread.
 */
public abstract class Base64Images {
    /**
     * The one dialog showLoading may leave open; it is replaced on each show and cleared on hide.
     */
    private static ProgressDialog loadingDialog;

    /** The picture in a base64 text, with or without a "data:image/...;base64," head; null if none. */
    public static Bitmap decodeBase64(String base64) {
        byte[] bytes = decodeBytes(base64);
        // BitmapFactory gives null for bytes that are not an image, so both bad base64 and
        // non-image data end as null.
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Writes the picture into the cache folder that the tab page's ClearAppCache empties, and
     * returns its file url (usable as a share's PicturePath), or "" when it is not base64.
     */
    public static String cachePicture(Context context, String base64Code) {
        byte[] bytes = decodeBytes(base64Code);
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        // The file is named by the current millisecond under ggsj/Web/Cache in the app's external
        // files; mkdirs does nothing when the folder already exists.
        File dir = new File(context.getExternalFilesDir(null).getPath(), "ggsj/Web/Cache");
        dir.mkdirs();
        File file = new File(dir, TimeUtil.currentMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return "file://" + file.getPath();
    }

    /** Saves the picture to the gallery as a JPEG; a missing picture or a refused save throws. */
    public static void saveBitmap(Activity activity, Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            throw new IOException("no picture to save");
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, TimeUtil.currentMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        ContentResolver resolver = activity.getContentResolver();
        // MediaStore creates the gallery entry first and returns its content uri, and the JPEG
        // bytes are then written through that uri.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            throw new IOException("the gallery refused the picture");
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // The stream is closed before the toast, so the saved message comes only after the
            // write finished.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        Toaster.show("已保存到相册");
    }

    /**
     * Runs the script, on the main thread, in the page registered in cacheMap under url plus the
     * current pageDepth (the key PublicWebActivity and WebFragment use); no page, nothing runs.
     */
    public static void evaluateScript(String url, final String script) {
        // The key is url with pageDepth appended as text, so a page registered at another depth is
        // not found.
        final WebView webView = (WebView) MainApplication.AppConfig.cacheMap.get(url + MainApplication.AppConfig.pageDepth);
        if (webView == null) {
            return;
        }
        // evaluateJavascript must run on the main thread, so the call is posted there; the null
        // callback discards the script's result.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    /**
     * Closes the screen and, when count is more than 1, as many of the screens opened before it
     * as make up count; a count that is not a number closes this screen only.
     */
    public static void goBack(final Activity activity, final String count) {
        // count is parsed on the UI thread, and a non-number leaves levels at 1. With this screen
        // at index 3, count "3" finishes index 3, then 2 and 1, stopping when i reaches index -
        // levels = 0. An activity missing from the list has index -1, so only it is finished; a
        // count of 0 or less still finishes it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int levels = 1;
                try {
                    levels = Integer.parseInt(count.trim());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                List<Activity> open = ActivityHelper.activities;
                int index = open.indexOf(activity);
                activity.finish();
                for (int i = index - 1; i >= 0 && i > index - levels; i--) {
                    open.get(i).finish();
                }
            }
        });
    }

    public static void showLoading(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismisses any earlier dialog first, so at most one is open and loadingDialog
                // always names it.
                dismissLoading();
                loadingDialog = ProgressDialog.show(activity, null, message);
            }
        });
    }

    public static void hideLoading() {
        // Posted to the main looper, as showLoading is when called off the UI thread, so a hide
        // queued after a show from the same thread runs after the dialog exists.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
            }
        });
    }

    /** The message in a popup with one "知道了" button, as the tab page's ShowMsg shows it. */
    public static void showMessage(final Context context, final String title, final String message) {
        // The popup closes only through its button, not by a touch outside, and is destroyed on
        // dismiss.
        new PopupDialog.Builder(context).isDestroyOnDismiss(true).dismissOnTouchOutside(false)
                .asConfirm(title, message, null, "知道了", null, null, true).show();
    }

    /** "1" gives dark status bar text, any other style light text. */
    public static void setStatusBarStyle(Context context, String style) {
        // The context must be an Activity; any other context throws ClassCastException.
        ImmersionBar.with((Activity) context).statusBarDarkFont("1".equals(style)).init();
    }

    public static void setStatusBarColor(Context context, String color) {
        // normalizeColor adds a missing "#" and turns empty text into white before ImmersionBar
        // parses the colour.
        ImmersionBar.with((Activity) context).statusBarColor(BitmapCompressor.normalizeColor(color)).init();
    }

    /** Appends the page's log line to Log/&lt;name&gt;.txt. */
    public static void writeLog(Context context, String name, String log) {
        BitmapCompressor.saveLog(context, name, log);
    }

    private static void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private static byte[] decodeBytes(String base64) {
        try {
            // Everything after the first comma is decoded, which drops a data: head; with no comma
            // indexOf gives -1 and the whole text is decoded. Invalid base64 makes Base64.decode
            // throw IllegalArgumentException, which becomes null.
            return Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
