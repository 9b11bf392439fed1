/*
 * Hosts one web page in a MyWebView under a native title bar whose look and button actions come
 * from a JSON message the page sends after it loads. initView builds the title bar and registers
 * the WebView in the shared cacheMap under url plus pageDepth. It then loads the page, and its
 * PageCallback feeds applyTitleConfig, which stores the four action strings, rebinds them through
 * initData and styles the bar. Button taps and handleAction either open another screen, raising
 * pageDepth for local pages, or route "Name#json" commands to dialogs and scripts. Lifecycle
 * methods send OnStart() and OnStop() scripts, add dwell time per url to the stored BuriedPoint
 * data, and undo the shared state in onDestroy.
 */
package com.talvodex.fgw.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.talvodex.fgw.R;
import com.talvodex.fgw.app.MainApplication;
import com.talvodex.fgw.app.ParentWebActivity;
import com.talvodex.fgw.browser.MyWebView;
import com.talvodex.fgw.customView.CustomRefreshPopup;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.Toaster;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityHelper;
import unnamed.Base64Images;
import unnamed.BitmapCompressor;
import unnamed.CancelListener;
import unnamed.ConfirmListener;
import unnamed.JsonUtil;
import com.orhanobut.logger.Logger;
import unnamed.ModuleClient;
import unnamed.NetworkUtils;
import unnamed.PageCallback;
import unnamed.PopupDialog;
import unnamed.PrivacyDialogHelper;
import unnamed.TimeUtil;
import unnamed.WebAppInterface2;

/**
 * 公共Web显示
 */
public class PublicWebActivity extends ParentWebActivity {
    /**
     * Page id read from the "Url" extra in onCreate. It is the prefix of this page's cacheMap key,
     * the key into the BuriedPoint JSON, and the first argument of the evaluateScript calls here
     * except the JsFunction one. onDestroy sets it to empty.
     */
    public String url; //URL
    public MyWebView webView; //Webview
    public RelativeLayout topLayout; //头部布局

    /**
     * Each title-bar slot has an image and a text view; setupButton shows at most one of the pair,
     * and initData gives both the same click action.
     */
    public ImageView leftBtn1Image; //头部左边区域左一
    public TextView leftText1View;

    public ImageView leftBtn2Image; //头部左边区域左二
    public TextView leftText2View;

    public ImageView rightBtn1Image; //头部右边区域右一
    public TextView rightText1View;

    public ImageView rightBtn2Image; //头部右边区域右二
    public TextView rightText2View;
    public TextView titleText; //标题内容


    /**
     * Read from the "Jump" extra with JUMP_TYPE_NO as default; it picks the enter animation in
     * onCreate and the exit animation in finish, and any value other than 1, 2 or 3 means no
     * animation.
     */
    public int jumpType; //跳转类型

    // 进行动画跳转类型
    public static final int JUMP_TYPE_NO = 0; //直接跳转
    public static final int JUMP_TYPE_PUSH = 1; //push跳转
    public static final int JUMP_TYPE_MODAL = 2; //modal跳转
    public static final int JUMP_TYPE_FADE = 3; //淡入淡出

    public String phoneNumber;
    /**
     * Name of a page function; locationListener appends the longitude and latitude in quoted form,
     * as name('lng','lat').
     */
    public String locationCallback;

    /**
     * The four action fields start null and are filled by applyTitleConfig. An action holding the
     * quoted key "Url" is parsed as handleAction JSON; any other action is handed to
     * evaluateScript as a script.
     */
    public String leftAction1; //左一点击事件
    public String leftAction2; //左二点击事件
    public String rightAction1; //右一点击事件
    public String rightAction2; //右二点击事件
    /**
     * When true, onBackPressed calls ActivityHelper.setSkidFlag(1) before its other checks.
     */
    public boolean skidFlag; //左滑屏蔽事件
    /**
     * Assigned only in requestAudioFocus, so onDestroy abandons focus only if focus was requested
     * at some point.
     */
    public AudioManager audioManager;

    public SensorManager sensorManager; //监听器
    public Sensor accelerometer; //感应器
    /**
     * Name of a page function; each accelerometer reading is passed to it as one JSON object with
     * keys x, y and z.
     */
    public String sensorCallback = "";
    /**
     * Created in onCreate; onPause and unregisterSensor remove it only when the manager, the
     * sensor and this listener are all non-null.
     */
    public SensorEventListener sensorListener;


    //響應焦點變化的監聽器
    public final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        // Focus changes are ignored; the listener is a field so the same instance is passed to
        // requestAudioFocus and later to abandonAudioFocus in onDestroy.
        public void onAudioFocusChange(int focusChange) {}
    };


    //填充网页布局到当前容器
    @Override
    public int getLayoutId() {
        return R.layout.activity_publicweb;
    }

    //初始化空间及相关数据
    @Override
    public void initView() {
        // Only logs; setup continues whether or not the context is present.
        if (getApplicationContext() == null) {

            ActivityHelper.logMissingContext();
        }

        webView = findViewById(R.id.public_wv);
        topLayout = findViewById(R.id.top_layout);
        // Inflated with attachToRoot false so it takes topLayout's layout params, then added with
        // addView once its child views have been found.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.title_layout, topLayout, false);

        leftBtn1Image = view.findViewById(R.id.LeftBtn1);
        leftBtn2Image = view.findViewById(R.id.LeftBtn2);
        rightBtn1Image = view.findViewById(R.id.RightBtn1);
        rightBtn2Image = view.findViewById(R.id.RightBtn2);

        leftText1View = view.findViewById(R.id.leftText1);
        leftText2View = view.findViewById(R.id.leftText2);
        rightText1View = view.findViewById(R.id.rightText1);
        rightText2View = view.findViewById(R.id.rightText2);
        titleText = view.findViewById(R.id.title);

        topLayout.addView(view);

        // url comes from the extras read in onCreate. Without it the WebView cannot be keyed or
        // loaded, so the method stops here and leaves only an empty title bar.
        if (null == url) {
            Toaster.show("数据丢失，请重新进入");
            return;
        }
        // The key is url plus the current pageDepth, so a nested page with the same url gets its
        // own entry; applyTitleConfig rebuilds the same key to find this WebView again. Example:
        // "home" with pageDepth 0 gives "home0".
        MainApplication.AppConfig.cacheMap.put(url + MainApplication.AppConfig.pageDepth, webView);
        // Built for each page from the shared server URL and two string resources, and kept in the
        // public moduleClient field.
        moduleClient = new ModuleClient(this,//context
                MainApplication.AppConfig.serverUrl,
                getString(R.string.application_name),
                getString(R.string.app_template)

        );

        // Sampled once, before loading starts, so a connection lost later does not bring up the
        // popup below.
        boolean networkConnected = NetworkUtils.isNetworkConnected(this);

        SoftReference<AppCompatActivity> contextRef = new SoftReference<>(this);
        final AppCompatActivity activity = contextRef.get();
        if (activity == null) {
            Toaster.show("未知错误");
            return;
        }
        webView.setLifecycleOwner(this);
        WebAppInterface2 webAppInterface = new WebAppInterface2(this, activity);
        // The PageCallback is the only caller of applyTitleConfig in this class. Until the page
        // sends its config, the action fields stay null and taps on the title bar do nothing.
        webView.initWith(this, webAppInterface, new PageCallback() {
            @Override
            public void onPageLoaded(String message) {

                applyTitleConfig(message);

            }
        }).setPageId(url).loadPage();
        // The page is still loaded with no network; the refresh popup for this url is shown on top
        // and can't be closed by back or by a tap outside it.
        if (!networkConnected) {
            new PopupDialog.Builder(this)
                    .isDestroyOnDismiss(true)
                    .dismissOnBackPressed(false).dismissOnTouchOutside(false)
                    .hasShadowBackground(false).animationDuration(300).borderRadius(10.0F)
                    .asCustom(new CustomRefreshPopup(this, url)).show();
        }

    }

    //给控件设置相关事件
    @Override
    public void initData() {
        // Called again from applyTitleConfig. Any run before that binds the null values the action
        // fields start with.
        bindClickAction(leftBtn1Image, leftAction1);

        bindClickAction(leftBtn2Image, leftAction2);

        bindClickAction(rightBtn1Image, rightAction1);

        bindClickAction(rightBtn2Image, rightAction2);
        bindClickAction(leftText1View, leftAction1);
        bindClickAction(leftText2View, leftAction2);
        bindClickAction(rightText1View, rightAction1);
        bindClickAction(rightText2View, rightAction2);
    }


    //定义右一按钮样式
    public void updateRightText1Style(final String json) {
        // Posted to the UI thread so it can be called from off that thread. A FontSize that is not a
        // float or a colour Color.parseColor refuses is only printed, like bad JSON.
        runOnUiThread(() -> {
            try {
                JSONObject config = new JSONObject(json);
                String buttonTitle = JsonUtil.optString(config, "ButtonTitle");
                String fontSize = JsonUtil.optString(config, "FontSize");
                String titleColor = JsonUtil.optString(config, "TitleColor");

                rightText1View.setText(buttonTitle);
                // Example: FontSize "16" gives setTextSize(16f), which TextView reads as scaled
                // pixels.
                rightText1View.setTextSize(Float.parseFloat(fontSize));
                rightText1View.setTextColor(Color.parseColor(BitmapCompressor.normalizeColor(titleColor)));
                rightText1View.setVisibility(View.VISIBLE);
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Unlike updateRightText1Style this does not post to the UI thread, so callers must already be
     * on it.
     */
    public void setTitleText(String text) {
        titleText.setText(text);
    }

    public final void applyTitleConfig(String message) {
        try {
            // Bad JSON is caught below and only printed, leaving the previous actions and bar
            // style in place.
            JSONObject configPage = new JSONObject(message);
            boolean showTitle = JsonUtil.optBoolean(configPage, "showTitle");
            // Keys are read as the page spells them, including "backgroudColor".
            String backgroudColor = JsonUtil.optString(configPage, "backgroudColor");
            String textColor = JsonUtil.optString(configPage, "textColor");
            String statusBarStyle = JsonUtil.optString(configPage, "statusBarStyle");
            String title = JsonUtil.optString(configPage, "title");
            String leftBtn1 = JsonUtil.optString(configPage, "leftBtn1");
            String leftBtn2 = JsonUtil.optString(configPage, "leftBtn2");
            String rightBtn1 = JsonUtil.optString(configPage, "rightBtn1");
            String rightBtn2 = JsonUtil.optString(configPage, "rightBtn2");
            boolean showScrollBar = JsonUtil.optBoolean(configPage, "showScrollBar");
            this.leftAction1 = JsonUtil.optString(configPage, "leftAction1");
            this.leftAction2 = JsonUtil.optString(configPage, "leftAction2");
            this.rightAction1 = JsonUtil.optString(configPage, "rightAction1");
            this.rightAction2 = JsonUtil.optString(configPage, "rightAction2");
            this.skidFlag = JsonUtil.optBoolean(configPage, "skidFlag");
            // Rebinds all eight views so each listener gets the new action strings; this happens
            // before styling, so the actions are in place even if styling throws.
            initData();

            // Color.parseColor throws IllegalArgumentException on a colour it can't read, and this
            // method catches only JSONException, so such an exception leaves both methods.
            applyTitleBarStyle(showTitle, backgroudColor, textColor, title, leftBtn1, leftBtn2, rightBtn1, rightBtn2);
            if (showScrollBar) {
                // Looks up the WebView under the key set in initView; if pageDepth has changed
                // since then, requireNonNull throws. The scroll bar is only ever switched on here,
                // never off.
                MyWebView webView = (MyWebView) MainApplication.AppConfig.cacheMap.get(url + MainApplication.AppConfig.pageDepth);
                // The scroll bar is only switched on here, never off.
                Objects.requireNonNull(webView).setVerticalScrollBarEnabled(showScrollBar);


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Handles two message shapes. With Kind "1", Url is opened as a new screen. Otherwise Url is a
     * command "Name#payload" whose payload is usually JSON. Example: Url
     * "ShowMsg#{"Title":"Hi","Message":"Ok"}" splits at '#' and passes Hi and Ok to
     * Base64Images.showMessage.
     */
    public final void handleAction(String message) {
        try {
            // An empty message does nothing.
            if (!message.isEmpty()) {
                JSONObject actionObj = new JSONObject(message);
                String kind = JsonUtil.optString(actionObj, "Kind");
                String actionUrl = JsonUtil.optString(actionObj, "Url");
                int jump = JsonUtil.optInt(actionObj, "Jump");

                //跳转指定模块
                if ("1".equals(kind)) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Any url starting with "http", https included, opens WebActivity without the
                    // Jump value; anything else is a page id for a new PublicWebActivity.
                    if (actionUrl.startsWith("http")) {

                        intent.setClass(this, WebActivity.class);
                    } else {

                        intent.setClass(this, PublicWebActivity.class);
                        bundle.putInt("Jump", jump);
                        intent.putExtras(bundle);
                        // Raised only for local pages, matching the decrement in this class's
                        // onDestroy; the new page's initView keys its WebView with the raised
                        // depth. Example: leaving depth 0 for "detail" registers "detail1".
                        MainApplication.AppConfig.pageDepth++;
                    }
                    // putExtras copies the bundle's entries at call time, so it is called again
                    // after Url is added; otherwise a local page's intent would carry Jump but no
                    // Url.
                    bundle.putString("Url", actionUrl);
                    intent.putExtras(bundle);
                    startActivity(intent);

                } else {
                    if (actionUrl.contains("#")) {
                        // split drops text after a second '#', so only the part between the first
                        // and second '#' is used as payload.
                        String[] mas = actionUrl.split("#");
                        // A command with no '#', or with nothing after it, does nothing.
                        if (mas.length > 1 && !mas[1].isEmpty()) {
                            String payload = mas[1];
                            if (actionUrl.startsWith("GoBack")) {
                                // GoBack receives the raw payload string; it is not parsed as JSON
                                // here.
                                Base64Images.goBack(this, payload);
                            } else {
                                if (actionUrl.startsWith("ShareTimeline") ||
                                        actionUrl.startsWith("ShareAppMessage") ||
                                        actionUrl.startsWith("ShareTimelineImage") ||
                                        actionUrl.startsWith("ShareAppMessageImage") ||
                                        actionUrl.startsWith("Share")) {
                                    //do nothing
                                } else if (actionUrl.startsWith("CanemaPhoto") ||
                                        actionUrl.startsWith("LibraryPhoto")) {
                                    //do nothing
                                } else if (actionUrl.startsWith("UploadPhoto") ||
                                        actionUrl.startsWith("UploadVideo") ||
                                        actionUrl.startsWith("UploadVoice")) {
                                    //do nothing
                                } else if (actionUrl.startsWith("ShowMsg")) {
                                    JSONObject msg = new JSONObject(payload);
                                    Base64Images.showMessage(this,
                                            JsonUtil.optString(msg, "Title"),
                                            JsonUtil.optString(msg, "Message"));

                                } else if (actionUrl.startsWith("ShowDialog")) {
                                    // ConfirmAction is handed to evaluateScript with this page's
                                    // url if the user confirms; cancel only closes the dialog.
                                    JSONObject dlg = new JSONObject(payload);
                                    showConfirmDialog(
                                            JsonUtil.optString(dlg, "Title"),
                                            JsonUtil.optString(dlg, "Message"),
                                            JsonUtil.optString(dlg, "ConfirmText"),
                                            JsonUtil.optString(dlg, "CancelText"),
                                            JsonUtil.optString(dlg, "ConfirmAction"));
                                } else if (actionUrl.startsWith("PlayVideo")) {

                                    JSONObject video = new JSONObject(payload);
                                    String title = JsonUtil.optString(video, "Title");
                                    String src = JsonUtil.optString(video, "Url");

                                } else if (actionUrl.startsWith("PhoneCall")) {
                                    JSONObject phone = new JSONObject(payload);
                                    phoneNumber = JsonUtil.optString(phone, "Phone");
                                } else if (actionUrl.startsWith("JsFunction")) {
                                    JSONObject js = new JSONObject(payload);
                                    String script = JsonUtil.optString(js, "Js");
                                    // This is the one script call here whose first argument is
                                    // actionUrl rather than url.
                                    Base64Images.evaluateScript(actionUrl, script);


                                }
                            }
                        }

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * With showTitle the bar is shown, registered with ImmersionBar as its title bar and coloured;
     * without it only the status bar font is set and the bar is GONE, so it takes no space.
     */
    public final void applyTitleBarStyle(boolean showTitle, String backgroudColor, String textColor, String title, String leftBtn1, String leftBtn2, String rightBtn1, String rightBtn2) {
        if (showTitle) {
            topLayout.setVisibility(View.VISIBLE);
            ImmersionBar.with(this)
                    .statusBarDarkFont(true, 0.2f).titleBar(topLayout).init();

            topLayout.setBackgroundColor(Color.parseColor(BitmapCompressor.normalizeColor(backgroudColor)));
            // textColor also reaches every button's text through setupButton.
            titleText.setTextColor(Color.parseColor(BitmapCompressor.normalizeColor(textColor)));
            titleText.setText(title);
            setupButton(leftBtn1Image, leftText1View, leftBtn1, textColor);
            setupButton(leftBtn2Image, leftText2View, leftBtn2, textColor);
            setupButton(rightBtn1Image, rightText1View, rightBtn1, textColor);
            setupButton(rightBtn2Image, rightText2View, rightBtn2, textColor);
        } else {
            ImmersionBar.with(this)
                    .statusBarDarkFont(true, 0.2f).init();
            topLayout.setVisibility(View.GONE);
        }

    }


    /**
     * Up to 10 requests. Only a granted request clears isMusicPlaying; if none is granted,
     * isMusicPlaying keeps its value.
     */
    public void requestAudioFocus() {
        try {

            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int result;
            int attempts = 0;
            // 最多尝试10次
            do {
                // Each failed request is retried at once with no delay; after ten refusals the
                // method gives up.
                result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    Logger.i("I get Audio right: ");
                    MainApplication.AppConfig.isMusicPlaying = false;
                    break;
                }

            } while (++attempts < 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //结束当前窗口后并处理动画
    @Override
    public void finish() {
        // The exit animation is set after super.finish(), since overridePendingTransition applies
        // to the transition that follows finish. Each branch pairs with the enter animation chosen
        // in onCreate.
        super.finish();
        if (jumpType == JUMP_TYPE_PUSH)
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_slide_out);
        else if (jumpType == JUMP_TYPE_MODAL)
            overridePendingTransition(R.anim.translation_in2, R.anim.translation_out2);
        else if (jumpType == JUMP_TYPE_FADE)
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        else
            overridePendingTransition(0, 0);
    }


    public void reloadWebView() {
        // The null check covers calls made before initView has found the view.
        if (webView != null) {
            webView.loadLocalUpdate();
        }
    }


    public void handleRefresh(String refreshType) {
        // Only "1" reloads in place; any other value, null included, shows the refresh popup. The
        // reload is posted to the UI thread, but the popup runs on the caller's thread.
        if ("1".equals(refreshType)) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        PublicWebActivity.this.webView.reload();
                    }
                }
            });

        } else {
            new PopupDialog.Builder(this)
                    .isDestroyOnDismiss(true)
                    .dismissOnBackPressed(false).dismissOnTouchOutside(false)
                    .hasShadowBackground(false).animationDuration(300).borderRadius(10.0F)
                    .asCustom(new CustomRefreshPopup(this, url)).show();
        }
    }


    /**
     * The listener keeps the action value passed in here, so applyTitleConfig binds again once it
     * has the page's actions. A null action makes the click do nothing.
     */
    public final void bindClickAction(View view, String action) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action == null) {
                    return;
                }
                // A plain substring test for "Url" with its quotes. Example:
                // {"Kind":"1","Url":"detail"} goes to handleAction, while doSave() is handed to
                // evaluateScript with this page's url.
                if (action.contains("\"Url\"")) {
                    handleAction(action);
                } else {
                    Base64Images.evaluateScript(url, action);
                }
            }
        });
    }

    public final void setupButton(ImageView imageView, TextView textView, String content, String textColor) {
        // Text colour is set even when the slot ends up hidden.
        textView.setTextColor(Color.parseColor(BitmapCompressor.normalizeColor(textColor)));
        if (TextUtils.isEmpty(content)) {
            imageView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);

        } else {
            // Once the activity is destroyed, a static path takes the text branch and is shown as
            // text; Glide.with throws for a destroyed activity.
            if (content.startsWith("static/") && !isDestroyed()) {
                String externalFilesDir = this.getExternalFilesDir(null).getPath();
                String rootFolder = "/Web";
                content = "file://" + externalFilesDir + rootFolder + "/" + content;
                Glide.with(this).load(content).into(imageView);
                imageView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);

            } else {
                textView.setText(content);
                textView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
            }
        }
    }


    public void showConfirmDialog(String title, String msg, String confirmbtnText, String cancelText, String confirmAction) {
        // Back does not dismiss this dialog; the user must confirm or cancel.
        new PopupDialog.Builder(this)
                .dismissOnBackPressed(Boolean.FALSE)
                .asConfirm(title, msg, cancelText, confirmbtnText, new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Base64Images.evaluateScript(url, confirmAction);
                    }
                }, new CancelListener() {
                    @Override
                    public void onCancel() {
                    }
                }, false)
                .show();
    }

    public void showPrivacyDialog() {
        PrivacyDialogHelper.showPrivacyPolicy(this);
    }


    public void unregisterSensor() {

        // Does nothing unless all three are set, so it can be called even if no sensor was ever
        // registered.
        if (null != sensorManager && null != accelerometer && null != sensorListener) {
            sensorManager.unregisterListener(sensorListener, accelerometer);
        }
    }

    //处理点击返回键事件
    public long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never closes this screen by itself; on
        // "user-login" it asks for a second press and then leaves the app.
        if (skidFlag) {
            ActivityHelper.setSkidFlag(1);
        }
        if ("user-login".equals(url)) {
            // Example: a press at 5000 ms shows the toast and stores 5000; a second press at 6500
            // ms is within 2000 ms and starts the home screen intent, which sends the app to the
            // background instead of finishing it. A press after 7000 ms only shows the toast
            // again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toaster.show("再按一次退出程序");
                lastBackPressTime = System.currentTimeMillis();

            } else {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

    }

    //初始化数据
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate runs, so url and jumpType are set before the base
        // class does its setup.
        Intent intent = getIntent();

        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            url = bundle.getString("Url");
            // currentPageUrl and channelId are shared across all instances; any instance's
            // onDestroy resets channelId to empty.
            MainApplication.AppConfig.currentPageUrl = url;
            MainApplication.AppConfig.channelId = MainApplication.AppConfig.currentPageUrl;
            // The enter animation is chosen here, and finish picks the matching exit animation.
            jumpType = bundle.getInt("Jump", JUMP_TYPE_NO);
            if (jumpType == JUMP_TYPE_PUSH)
                overridePendingTransition(R.anim.anim_slide_enter, R.anim.anim_fade_out);
            else if (jumpType == JUMP_TYPE_MODAL)
                overridePendingTransition(R.anim.translation_in, R.anim.translation_out);
            else if (jumpType == JUMP_TYPE_FADE)
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            else
                overridePendingTransition(0, 0);
            // Restores the shared cacheFile path stored by onSaveInstanceState, so it is set again
            // when the activity is recreated.
            if (savedInstanceState != null && savedInstanceState.containsKey("file_path")) {

                MainApplication.AppConfig.cacheFile = new File(savedInstanceState.getString("file_path"));

            }


        }

        sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                float x = sensorEvent.values[0];
                float y = sensorEvent.values[1];
                // Standard gravity is taken off z, so a device lying flat reads about 0, 0, 0.
                // Example: readings 0.1, 0.2, 9.9 are sent as x 0.1, y 0.2, z about 0.093.
                float z = sensorEvent.values[2] - SensorManager.STANDARD_GRAVITY;
                JSONObject json = new JSONObject();
                try {
                    json.put("x", x);
                    json.put("y", y);
                    json.put("z", z);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Base64Images.evaluateScript(url, sensorCallback + "(" + json.toString() + ")");
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {

            }

        };

        // super.onCreate comes last, after url, jumpType and the sensor listener are set.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes by value because pageDepth may have changed since the key was built;
        // Collection.remove drops only the first entry holding this WebView.
        MainApplication.AppConfig.cacheMap.values().remove(webView);
        if (audioManager != null) audioManager.abandonAudioFocus(audioFocusListener);
        // Mirrors the increment in handleAction.
        MainApplication.AppConfig.pageDepth--;
        url = "";
        MainApplication.AppConfig.channelId = "";

        // Stops sensor callbacks before the WebView is destroyed.
        unregisterSensor();

        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Once focus is granted, isMusicPlaying is false, so later back presses skip this branch.
        // super.onKeyDown still runs afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && MainApplication.AppConfig.isMusicPlaying) {
            requestAudioFocus();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {

        // Unregisters before super.onPause, then sends OnStop() to the page.
        if (null != sensorManager && null != accelerometer && null != sensorListener) {
            sensorManager.unregisterListener(sensorListener, accelerometer);
        }
        super.onPause();
        Base64Images.evaluateScript(url, "OnStop()");
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start point for the dwell time that onStop adds up.
        lastResumeTime = TimeUtil.currentMillis();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // cacheFile is shared app state; its path is saved so onCreate can restore it.
        File cacheFile = MainApplication.AppConfig.cacheFile;
        if (cacheFile != null) {
            outState.putString("file_path", cacheFile.getPath());
        }


        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return from another screen after onRestart.
        Base64Images.evaluateScript(url, "OnStart()");
    }

    @Override
    public void onStop() {
        super.onStop();

        long currentTime = TimeUtil.currentMillis();
        // Both times are cut to whole seconds before subtracting. Example: resume at 10900 ms and
        // stop at 13100 ms gives 13 - 10 = 3 seconds.
        long duration = currentTime / 1000 - lastResumeTime / 1000;
        String buriedPoint = (String) BitmapCompressor.getValue(this, getString(R.string.userdata), "BuriedPoint", BitmapCompressor.ValueType.String);
        if (!"".equals(buriedPoint)) {
            try {
                JSONObject all = new JSONObject(buriedPoint);
                JSONObject info = new JSONObject();
                //先获取之前信息，有则更新停留时长
                if (all.has(url)) {
                    String oldInfo = all.getString(url);
                    JSONObject object = new JSONObject(oldInfo);
                    int count = JsonUtil.optInt(object, "count");
                    String last = JsonUtil.optString(object, "last");
                    // count and last are copied unchanged into a fresh object, which replaces the
                    // old entry.
                    info.put("count", count);
                    info.put("last", last);
                    if (!object.has("dwellTime")) {
                        info.put("dwellTime", duration);
                        all.put(url, info);
                        BitmapCompressor.putValue(this, getString(R.string.userdata), "BuriedPoint", all.toString());
                    } else if (object.has("dwellTime")) {
                        // Example: a stored dwellTime of 40 plus 3 seconds stores 43.
                        long newTime = JsonUtil.optLong(object, "dwellTime") + duration;
                        info.put("dwellTime", newTime);
                        all.put(url, info);
                        BitmapCompressor.putValue(this, getString(R.string.userdata), "BuriedPoint", all.toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Created for each page in initView.
     */
    public ModuleClient moduleClient = null;
    public long lastResumeTime = 0;
    public final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location loc) {
            // Longitude comes first and both values are quoted, e.g. cb('2.35','48.85').
            Base64Images.evaluateScript(url, locationCallback + "('" + loc.getLongitude() + "','" + loc.getLatitude() + "')");
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Removes itself after the first fix, so each registration delivers only one location
            // to the page.
            locationManager.removeUpdates(this);
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Provider changes are only logged; the page's callback is not told.
            Logger.i("onProviderDisabled:" + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Logger.i("onProviderEnabled:" + provider);
        }
    };
}
