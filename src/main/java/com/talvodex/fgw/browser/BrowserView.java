/*
 * A WebView subclass whose every constructor applies the same settings. Those settings turn on
 * JavaScript, DOM storage and file access, including access from file URLs, and install default
 * view and chrome clients that callers may replace. setLifecycleOwner ties its pause and resume to
 * an owner's lifecycle events.
 */
package com.talvodex.fgw.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * The app's WebView: scripts, storage and local files on, paused and resumed with the screen
 * that owns it.
 */
public class BrowserView extends NestedScrollWebView {

    public BrowserView(Context context) {
        super(context);
        initSettings();
    }

    public BrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public BrowserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        setWebViewClient(new BrowserViewClient());
        setWebChromeClient(new BrowserChromeClient(this));
    }

    /**
     * Forwards the owner's ON_RESUME and ON_PAUSE to WebView.onResume and onPause and ignores
     * other events. Each call adds another observer, so calling it twice forwards each event
     * twice.
     */
    public void setLifecycleOwner(LifecycleOwner owner) {
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_RESUME) {
                onResume();
            } else if (event == Lifecycle.Event.ON_PAUSE) {
                onPause();
            }
        });
    }

    public void setBrowserViewClient(BrowserViewClient client) {
        setWebViewClient(client);
    }

    public void setBrowserChromeClient(BrowserChromeClient client) {
        setWebChromeClient(client);
    }

    public static class BrowserViewClient extends WebViewClient {
    }

    public static class BrowserChromeClient extends WebChromeClient {
        /**
         * Held for the client's lifetime, so callbacks in subclasses can reach the view.
         */
        public final BrowserView browserView;

        public BrowserChromeClient(BrowserView browserView) {
            this.browserView = browserView;
        }
    }
}
