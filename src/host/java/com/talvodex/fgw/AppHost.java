/*
 * Drives the app's first launch in a Robolectric test with native graphics. It starts StubServer
 * on the port taken from R.string.server_url, launches the launcher activity and answers the
 * privacy page and the notice. It then lets the countdown run until the app starts its next
 * activity, and starts that one. Every activity goes through start(Intent), which runs the main
 * looper, prints the screen and consumes any system request, so the shared counter screens numbers
 * every heading and picture in start order. The server is stopped in finally, even when a step
 * throws.
 */
package com.talvodex.fgw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import unnamed.PopupJsInterface;

/**
 * The host's part of starting the app; Robolectric stands in for Android. It creates the
 * application from the manifest, launches the MAIN/LAUNCHER activity, runs the main looper,
 * starts each activity the app asks for, and prints what each screen shows (PNGs in target/).
 * Where a first-time user must answer (privacy page, notice), it presses what the user would.
 * The stand-in server from stubs/ answers the app's requests on the port of R.string.server_url.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    /**
     * Count of screens printed so far; print increments it before use, so the first screen is 1
     * and picture names follow start order.
     */
    int screens = 0;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the port of the configured URL is used, so the app's requests reach the server
        // started here; a URL without a port gives -1.
        int port = Uri.parse(app.getString(R.string.server_url)).getPort();
        // The data folder comes from the server.dir system property, falling back to
        // stubs/server-data relative to the working directory.
        stubserver.StubServer server = stubserver.StubServer.start(new File(System.getProperty("server.dir", "stubs/server-data")), port);
        try {
            // Resolves the MAIN/LAUNCHER activity from the merged manifest, the same intent a
            // launcher would send.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = start(launch);
            // First WebView found depth first in the decor tree; a visible one is treated as the
            // privacy page.
            WebView pop = (WebView) find(activity.getWindow().getDecorView(), WebView.class);
            if (pop != null && pop.getVisibility() == View.VISIBLE) {
                System.out.println("[user] agrees on the privacy page (its button calls Func.agree())");
                ((PopupJsInterface) shadowOf(pop).getJavascriptInterface("Func")).agree();
                // Runs the work agree() posted to the main thread before the screen is printed
                // again.
                ShadowLooper.idleMainLooper();
                print(activity);
            }
            // findViewById gives null when the layout has no such view, and then the notice step
            // is skipped.
            View confirm = activity.findViewById(R.id.popup_confirm);
            if (confirm != null) {
                System.out.println("[user] confirms the notice");
                confirm.performClick();
                ShadowLooper.idleMainLooper();
            }
            TextView countdown = activity.findViewById(R.id.wait_text);
            // Each pass advances the paused main looper's clock by one second, so the countdown's
            // delayed updates fire. The loop stops after 10 passes or as soon as the activity has
            // queued a start. peek leaves the intent in place for getNextStartedActivity below.
            for (int second = 0; second < 10 && shadowOf(activity).peekNextStartedActivity() == null; second++) {
                System.out.println("[countdown] " + countdown.getText());
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            }
            // Consumes the queued intent; start(Intent) already removed any componentless system
            // request, so this is the app's own next screen.
            Intent next = shadowOf(activity).getNextStartedActivity();
            start(next);
            // Lets three more seconds of delayed work run on the new screen before the server
            // stops.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        } finally {
            server.stop();
        }
    }

    /**
     * Builds the activity named by the intent's component, drives it through create, start, resume
     * and visible with setup(), then runs posted work before printing. The intent must name a
     * component, since the class is loaded from it.
     */
    Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        print(activity);
        // An intent without a component is a request to the system. It is printed and consumed so
        // the countdown loop does not stop on it, and the later getNextStartedActivity yields the
        // app's own activity.
        Intent request = shadowOf(activity).peekNextStartedActivity();
        if (request != null && request.getComponent() == null) {
            System.out.println("[system] asks the user: " + request.getAction() + " " + request.getExtras());
            shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    /**
     * Prints the visible view tree, then renders the decor view into an ARGB_8888 bitmap and
     * writes it to target/screen-<n>-<Activity>.png. Any failure is printed instead, so the run
     * goes on: a zero-sized view that createBitmap rejects, a missing target folder, or an Error
     * from drawing.
     */
    void print(Activity activity) {
        System.out.println("== screen " + (++screens) + ": " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        print(root, "  ");
        try {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen-" + screens + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  picture: " + png);
        } catch (Exception | Error e) {
            System.out.println("  (no picture: " + e + ")");
        }
    }

    /**
     * Lists visible text views and web views in tree order. A hidden view returns at once, so its
     * whole subtree is skipped. Children keep the same indent, so the output is flat.
     */
    void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            // Content given through loadDataWithBaseURL is preferred over a URL load, and is
            // reported with its title, length and base URL.
            if (web.getLastLoadDataWithBaseURL() != null) {
                String html = web.getLastLoadDataWithBaseURL().data;
                int t = html.indexOf("<title>");
                // The title is cut from between the first <title> and the first </title>; 7 is the
                // length of "<title>", and a page without the tag gets "".
                String title = t < 0 ? "" : html.substring(t + 7, html.indexOf("</title>"));
                System.out.println(indent + "web page \"" + title + "\" (" + html.length() + " chars) from " + web.getLastLoadDataWithBaseURL().baseUrl);
            } else if (web.getLastLoadedUrl() != null) {
                System.out.println(indent + "web page " + web.getLastLoadedUrl());
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text \"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /**
     * Pre-order, depth-first search returning the first view that is an instance of type, the root
     * included, or null when there is none.
     */
    static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
