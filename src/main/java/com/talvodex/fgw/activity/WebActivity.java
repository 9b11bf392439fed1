/*
 * Shows one web page in a BrowserView with back and quit buttons, a progress bar and support for
 * file uploads. The "Url" extra is loaded as given when it starts with http, and otherwise
 * appended to the server URL. When the page asks for a file, FileChromeClient keeps the WebView
 * callback in fileCallbacks and starts an ACTION_GET_CONTENT picker through fileChooserLauncher,
 * and the launcher's result handler answers and clears that callback. initData and initWebSettings
 * use the views that initView finds, and the back paths and quit button ask for transient audio
 * focus, which onDestroy gives back with the same listener.
 */
package com.talvodex.fgw.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvodex.fgw.R;
import com.talvodex.fgw.app.MainApplication;
import com.talvodex.fgw.app.ParentWebActivity;
import com.talvodex.fgw.browser.BrowserView;
import com.gyf.immersionbar.ImmersionBar;

import com.orhanobut.logger.Logger;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.ActivityResultLauncher;

public class WebActivity extends ParentWebActivity {

    public View backView, quitView;
    public TextView titleView;
    public ProgressBar progressBar;
    public BrowserView browserView;
    public String url;
    /**
     * fileCallback takes a single Uri and fileCallbacks takes a Uri array; the launcher uses
     * fileCallbacks whenever it is set.
     */
    public ValueCallback fileCallback;
    public ValueCallback fileCallbacks;

    /**
     * Passes the picked Uri to whichever WebView callback is pending and then clears it. The
     * finally block answers a still-pending callback with null (a cancelled pick), because WebView
     * offers no new chooser until its callback has been answered.
     */
    public final ActivityResultLauncher fileChooserLauncher =
            registerForActivityResult(new FileChooserContract(), result -> {
                Intent intent = (Intent) result;
                try {
                    // A cancelled pick usually yields a null intent, because parseResult passes it
                    // through unchanged; returning here leaves the finally block to answer with
                    // null.
                    if (intent == null) return;
                    Uri u = intent.getData();
                    if (fileCallbacks != null) fileCallbacks.onReceiveValue(new Uri[]{u});
                    else fileCallback.onReceiveValue(u);
                    // Both fields are cleared after delivery, so the finally block finds nothing
                    // left to answer.
                    fileCallbacks = null;
                    fileCallback = null;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // 未正常返回时，回传空结果
                    if (fileCallbacks != null) {
                        fileCallbacks.onReceiveValue(null);
                        fileCallbacks = null;
                    } else if (fileCallback != null) {
                        fileCallback.onReceiveValue(null);
                        fileCallback = null;
                    }
                }
            });

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarColor("#FFFFFF")
                .statusBarDarkFont(true,0.2f)
                .fitsSystemWindows(true)
                .init();

        backView = findViewById(R.id.back);
        quitView = findViewById(R.id.quit);
        titleView = findViewById(R.id.title);
        progressBar = findViewById(R.id.progress);

        browserView = findViewById(R.id.browser_viewiew);
        browserView.setLifecycleOwner(this);
        // Progress updates and file-chooser requests from the page are handled by this client.
        browserView.setBrowserChromeClient(new FileChromeClient(browserView));
    }

    @Override
    public void initData() {
        backView.setOnClickListener(new View.OnClickListener() {  //关闭事件
            @Override
            public void onClick(View v) {
                requestAudioFocus(); //申请音频焦点

                // The button goes back through page history first and closes the screen only when
                // there is none, just like the back key.
                if (browserView.canGoBack()) browserView.goBack();
                else WebActivity.this.finish();
            }
        });

        quitView.setOnClickListener(new View.OnClickListener() {  //关闭事件
            @Override
            public void onClick(View v) {
                requestAudioFocus(); //申请音频焦点
                WebActivity.this.finish();
            }
        });
    }

    @Override
    public void initWebSettings() {
        url = getIntent().getStringExtra("Url");
        if (url.startsWith("http")) {
            browserView.loadUrl(url);
        } else {
            browserView.loadUrl(MainApplication.AppConfig.serverUrl + url);
        }
    }

    //音频焦点
    public final AudioManager.OnAudioFocusChangeListener audioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                // Focus changes are ignored; one shared instance lets onDestroy abandon the focus
                // that requestAudioFocus asked for.
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // focusChange 是焦点变化的类型
                }
            };

    //申请音频焦点，最多尝试10次
    public void requestAudioFocus() {
        try {
            // The loop makes at most 10 attempts back to back, with no delay between them.
            int i = 0;
            AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            do {
                // Transient gain asks other players to pause briefly. Each try passes the same
                // listener, so onDestroy can give the focus back, and stops at the first grant.
                if (mAudioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    Logger.d("I get Audio right: ");
                    break;
                } else i++;
            }
            while (i < 10);
        } catch (Exception e) {   //请求失败，忽略所有错误
            e.printStackTrace();
        }
    }

    public final void openFileChooser() {
        // The input is null because the contract builds the same intent regardless of input.
        fileChooserLauncher.launch(null);
    }

    public class FileChromeClient extends BrowserView.BrowserChromeClient {

        public FileChromeClient(BrowserView browserView) {
            super(browserView);
        }

        //进度条
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            progressBar.setProgress(newProgress);
            // When loading reaches 100 the bar is reset to 0, so a finished page shows an empty
            // bar.
            if (newProgress == 100) progressBar.setProgress(0);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // While one pick is pending, a second request is reported as handled but no picker
            // opens; only the first callback gets a result.
            if (fileCallbacks != null) return true;  //已经打开页面
            fileCallbacks = filePathCallback;
            WebActivity.this.openFileChooser();
            return true;
        }
    }

    /**
     * Builds an ACTION_GET_CONTENT intent and returns the result intent whatever the result code,
     * so the launcher tells a cancel apart only by a null intent.
     */
    public static class FileChooserContract extends ActivityResultContract {
        @Override
        public Intent createIntent(Context context, Object input) {
            return createGetContentIntent(context, (Void) input);
        }

        public Intent createGetContentIntent(Context context, Void input) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Any MIME type is allowed, and CATEGORY_OPENABLE limits the choice to items that can
            // be opened as streams.
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            return intent;
        }

        @Override
        public Intent parseResult(int resultCode, Intent intent) {
            return intent;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
    }

    @Override
    public void onBackPressed() {
        // Each press asks for audio focus, then goes back in history or closes, the same as the
        // on-screen back button.
        requestAudioFocus();
        if (browserView.canGoBack()) browserView.goBack();
        else WebActivity.this.finish();
    }
}
