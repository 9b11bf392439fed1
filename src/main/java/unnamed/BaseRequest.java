/*
 * Wraps one EasyHttp GET: the path is appended to serverUrl, the JSON answer is split into status,
 * message and data, and both success and failure end in exactly one OnResultListener call.
 */
package unnamed;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A GET to the app's server. The server answers {"status":"1","message":"ok","data":...}; the
 * listener gets the three on the main thread. A failed request gives status "0" with the reason.
 */
public class BaseRequest {

    public interface OnResultListener {
        void onResult(String status, String message, String data);
    }

    public final String serverUrl;

    public BaseRequest(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public final void get(String api, OnResultListener listener) {
        EasyHttp.get().url(serverUrl + api).request(new OnHttpListener<String>() {
            @Override
            public void onHttpSuccess(String body) {
                try {
                    JSONObject answer = new JSONObject(body);
                    // optString yields "" for a missing field and the JSON text for an object or
                    // array, so the listener can parse data again.
                    listener.onResult(answer.optString("status"), answer.optString("message"), answer.optString("data"));
                } catch (JSONException e) {
                    // A body that is not JSON is reported like a failed request, with status "0"
                    // and empty data.
                    listener.onResult("0", "bad answer: " + e.getMessage(), "");
                }
            }

            @Override
            public void onHttpFail(Throwable throwable) {
                listener.onResult("0", String.valueOf(throwable), "");
            }
        });
    }
}
