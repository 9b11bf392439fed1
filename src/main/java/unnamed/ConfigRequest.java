/*
 * Fetches the tab configuration for one appKind and reports the server's status, message, raw data
 * text and a tab count as strings. The count is derived here by parsing the data, and a parse
 * failure is turned into a failed result, so the callback runs once per request.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the tab list. records is a JSON object text with "records" (the tab list)
 * and "extra" (e.g. greyStyle); size is the number of tabs. Answers on the main thread.
 */
public class ConfigRequest extends BaseRequest {

    public interface Callback {
        void onRequestResult(String code, String msg, String records, String size);
    }

    public final String appKind;

    /** userdata names the user's preferences, which this request does not need. */
    public ConfigRequest(Context context, String serverUrl, String userdata, String appKind) {
        super(serverUrl);
        this.appKind = appKind;
    }

    public void request(Callback callback) {
        get("api/config?appKind=" + Uri.encode(appKind), (status, message, data) -> {
            // Stays "0" whenever the status is not "1", so callers always get a number string.
            String size = "0";
            try {
                // Counts the entries of the "records" array only on success. For example, three
                // records give "3".
                if ("1".equals(status)) size = String.valueOf(new JSONObject(data).getJSONArray("records").length());
            } catch (JSONException e) {
                // Malformed or incomplete data is reported as code "0", with the exception text
                // and the raw data, instead of the server's status.
                callback.onRequestResult("0", "bad records: " + e.getMessage(), data, size);
                return;
            }
            callback.onRequestResult(status, message, data, size);
        });
    }
}
