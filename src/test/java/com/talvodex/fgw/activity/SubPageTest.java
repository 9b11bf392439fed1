/*
 * Robolectric tests that start PublicWebActivity and WebActivity with intents carrying a "Url"
 * extra (and, for sub-pages, a "Jump" extra), then check what each screen shows, loads and starts.
 * Sub-page tests go through subPage, which runs SplashActivityTest.launch() before it builds the
 * activity; browser tests build WebActivity directly. The tests share static state in
 * MainApplication.AppConfig: cacheMap holds a sub-page's WebView under its url joined to the
 * current pageDepth, and pageDepth grows when a page opens another, so a test that raises it must
 * put it back. Scripts sent into a page are checked as the shadow WebView's last evaluated
 * JavaScript, after the main looper has been idled.
 */
package com.talvodex.fgw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.talvodex.fgw.R;
import com.talvodex.fgw.app.MainApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.BitmapCompressor;

/** PublicWebActivity (a sub-page with a title bar) and WebActivity (the browser screen). */
@RunWith(RobolectricTestRunner.class)
public class SubPageTest {
    /**
     * The Robolectric application; preferences written through it here are the same ones the
     * activities read.
     */
    final Context context = RuntimeEnvironment.getApplication();

    ActivityController<PublicWebActivity> subPage(String url, int jump) {
        // The sub-page is built only after SplashActivityTest.launch(), so these tests rely on
        // whatever state that call leaves behind; setup() then runs the activity through create,
        // start and resume.
        SplashActivityTest.launch();
        Intent intent = new Intent(context, PublicWebActivity.class).putExtra("Url", url).putExtra("Jump", jump);
        return Robolectric.buildActivity(PublicWebActivity.class, intent).setup();
    }

    @Test
    public void subPageShowsModuleWithTitleBarAnimationAndLifecycleCalls() throws Exception {
        // Seeds the "mine" record with dwellTime 10, so that after the one-second wait below a
        // value of at least 11 shows that the elapsed seconds were added to the stored total.
        BitmapCompressor.putValue(context, "userdata", "BuriedPoint", "{\"mine\":{\"count\":1,\"last\":\"\",\"dwellTime\":10}}");
        ActivityController<PublicWebActivity> controller = subPage("mine", PublicWebActivity.JUMP_TYPE_PUSH);
        PublicWebActivity activity = controller.get();
        assertEquals(R.anim.anim_slide_enter, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        // The cache key is the url with pageDepth appended, so at depth 1 the WebView is stored
        // under "mine1".
        assertSame(activity.webView, MainApplication.AppConfig.cacheMap.get("mine" + MainApplication.AppConfig.pageDepth));
        assertTrue(shadowOf(activity.webView).getLastLoadDataWithBaseURL().data.contains("<h3>我的</h3>"));
        assertEquals("我的", activity.titleText.getText().toString());
        assertEquals("返回", activity.leftText1View.getText().toString());
        assertEquals(View.VISIBLE, activity.topLayout.getVisibility());
        // The OnStart() call is posted rather than run at once, so the looper must be idled before
        // it shows up as the last script.
        ShadowLooper.idleMainLooper();
        assertEquals("OnStart()", shadowOf(activity.webView).getLastEvaluatedJavascript());

        // Waits just over a second so that at least one whole second of dwell time has passed
        // before the page stops.
        Thread.sleep(1100);
        controller.pause().stop();
        ShadowLooper.idleMainLooper();
        assertEquals("OnStop()", shadowOf(activity.webView).getLastEvaluatedJavascript());
        JSONObject point = new JSONObject((String) BitmapCompressor.getValue(context, "userdata", "BuriedPoint", BitmapCompressor.ValueType.String));
        // 10 stored plus at least 1 measured second gives 11 or more.
        assertTrue(point.getJSONObject("mine").getLong("dwellTime") >= 11);

        activity.finish();
        assertEquals(R.anim.anim_slide_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void titleButtonActionsOpenModulesPagesOrRunScript() {
        PublicWebActivity activity = subPage("mine", 0).get();
        // handleAction raises the shared static pageDepth when it opens a module page, so the
        // value is saved here and restored after the check.
        int depth = MainApplication.AppConfig.pageDepth;
        // Kind "1" with a module name opens another PublicWebActivity; the Jump value given as the
        // string "2" arrives as the int extra 2.
        activity.handleAction("{\"Kind\":\"1\",\"Url\":\"home\",\"Jump\":\"2\"}");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PublicWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("Jump", 0));
        assertEquals(depth + 1, MainApplication.AppConfig.pageDepth);
        MainApplication.AppConfig.pageDepth = depth;

        // With a full http address instead of a module name, Kind "1" opens the browser screen.
        activity.handleAction("{\"Kind\":\"1\",\"Url\":\"https://example.org/\"}");
        assertEquals(WebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Kind "2" runs a command instead; the text after "#" carries its arguments, and the popup
        // shows the given Title once the looper runs.
        activity.handleAction("{\"Kind\":\"2\",\"Url\":\"ShowMsg#{'Title':'T','Message':'M'}\"}");
        ShadowLooper.idleMainLooper();
        assertEquals("T", ((TextView) activity.findViewById(R.id.popup_title)).getText().toString());

        activity.rightText1View.setVisibility(View.VISIBLE);
        // bindClickAction ties a title-bar view to a script, so a click evaluates "go()" in the
        // page.
        activity.bindClickAction(activity.rightText1View, "go()");
        activity.rightText1View.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("go()", shadowOf(activity.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void backTwiceOnLoginPageGoesHome() {
        // On the login page the first back press only shows a toast; the second one starts the
        // home screen instead of closing the activity.
        PublicWebActivity activity = subPage("user-login", 0).get();
        activity.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    ActivityController<WebActivity> browser(String url) {
        Intent intent = new Intent(context, WebActivity.class).putExtra("Url", url);
        return Robolectric.buildActivity(WebActivity.class, intent).setup();
    }

    @Test
    public void browserLoadsUrlsWalksHistoryAndCloses() {
        // An absolute address is loaded exactly as given.
        assertEquals("https://example.org/", shadowOf(browser("https://example.org/").get().browserView).getLastLoadedUrl());
        ActivityController<WebActivity> controller = browser("news/1");
        WebActivity activity = controller.get();
        // A relative address is joined to AppConfig.serverUrl, so "news/1" loads serverUrl
        // followed by "news/1".
        assertEquals(MainApplication.AppConfig.serverUrl + "news/1", shadowOf(activity.browserView).getLastLoadedUrl());
        // Progress from the chrome client is copied straight into the progress bar.
        activity.browserView.getWebChromeClient().onProgressChanged(activity.browserView, 40);
        assertEquals(40, activity.progressBar.getProgress());
        // While the WebView has history, back steps back one page and does not finish the
        // activity.
        shadowOf(activity.browserView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.browserView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.quitView.performClick();
        assertTrue(activity.isFinishing());
        // The activity requests audio focus with audioFocusListener and gives it up in onDestroy,
        // and both are checked against the same listener.
        ShadowAudioManager audio = shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        assertSame(activity.audioFocusListener, audio.getLastAudioFocusRequest().listener);
        controller.destroy();
        assertSame(activity.audioFocusListener, audio.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void fileChooserAnswersPickedUriOrNullWhenCancelled() {
        WebActivity activity = browser("https://example.org/").get();
        // A one-slot array lets the lambda store each answer, including a null one.
        Uri[][] answer = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> answer[0] = value;
        // Returning true means the activity takes over the callback and must answer it later.
        assertTrue(activity.browserView.getWebChromeClient().onShowFileChooser(activity.browserView, callback, null));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri picked = Uri.parse("content://files/1");
        // A successful result with data hands the picked Uri to the callback as a one-element
        // array.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, answer[0][0]);

        activity.browserView.getWebChromeClient().onShowFileChooser(activity.browserView, callback, null);
        // A cancelled result with no data answers the callback with null.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(answer[0]);
    }
}
