/*
 * Fragment that shows one MyWebView page under a configurable title bar. onCreateView reads the
 * "Url" argument and inflates the layout once. bindViews finds the views and must run before
 * setupWebView, which dereferences webView and topLayout. A value starting with "http" is loaded
 * directly with the bridge named "Func" and no title bar. Any other value is a page id for
 * initWith, whose page-loaded callback passes title JSON to applyTitleJson, which styles the bar
 * and binds each button to a script. The page's OnStart() and OnStop() functions are called from
 * onStart and onPause.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.talvodex.fgw.R;
import com.talvodex.fgw.app.MainApplication;
import com.talvodex.fgw.browser.MyWebView;
import com.talvodex.fgw.customView.CustomRefreshPopup;
import com.hjq.toast.Toaster;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单页面webView显示
 *
 */
public class WebFragment extends BaseWebFragment {

  /**
   * Also restyled and shown by applyRightText, and returned by getRightText1View.
   */
  public TextView rightText1View;
  public TextView rightText2View;

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Inflated only while null, so a recreated view hierarchy reuses the same view tree.
   */
  public View contentView;
  public RelativeLayout topLayout;
  public MyWebView webView;
  public TextView titleView;
  public ImageView leftBtn1View;
  public ImageView leftBtn2View;
  public ImageView rightBtn1View;
  public ImageView rightBtn2View;
  public TextView leftText1View;
  public TextView leftText2View;

  /**
   * Either a full http(s) address or a page id; also the prefix of the cacheMap key.
   */
  public String url;
  /**
   * Hold JavaScript taken from the title JSON; applyTitleJson assigns them before applyTitleBar
   * binds them to clicks.
   */
  public String leftAction1;
  public String leftAction2;
  public String rightAction1;
  public String rightAction2;

  public ModuleClient moduleClient = null;

  public static WebFragment newInstance() {
    return new WebFragment();
  }

  @Override public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
  }

  @Override public void onStart() {
    super.onStart();
    // Requires webView to be bound already; the page's OnStart() runs each time the fragment
    // starts.
    webView.evaluateJavascript("OnStart()", null);
  }

  @Override public void onStop() {
    super.onStop();
  }

  @Override public void onPause() {
    super.onPause();
    // The page is told to stop in onPause, not onStop, so it hears it as soon as the fragment
    // loses focus.
    webView.evaluateJavascript("OnStop()", null);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void setupWebView() {
    // Connectivity is sampled before loading, but loading still proceeds while offline; the
    // refresh popup is shown on top afterwards.
    boolean netState = NetworkUtils.isNetworkConnected(requireActivity());
    SoftReference<Activity> softActivity = new SoftReference<Activity>(requireActivity());
    SoftReference<Fragment> softFragment = new SoftReference<Fragment>(this);
    final Activity activity = softActivity.get();
    final Fragment fragment = softFragment.get();
    // If either reference is null, nothing is set up and only a toast is shown.
    if (activity != null && fragment != null) {
      webView.setLifecycleOwner(this);
      WebAppInterface webAppInterface = new WebAppInterface(requireActivity(), requireActivity(), fragment);
      // The "http" prefix also matches "https"; such pages get no title bar because nothing calls
      // applyTitleJson for them.
      if (url.startsWith("http")) {
        topLayout.setVisibility(View.GONE);
        webView.addJavascriptInterface(webAppInterface, "Func");
        webView.loadUrl(url);
      } else {
        webView.initWith(requireActivity(), webAppInterface, new PageCallback() {
          @Override
          public void onPageLoaded(String s) {
            // Title JSON from the page goes to applyTitleJson through the static forwarder.
            forwardTitleJson(WebFragment.this, s);
          }
        }).setPageId(url).loadPage();
      }
      if (!netState) {//网络异常
        new PopupDialog.Builder(requireActivity())
            .isDestroyOnDismiss(true)
            .dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
            .hasShadowBackground(false)
            .animationDuration(300)
            .borderRadius(10)
            .asCustom(new CustomRefreshPopup(requireActivity(), url))
            .show();
      }
      // The key appends pageDepth to url as text, so page "home" at depth 2 is stored under
      // "home2" and the same page at other depths gets separate entries.
      MainApplication.AppConfig.cacheMap.put(url+ MainApplication.AppConfig.pageDepth,webView);
    } else {
      Toaster.show("未知错误");
    }
  }

  @Override
  public void bindViews() {
    Activity ac = getActivity();
    // handleNoActivity is called, but execution continues with the view lookups below.
    if (ac == null) {
      ActivityHelper.handleNoActivity();
    }
    topLayout = contentView.findViewById(R.id.top_layout);
    webView = contentView.findViewById(R.id.bv_fragemnt);
    // Inflated with attachToRoot false so it gets topLayout's layout params, then added explicitly
    // below.
    RelativeLayout layout =
        (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.title_layout, topLayout, false);
    leftBtn1View = layout.findViewById(R.id.LeftBtn1);
    leftBtn2View = layout.findViewById(R.id.LeftBtn2);
    rightBtn1View = layout.findViewById(R.id.RightBtn1);
    rightBtn2View = layout.findViewById(R.id.RightBtn2);
    leftText1View = layout.findViewById(R.id.leftText1);
    leftText2View = layout.findViewById(R.id.leftText2);
    rightText1View = layout.findViewById(R.id.rightText1);
    rightText2View = layout.findViewById(R.id.rightText2);
    titleView = layout.findViewById(R.id.title);
    topLayout.addView(layout);
    moduleClient = new ModuleClient(this.getContext(), MainApplication.AppConfig.serverUrl,
        getString(R.string.application_name), getString(R.string.app_template));
  }

  /**
   * 替换titleBar
   *
   * @param showTitle 标题是否显示
   * @param backcolor 背景色
   * @param textcolor 文字色
   * @param title 标题
   */
  private void applyTitleBar(boolean showTitle, String backcolor, String textcolor, String title,
      String leftBtn1, String leftBtn2, String rightBtn1, String rightBtn2) {
    Activity ac = getActivity();
    if (ac == null) {
      ActivityHelper.handleNoActivity();
    }
    // Hiding leaves earlier button contents and click listeners in place until a later call shows
    // the bar again.
    if (showTitle) {
      topLayout.setVisibility(View.VISIBLE);
      topLayout.setBackgroundColor(Color.parseColor(BitmapCompressor.normalizeColor(backcolor)));
      titleView.setTextColor(Color.parseColor(BitmapCompressor.normalizeColor(textcolor)));
      titleView.setText(title);
      bindButton(leftBtn1View, leftText1View, leftBtn1, textcolor);
      bindButton(leftBtn2View, leftText2View, leftBtn2, textcolor);
      bindButton(rightBtn1View, rightText1View, rightBtn1, textcolor);
      bindButton(rightBtn2View, rightText2View, rightBtn2, textcolor);
      // Each slot's icon and text view get the same action, since bindButton leaves at most one of
      // them visible.
      bindClickAction(leftBtn1View, leftAction1);
      bindClickAction(leftBtn2View, leftAction2);
      bindClickAction(rightBtn1View, rightAction1);
      bindClickAction(rightBtn2View, rightAction2);
      bindClickAction(leftText1View, leftAction1);
      bindClickAction(leftText2View, leftAction2);
      bindClickAction(rightText1View, rightAction1);
      bindClickAction(rightText2View, rightAction2);
    } else {
      topLayout.setVisibility(View.GONE);
    }
  }

  /**
   * 绑定按钮行为
   *
   * @param jscode 点击时执行的js
   */
  private void bindClickAction(View view, final String jscode) {
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // The script string is captured when the listener is bound; later changes to the action
        // fields only take effect after applyTitleBar runs again.
        webView.evaluateJavascript(jscode, null);
      }
    });
  }

  /**
   * 刷新页面
   *
   * @param type 1 简单刷新 其他 自定义下拉刷新
   */
  public void handleRefresh(String type) {
    // Only "1" does a plain reload; any other value, null included, shows the custom refresh popup
    // for url.
    if ("1".equals(type)) {
      this.requireActivity().runOnUiThread(new Runnable() {
        @Override public void run() {
          // Checked inside the runnable because it runs later on the UI thread.
          if (webView!=null){
            webView.reload();
          }
        }
      });
    } else {
      new PopupDialog.Builder(this.getContext())
          .isDestroyOnDismiss(true)
          .dismissOnBackPressed(false)
          .dismissOnTouchOutside(false)
          .hasShadowBackground(false)
          .animationDuration(300)
          .borderRadius(10)
          .asCustom(new CustomRefreshPopup(this.requireActivity(), url))
          .show();
    }
  }

  /**
   * 按钮按样式加绑定主函数
   */
  private void bindButton(ImageView imageView, TextView textView, String buttonstr,
      String textcolor) {
    // The text color is set even when the slot ends up hidden.
    textView.setTextColor(Color.parseColor(BitmapCompressor.normalizeColor(textcolor)));
    if (!TextUtils.isEmpty(buttonstr)) {
      if (buttonstr.startsWith("static/") && !getActivity().isDestroyed()) {
        String filepath = "file://" + getActivity().getExternalFilesDir(null).getPath() + "/Web/" + buttonstr;
        Glide.with(this).load(filepath).into(imageView);
        imageView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
      } else {
        textView.setText(buttonstr);
        textView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
      }
    } else {
      imageView.setVisibility(View.GONE);
      textView.setVisibility(View.GONE);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    Bundle bundle = getArguments();
    if (bundle != null) {
      // Without arguments, url keeps whatever value it already had.
      url = bundle.getString("Url");
    }
    if (this.contentView == null) {
      // Inflated with attachToRoot false; the view is returned and attached by the fragment
      // framework.
      this.contentView = inflater.inflate(R.layout.fragment_web, container, false);
    }
    super.onCreateView(inflater, container, savedInstanceState);
    return this.contentView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (webView != null) {
      // The WebView is released here rather than in onDestroyView because contentView and webView
      // survive view recreation.
      webView.destroy();
    }
  }

  public void reloadWebView() {
    if (webView != null) {
      // Delegates to loadLocalUpdate rather than a plain reload.
      webView.loadLocalUpdate();
    }
  }

  public final void applyTitleJson(String json) {
    try {
      // Malformed JSON is caught and logged, leaving the title bar, actions and scroll bar
      // unchanged.
      JSONObject jsonObject = new JSONObject(json);
      boolean showTitle = JsonUtil.optBoolean(jsonObject, "showTitle");
      String colorBackgroud = JsonUtil.optString(jsonObject, "backgroudColor");
      String colorText = JsonUtil.optString(jsonObject, "textColor");
      String title = JsonUtil.optString(jsonObject, "title");
      String leftBtn1 = JsonUtil.optString(jsonObject, "leftBtn1");
      String leftBtn2 = JsonUtil.optString(jsonObject, "leftBtn2");
      String rightBtn1 = JsonUtil.optString(jsonObject, "rightBtn1");
      String rightBtn2 = JsonUtil.optString(jsonObject, "rightBtn2");
      // The actions are stored in fields because applyTitleBar reads them from there.
      leftAction1 = JsonUtil.optString(jsonObject, "leftAction1");
      leftAction2 = JsonUtil.optString(jsonObject, "leftAction2");
      rightAction1 = JsonUtil.optString(jsonObject, "rightAction1");
      rightAction2 = JsonUtil.optString(jsonObject, "rightAction2");
      boolean showScrollBar = JsonUtil.optBoolean(jsonObject, "showScrollBar");
      applyTitleBar(showTitle, colorBackgroud, colorText, title, leftBtn1, leftBtn2, rightBtn1,
          rightBtn2);
      // The scroll bar setting is applied whether or not the title is shown.
      webView.setVerticalScrollBarEnabled(showScrollBar);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * 应用页面传来的标题栏配置
   *
   * @param json 标题栏配置json
   */
  public static void forwardTitleJson(WebFragment fragment, String json) {
    // Static entry point used by the page-loaded callback in setupWebView.
    fragment.applyTitleJson(json);
  }

  public static MyWebView getWebView(WebFragment fragment) {
    return fragment.webView;
  }

  /**
   * 按json配置显示右侧文字按钮
   *
   * @param json 按钮配置json
   */
  public void applyRightText(final String json) {
    // Posted to the UI thread so callers on other threads can use it.
    this.requireActivity().runOnUiThread(new Runnable() {
      @Override public void run() {
        try {
          JSONObject jsonObject = new JSONObject(json);
          String buttonTitle = JsonUtil.optString(jsonObject, "buttonTitle");
          String fontSize = JsonUtil.optString(jsonObject, "fontSize");
          String titleColor = JsonUtil.optString(jsonObject, "titleColor");
          rightText1View.setText(buttonTitle);
          // A non-numeric fontSize throws NumberFormatException, a subclass of
          // IllegalArgumentException, so it is caught like a bad color. By then the button text
          // has already been set, but the view is not made visible.
          rightText1View.setTextSize(Float.parseFloat(fontSize));
          rightText1View.setTextColor(Color.parseColor(BitmapCompressor.normalizeColor(titleColor)));
          rightText1View.setVisibility(View.VISIBLE);
        } catch (JSONException | IllegalArgumentException e) {
          e.printStackTrace();
        }
      }
    });
  }

  public static TextView getRightText1View(WebFragment fragment) {
    return fragment.rightText1View;
  }
}
