/*
 * Exposes app functions to JavaScript running in a WebView; each @JavascriptInterface method is
 * callable from page script. Most delegate to helpers for key-value storage, clipboard, cache,
 * status bar, sharing and logging, or start activities. Stored values go through
 * BitmapCompressor.getValue and putValue under the store named by R.string.userdata, and
 * navigation updates the shared MainApplication.AppConfig fields pageDepth, currentPageUrl and
 * isDebug. Several methods cast mContext to PublicWebActivity and so work only when the bridge was
 * built with that activity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import com.talvodex.fgw.R;
import com.talvodex.fgw.activity.MainActivity;
import com.talvodex.fgw.activity.PublicWebActivity;
import com.talvodex.fgw.activity.WebActivity;
import com.talvodex.fgw.app.MainApplication;
import com.hjq.toast.Toaster;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAppInterface2 extends JsBridge {
    /**
     * Used for intents, storage and helpers; the PublicWebActivity casts below apply to this
     * field, not to activity.
     */
    public final Context mContext;
    public WebAppInterface2(Context context, AppCompatActivity activity) {
        mContext = context;
        this.activity = activity;
    }
    /**
     * Used for UI-thread posting, the exit animation in LoginOut, loading dialogs and sharing.
     */
    public final AppCompatActivity activity;
    @JavascriptInterface
    public void AutoLogin(String message){
        String url;
        try {
            // Reads "Url" from a JSON message such as {"Url":"x"} and stores x under AutoUrl;
            // malformed JSON is silently ignored.
            url = JsonUtil.optString(new JSONObject(message),"Url");
        } catch (JSONException e) {
            return;
        }
        BitmapCompressor.putValue(mContext,mContext.getString(R.string.userdata),"AutoUrl",url);
    }
    @JavascriptInterface
    public void LoginOut(){
        // Clears the stored AutoUrl, then opens the login route in a fresh task; the clear-task
        // flag removes every existing activity, so pageDepth restarts at 1.
        BitmapCompressor.putValue(mContext,mContext.getString(R.string.userdata),"AutoUrl","");
        Intent intent = new Intent(mContext,PublicWebActivity.class);
        //设置标志位flag
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("Jump",1);
        MainApplication.AppConfig.pageDepth=1;
        intent.putExtra("Url","user-login");
        mContext.startActivity(intent);
        // Slides the new page in from the bottom with no exit animation for the current one.
        activity.overridePendingTransition(R.anim.slide_in_bottom,0);
    }

    @JavascriptInterface
    public String GetAppVersion() {
        return BitmapCompressor.getAppVersion(mContext);
    }
    @JavascriptInterface
    public void ShowLoading() {
        Base64Images.showLoading(activity,"加载中，请稍后...");
    }
    @JavascriptInterface
    public void HideLoading() {
        Base64Images.hideLoading();
    }
    @JavascriptInterface
    public void ShowMsg(String title, String message) {
        Base64Images.showMessage(mContext,title,message);
    }
    @JavascriptInterface
    public void clearClipboard() {
        BitmapCompressor.clearClipboard(mContext);
    }
    @JavascriptInterface
    public String getClipboardContent() {
        return BitmapCompressor.getClipboardContent(mContext);
    }

    @JavascriptInterface
    public void MiniAppDelete() {
    }

    @JavascriptInterface
    public void ClearAppCache() {
        BitmapCompressor.clearCache(mContext);
    }
    @JavascriptInterface
    public String CacheSize() {
        return BitmapCompressor.getCacheSize(mContext);
    }

    /**
     * JS调用，获得状态栏高度
     *
     * @return int 状态栏高度
     */
    @JavascriptInterface
    public int getStatusBarHeight() {
        return BitmapCompressor.getStatusBarHeight(mContext);
    }
    @JavascriptInterface
    public String getNetworkConnectionType() {
        return NetworkUtils.getConnectionType(mContext);
    }
    @JavascriptInterface
    public void ShowDialog(String Url,String message, String optionA, String optionB, String optionC){
        ((PublicWebActivity) mContext).showConfirmDialog(Url,message, optionA, optionB, optionC);
    }
    @JavascriptInterface
    public void SetTitle(String Title){
        ((PublicWebActivity) mContext).setTitleText(Title);
    }
    @JavascriptInterface
    public void SetRightButtonTitle(String Title) {
        ((PublicWebActivity) mContext).updateRightText1Style(Title);
    }
    @JavascriptInterface
    public void PageCheck(){
        ((PublicWebActivity) mContext).reloadWebView();
    }
    @JavascriptInterface
    public void GoBack(String route_name){
        // Only the part after the first '#' is used: "page#detail" goes back to "detail", and a
        // name with no '#' does nothing.
        String [] routearr = route_name.split("#");
        if (routearr.length > 1) Base64Images.goBack(activity,routearr[1]);
    }
    @JavascriptInterface
    public void returnHomePage(String mess){
        String Index = "";
        try {
            // Unlike AutoLogin, malformed JSON here throws a RuntimeException out of the bridge
            // call.
            JSONObject jsonObject = new JSONObject(mess);
            Index=JsonUtil.optString(jsonObject,"Index");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        MainApplication.AppConfig.isDebug=true;
        Intent intent =  new Intent();
        Bundle bundle = new Bundle();
        // The "Index" value reaches MainActivity as the homePage extra; isDebug is set to true
        // first, as in GotoMain.
        bundle.putString("homePage",Index);
        intent.putExtras(bundle);
        intent.setClass(mContext, MainActivity.class);
        mContext.startActivity(intent);
    }
    /**
     * 跳转页面到首页
     */
    @JavascriptInterface
    public void GotoMain(){

        MainApplication.AppConfig.isDebug=true;
        Intent i = new Intent();
        i.setClass(mContext, MainActivity.class);
        mContext.startActivity(i);
    }
    @JavascriptInterface
    public void ToastShow(String text){
        Toaster.show(text);
    }
    @JavascriptInterface
    public void GotoUrl(String Url,int Jump){
        // Keeps a visit log as one JSON object keyed by URL, each entry holding count, last (the
        // page it was opened from) and dwellTime; an empty stored value is seeded with
        // {"true":"true"}.
        String BuriedPoint = (String) BitmapCompressor.getValue(mContext,mContext.getString(R.string.userdata),
                "BuriedPoint", BitmapCompressor.ValueType.String);
        if("".equals(BuriedPoint)){
            BuriedPoint="{\"true\": \"true\"}";
        }
        try {
            JSONObject jsonObject = new JSONObject(BuriedPoint);
            JSONObject mObject=new JSONObject();
            if(!jsonObject.has(Url)){
                // First visit to "a" adds "a":{"count":1,"last":<current page>}, with no dwellTime
                // yet.
                mObject.put("count",1);
                mObject.put("last",MainApplication.AppConfig.currentPageUrl);
                jsonObject.put(Url,mObject);
                BitmapCompressor.putValue(mContext,mContext.getString(R.string.userdata),"BuriedPoint",jsonObject.toString());
            }else if(jsonObject.has(Url)){
                // The entry is stored as a nested object; getString returns its JSON text, which
                // is parsed back into a fresh object.
                JSONObject data = new JSONObject(jsonObject.getString(Url));
                long dwellTime = JsonUtil.optLong(data,"dwellTime");
                int count = JsonUtil.optInt(data,"count");
                // A repeat visit rewrites the entry: count 1 becomes 2, last is replaced and
                // dwellTime is carried over.
                mObject.put("count",count+1);
                mObject.put("last",MainApplication.AppConfig.currentPageUrl);
                mObject.put("dwellTime",dwellTime);
                jsonObject.put(Url,mObject);
                BitmapCompressor.putValue(mContext,mContext.getString(R.string.userdata),"BuriedPoint",jsonObject.toString());
            }
        } catch (JSONException e) {
            // A parse failure only skips the bookkeeping; navigation below still runs.
            e.printStackTrace();
        }
        Bundle mbundle = new Bundle();
        Intent i=new Intent();
        // Absolute "http" or "https" URLs open in WebActivity without Jump and leave pageDepth
        // alone; any other value is an in-app route for PublicWebActivity and adds one to
        // pageDepth.
        if(Url.startsWith("http")){
            i.setClass(mContext, WebActivity.class);
        }else {
            i.setClass(mContext, PublicWebActivity.class);
            mbundle.putInt("Jump",Jump);
            ++MainApplication.AppConfig.pageDepth;
        }
        mbundle.putString("Url",Url);
        i.putExtras(mbundle);
        mContext.startActivity(i);


    }

    @JavascriptInterface
    public void WriteLog(String message)  {
        String name="";
        String log="";
        try {
            // Expects {"name":...,"info":...}; malformed JSON throws a RuntimeException out of the
            // bridge call.
            JSONObject jsonObject = new JSONObject(message);
            name=JsonUtil.optString(jsonObject,"name");
            log=JsonUtil.optString(jsonObject,"info");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        Base64Images.writeLog(mContext,name,log);
    }
    @JavascriptInterface
    public void GotoUrlByBrowse(String Url){
        Intent intent= new  Intent();
        // ACTION_VIEW lets the system pick an app for the URI; with no matching app, startActivity
        // throws ActivityNotFoundException.
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(Url));
        mContext.startActivity(intent);
    }
    @JavascriptInterface
    public String CachePicture(String Cachepath)  {
        return Base64Images.cachePicture(mContext,Cachepath);
    }
    @JavascriptInterface
    public void SaveBase64ImageToSd(String Base64Image) {
        Bitmap bitmap = Base64Images.decodeBase64(Base64Image);
        try {
            Base64Images.saveBitmap(activity,bitmap);
        } catch (IOException e) {
            // A failed save is only printed; the script gets no error back.
            e.printStackTrace();
        }
    }
    @JavascriptInterface
    public void SaveToSd(String logo) {
        SdCardSaver.save(activity,logo);
    }
    @JavascriptInterface
    public String IsNet()  {
        // Returns "1" or "0" as strings rather than a boolean.
        return NetworkUtils.isNetworkConnected(mContext) ? "1" : "0";
    }
    // 设置状态栏样式
    @JavascriptInterface
    public void SetStatusBarStyle(final String type, final int disabled) {
        // Posted to the UI thread because bridge methods are called on a WebView background
        // thread, not the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
    {
        Base64Images.setStatusBarStyle(mContext,type);
    }
        });
    }
    @JavascriptInterface
    public void SetStatusBarBgColor(final String hexColor) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
    {
        Base64Images.setStatusBarColor(mContext,hexColor);
    }
        });
    }

    /**
     * 获取domURL信息
     */
    @JavascriptInterface
    public String returnPageUrl() {
        return MainApplication.AppConfig.currentPageUrl;
    }
    /**
     * 获取Cookie信息
     */
    @JavascriptInterface
    public String getCookieInfo(String Key){
        // Any key can be read, including AutoUrl and BuriedPoint, since they share the same store.
        return (String) BitmapCompressor.getValue(mContext,mContext.getString(R.string.userdata),
                Key, BitmapCompressor.ValueType.String);
    }
    @JavascriptInterface
    public void putCookieInfo(String Key,String Value){
        // Writes any key into the same store, so script can overwrite AutoUrl or BuriedPoint.
        BitmapCompressor.putValue(mContext,mContext.getString(R.string.userdata),Key,Value);
    }
    /**
     * 调用QQ分享
     */
    @JavascriptInterface
    public void ShareQQZone(String json) {
        QQShare.shareToQzone(activity, json);
    }
    @JavascriptInterface
    public void ShareQQMessage(String json) {
        QQShare.shareToQQ(activity, json);
    }

    /**
     * 调用WeiXin分享
     */
    @JavascriptInterface
    public void ShareTimelineUrl(String json) {
        // The Timeline methods pass 1 and the Session methods pass 0; the last argument is true
        // when the payload is a base64 image instead of page JSON.
        WeChatShare.shareWebpage(mContext,1,json,false);
    }
    @JavascriptInterface
    public void ShareSessionUrl(String json) {
        WeChatShare.shareWebpage(mContext,0,json,false);
    }
    @JavascriptInterface
    public void ShareTimelineImage(String ImageB64) {
        WeChatShare.shareWebpage(mContext,1,ImageB64, true);
    }
    @JavascriptInterface
    public void ShareSessionImage(String ImageB64) {
        WeChatShare.shareWebpage(mContext,0,ImageB64, true);
    }
    @JavascriptInterface
    public void Base64ImageShareWechatTimeline(String base64Image){
        WeChatShare.shareImage(mContext,1,base64Image);
    }
    @JavascriptInterface
    public void Base64ImageShareWechatSession(String base64Image){
        WeChatShare.shareImage(mContext,0,base64Image);

    }

    /**
     * 播放音乐
     */
    @JavascriptInterface
    public void PlayMusic(){
        // Only sets the shared flag; nothing here starts playback.
        MainApplication.AppConfig.isMusicPlaying=true;
    }

    @JavascriptInterface
    public void PlayVideo(String Url,String VideoTitle){

    }
    //qq授权登录
    @JavascriptInterface
    public void QQLoginBack(){

    }
    @JavascriptInterface
    public void WeChatLoginBack() {
    }
    @JavascriptInterface
    public void DestroyActivity() {
    }
    @JavascriptInterface
    public void RefreshDialog(String Message)  {
        try {
            JSONObject jsonObject = new JSONObject(Message);
            // Passes the "Hide" field to PublicWebActivity.handleRefresh; malformed JSON throws a
            // RuntimeException.
            String hide=JsonUtil.optString(jsonObject,"Hide");
            ((PublicWebActivity) mContext).handleRefresh(hide);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }
    /**
     * 设置软键盘弹起事件
     */
    @JavascriptInterface
    public void SoftKeyBoardUp(){
        ((PublicWebActivity) mContext).showPrivacyDialog();
    }

    @JavascriptInterface
    public void SettingApns() {
        PermissionUtils.openNotificationSettings(mContext);
    }
    @JavascriptInterface
    public String getApnsAuthorizationStatus() {
        // From Android 13, posting notifications needs the POST_NOTIFICATIONS runtime permission,
        // so that grant is checked there; older versions check whether notifications are enabled
        // for the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 检查通知权限
            return PermissionUtils.isGranted(mContext, "android.permission.POST_NOTIFICATIONS") ? "1" : "0";
        } else {
            return NotificationManagerCompat.from(mContext).areNotificationsEnabled() ? "1" : "0";
        }
    }
}
