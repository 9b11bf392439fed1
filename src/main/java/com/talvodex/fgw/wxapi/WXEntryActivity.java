/*
 * Receives WeChat OAuth login results and fetches the signed-in user's profile. On creation the
 * WeChat API object handles the launching intent and calls back into onResp. A successful auth
 * response carries a code, which requestAccessToken exchanges for an access token and openid;
 * fetchUserInfo then passes these to requestUserInfo. Both HTTP calls are enqueued on OkHttp, so
 * their callbacks run on worker threads and can arrive after onResp has already finished the
 * activity. The profile fields are only logged, not stored.
 */
package com.talvodex.fgw.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talvodex.fgw.R;
import com.hjq.toast.Toaster;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;
import com.orhanobut.logger.Logger;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * 通过access_token调用接口（access_token:接口调用凭证）
     */
    public final void requestUserInfo(final String accessTokenStr, final String openId) {
        //拼接URL，访问用户信息
        String getUserInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessTokenStr + "&openid=" + openId;

        //解析获取到的用户信息
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(getUserInfoUrl).build();
        // enqueue returns at once; nothing on the calling thread waits for the profile.
        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // This is called only for I/O failures; HTTP error statuses still arrive in
                // onResponse.
                Toaster.show("获取个人信息失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Logger.d("全部数据: " + response);
                try {
                    // The body can be read only once, so the parsed string is the single copy.
                    String responseStr = response.body().string();                  //用户信息的jsonStr
                    //解析
                    JSONObject jsonObject = new JSONObject(responseStr);
                    String nickName = JsonUtil.optString(jsonObject, "nickname");       //用户的昵称

                    // get throws JSONException when "sex" is absent, which the catch below
                    // handles. toString lets parseInt accept either a JSON number or a numeric
                    // string, e.g. 1 or "1" both give 1.
                    Object sex = jsonObject.get("sex");
                    int sexInt = Integer.parseInt(sex.toString());

                    String user_pic = JsonUtil.optString(jsonObject, "headimgurl");     //用户的头像 图片路径url
                    String openId = JsonUtil.optString(jsonObject, "openid");

                    Logger.d("用户基本信息:");
                    Logger.d("nickname:" + nickName);
                    Logger.d("sex:       " + sexInt);
                    Logger.d("headimgurl:" + user_pic);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // This is reached when the body is not a JSON object or "sex" is missing.
                    Toaster.show("登陆错误,请重新再试");
                }
            }
        });
    }

    //请求access_token
    public final void requestAccessToken(final String code) {
        // The app id is read from the same resource that onCreate passes to createWXAPI, so both
        // sides use one id. Resources are read here, before enqueue, while the activity is still
        // alive.
        final String wx_app_id = getResources().getString(R.string.wx_app_id);
        final String wx_app_secret = getResources().getString(R.string.wx_app_secret);
        // grant_type=authorization_code trades the one-time login code for an access token and
        // openid.
        String getAccessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + wx_app_id + "&secret=" + wx_app_secret + "&code=" + code + "&grant_type=authorization_code";

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(getAccessTokenUrl).build();
        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Toaster.show("获取token失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    JSONObject jsonObject = new JSONObject(result);
                    String openid = JsonUtil.optString(jsonObject, "openid").trim();
                    String access_token = JsonUtil.optString(jsonObject, "access_token").trim();
                    Logger.d("openid:" + openid);
                    // The profile request is started only from here, so it always follows a parsed
                    // token response.
                    fetchUserInfo(WXEntryActivity.this, access_token, openid);
                } catch (JSONException e) {
                    // Parse failures here are only printed; unlike the profile request, no toast
                    // is shown.
                    e.printStackTrace();
                }
            }
        });
    }

    public static void fetchUserInfo(WXEntryActivity wxEntryActivity, String token, String openId) {
        wxEntryActivity.requestUserInfo(token, openId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The third argument is the SDK's signature-check flag, passed as false.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.wx_app_id), false);
        // This dispatches the result carried by the launching intent to onResp or onReq.
        iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The new intent is not passed to handleIntent, so only the intent that created the
        // activity is processed.
        super.onNewIntent(intent);
    }


    @Override
    public void onResp(BaseResp resp) {
        // Each auth branch sets msg, and it is toasted once after the inner switch.
        String msg = "";
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        msg = "登录成功";
                        // The cast holds because the outer case has already matched
                        // COMMAND_SENDAUTH.
                        String code = ((SendAuth.Resp) resp).code;
                        requestAccessToken(code);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        msg = "用户取消";
                        Toaster.show("登陆取消");
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        msg = "用户拒绝授权";
                        Toaster.show("用户拒绝授权");
                        break;
                    default:
                        msg = "失败";
                        Toaster.show("登陆失败");
                        break;
                }
                Toaster.show(msg);
                break;
            default:
                break;
        }
        // The activity finishes for every response type, including on success while the token
        // request is still in flight.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
