/*
 * Robolectric tests of the tabbed main screen reached by tapping the splash screen: the tab bar
 * built from the stored tab list, badges, double back, tab page loading and the offline refresh
 * popup. launchMain drives the splash-to-main hand-off and clears pending starts, so tests see
 * only the starts they cause. page and tabText reach into the activity's fragments and tabLayouts
 * lists by tab index.
 */
package com.talvodex.fgw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.talvodex.fgw.R;
import com.talvodex.fgw.customView.BGABadgeLinearLayout;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import unnamed.BitmapCompressor;
import unnamed.WebAppInterface;
import unnamed.WebFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    final Context context = RuntimeEnvironment.getApplication();

    /** The splash screen is tapped, and the host starts what it asked for. */
    static MainActivity launchMain(String homePage) {
        SplashActivity splash = SplashActivityTest.launch();
        splash.waitView.performClick();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        // A non-null homePage is added as an extra before MainActivity is built, so the screen has
        // it from onCreate.
        if (homePage != null) intent.putExtra("homePage", homePage);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Draining the looper runs posted setup work. Clearing started activities afterwards keeps
        // those starts out of later assertions.
        ShadowLooper.idleMainLooper();
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /**
     * Tab pages are WebFragments held in activity.fragments in tab order.
     */
    static WebFragment page(MainActivity activity, int index) {
        return (WebFragment) activity.fragments.get(index);
    }

    static TextView tabText(MainActivity activity, int index) {
        // tabLayouts holds one view per tab, and its tabText child shows the title.
        return ((View) activity.tabLayouts.get(index)).findViewById(R.id.tabText);
    }

    static boolean bold(TextView text) {
        // Bold means a typeface whose style is exactly BOLD, so a null typeface or BOLD_ITALIC
        // counts as not bold.
        return text.getTypeface() != null && text.getTypeface().getStyle() == Typeface.BOLD;
    }

    @Test
    public void tabsFollowTheTabListAndTapsSwitchPages() {
        MainActivity activity = launchMain(null);
        LinearLayout bar = activity.findViewById(R.id.bottom_nl);
        // The default list has two tabs. The selected first tab is bold in #FF8800, and after the
        // second tab is tapped the first goes back to plain #666666.
        assertEquals(2, bar.getChildCount());
        assertEquals("我的", tabText(activity, 1).getText().toString());
        assertTrue(bold(tabText(activity, 0)));
        assertEquals(Color.parseColor("#FF8800"), tabText(activity, 0).getCurrentTextColor());

        bar.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.homePager.getCurrentItem());
        assertTrue(bold(tabText(activity, 1)));
        assertFalse(bold(tabText(activity, 0)));
        assertEquals(Color.parseColor("#666666"), tabText(activity, 0).getCurrentTextColor());

        // A homePage extra of "1" opens the screen on the second tab.
        assertEquals(1, launchMain("1").currentTab);
    }

    @Test
    public void auditAccountGetsTheTestTabList() {
        // An audit-account flag stored as the string "true" in userdata swaps in a one-tab list.
        BitmapCompressor.putValue(context, "userdata", "app_login_for_auditAccount", "true");
        MainActivity activity = launchMain(null);
        assertEquals(1, activity.tabLayouts.size());
        assertEquals("审核首页", tabText(activity, 0).getText().toString());
    }

    @Test
    public void pageBadgesShowOnTheirTab() {
        MainActivity activity = launchMain(null);
        WebAppInterface func = (WebAppInterface) shadowOf(page(activity, 0).webView).getJavascriptInterface("Func");
        BGABadgeLinearLayout tab = (BGABadgeLinearLayout) activity.tabLayouts.get(1);
        // The tab index is passed as a string. Values above 99 show as "99+", and ClearBadgeValue
        // hides the badge.
        func.SetBadgeValue("1", "120");
        assertTrue(tab.getBadgeViewHelper().showBadge);
        assertEquals("99+", tab.getBadgeViewHelper().badgeText);
        func.SetBadgeValue("1", "7");
        assertEquals("7", tab.getBadgeViewHelper().badgeText);
        func.ClearBadgeValue("1");
        assertTrue(!tab.getBadgeViewHelper().showBadge);
    }

    @Test
    public void secondBackWithinTwoSecondsGoesHome() {
        MainActivity activity = launchMain(null);
        // The first back only shows a toast and starts nothing. The second call comes straight
        // after, then starts the home category and finishes the screen.
        activity.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tabPageLoadsItsHtmlAndTitleBar() throws Exception {
        MainActivity activity = launchMain(null);
        WebFragment home = page(activity, 0);
        ShadowWebView web = shadowOf(home.webView);
        // Local pages are loaded as HTML text with the Web folder under external files as their
        // base URL, so relative assets resolve there. The module version for home is stored in fgw
        // as 1.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<h3>首页</h3>"));
        assertEquals("file://" + activity.getExternalFilesDir(null).getPath() + "/Web/", web.getLastLoadDataWithBaseURL().baseUrl);
        assertEquals(View.VISIBLE, home.topLayout.getVisibility());
        assertEquals("首页", home.titleView.getText().toString());
        assertEquals(1, BitmapCompressor.getValue(context, "fgw", "ModuleVersionhome", BitmapCompressor.ValueType.Int));

        // The right button evaluates its configured script on the page's WebView.
        home.rightBtn1View.performClick();
        assertEquals("Func.GotoUrl('mine', 1)", web.getLastEvaluatedJavascript());

        // An http link is intercepted and reopened in a new activity with the address as its Url
        // extra.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(home.webView, "https://example.org/a"));
        assertEquals("https://example.org/a", shadowOf(activity).getNextStartedActivity().getStringExtra("Url"));

        // Console errors are written to Log/JSError.txt as the message followed by the line and
        // source.
        web.getWebChromeClient().onConsoleMessage(new ConsoleMessage("boom", "a.js", 3, ConsoleMessage.MessageLevel.ERROR));
        String log = new String(Files.readAllBytes(new File(activity.getExternalFilesDir(null), "Log/JSError.txt").toPath()));
        assertTrue(log.contains("boom -- From line 3 of a.js"));
    }

    @Test
    public void httpTabLoadsDirectlyWithoutTitleBar() {
        // versionName is set to the current app version first, so the per-version reset seen in
        // SplashActivityTest does not run before this one-entry tab list is read.
        BitmapCompressor.putValue(context, "fgw", "versionName", BitmapCompressor.getAppVersion(context));
        BitmapCompressor.putValue(context, "fgw", "request_infolist", "[{\"pageName\":\"https://example.org/\",\"title\":\"w\","
                + "\"normalTextColor\":\"#666666\",\"selectTextColor\":\"#FF8800\",\"backgroudColor\":\"#FFFFFF\"}]");
        WebFragment tab = page(launchMain(null), 0);
        // A pageName that is an http address is loaded as a URL, and the title bar is hidden.
        assertEquals("https://example.org/", shadowOf(tab.webView).getLastLoadedUrl());
        assertEquals(View.GONE, tab.topLayout.getVisibility());
    }

    @Test
    public void offlineShowsRefreshPopupThatReloadsOnceOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network is kept so it can be restored. With no active network, the screen
        // shows http_refresh, and tapping it while still offline only shows a toast.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = launchMain(null);
        View refresh = activity.findViewById(R.id.http_refresh);
        assertNotNull(refresh);
        refresh.performClick();
        assertEquals("网络尚未连接，请稍后重试", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Loading empty data overwrites the last-loaded record, so the later check proves that the
        // tap reloaded the home page. The popup is then detached from the window.
        page(activity, 0).webView.loadDataWithBaseURL(null, "", null, null, null);
        refresh.performClick();
        assertTrue(shadowOf(page(activity, 0).webView).getLastLoadDataWithBaseURL().data.contains("<h3>首页</h3>"));
        assertTrue(!refresh.isAttachedToWindow());
    }
}
