/*
 * A centered XPopup dialog for a failed page load whose button retries it. On click it checks
 * connectivity, looks up a cached MyWebView keyed by the page URL plus the current page depth,
 * binds it to a new WebAppInterface for the hosting activity, and reloads it with the URL as page
 * id. The popup closes only after a reload is started. When offline, or when no cached view is
 * found, it stays open and shows a toast.
 */
package com.talvodex.fgw.customView;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.talvodex.fgw.R;
import com.talvodex.fgw.app.MainApplication;
import com.talvodex.fgw.browser.MyWebView;
import com.hjq.toast.Toaster;
import com.lxj.xpopup.core.CenterPopupView;

import java.lang.ref.SoftReference;

import unnamed.NetworkUtils;
import unnamed.PageCallback;
import unnamed.WebAppInterface;

public class CustomRefreshPopup extends CenterPopupView {

    /**
     * This serves both as the cache-key prefix and as the page id for the reload.
     */
    public String url;
    /**
     * This must be an AppCompatActivity, because the click handler casts it to one.
     */
    public Context context;
    public Button refreshButton;


    public CustomRefreshPopup(Context context, String url) {
        super(context);
        this.url = url;
        this.context = context;
    }

    @Override
    public int getImplLayoutId() {
        // The layout must contain a Button with id http_refresh, because onCreate looks it up and
        // attaches the listener to it.
        return R.layout.popup_http_errpor;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        refreshButton = findViewById(R.id.http_refresh);

        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean connected = NetworkUtils.isNetworkConnected(context);
                if (connected) {
                    // The key is the URL string joined to the depth, e.g. url "a/b" with pageDepth
                    // 2 gives "a/b2". The lookup only succeeds if the view was cached under that
                    // exact key.
                    MyWebView myWebView = (MyWebView) MainApplication.AppConfig.cacheMap.get(url + MainApplication.AppConfig.pageDepth);
                    if (myWebView == null) {
                        Toaster.show("webview is null");
                        // Returning before dismiss() keeps the popup open, so the user can press
                        // refresh again.
                        return;
                    }

                    SoftReference<AppCompatActivity> reference = new SoftReference<AppCompatActivity>((AppCompatActivity) context);
                    final AppCompatActivity activity = reference.get();
                    if (activity != null) {
                        WebAppInterface webAppInterface = new WebAppInterface(activity, activity, null);
                        // initWith returns the object that setPageId and loadPage are chained on,
                        // and the page-loaded callback does nothing.
                        myWebView.initWith(
                                context, webAppInterface, new PageCallback() {
                                    @Override
                                    public void onPageLoaded(String url) {
                                    }
                                }).setPageId(url).loadPage();
                    }
                    dismiss();
                } else {
                    Toaster.show("网络尚未连接，请稍后重试");
                }
            }
        });

    }
}
