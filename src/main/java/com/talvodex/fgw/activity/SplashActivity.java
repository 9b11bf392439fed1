/*
 * Runs the launch screen. On creation it hides the system bars and wipes caches, web files and two
 * preference stores when the stored app version differs from the current one. It then shows the
 * saved splash image, records screen metrics, seeds file-version data from an asset, asks for
 * notification permission and starts an asynchronous download of the server's splash image for
 * later launches. Next it shows a privacy page in an embedded browser view or goes straight to the
 * first-run notice, and every path ends by posting countdownTask. That task ticks on the shared
 * main-thread handler and then opens MainActivity, and a tap on waitView opens it at once;
 * onDestroy removes the handler's pending callbacks.
 */
package com.talvodex.fgw.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talvodex.fgw.R;
import com.talvodex.fgw.app.MainApplication;
import com.talvodex.fgw.app.ParentActivity;
import com.talvodex.fgw.browser.BrowserView;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnDownloadListener;
import com.hjq.http.model.HttpMethod;
import com.hjq.toast.Toaster;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppInfoRequest;
import com.gyf.immersionbar.BarHide;
import unnamed.BaseRequest;
import unnamed.BitmapCompressor;
import unnamed.JsonUtil;
import com.orhanobut.logger.Logger;
import unnamed.PermissionCallback;
import unnamed.PermissionRequester;
import unnamed.PopupDialog;
import unnamed.PopupJsInterface;
import unnamed.TaskExecutors;

public class SplashActivity extends ParentActivity {

    // 开屏广告布局
    public View waitView;

    //开屏广告加载时间
    public TextView countdownText;

    //弹出页面
    public BrowserView browserView;

    //跳过显示时间
    public int countdown = 3;
    /**
     * Every countdown tick is posted through this main-looper handler, so clearing its callbacks
     * in onDestroy is enough to stop the countdown.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置沉浸式状态栏
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR) // 隐藏状态栏
                .init();

        setContentView(R.layout.activity_splash);

        // This runs before initViews and loadSystemSettings, so after a version change the Web
        // folder (splash image included) is already deleted and SystemSet is read again from
        // assets once its preference store has been cleared.
        clearCacheIfVersionChanged();  //若版本变动，清除缓存
        initViews();             //数据初始化

        saveScreenSize();
        //加载配置信息
        loadSystemSettings();//加载系统设置

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU) on; both
        // callbacks are empty, so the answer never changes the launch flow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //请求通知权限
            PermissionRequester.with(this).permission("android.permission.POST_NOTIFICATIONS").request(new PermissionCallback() {
                @Override
                public void onGranted(List permissions, boolean allGranted) {
                }

                @Override
                public void onDenied(List permissions, boolean doNotAskAgain) {
                }
            });
        }

        // The download finishes asynchronously and only records the image name for initViews, so a
        // newly fetched image appears on a later launch, not this one.
        downloadSplashAd();

        // Every branch of checkProtocol ends by posting countdownTask, either directly or after
        // the privacy page or first-run dialog is answered.
        checkProtocol();       //检查是否需要弹出隐私协议

        // A tap skips the rest of the countdown; openMainActivity finishes this activity, and
        // onDestroy then drops the pending tick.
        waitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入主页面
                openMainActivity();
            }
        });
    }

    //若升版本，清除缓存及相关数据
    public final void clearCacheIfVersionChanged() {
        String versionName = (String) BitmapCompressor.getValue(this, this.getString(R.string.application_name), MainApplication.AppConfig.versionNameKey, BitmapCompressor.ValueType.String);
        String curVersion = BitmapCompressor.getAppVersion(this);
        if (!curVersion.equals(versionName)) { //切换版本后，清除界面缓存
            BitmapCompressor.clearWebCache(this);
            BitmapCompressor.putValue(this, getString(R.string.userdata), "AutoUrl", "");
            Glide.get(this).clearMemory();
            // Glide requires clearDiskCache to run off the main thread, unlike clearMemory above.
            TaskExecutors.getBackgroundExecutor().execute(() -> {
                Glide.get(this).clearDiskCache();
            });
            String sourceRoot = getExternalFilesDir(null).getPath() + "/Web/";
            BitmapCompressor.deleteFile(new File(sourceRoot));

            // The version key is written after both stores are cleared; if it were written
            // earlier, clearPreferences on application_name would erase it and the reset would
            // repeat on every launch.
            BitmapCompressor.clearPreferences(this, getString(R.string.application_name));
            BitmapCompressor.clearPreferences(this, getString(R.string.app_template));
            BitmapCompressor.putPath(this, "sources", sourceRoot);
            BitmapCompressor.putValue(this, getString(R.string.application_name), MainApplication.AppConfig.versionNameKey, curVersion);
        }
    }

    //检测是否是第一次执行
    public final void checkFirstRun() {
        // A value of 0 means the notice has not been confirmed. Only the confirm button stores 1,
        // so after a refusal the notice appears again on the next launch.
        int isFirst = (Integer) BitmapCompressor.getValue(this, this.getString(R.string.userdata), "isFirst", BitmapCompressor.ValueType.Int);
        if (isFirst == 0) { // 第一次执行，弹出用户须知
            // Both buttons lead to the countdown; only the confirm action also stores isFirst and
            // the current versionName in userdata.
            new PopupDialog.Builder(this)
                    .isDestroyOnDismiss(true)
                    .dismissOnTouchOutside(Boolean.FALSE)
                    .asConfirm("用户须知", getString(R.string.Permissions), "拒绝", "确认", () -> {
                        //保存状态，开始倒计时
                        BitmapCompressor.putValue(this, this.getString(R.string.userdata), "isFirst", 1);
                        String curVersion = BitmapCompressor.getAppVersion(this);
                        BitmapCompressor.putValue(this, this.getString(R.string.userdata), "versionName", curVersion);
                        handler.post(countdownTask);
                    }, () -> {
                        //点击拒绝，提示后继续倒计时
                        Toaster.show(this.getResources().getString(R.string.permissions_agree));

                        handler.post(countdownTask);
                    }, false)
                    .show();
        } else {
            handler.post(countdownTask);
        }
    }

    //初始化界面
    public void initViews() {
        //取得控件
        waitView = findViewById(R.id.wait);
        ImageView splashImg = findViewById(R.id.waitImg_title);
        ImageView loadingImg = findViewById(R.id.waitImg_content);
        countdownText = findViewById(R.id.wait_text);

        String imgName = (String)BitmapCompressor.getValue(this, getString(R.string.public_data), "startAdPhoto", BitmapCompressor.ValueType.String);
        // When no image name has been saved yet, img.jpg is used as the default.
        if (imgName.isEmpty()) imgName = "img.jpg";
        String imgSet = "file://" + getExternalFilesDir(null).getPath() + "/Web/static/splashPhoto/" + imgName;
        Glide.with(this)
                .load(imgSet)
                .into(splashImg);
    }

    //保存设备屏幕信息
    public final void saveScreenSize() {
        // Resources.getSystem() gives the metrics of the whole display rather than this activity's
        // configuration; the values go into the static AppConfig.
        MainApplication.AppConfig.screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        MainApplication.AppConfig.screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        MainApplication.AppConfig.densityDpi = BitmapCompressor.getDensityDpi(this.getResources());
    }

    //读取系统设置，保存文件版本信息
    public final void loadSystemSettings() {
        //读取文件版本信息
        String strSystemSet = (String)BitmapCompressor.getValue(this, this.getString(R.string.application_name), "SystemSet", BitmapCompressor.ValueType.String);
        // An empty value means nothing is cached yet. The asset copy is read and stored, so later
        // launches take it from preferences.
        if ("".equals(strSystemSet)) {
            strSystemSet = BitmapCompressor.readAssetString(this, "SystemSet");
            BitmapCompressor.putValue(this, this.getString(R.string.application_name), "SystemSet", strSystemSet);
        }
        saveFileVersions(strSystemSet);
    }

    /**
     * 加载页面
     */
    public final void loadPage(String json, String pageKey) {
        String html = BitmapCompressor.readPageHtml(this, pageKey);
        String sourceRoot = getExternalFilesDir(null).getPath() + "/Web/";

        browserView.loadDataWithBaseURL("file://" + sourceRoot, html, "text/html", "UTF-8", "");
    }

    /**
     * 保存文件版本信息
     */
    public final void saveFileVersions(String strFileVersion) {
        String appName = this.getString(R.string.application_name);
        // The statusFinish flag makes this a one-time save, and it is set only after every entry
        // is stored. A JSONException leaves it false, so the next launch tries again. For example,
        // [{"fileName":"index.html","versionNum":"3"}] stores index.html -> 3.
        boolean over = (Boolean) BitmapCompressor.getValue(this, this.getString(R.string.application_name), MainApplication.AppConfig.statusFinish, BitmapCompressor.ValueType.Boolean);
        if (!over) { //是否已经保存过
            try {
                JSONArray jsonArray = new JSONArray(strFileVersion);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);

                    //保存文件名对应的版本号
                    BitmapCompressor.putValue(this, appName, JsonUtil.optString(jo, "fileName"), Integer.parseInt(JsonUtil.optString(jo, "versionNum")));
                }
                BitmapCompressor.putValue(this, this.getString(R.string.application_name), MainApplication.AppConfig.statusFinish, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //首次使用，加载隐私协议界面
    public final void checkProtocol() {
        // Any non-empty IsLookProtocal value skips the privacy page and goes straight to the
        // first-run check.
        String isLook = (String) BitmapCompressor.getValue(this, this.getString(R.string.userdata), "IsLookProtocal", BitmapCompressor.ValueType.String);
        if (!"".equals(isLook)) {
            checkFirstRun();
        } else {
            initPopBrowser();
        }
    }

    //初始化弹出框代码
    public final void initPopBrowser() {
        browserView = findViewById(R.id.pop_browser_view);

        //注册接口
        PopupJsInterface popJsService = new PopupJsInterface(SplashActivity.this);
        // Script in the page reaches PopupJsInterface under the name Func; the interface is given
        // this activity.
        browserView.addJavascriptInterface(popJsService, "Func"); //对应于html的接口名称

        //设置事件
        browserView.setLifecycleOwner(SplashActivity.this);
        browserView.setBrowserViewClient(new PopViewClient());

        //显示界面
        browserView.setVisibility(View.VISIBLE);

        //载入数据
        loadPageByKey("pop");
    }

    //载入指定页面
    public final void loadPageByKey(String pageKey) {
        // The cache key swaps "-" for "1", but the asset lookup below uses the raw key. For
        // example, pageKey "a-b" reads "pagea-b" from the asset and caches it as "pagea1b"; "pop"
        // uses "pagepop" in both places.
        String pageValue = (String) BitmapCompressor.getValue(this, this.getString(R.string.application_name), "page" + pageKey.replace("-", "1"), BitmapCompressor.ValueType.String);
        if ("".equals(pageValue)) {
            String localPagefile = BitmapCompressor.readAssetString(this, this.getString(R.string.local_page_info));
            try {
                JSONObject pageJson = new JSONObject(localPagefile);
                pageValue = pageJson.getString("page" + pageKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The value is stored even when the lookup failed and left it empty, so the asset is
            // read again on the next call and no page is loaded this time.
            BitmapCompressor.putValue(this, this.getString(R.string.application_name), "page" + pageKey.replace("-", "1"), pageValue);
        }
        if (!"".equals(pageValue)) {
            loadPage(pageValue, pageKey);
        }
    }

    /**
     * Browser client for the privacy popup: it sends web links to WebActivity and logs HTTP and
     * resource errors.
     */
    public class PopViewClient extends BrowserView.BrowserViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * This legacy overload does not call super, so its errors are dropped; the newer overload
         * further down logs them.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            //忽略错误
        }

        //添加http 错误日志
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            Logger.d("onReceivedHttpError");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http")) {
                Intent intent = new Intent(SplashActivity.this, WebActivity.class);
                intent.putExtra("Url", url);
                startActivity(intent);
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Logger.d(error.toString());
        }
    }

    //下载开屏广告
    public final void downloadSplashAd() {
        new AppInfoRequest(this, MainApplication.AppConfig.serverUrl, getString(R.string.application_name), getString(R.string.app_kind)).request(new BaseRequest.OnResultListener() {
            @Override
            public void onResult(String status, String message, String data) {
                // Only status "1" is handled, and data is then parsed as a JSON object holding
                // StartAdPhoto.
                if ("1".equals(status)) {
                    try {
                        JSONObject jo = new JSONObject(data);
                        String photoUrlPath = JsonUtil.optString(jo, "StartAdPhoto");
                        // The file name is the last path segment; for example, .../img/ad1.jpg
                        // becomes ad1.jpg.
                        String[] s = photoUrlPath.split("/");
                        String photoName = s[s.length - 1];

                        File photoFile = new File(getExternalFilesDir(null).getPath(), "Web/static/splashPhoto");
                        if (!photoFile.exists()) photoFile.mkdirs();

                        File photo = new File(photoFile, photoName);
                        // A file with this name counts as already downloaded, so a changed image
                        // is fetched only when its URL ends in a new name.
                        if (photo.exists()) return;//已经存在无需下载

                        EasyHttp.download(SplashActivity.this).method(HttpMethod.GET).file(photo).url(photoUrlPath).listener(new OnDownloadListener() {
                            @Override
                            public void onDownloadSuccess(File file) {
                                // The name is saved only after a successful download, so initViews
                                // never points at a partial file; on failure the partial file is
                                // deleted so a later launch can try again.
                                BitmapCompressor.putValue(SplashActivity.this, getString(R.string.public_data), "startAdPhoto", photoName);
                            }

                            @Override
                            public void onDownloadFail(File file, Throwable e) {
                                if (photo.exists()) photo.delete();
                            }

                            @Override
                            public void onDownloadProgressChange(File file, int progress) {
                                // 下载进度百分比通知
                            }
                        }).start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    //进入主页面，跳过广告页面
    public final void openMainActivity() {
        // The same cache-or-asset pattern as SystemSet; if parsing fails, AppConfig.localPageInfo
        // keeps whatever value it had before.
        String infoList = (String) BitmapCompressor.getValue(this, this.getString(R.string.application_name), this.getString(R.string.request_infolist), BitmapCompressor.ValueType.String);
        if ("".equals(infoList)) {
            infoList = BitmapCompressor.readAssetString(this, this.getString(R.string.request_infolist));
            BitmapCompressor.putValue(this, this.getString(R.string.application_name), this.getString(R.string.request_infolist), infoList);
        }
        try {
            MainApplication.AppConfig.localPageInfo = new JSONArray(infoList);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        MainApplication.AppConfig.isDebug = true;

        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        // This is reached either from the end of the countdown or from a tap on waitView; finishing
        // stops the countdown (onDestroy) and keeps back from returning here.
        startActivity(intent);
        finish();
    }

    /**
     * 计时器
     */
    public final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Starting from 3, the ticks show 3, 2, 1 and 0 one second apart; the next run sees -1
            // and opens the main screen, about four seconds after the first post.
            if (countdown >= 0) {
                countdownText.setText(String.valueOf(countdown));
                countdown--;
                handler.postDelayed(countdownTask, 1000);
            } else {
                // 检查Activity是否已销毁
                if (!SplashActivity.this.isDestroyed()) {
                    // This guard stops a late tick from starting MainActivity again after the
                    // activity has been finished by a tap.
                    openMainActivity();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback on this handler, which stops the countdown.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * The back key is ignored, so the splash screen is left only through the countdown or a tap.
     */
    @Override
    public void onBackPressed() {
        // 禁用返回键
    }

    /**
     * 用户同意了隐私协议
     */
    public void acceptPrivacy() {
        // This may be called off the UI thread, so the view changes and the notice are posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The agreement is recorded in userdata before the page is hidden, and
                // checkFirstRun then continues to the notice and the countdown.
                BitmapCompressor.putValue(SplashActivity.this, SplashActivity.this.getString(R.string.userdata), "PrivacyAgreement", "1");  //同意

                browserView.setVisibility(View.GONE);   //去掉 隐私协议说明

                checkFirstRun();
            }
        });
    }

    /**
     * 用户拒绝了隐私协议
     */
    public void onPrivacyDisagree() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A refusal still leads to the main screen: "0" is recorded, a notice is shown and
                // the countdown starts without the first-run check.
                browserView.setVisibility(View.GONE);

                BitmapCompressor.putValue(SplashActivity.this, SplashActivity.this.getString(R.string.userdata), "PrivacyAgreement", "0");  //拒绝

                Toaster.show(SplashActivity.this.getResources().getString(R.string.permissions_privacy_agree));
                handler.post(countdownTask);
            }
        });
    }
}
