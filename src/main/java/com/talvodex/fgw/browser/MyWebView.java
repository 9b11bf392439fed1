/*
 * Shows the page chosen by pageId: page info comes from the local cache, a bundled asset or the
 * server through ModuleClient, and renderPage passes it to the page callback and loads that page's
 * HTML from device storage. initWith must run before any loading method, because it creates
 * apiClient and registers the JS bridge and view clients. Each finished load syncs the stored page
 * info with the server; a successful result clears cache and history and renders again. Links
 * starting with http open in a separate WebActivity.
 */
package com.talvodex.fgw.browser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import com.talvodex.fgw.R;
import com.talvodex.fgw.activity.WebActivity;
import com.talvodex.fgw.app.MainApplication;
import com.hjq.toast.Toaster;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BitmapCompressor;
import unnamed.JsBridge;
import unnamed.JsonUtil;
import unnamed.ModuleClient;
import unnamed.PageCallback;

public class MyWebView extends BrowserView {

    public Context context;
    /**
     * Stays null until initWith runs, so syncPage, loadLocalUpdate and the server branch of
     * loadPage all need initWith first.
     */
    public ModuleClient apiClient = null;
    /**
     * Set through setPageId; loadPage does nothing while it is null, and it selects which cached
     * info and HTML are shown.
     */
    public String pageId;
    public JsBridge jsBridge;
    public PageCallback pageCallback;

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //webView初始化
    public MyWebView initWith(Context context, JsBridge jsBridge, PageCallback pageCallback) {
        this.context = context;
        this.pageCallback = pageCallback;
        this.jsBridge = jsBridge;
        apiClient = new ModuleClient(context, MainApplication.AppConfig.serverUrl, context.getString(R.string.application_name), context.getString(R.string.app_template));
        // registerClients reads jsBridge, so the fields above have to be assigned before this
        // call.
        registerClients();
        return this;
    }

    //网页同步
    public final void syncPage(String pageInfo, String syncUrl) {
        try {//远程版本号
            apiClient.syncModule(pageId, "ModuleVersion", context.getString(R.string.app_kind), "0", pageInfo, new ModuleClient.Callback() {
                @Override
                public void onResult(String pageInfo) {
                    // A result equal to error shows a network-failure toast and leaves the current
                    // page in place; any other result wipes the WebView cache, including disk
                    // files, and its back history before rendering.
                    if ("error".equals(pageInfo)) {
                        Toaster.show("网络连接失败");
                    } else {
                        clearCache(true);//清 除 cache 下的缓存页面
                        clearHistory();//清除 WebView 的页面历史栈
                        renderPage(MyWebView.this, pageInfo);
                    }
                }
            });
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    //页面呈现
    public static void renderPage(MyWebView webView, String pageInfo) {
        webView.loadPageHtml(pageInfo);
    }

    public class ConsoleChromeClient extends BrowserView.BrowserChromeClient {

        public ConsoleChromeClient(BrowserView browserView) {
            super(browserView);
        }

        @Override
        public boolean onConsoleMessage(android.webkit.ConsoleMessage cm) {
            if (cm != null && cm.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                BitmapCompressor.saveLog(context, "JSError", cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
            }
            return super.onConsoleMessage(cm);
        }
    }

    public class PageViewClient extends BrowserView.BrowserViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Every finished load, including one started by renderPage itself, begins a sync using
            // the page info stored for the current pageId.
            String pageInfo = BitmapCompressor.readPageInfo(context, pageId);
            syncPage(pageInfo, MainApplication.AppConfig.serverUrl);
        }

        @Override
        public void onReceivedError(WebView webView, int errorcode, String description, String fileurl) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL beginning with http, which includes https, is handed to WebActivity under
            // the Url extra, and returning true keeps this view from loading it; other schemes
            // load here.
            if (url.startsWith("http")) {
                Intent intent = new Intent(context, WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("Url", url);
                intent.putExtras(bundle);
                context.startActivity(intent);
                return true;
            }
            return false;
        }
    }

    //首次加载
    public void loadLocalUpdate() {
        try {
            String pageInfo = BitmapCompressor.readPageInfo(getContext(), pageId);
            apiClient.syncModule(pageId, "ModuleVersion", context.getString(R.string.app_kind), "1", pageInfo, new ModuleClient.Callback() {
                @Override
                public void onResult(String pageInfo) {
                    renderPage(MyWebView.this, pageInfo);
                }
            });
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    //页面加载缓存
    public String getCachedPage(String pageId) {
        // The cache key is page followed by pageId with each dash replaced by 1, so pageId a-b is
        // stored as pagea1b, while the bundled asset JSON is looked up under the unreplaced key
        // pagea-b.
        String pageInfo = (String) BitmapCompressor.getValue(context, context.getString(R.string.application_name), "page" + pageId.replace("-", "1"), BitmapCompressor.ValueType.String);
        // An empty string means nothing is cached yet; the bundled entry is then copied into the
        // cache, and the page's moduleVersion, parsed as an integer, is stored under ModuleVersion
        // followed by its dataId.
        if ("".equals(pageInfo)) {
            String localPageInfo = BitmapCompressor.readAssetString(context, context.getResources().getString(R.string.local_page_info));
            try {
                pageInfo = (new JSONObject(localPageInfo)).getString("page" + pageId);
                //重新缓存
                BitmapCompressor.putValue(context, context.getString(R.string.application_name), "page" + pageId.replace("-", "1"), pageInfo);
                JSONObject pageInfobj = new JSONObject(pageInfo);
                BitmapCompressor.putValue(context, context.getString(R.string.application_name), "ModuleVersion" + JsonUtil.optString(pageInfobj, "dataId"), Integer.parseInt(JsonUtil.optString(pageInfobj, "moduleVersion")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return pageInfo;
    }

    public MyWebView setPageId(String pageId) {
        this.pageId = pageId;
        return this;
    }

    //页面加载
    public void loadPage() {
        if (this.pageId == null) return;
        String pageInfo = getCachedPage(this.pageId);
        if (!"".equals(pageInfo)) {
            renderPage(this, pageInfo);
            return;
        }
        pageInfo = BitmapCompressor.readPageInfo(getContext(), this.pageId);
        apiClient.fetchModule(this.pageId, context.getString(R.string.app_kind), pageInfo, new ModuleClient.Callback() {
            @Override
            public void onResult(String pageInfo) {
                renderPage(MyWebView.this, pageInfo);
            }
        });
    }

    public final void registerClients() {
        // Exposes jsBridge to page scripts as the global object Func.
        addJavascriptInterface(jsBridge, "Func");
        setBrowserViewClient(new PageViewClient());
        setBrowserChromeClient(new ConsoleChromeClient(MyWebView.this));
    }

    //页面呈现
    public final void loadPageHtml(String pageInfo) {
        pageCallback.onPageLoaded(pageInfo);
        String page = BitmapCompressor.readPageHtml(getContext(), pageId);
        // The Web folder in the app's external files directory is the base URL, so relative paths
        // in the HTML resolve to files there; the page callback is notified before the HTML is
        // loaded.
        String uri = "file://" + context.getExternalFilesDir(null).getPath() + "/Web/";
        loadDataWithBaseURL(uri, page, "text/html", "UTF-8", "");
    }
}
