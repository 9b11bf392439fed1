/*
 * Robolectric tests of the splash screen. On first run it shows a privacy page in browserView with
 * a PopupJsInterface bridge, then a notice popup, then a three-second countdown that opens
 * MainActivity. The tests also cover the per-version reset of the Web folder and stored file
 * versions, and the server settings made at launch. launch builds the screen through setup, drains
 * the looper and clears pending starts. answerFirstRun builds on it to reach the state after both
 * answers.
 */
package com.talvodex.fgw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.hjq.http.EasyConfig;
import com.talvodex.fgw.R;
import com.talvodex.fgw.app.MainApplication;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.BitmapCompressor;
import unnamed.PopupJsInterface;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds the screen through setup and drains posted work, then drops any starts so callers see
     * only their own.
     */
    static SplashActivity launch() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    Object pref(String file, String key, BitmapCompressor.ValueType type) {
        return BitmapCompressor.getValue(context, file, key, type);
    }

    /**
     * The privacy page's bridge is a PopupJsInterface registered as "Func" on browserView.
     */
    static PopupJsInterface privacyPage(SplashActivity activity) {
        return (PopupJsInterface) shadowOf(activity.browserView).getJavascriptInterface("Func");
    }

    /** Agrees to the privacy page and confirms the notice, as a first-time user does. */
    static SplashActivity answerFirstRun() {
        SplashActivity activity = launch();
        // Agreeing posts the notice popup, so the looper runs before the popup's confirm button is
        // looked up.
        privacyPage(activity).agree();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.popup_confirm).performClick();
        return activity;
    }

    @Test
    public void firstRunShowsPrivacyPageThenNoticeThenCountsDownToMain() {
        SplashActivity activity = launch();
        // Launch sets AppConfig.serverUrl and EasyConfig's host from the server_url string and the
        // retry count to 2, and it copies pop/index.html into Web.
        assertEquals(context.getString(R.string.server_url), MainApplication.AppConfig.serverUrl);
        assertEquals(context.getString(R.string.server_url), EasyConfig.getInstance().getServer().getHost());
        assertEquals(2, EasyConfig.getInstance().getRetryCount());
        File web = new File(activity.getExternalFilesDir(null), "Web");
        assertTrue(new File(web, "pop/index.html").exists());
        assertEquals(View.VISIBLE, activity.browserView.getVisibility());
        // The privacy page is loaded as HTML whose script calls Func.agree().
        assertTrue(shadowOf(activity.browserView).getLastLoadDataWithBaseURL().data.contains("Func.agree()"));

        // Agreeing hides browserView, stores PrivacyAgreement as "1" and shows the notice popup.
        privacyPage(activity).agree();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.browserView.getVisibility());
        assertEquals("1", pref("userdata", "PrivacyAgreement", BitmapCompressor.ValueType.String));
        assertEquals("用户须知", ((TextView) activity.findViewById(R.id.popup_title)).getText().toString());

        // Confirming stores isFirst as 1 and starts the countdown at 3.
        activity.findViewById(R.id.popup_confirm).performClick();
        assertEquals(1, pref("userdata", "isFirst", BitmapCompressor.ValueType.Int));
        ShadowLooper.idleMainLooper();
        assertEquals("3", activity.countdownText.getText().toString());
        // Three one-second steps reach 0 without starting anything. The fourth second opens
        // MainActivity.
        for (int i = 0; i < 3; i++) ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("0", activity.countdownText.getText().toString());
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // answered: the next launch goes straight to the countdown
        SplashActivity again = launch();
        // With both answers stored, the privacy page is never built, so browserView stays null.
        assertEquals(null, again.browserView);
        assertEquals("3", again.countdownText.getText().toString());
    }

    @Test
    public void disagreeingAndRefusingToastAndStillCountDown() {
        SplashActivity activity = launch();
        // Disagreeing stores "0", shows a toast and still starts the countdown, without the
        // notice.
        privacyPage(activity).disagree();
        ShadowLooper.idleMainLooper();
        assertEquals("0", pref("userdata", "PrivacyAgreement", BitmapCompressor.ValueType.String));
        assertEquals(context.getString(R.string.permissions_privacy_agree), ShadowToast.getTextOfLatestToast());
        assertEquals("3", activity.countdownText.getText().toString());

        // the notice was skipped, so the next launch shows it; refusing it keeps it for later
        SplashActivity next = launch();
        // After a cancel, isFirst reads 0 as an Int, and the countdown still starts at 3.
        next.findViewById(R.id.popup_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.permissions_agree), ShadowToast.getTextOfLatestToast());
        assertEquals(0, pref("userdata", "isFirst", BitmapCompressor.ValueType.Int));
        assertEquals("3", next.countdownText.getText().toString());
    }

    @Test
    public void asksForNotificationsThenTapOpensMainAtOnceAndBackIsIgnored() {
        // Built without draining the looper, so setup alone must request POST_NOTIFICATIONS. Back
        // is ignored, and tapping waitView opens MainActivity at once and finishes the screen.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity).clearNextStartedActivities();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.waitView.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void versionResetRunsOncePerVersionAndSeedsFileVersions() throws Exception {
        // The first launch stores the app version as versionName, sets finish to true and seeds
        // home.png at version 1. A marker file in Web survives a relaunch at the same version.
        launch();
        assertEquals(BitmapCompressor.getAppVersion(context), pref("fgw", "versionName", BitmapCompressor.ValueType.String));
        assertEquals(true, pref("fgw", "finish", BitmapCompressor.ValueType.Boolean));
        assertEquals(1, pref("fgw", "home.png", BitmapCompressor.ValueType.Int));
        File marker = new File(context.getExternalFilesDir(null), "Web/marker");
        assertTrue(marker.createNewFile());
        launch();
        assertTrue(marker.exists());

        // A different stored versionName triggers the reset: Web is wiped, taking the marker with
        // it, and home.png goes back from 7 to 1.
        BitmapCompressor.putValue(context, "fgw", "versionName", "0.9");
        BitmapCompressor.putValue(context, "fgw", "home.png", 7);
        launch();
        assertFalse(marker.exists());
        assertEquals(1, pref("fgw", "home.png", BitmapCompressor.ValueType.Int));
    }

    @Test
    public void brokenSystemSetEntryLeavesFinishUnset() {
        // With the version current, a SystemSet list whose second item is not an object still
        // applies version 2 to a.js but leaves finish false.
        BitmapCompressor.putValue(context, "fgw", "versionName", BitmapCompressor.getAppVersion(context));
        BitmapCompressor.putValue(context, "fgw", "SystemSet", "[{\"fileName\":\"a.js\",\"versionNum\":\"2\"}, 5]");
        launch();
        assertEquals(2, pref("fgw", "a.js", BitmapCompressor.ValueType.Int));
        assertEquals(false, pref("fgw", "finish", BitmapCompressor.ValueType.Boolean));
    }

    @Test
    public void cachedPageKeyReplacesDashByOne() throws Exception {
        // loadPageByKey turns "a-b" into the stored key "pagea1b", with each dash replaced by 1,
        // and loads the file named by its pagePath from Web as HTML.
        SplashActivity activity = launch();
        BitmapCompressor.putValue(context, "fgw", "pagea1b", "{\"pagePath\":\"x.html\"}");
        java.nio.file.Files.write(new File(activity.getExternalFilesDir(null), "Web/x.html").toPath(), "XPAGE".getBytes());
        activity.loadPageByKey("a-b");
        assertEquals("XPAGE", shadowOf(activity.browserView).getLastLoadDataWithBaseURL().data);
    }
}
