/*
 * Builds a plain-text share from a page's JSON and sends it to the QQ app through a send intent.
 * The QQ and Qzone entry points differ only in the subject text. Bad JSON is logged, and a missing
 * QQ app shows a toast.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.hjq.toast.Toaster;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares a page's link to QQ. QQ's own SDK is not used: the message is handed to the QQ app as
 * plain text, the way Android shares to another app; the JSON gives Title, Detail and Url.
 */
public abstract class QQShare {
    /**
     * The intent is limited to this package, so no app chooser appears.
     */
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static void shareToQzone(Activity activity, String json) {
        send(activity, json, "分享到QQ空间");
    }

    public static void shareToQQ(Activity activity, String json) {
        send(activity, json, "分享给QQ好友");
    }

    /** Title, Detail and Url on their own lines, empty ones left out; without QQ only a toast shows. */
    private static void send(Activity activity, String json, String subject) {
        try {
            JSONObject obj = new JSONObject(json);
            StringBuilder text = new StringBuilder();
            for (String key : new String[]{"Title", "Detail", "Url"}) {
                String value = JsonUtil.optString(obj, key);
                if (!value.isEmpty()) {
                    // Empty values are left out without leaving blank lines. For example, Title
                    // "A", empty Detail and Url "u" give "A\nu".
                    text.append(text.length() > 0 ? "\n" : "").append(value);
                }
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage(QQ_PACKAGE);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text.toString());
            // When QQ is not installed, this throws ActivityNotFoundException, which shows the
            // toast below.
            activity.startActivity(intent);
        } catch (JSONException e) {
            // Malformed JSON sends nothing and shows no message.
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            Toaster.show("未安装QQ");
        }
    }
}
