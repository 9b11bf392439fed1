/*
 * Handles the config response requested in MainActivity.loadTabs. On code "1" it parses records as
 * JSON. It saves the "records" string as the tab list that loadTabs reads on the next start,
 * except for the audit account. It applies the grey style when extra.greyStyle is true.
 */
package com.talvodex.fgw.activity;

import com.talvodex.fgw.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BitmapCompressor;
import unnamed.ConfigRequest;
import unnamed.GreyStyleHelper;
import unnamed.JsonUtil;

public class RequestResultCallback implements ConfigRequest.Callback {
    public final MainActivity activity;

    public RequestResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Only code "1" is handled; every other response is ignored.
     */
    @Override
    public void onRequestResult(String code, String msg, String records, String size) {
        if ("1".equals(code)) {
            JSONObject jsonObject;// 创建JSONObject对象
            JSONObject json;
            boolean greyStyle;
            try {
                jsonObject = new JSONObject(records);
                // 获取records字段的值
                String recordsValue = JsonUtil.optString(jsonObject, "records");
                // 获取extra字段的值
                String extraValue = JsonUtil.optString(jsonObject, "extra");

                // 解析extra字段的值为JSONObject对象
                json = new JSONObject(extraValue.isEmpty() ? "{}" : extraValue);
                // 获取 greyStyle 字段并转换为 boolean 值
                greyStyle = JsonUtil.optBoolean(json, "greyStyle");

                // The audit account loads tabs from a bundled asset, so its saved tab list is left
                // unchanged.
                if(!"true".equals(BitmapCompressor.getValue(activity, activity.getString(R.string.userdata), "app_login_for_auditAccount", BitmapCompressor.ValueType.String))) {
                    BitmapCompressor.putValue(activity, activity.getString(R.string.application_name), activity.getString(R.string.request_infolist), recordsValue);
                }
                if (greyStyle){
                    GreyStyleHelper.applyGreyStyle(activity);
                }
            } catch (JSONException e) {
                // 处理JSON解析异常
                e.printStackTrace();
            }
        }
    }
}
