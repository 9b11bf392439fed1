/*
 * Sends a GET to api/appInfo with the app's name and kind as query values through BaseRequest.get,
 * so the listener receives status, message and data.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

/** Asks the server for the app's info (e.g. StartAdPhoto); data is a JSON object text. */
public class AppInfoRequest extends BaseRequest {

    public final String appName;
    public final String appKind;

    public AppInfoRequest(Context context, String serverUrl, String appName, String appKind) {
        super(serverUrl);
        this.appName = appName;
        this.appKind = appKind;
    }

    /**
     * Uri.encode escapes both values, so spaces or & in a name cannot split the query. serverUrl
     * must end in "/" because the path is appended to it directly.
     */
    public void request(OnResultListener listener) {
        get("api/appInfo?appName=" + Uri.encode(appName) + "&appKind=" + Uri.encode(appKind), listener);
    }
}
