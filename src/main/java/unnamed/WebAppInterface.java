/*
 * Exposes app functions to page script in a WebView: each @JavascriptInterface method can be
 * called from JavaScript and mostly forwards to helpers for storage, navigation, dialogs, sharing,
 * images, clipboard and device info. State comes from the context, activity and fragment passed at
 * construction, plus app-wide maps and counters in MainApplication.AppConfig. Several calls cast
 * those references to MainActivity or WebFragment, so they work only when the bridge is built with
 * that kind of host.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.talvodex.fgw.R;
import com.talvodex.fgw.activity.MainActivity;
import com.talvodex.fgw.activity.PublicWebActivity;
import com.talvodex.fgw.activity.WebActivity;
import com.talvodex.fgw.app.MainApplication;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAppInterface extends JsBridge {
    /**
     * Used wherever an Activity is needed: the loading overlay, permission requests, saving
     * images, going back and QQShare.
     */
    public Activity activity;
    /**
     * Used for stored values and for starting activities; badge calls also cast it to
     * MainActivity.
     */
    public Context context;
    /**
     * Must be a WebFragment for SetRightButtonTitle, RefreshDialog and PageCheck, which cast it.
     */
    public Fragment fragment;

    public WebAppInterface(Context context, Activity activity, Fragment fragment) {
        this.context = context;
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * Records a visit to url in the BuriedPoint JSON and then opens it. Addresses starting with
     * http, which includes https, go to WebActivity; anything else goes to PublicWebActivity with
     * the Jump flag and increments the shared page depth.
     */
    @JavascriptInterface
    public void GotoUrl(final String url, int Jump) {
        // BuriedPoint holds one JSON object keyed by url, and each entry keeps count, last and
        // dwellTime.
        String UserData = (String) BitmapCompressor.getValue(this.context, this.context.getString(R.string.userdata), "BuriedPoint", BitmapCompressor.ValueType.String);
        // An empty stored string is replaced by a placeholder object so the parse below starts
        // from valid JSON.
        if ("".equals(UserData)) {
            UserData = "{\"true\": \"true\"}";
        }
        try {
            JSONObject jsonObject = new JSONObject(UserData);
            JSONObject newJsonObject = new JSONObject();
            // On a first visit the entry starts at count 1 with an empty last and no dwellTime
            // field.
            if (!jsonObject.has(url)) {
                newJsonObject.put("count", 1);
                newJsonObject.put("last", "");
                jsonObject.put(url, newJsonObject);
                BitmapCompressor.putValue(this.context, this.context.getString(R.string.userdata), "BuriedPoint", jsonObject.toString());
            } else if (jsonObject.has(url)) {
                // On a repeat visit the count rises by one and dwellTime is carried over, so
                // {count:3, dwellTime:12} becomes {count:4, last:"", dwellTime:12}. Any other
                // fields in the old entry are dropped because a fresh object replaces it.
                long dwellTime = JsonUtil.optLong(new JSONObject(jsonObject.getString(url)), "dwellTime");
                newJsonObject.put("count", JsonUtil.optInt(new JSONObject(jsonObject.getString(url)), "count") + 1);
                newJsonObject.put("last", "");
                newJsonObject.put("dwellTime", dwellTime);
                jsonObject.put(url, newJsonObject);
                BitmapCompressor.putValue(this.context, this.context.getString(R.string.userdata), "BuriedPoint", jsonObject.toString());
            }
        } catch (JSONException e) {
            // A parse failure only skips the visit tracking; navigation below still happens.
            e.printStackTrace();
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (url.startsWith("http")) {
            intent.setClass(this.context, WebActivity.class);
        } else {
            intent.setClass(this.context, PublicWebActivity.class);
            bundle.putInt("Jump", Jump);
            // Only non-http pages increment the shared depth, and nothing in this class decrements
            // it.
            MainApplication.AppConfig.pageDepth++;
        }
        // Both target screens receive the address under the Url extra.
        bundle.putString("Url", url);
        intent.putExtras(bundle);
        this.context.startActivity(intent);
    }

    /**
     * Writes into the same userdata store that GotoUrl uses, so a key named BuriedPoint would
     * replace the visit log.
     */
    @JavascriptInterface
    public void putCookieInfo(String Key, String Value) {
        BitmapCompressor.putValue(this.context, this.context.getString(R.string.userdata), Key, Value);
    }

    /**
     * Reads back, as a String, a value saved under Key by putCookieInfo or by other code.
     */
    @JavascriptInterface
    public String getCookieInfo(String Key) {
        return (String) BitmapCompressor.getValue(this.context, this.context.getString(R.string.userdata), Key, BitmapCompressor.ValueType.String);
    }

    @JavascriptInterface
    public String getNetworkConnectionType() {
        return NetworkUtils.getConnectionType(this.context);
    }

    @JavascriptInterface
    public void ShowMsg(final String title, final String msg) {
        // Shows one fixed confirm label. The dialog is destroyed on dismiss and ignores taps
        // outside it.
        new PopupDialog.Builder(this.context).isDestroyOnDismiss(true).dismissOnTouchOutside(Boolean.FALSE).asConfirm(title, msg, null, "知道了", null, null, true).show();
    }

    @JavascriptInterface
    public void ShowDialog(final String title, final String msg, String btn, String btntxt, final String value) {
        // btntxt fills the slot that ShowMsg leaves null, and btn fills the slot that holds
        // ShowMsg's single label. On confirm, value is passed to evaluateScript with the current
        // tab's URL, and cancel does nothing.
        new PopupDialog.Builder(this.context).isDestroyOnDismiss(true).dismissOnTouchOutside(Boolean.FALSE).asConfirm(title, msg, btntxt, btn, new ConfirmListener() {
            @Override
            public void onConfirm() {
                Base64Images.evaluateScript(MainApplication.AppConfig.currentTabUrl, value);
            }
        }, new CancelListener() {
            @Override
            public void onCancel() {
            }
        }, false).show();
    }

    @JavascriptInterface
    public String GetAppVersion() {
        return BitmapCompressor.getAppVersion(this.context);
    }

    @JavascriptInterface
    public void ShowLoading() {
        // Shows a loading overlay on the activity with a fixed message; HideLoading removes it.
        Base64Images.showLoading(this.activity, "加载中，请稍后...");
    }

    @JavascriptInterface
    public void HideLoading() {
        Base64Images.hideLoading();
    }

    @JavascriptInterface
    public void ClearAppCache() {
        // Clears only the ggsj/Web/Cache folder under the app's external files directory, and only
        // if that folder exists.
        File file = new File(this.context.getExternalFilesDir(null).getPath(), "ggsj/Web/Cache");
        if (file.exists()) {
            BitmapCompressor.deleteFile(file);
        }
    }

    @JavascriptInterface
    public void GotoUrlByBrowse(String Url) {
        Intent intent = new Intent();
        // Hands the URL to whatever app handles VIEW intents instead of opening an in-app screen.
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(Url));
        this.context.startActivity(intent);
    }

    /**
     * Requires the context to be a MainActivity. The badge index and count are forwarded as
     * strings, as are ClearBadgeValue's.
     */
    @JavascriptInterface
    public void SetBadgeValue(String index, String count) {
        ((MainActivity) this.context).setBadge(index, count);
    }

    @JavascriptInterface
    public void ClearBadgeValue(String index) {
        ((MainActivity) this.context).hideBadge(index);
    }

    @JavascriptInterface
    public void SetStatusBarBgColor(String color, String guid) {
        // Recorded per page guid in the shared AppConfig map, replacing any earlier color for that
        // guid.
        MainApplication.AppConfig.statusBarColors.put(guid, color);
    }

    @JavascriptInterface
    public void SetStatusBarStyle(String StatusbarStyle, int StatusBarIsOverLay, String guid) {
        // Stored per guid in the same way as the background color, replacing any earlier style.
        MainApplication.AppConfig.statusBarStyles.put(guid, StatusbarStyle);
    }

    @JavascriptInterface
    public void GetLocation(String callbackId) {
    }

    @JavascriptInterface
    public void ShareSessionUrl(String url) {
        // The numeric argument is 0 in the Session methods and 1 in the Timeline methods. The
        // boolean is true only in the Image variants, which pass a data URL instead of a page
        // link.
        WeChatShare.shareWebpage(this.context, 0, url, false);
    }

    @JavascriptInterface
    public void ShareSessionImage(String dataURL) {
        WeChatShare.shareWebpage(this.context, 0, dataURL, true);
    }

    @JavascriptInterface
    public void ShareTimelineUrl(String url) {
        WeChatShare.shareWebpage(this.context, 1, url, false);
    }

    @JavascriptInterface
    public void ShareTimelineImage(String dataURL) {
        WeChatShare.shareWebpage(this.context, 1, dataURL, true);
    }

    @JavascriptInterface
    public String CachePicture(String base64Code) {
        return Base64Images.cachePicture(this.context, base64Code);
    }

    @JavascriptInterface
    public void SaveToSd(String dataURL) {
        SdCardSaver.save(this.activity, dataURL);
    }

    @JavascriptInterface
    public void SaveBase64ImageToSd(String imageStr) {
        // Decodes first and then saves through the activity. An IOException while saving is only
        // logged, so the page gets no failure signal.
        Bitmap b = Base64Images.decodeBase64(imageStr);
        try {
            Base64Images.saveBitmap(this.activity, b);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void Base64ImageShareWechatSession(String dataURL) {
        // Unlike ShareSessionImage, these two calls go through WeChatShare.shareImage with the
        // same 0 and 1 targets.
        WeChatShare.shareImage(this.context, 0, dataURL);
    }

    @JavascriptInterface
    public void Base64ImageShareWechatTimeline(String dataURL) {
        WeChatShare.shareImage(this.context, 1, dataURL);
    }

    @JavascriptInterface
    public void PhoneCall(String PhoneNumber) {
        // Without CALL_PHONE this call only requests the permission with request code 4 and
        // returns. Nothing here retries, so the page must call again once permission is granted.
        if (ContextCompat.checkSelfPermission(this.context, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.CALL_PHONE"}, 4);
            return;
        }
        // DIAL opens the dialer with the number filled in but does not place the call.
        Intent intent = new Intent("android.intent.action.DIAL");
        intent.setData(Uri.parse("tel:" + PhoneNumber));
        this.context.startActivity(intent);
    }

    @JavascriptInterface
    public String IsNet() {
        // Answers with the string "1" or "0" rather than a boolean.
        if (NetworkUtils.isNetworkConnected(this.context)) {
            return "1";
        }
        return "0";
    }

    @JavascriptInterface
    public void SetRightButtonTitle(String title) {
        ((WebFragment) this.fragment).applyRightText(title);
    }

    @JavascriptInterface
    public void RefreshDialog(String json) {
        try {
            // Only the Hide field is read and passed on. Malformed JSON surfaces as an unchecked
            // RuntimeException from the bridge call.
            String HideJson = JsonUtil.optString(new JSONObject(json), "Hide");
            ((WebFragment) this.fragment).handleRefresh(HideJson);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @JavascriptInterface
    public void Shock() {
        BitmapCompressor.vibrate(this.context);
    }

    @JavascriptInterface
    public void MiniAppDelete() {
    }

    @JavascriptInterface
    public void HaveAShake(String uri) {
    }

    @JavascriptInterface
    public void GoBack(String json) {
        // Expects a #-separated string and passes on the part after the first #, so "back#2"
        // passes "2". Input without a non-empty second part throws ArrayIndexOutOfBoundsException.
        String[] strings = json.split("#");
        Base64Images.goBack(this.activity, strings[1]);
    }

    /**
     * Reloads the fragment's web view and requires a WebFragment host.
     */
    @JavascriptInterface
    public void PageCheck() {
        ((WebFragment) this.fragment).reloadWebView();
    }

    @JavascriptInterface
    public String getClipboardContent() {
        // Returns the clipboard content as a String through the app context; clearClipboard
        // empties it the same way.
        return BitmapCompressor.getClipboardContent(this.context);
    }

    @JavascriptInterface
    public void clearClipboard() {
        BitmapCompressor.clearClipboard(this.context);
    }

    @JavascriptInterface
    public int getStatusBarHeight() {
        return BitmapCompressor.getStatusBarHeight(this.context);
    }

    @JavascriptInterface
    public void shareQQZone(String Message) {
        // QQShare is given the activity, whereas the WeChatShare calls above use the context.
        QQShare.shareToQzone(this.activity, Message);
    }

    @JavascriptInterface
    public void shareQQMessage(String Message) {
        QQShare.shareToQQ(this.activity, Message);
    }
}
