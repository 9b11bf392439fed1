/*
 * Sends image and web-page share requests to WeChat through its Open SDK. Each call creates and
 * registers an API object with the app id from resources on the calling thread, then builds the
 * message and its thumbnail and sends it from a background executor task. The scene argument is
 * passed through unchanged to pick the share target. Failures inside the task are printed and the
 * share is dropped without notice; only shareImage reports the send result, as a toast.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talvodex.fgw.R;
import com.hjq.toast.Toaster;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

public abstract class WeChatShare {
    public static void shareImage(Context context, int scene, String json) {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, context.getResources().getString(R.string.wx_app_id), true);
        wxapi.registerApp(context.getResources().getString(R.string.wx_app_id));
        TaskExecutors.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The image arrives as Base64 text under the "Base64" key; an empty or
                    // undecodable value yields null and ends the task without sending.
                    Bitmap bitmap = Base64Images.decodeBase64(JsonUtil.optString(new JSONObject(json), "Base64"));
                    if (bitmap == null) {
                        return;
                    }
                    WXImageObject wxImgObj = new WXImageObject(bitmap);
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = wxImgObj;
                    // The thumbnail is a fixed 150 by 150 scale of the image regardless of aspect
                    // ratio; the compress call then gets 6, the same value shareWebpage passes in
                    // picture mode.
                    Bitmap newBit = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                    if (newBit == null) {
                        return;
                    }
                    msg.thumbData = BitmapCompressor.compress(newBit, true, 6);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The transaction id is the type prefix plus the current time in milliseconds,
                    // e.g. "img" at 1000 ms gives "img1000".
                    req.transaction = buildTransaction("img");
                    req.scene = scene;
                    req.message = msg;
                    Toaster.show("sendReq:" + wxapi.sendReq(req));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static String buildTransaction(String type) {
        // A null type yields the bare millisecond timestamp.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public static void shareWebpage(Context context, int scene, String json, boolean isPicture) {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, context.getResources().getString(R.string.wx_app_id), true);
        wxapi.registerApp(context.getResources().getString(R.string.wx_app_id));
        TaskExecutors.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    String urlString;
                    String title;
                    String description;
                    String thumbString;
                    int thumbQuality;
                    JSONObject obj = new JSONObject(json);
                    // In picture mode the PicturePath URL serves as both the shared link and the
                    // thumbnail source, with a fixed title and empty description; otherwise title,
                    // detail, icon and link come from the JSON.
                    if (isPicture) {
                        urlString = JsonUtil.optString(obj, "PicturePath");
                        thumbString = urlString;
                        thumbQuality = 6;
                        title = "改革视界";
                        description = "";
                        req.transaction = buildTransaction("img");
                    } else {
                        title = JsonUtil.optString(obj, "Title");
                        description = JsonUtil.optString(obj, "Detail");
                        thumbString = JsonUtil.optString(obj, "Icon");
                        urlString = JsonUtil.optString(obj, "Url");
                        thumbQuality = 100;
                        req.transaction = buildTransaction("webpage");
                    }
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = urlString;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    try {
                        // Blocks on a network fetch, which happens here inside the background task
                        // rather than on the caller's thread.
                        URL url = new URL(thumbString);
                        InputStream in = url.openStream();
                        Bitmap bmp = BitmapFactory.decodeStream(in);
                        in.close();
                        // An icon that downloads but won't decode abandons the whole share, while
                        // an IOException, including a malformed or empty icon URL, only skips the
                        // thumbnail and the page is still sent.
                        if (bmp == null) {
                            return;
                        }
                        Bitmap newBit = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                        bmp.recycle();
                        if (newBit == null) {
                            return;
                        }
                        msg.thumbData = BitmapCompressor.compress(newBit, true, thumbQuality);
                        newBit.recycle();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    req.scene = scene;
                    msg.title = title;
                    msg.description = description;
                    req.message = msg;
                    // Unlike shareImage, the send result isn't shown to the user.
                    wxapi.sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
