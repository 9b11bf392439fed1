/*
 * Downloads a page's module, writes its files under Web/ in the app's external files, and caches
 * the page info and module version through BitmapCompressor. fetchModule always downloads.
 * syncModule first asks for pageInfo and downloads only when the server's moduleVersion is above
 * the stored one. Both reach install through fetch. The version key is versionKey plus the page's
 * dataId in both syncModule and install, so the two agree only when given the same versionKey;
 * fetchModule uses "ModuleVersion".
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Gets a page's module (page info and files) from the server into Web/ and the page cache.
 * Callbacks come on the main thread; a failed request answers "error".
 */
public class ModuleClient {

    public interface Callback {
        void onResult(String pageInfo);
    }

    public final Context context;
    public final String serverUrl;
    public final String appName;
    public final String appTemplate;

    public ModuleClient(Context context, String serverUrl, String appName, String appTemplate) {
        this.context = context;
        this.serverUrl = serverUrl;
        this.appName = appName;
        this.appTemplate = appTemplate;
    }

    /** Stores the page's module and answers its page info. */
    public void fetchModule(String pageId, String appKind, String pageInfo, Callback callback) {
        fetch(pageId, "ModuleVersion", appKind, callback);
    }

    /**
     * Stores the module when the server's version is above the stored one and answers the new page
     * info; otherwise answers the current page info when flag is "1", nothing when it is "0".
     */
    public void syncModule(String pageId, String versionKey, String appKind, String flag, String pageInfo, Callback callback) throws JSONException {
        // dataId falls back to pageId when pageInfo is empty or has no dataId. A non-empty
        // pageInfo that is not JSON throws here, before any request.
        String dataId = pageInfo.isEmpty() ? pageId : new JSONObject(pageInfo).optString("dataId", pageId);
        new BaseRequest(serverUrl).get(api("pageInfo", pageId, appKind), (status, message, data) -> {
            int latest;
            try {
                // A failed status, a missing field or a non-numeric version all become -1, which
                // answers "error".
                latest = "1".equals(status) ? Integer.parseInt(new JSONObject(data).getString("moduleVersion")) : -1;
            } catch (JSONException | NumberFormatException e) {
                latest = -1;
            }
            if (latest < 0) {
                callback.onResult("error");
            } else if (latest > (int) BitmapCompressor.getValue(context, appName, versionKey + dataId, BitmapCompressor.ValueType.Int)) {
                fetch(pageId, versionKey, appKind, callback);
            } else if ("1".equals(flag)) {
                callback.onResult(pageInfo);
            }
        });
    }

    private void fetch(String pageId, String versionKey, String appKind, Callback callback) {
        // Any status other than "1" answers "error" without touching stored files.
        new BaseRequest(serverUrl).get(api("module", pageId, appKind), (status, message, data) ->
                callback.onResult("1".equals(status) ? install(pageId, versionKey, data) : "error"));
    }

    private String api(String name, String pageId, String appKind) {
        // Every parameter is Uri-encoded, so a pageId holding "&" cannot add a query parameter.
        return "api/" + name + "?pageId=" + Uri.encode(pageId) + "&appKind=" + Uri.encode(appKind)
                + "&appName=" + Uri.encode(appName) + "&template=" + Uri.encode(appTemplate);
    }

    /** Writes the module's files under Web/ and caches its page info; gives the page info or "error". */
    private String install(String pageId, String versionKey, String data) {
        try {
            JSONObject module = new JSONObject(data);
            JSONObject page = module.getJSONObject("pageInfo");
            JSONArray files = module.getJSONArray("files");
            File web = new File(context.getExternalFilesDir(null), "Web");
            for (int i = 0; i < files.length(); i++) {
                JSONObject entry = files.getJSONObject(i);
                File target = new File(web, entry.getString("path"));
                // A path such as "../x" resolves outside Web/, and the whole install answers
                // "error". Files written before it stay. The appended separator keeps a sibling
                // folder such as WebX from passing the prefix test.
                if (!target.getCanonicalPath().startsWith(web.getCanonicalPath() + File.separator)) return "error";
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    out.write(Base64.decode(entry.getString("content"), Base64.DEFAULT));
                }
            }
            String pageInfo = page.toString();
            // Hyphens in pageId become "1" in the cache key, so "a-b" is stored as "pagea1b".
            BitmapCompressor.putValue(context, appName, "page" + pageId.replace("-", "1"), pageInfo);
            // The version is stored under the same key syncModule compares against. A non-numeric
            // moduleVersion fails here, after the files and page info are already written.
            BitmapCompressor.putValue(context, appName, versionKey + page.optString("dataId", pageId),
                    Integer.parseInt(page.getString("moduleVersion")));
            return pageInfo;
        } catch (JSONException | IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return "error";
        }
    }
}
