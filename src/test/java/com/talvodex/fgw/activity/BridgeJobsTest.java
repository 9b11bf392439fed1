/*
 * Robolectric tests that launch the splash screen and then open either a PublicWebActivity or the
 * tabbed MainActivity. Each test takes the object the screen registered on its WebView as "Func"
 * and calls its methods directly, as page script would. Results are read from started intents, the
 * "userdata" preference file, views, toasts and shadowed system services.
 * MainApplication.AppConfig statics carry state between calls, so navigation puts pageDepth back
 * by hand. Background jobs are awaited with waitFor, which sleeps and drains the main looper
 * between checks.
 */
package com.talvodex.fgw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.TextView;

import com.talvodex.fgw.R;
import com.talvodex.fgw.app.MainApplication;
import com.talvodex.fgw.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.BitmapCompressor;
import unnamed.QQShare;
import unnamed.WebAppInterface;
import unnamed.WebAppInterface2;

/** Jobs pages ask of "Func", on the bridge a launched screen registered (WeChat SDK instrumented: its classes lack stack maps). */
@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest {
    final Application app = RuntimeEnvironment.getApplication();
    final Context context = app;

    /**
     * Runs the splash screen first, then builds a PublicWebActivity through its full lifecycle
     * with Url "mine". The returnPageUrl check and the "last" field of the visit record both
     * depend on that value.
     */
    PublicWebActivity subPage() {
        SplashActivityTest.launch();
        Intent intent = new Intent(context, PublicWebActivity.class).putExtra("Url", "mine");
        return Robolectric.buildActivity(PublicWebActivity.class, intent).setup().get();
    }

    /**
     * A PublicWebActivity exposes a WebAppInterface2 under "Func", while a MainActivity tab page
     * exposes a WebAppInterface under the same name, so each overload casts to its own type.
     */
    static WebAppInterface2 func(PublicWebActivity activity) {
        return (WebAppInterface2) shadowOf(activity.webView).getJavascriptInterface("Func");
    }

    /**
     * Reads the bridge of the first tab page, so the WebFragment at index 0 must already have its
     * WebView.
     */
    static WebAppInterface func(MainActivity activity) {
        return (WebAppInterface) shadowOf(MainActivityTest.page(activity, 0).webView).getJavascriptInterface("Func");
    }

    /**
     * Pops the next activity start recorded on the application shadow. Each call consumes one
     * start, so a start left unread shifts every later assertion by one.
     */
    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Reads a String from the "userdata" preference file through BitmapCompressor.getValue, which
     * is the store the bridge calls below write AutoUrl and BuriedPoint into.
     */
    String pref(String key) {
        return (String) BitmapCompressor.getValue(context, "userdata", key, BitmapCompressor.ValueType.String);
    }

    /**
     * Polls up to 200 times, sleeping 50 ms and draining the main looper each round, which gives
     * background work about 10 seconds to post its results. The final assert fails the test if the
     * condition never came true.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Encodes a 4x4 ARGB bitmap as a PNG at quality 100 and returns it as unwrapped Base64, the
     * form the picture and share calls take.
     */
    static String png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void navigation() throws Exception {
        PublicWebActivity activity = subPage();
        WebAppInterface2 func = func(activity);
        int depth = MainApplication.AppConfig.pageDepth;
        // Emptying BuriedPoint first makes the visit record for "home" start from nothing, so the
        // first GotoUrl yields count 1 and the second yields count 2.
        BitmapCompressor.putValue(context, "userdata", "BuriedPoint", "");
        // A bare page name with jump 2 opens another PublicWebActivity with Url and Jump extras
        // and raises AppConfig.pageDepth by one.
        func.GotoUrl("home", 2);
        Intent intent = next();
        assertEquals(PublicWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("home", intent.getStringExtra("Url"));
        assertEquals(2, intent.getIntExtra("Jump", 0));
        assertEquals(depth + 1, MainApplication.AppConfig.pageDepth);
        // The visit record is keyed by the target page and holds a count and the page it was left
        // from, here "mine".
        JSONObject visit = new JSONObject(pref("BuriedPoint")).getJSONObject("home");
        assertEquals(1, visit.getInt("count"));
        assertEquals("mine", visit.getString("last"));
        func.GotoUrl("home", 2);
        assertEquals(2, new JSONObject(pref("BuriedPoint")).getJSONObject("home").getInt("count"));
        // pageDepth is a shared static, so it is restored by hand. The following next() drops the
        // start made by the second GotoUrl, so the read after it sees the http one.
        MainApplication.AppConfig.pageDepth = depth;
        next();
        // A full http address opens WebActivity instead, and pageDepth stays where it was.
        func.GotoUrl("https://example.org/", 1);
        assertEquals(WebActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(depth, MainApplication.AppConfig.pageDepth);

        func.GotoUrlByBrowse("https://example.org/b");
        assertEquals(Intent.ACTION_VIEW, next().getAction());
        // The Index field of the JSON argument arrives as the homePage extra of the started
        // intent.
        func.returnHomePage("{\"Index\":\"1\"}");
        assertEquals("1", next().getStringExtra("homePage"));
        func.GotoMain();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        // AutoLogin stores the Url field as AutoUrl. LoginOut empties AutoUrl and restarts at the
        // user-login page with FLAG_ACTIVITY_CLEAR_TASK set.
        func.AutoLogin("{\"Url\":\"user-home\"}");
        assertEquals("user-home", pref("AutoUrl"));
        func.LoginOut();
        assertEquals("", pref("AutoUrl"));
        intent = next();
        assertEquals("user-login", intent.getStringExtra("Url"));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("mine", func.returnPageUrl());
        // A plain "1" leaves the screen open, while "GoBack#1" finishes it.
        func.GoBack("1");
        assertFalse(activity.isFinishing());
        func.GoBack("GoBack#1");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageAndScreen() {
        PublicWebActivity activity = subPage();
        WebAppInterface2 func = func(activity);
        func.SetTitle("标题");
        assertEquals("标题", activity.titleText.getText().toString());
        // This bridge takes capitalised field names and a color with no '#'. The second call,
        // which has an empty FontSize, only has to complete without throwing.
        func.SetRightButtonTitle("{\"ButtonTitle\":\"存\",\"FontSize\":\"14\",\"TitleColor\":\"FF0000\"}");
        assertEquals("存", activity.rightText1View.getText().toString());
        func.SetRightButtonTitle("{\"ButtonTitle\":\"空\",\"FontSize\":\"\"}");
        // Hide set to "1" reloads the WebView once. After an empty object, the http_refresh view
        // is present in the screen.
        func.RefreshDialog("{\"Hide\":\"1\"}");
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
        func.RefreshDialog("{}");
        assertTrue(activity.findViewById(R.id.http_refresh) != null);
        // A six-digit hex string without '#' becomes the window's status bar color.
        func.SetStatusBarBgColor("123456");
        assertEquals(Color.parseColor("#123456"), activity.getWindow().getStatusBarColor());
        // SoftKeyBoardUp shows an alert dialog. Pressing back after PlayMusic finishes the screen
        // and leaves AppConfig.isMusicPlaying false.
        func.SoftKeyBoardUp();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        func.PlayMusic();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertFalse(MainApplication.AppConfig.isMusicPlaying);

        MainActivity main = MainActivityTest.launchMain(null);
        WebAppInterface tab = func(main);
        // The tab bridge expects lower-case field names and a '#'-prefixed color, and it writes to
        // the right button of the first tab page.
        tab.SetRightButtonTitle("{\"buttonTitle\":\"改\",\"fontSize\":\"12\",\"titleColor\":\"#000000\"}");
        assertEquals("改", MainActivityTest.page(main, 0).rightText1View.getText().toString());
        tab.SetRightButtonTitle("{\"buttonTitle\":\"空\"}");
        // The tab bridge stores color and style per page key, here "g1", in the AppConfig
        // statusBarColors and statusBarStyles maps.
        tab.SetStatusBarBgColor("#FFFFFF", "g1");
        tab.SetStatusBarStyle("1", 0, "g1");
        assertEquals("#FFFFFF", MainApplication.AppConfig.statusBarColors.get("g1"));
        assertEquals("1", MainApplication.AppConfig.statusBarStyles.get("g1"));
    }

    @Test
    public void messages() {
        PublicWebActivity activity = subPage();
        WebAppInterface2 func = func(activity);
        func.ShowMsg("提示", "内容");
        // ShowMsg posts its popup, so the looper is drained before the title is read. HideLoading
        // is idled the same way before the dialog is checked.
        ShadowLooper.idleMainLooper();
        assertEquals("提示", ((TextView) activity.findViewById(R.id.popup_title)).getText().toString());
        func.ShowLoading();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        func.HideLoading();
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        func.ToastShow("好");
        assertEquals("好", ShadowToast.getTextOfLatestToast());

        MainActivity main = MainActivityTest.launchMain(null);
        WebAppInterface tab = func(main);
        // The last argument is script that the confirm button evaluates on the WebView of the
        // first tab page.
        tab.ShowDialog("问", "确定吗", "是", "否", "yes()");
        main.findViewById(R.id.popup_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("yes()", shadowOf(MainActivityTest.page(main, 0).webView).getLastEvaluatedJavascript());
        // Shock vibrates for 300 ms, as read from the shadow Vibrator.
        tab.Shock();
        assertEquals(300, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void storageAndDevice() throws Exception {
        PublicWebActivity activity = subPage();
        WebAppInterface2 func = func(activity);
        MainActivity main = MainActivityTest.launchMain(null);
        WebAppInterface tab = func(main);
        // A value put through one bridge is read back through the other, so both reach the same
        // cookie store.
        func.putCookieInfo("token", "t1");
        assertEquals("t1", tab.getCookieInfo("token"));
        // The version is expected to be "1.0.0". IsNet gives "1" on Robolectric's default
        // connected network.
        assertEquals("1.0.0", func.GetAppVersion());
        assertEquals("1", tab.IsNet());
        // Builds a connected Wi-Fi NetworkInfo and sets its type name by reflection, because the
        // connection type calls report that name, "WIFI", and both bridges must agree on it.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("", "剪贴"));
        assertEquals("剪贴", func.getClipboardContent());
        assertEquals(func.getNetworkConnectionType(), tab.getNetworkConnectionType());
        assertEquals("WIFI", tab.getNetworkConnectionType());
        // clearClipboard through the tab bridge empties what the other bridge reads, which then
        // gives an empty string rather than null.
        tab.clearClipboard();
        assertEquals("", func.getClipboardContent());
        assertTrue(func.getStatusBarHeight() >= 0);
        // A 2048-byte file in the cache directory must be gone after ClearAppCache, and CacheSize
        // then reports it as "0.00MB", with two decimals.
        File cached = new File(context.getCacheDir(), "c.bin");
        Files.write(cached.toPath(), new byte[2048]);
        func.ClearAppCache();
        assertFalse(cached.exists());
        assertEquals("0.00MB", func.CacheSize());
        // WriteLog writes the info text to Log/<name>.txt under the external files directory.
        func.WriteLog("{\"name\":\"page\",\"info\":\"loaded\"}");
        assertTrue(new String(Files.readAllBytes(new File(context.getExternalFilesDir(null), "Log/page.txt").toPath())).contains("loaded"));
        func.SettingApns();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, next().getAction());
        // Before the notification permission is granted, the status reads "0" at the running SDK
        // level and "1" once SDK_INT is forced to 32. SDK_INT is set back to 35 afterwards.
        assertEquals("0", func.getApnsAuthorizationStatus());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        assertEquals("1", func.getApnsAuthorizationStatus());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        // Without CALL_PHONE, PhoneCall requests the permission with request code 4. Once the
        // permission is granted, it starts ACTION_DIAL with a tel: URI built from the number.
        tab.PhoneCall("10086");
        assertEquals(4, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CALL_PHONE);
        assertEquals("1", func.getApnsAuthorizationStatus());
        tab.PhoneCall("10086");
        Intent call = next();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
    }

    @Test
    public void pictures() throws Exception {
        PublicWebActivity activity = subPage();
        WebAppInterface2 func = func(activity);
        String path = func(MainActivityTest.launchMain(null)).CachePicture("data:image/png;base64," + png());
        assertTrue(path.startsWith("file://") && new File(path.substring(7)).length() > 0);
        // SaveBase64ImageToSd inserts one media row right away, with mime_type image/jpeg.
        func.SaveBase64ImageToSd(png());
        assertEquals(1, shadowOf(context.getContentResolver()).getInsertStatements().size());
        assertEquals("image/jpeg", shadowOf(context.getContentResolver()).getInsertStatements().get(0).getContentValues().get("mime_type"));
        // SaveToSd inserts its row from background work, so the second insert is awaited rather
        // than asserted at once.
        func.SaveToSd(path);
        waitFor(() -> shadowOf(context.getContentResolver()).getInsertStatements().size() == 2);
    }

    @Test
    public void weChatShareGetsTheSdkAnswer() throws Exception {
        WebAppInterface2 func = func(subPage());
        // Both share calls end in a toast that reports the SDK's sendReq result, and the test
        // waits for the one that reads false.
        func.ShareSessionUrl("{\"Title\":\"T\",\"Detail\":\"D\",\"Url\":\"https://example.org/\",\"Icon\":\"\"}");
        func.Base64ImageShareWechatSession("{\"Base64\":\"" + png() + "\"}");
        waitFor(() -> "sendReq:false".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void qqShareHandsTheMessageToQq() {
        WebAppInterface2 func = func(subPage());
        // The share becomes an ACTION_SEND intent to QQShare.QQ_PACKAGE whose text joins Title,
        // Detail and Url with newlines. shareQQZone called with only a Title sends just that
        // title.
        func.ShareQQMessage("{\"Title\":\"T\",\"Detail\":\"D\",\"Url\":\"https://example.org/\"}");
        Intent intent = next();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(QQShare.QQ_PACKAGE, intent.getPackage());
        assertEquals("T\nD\nhttps://example.org/", intent.getStringExtra(Intent.EXTRA_TEXT));
        func(MainActivityTest.launchMain(null)).shareQQZone("{\"Title\":\"Z\"}");
        assertEquals("Z", next().getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Builds a SendAuth response with the given error code and the code "c1", and sends it through
     * MMessageActV2 to this app's package with the wx_app_id in the content URI. It then creates
     * WXEntryActivity from the intent that the send started.
     */
    WXEntryActivity loginAnswer(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = "c1";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = context.getPackageName();
        args.content = "weixin://sendresp?appid=" + context.getString(R.string.wx_app_id);
        args.bundle = bundle;
        MMessageActV2.send(context, args);
        return Robolectric.buildActivity(WXEntryActivity.class, next()).create().get();
    }

    @Test
    public void weChatLoginAnswer() throws Exception {
        // Cancel and denial each show their own toast and finish the screen.
        WXEntryActivity cancelled = loginAnswer(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertTrue(ShadowToast.showedToast("登陆取消"));
        assertTrue(cancelled.isFinishing());
        assertTrue(loginAnswer(BaseResp.ErrCode.ERR_AUTH_DENIED).isFinishing());
        assertEquals("用户拒绝授权", ShadowToast.getTextOfLatestToast());
        // Success shows its toast first, and a later failure toast about the token is then
        // awaited.
        loginAnswer(BaseResp.ErrCode.ERR_OK);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> ShadowToast.showedToast("获取token失败"));
    }
}
