/*
 * Robolectric tests that run the screens against a StubServer that serves files from a temporary
 * folder. startServer points AppConfig.serverUrl at that server before each test, and serve writes
 * the file a request path will return. The tests then launch screens and poll stored preferences,
 * files under the Web folder, the WebView and toasts until the background requests settle. URLs in
 * served JSON begin with ${server}, which must reach the stub for the asserted downloads to
 * succeed.
 */
package com.talvodex.fgw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.hjq.http.EasyConfig;
import com.talvodex.fgw.app.MainApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import unnamed.BitmapCompressor;

/** The app's requests, from the screens that make them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * The temporary folder is the server's root and is fresh for each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    final Context context = RuntimeEnvironment.getApplication();
    StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take a free port. Its address becomes AppConfig.serverUrl, which
        // the screens' requests use, and EasyConfig's retry time is set to 10.
        server = StubServer.start(folder.getRoot(), 0);
        MainApplication.AppConfig.serverUrl = server.getAddress();
        EasyConfig.getInstance().setRetryTime(10);
    }

    @After
    public void stopServer() {
        // Runs after each test to free the port. The last test also stops the server early, and
        // this stop still runs after it.
        server.stop();
    }

    /**
     * Writes UTF-8 text under the server root at the given path, creating parent folders.
     * Rewriting a path changes what the next request for it returns.
     */
    void serve(String path, String text) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /**
     * Unlike the BridgeJobsTest version, this never asserts. It polls up to 100 times at 30 ms,
     * about three seconds, then returns either way, so each call is followed by its own assertion.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Keys ending in .png are file version numbers stored as Int, and all other keys are Strings.
     * String.valueOf turns either into text, including an absent Int, which reads as "0".
     */
    String pref(String file, String key) {
        return String.valueOf(BitmapCompressor.getValue(context, file, key,
                key.endsWith(".png") ? BitmapCompressor.ValueType.Int : BitmapCompressor.ValueType.String));
    }

    /**
     * Resolves a path in the Web folder under external files, where downloads are saved.
     */
    File web(String path) {
        return new File(context.getExternalFilesDir(null), "Web/" + path);
    }

    @Test
    public void splashDownloadsTheAdPictureOnlyWhenTheServerHasOne() throws Exception {
        // When the server can serve the StartAdPhoto address, the file is saved under
        // static/splashPhoto and its name is stored as startAdPhoto.
        serve("appInfo.json", "{\"StartAdPhoto\":\"${server}ad/open.png\"}");
        serve("ad/open.png", "PNG");
        SplashActivityTest.launch();
        waitFor(() -> "open.png".equals(pref("public_data", "startAdPhoto")));
        assertEquals("PNG", new String(Files.readAllBytes(web("static/splashPhoto/open.png").toPath())));

        // A picture the server does not have is not written, and the stored name stays open.png.
        // The fixed 300 ms wait gives that request time to fail.
        serve("appInfo.json", "{\"StartAdPhoto\":\"${server}ad/gone.png\"}");
        SplashActivityTest.launch();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse(web("static/splashPhoto/gone.png").exists());
        assertEquals("open.png", pref("public_data", "startAdPhoto"));

        // A JSON array in place of an object also leaves the stored name alone.
        serve("appInfo.json", "[\"not an object\"]");
        SplashActivityTest.launch();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals("open.png", pref("public_data", "startAdPhoto"));
    }

    @Test
    public void mainScreenStoresTheServersTabListAndTurnsGrey() throws Exception {
        // The records list is stored as request_infolist, and greyStyle true puts the window's
        // decor view on a hardware layer.
        serve("config.json", "{\"records\":[{\"pageName\":\"home\",\"title\":\"同步\"}],\"extra\":{\"greyStyle\":true}}");
        MainActivity activity = MainActivityTest.launchMain(null);
        waitFor(() -> pref("fgw", "request_infolist").contains("同步"));
        assertTrue(pref("fgw", "request_infolist").contains("同步"));
        assertEquals(View.LAYER_TYPE_HARDWARE, activity.getWindow().getDecorView().getLayerType());

        // A config with no extra object is still stored.
        serve("config.json", "{\"records\":[{\"pageName\":\"home\",\"title\":\"无附加\"}]}");
        MainActivityTest.launchMain(null);
        waitFor(() -> pref("fgw", "request_infolist").contains("无附加"));
        assertTrue(pref("fgw", "request_infolist").contains("无附加"));
    }

    @Test
    public void newerResourcesAreDownloadedIntoWebOnly() throws Exception {
        // home_s.png at version 2 is downloaded. home.png at version 1, the version seeded at
        // first launch, is not replaced. x.png, whose path climbs out of Web, is neither saved nor
        // recorded, so its version stays 0.
        serve("systemSet.json", "{\"records\":["
                + "{\"fileName\":\"home_s.png\",\"path\":\"static/tab/\",\"downloadUrl\":\"${server}res/\",\"versionNum\":\"2\"},"
                + "{\"fileName\":\"home.png\",\"path\":\"static/tab/\",\"downloadUrl\":\"${server}res/\",\"versionNum\":\"1\"},"
                + "{\"fileName\":\"x.png\",\"path\":\"../../\",\"downloadUrl\":\"${server}res/\",\"versionNum\":\"9\"}]}");
        serve("res/home_s.png", "NEW");
        serve("res/home.png", "NEW");
        serve("res/x.png", "NEW");
        MainActivityTest.launchMain(null);
        waitFor(() -> "2".equals(pref("fgw", "home_s.png")));
        assertEquals("NEW", new String(Files.readAllBytes(web("static/tab/home_s.png").toPath())));
        assertFalse("NEW".equals(new String(Files.readAllBytes(web("static/tab/home.png").toPath()))));
        assertEquals("0", pref("fgw", "x.png"));
        assertFalse(new File(context.getExternalFilesDir(null), "x.png").exists());
    }

    @Test
    public void pageComesFromServerAndIsUpdatedWhenNewer() throws Exception {
        // A page module is fetched from modules/<name>/page.json, and its pagePath points into the
        // module's files folder. showTitle, title and the right button fields set up the title
        // bar.
        serve("modules/news/page.json", "{\"dataId\":\"news\",\"moduleVersion\":\"1\",\"pagePath\":\"news/index.html\",\"showTitle\":true,\"title\":\"新闻\","
                + "\"rightBtn1\":\"分享\",\"rightAction1\":\"share()\"}");
        serve("modules/news/files/news/index.html", "<p>v1</p>");
        // The splash screen runs first so the app is set up, and then the news page is opened
        // directly.
        SplashActivityTest.launch();
        Intent intent = new Intent(context, PublicWebActivity.class).putExtra("Url", "news");
        PublicWebActivity activity = Robolectric.buildActivity(PublicWebActivity.class, intent).setup().get();
        waitFor(() -> shadowOf(activity.webView).getLastLoadDataWithBaseURL() != null);
        assertEquals("<p>v1</p>", shadowOf(activity.webView).getLastLoadDataWithBaseURL().data);
        assertEquals("新闻", activity.titleText.getText().toString());
        activity.rightText1View.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("share()", shadowOf(activity.webView).getLastEvaluatedJavascript());

        // A finished page load checks the module again. Version 2 replaces the HTML and clears the
        // WebView history.
        serve("modules/news/page.json", "{\"dataId\":\"news\",\"moduleVersion\":\"2\",\"pagePath\":\"news/index.html\"}");
        serve("modules/news/files/news/index.html", "<p>v2</p>");
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, "");
        waitFor(() -> "<p>v2</p>".equals(shadowOf(activity.webView).getLastLoadDataWithBaseURL().data));
        assertEquals("<p>v2</p>", shadowOf(activity.webView).getLastLoadDataWithBaseURL().data);
        assertTrue(shadowOf(activity.webView).wasClearHistoryCalled());

        // With the server stopped, the recheck shows a failure toast and keeps the v2 page.
        server.stop();
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, "");
        waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        assertEquals("<p>v2</p>", shadowOf(activity.webView).getLastLoadDataWithBaseURL().data);
    }
}
