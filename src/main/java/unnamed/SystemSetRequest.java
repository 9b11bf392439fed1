/*
 * Fetches the resource file list for an app name and kind and passes the reply through unparsed.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

/**
 * Asks the server for the resource file list. records is a JSON object text whose "records" array
 * holds {fileName, path, downloadUrl, versionNum}. Answers on the main thread.
 */
public class SystemSetRequest extends BaseRequest {

    public interface Callback {
        void onSystemSetResult(String code, String msg, String records);
    }

    public final String appName;
    public final String appKind;

    public SystemSetRequest(Context context, String serverUrl, String appName, String appKind) {
        super(serverUrl);
        this.appName = appName;
        this.appKind = appKind;
    }

    public void request(Callback callback) {
        get("api/systemSet?appName=" + Uri.encode(appName) + "&appKind=" + Uri.encode(appKind), callback::onSystemSetResult);
    }
}
