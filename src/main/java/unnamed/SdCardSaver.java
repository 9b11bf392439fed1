/*
 * Loads a picture from a data URL or any URL that java.net.URL can open, on the shared background
 * executor, then passes the bitmap to Base64Images for saving.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hjq.toast.Toaster;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Saves a picture that a page names by address to the gallery.
 */
public abstract class SdCardSaver {
    /**
     * A "data:" url is decoded; any other address (http, file) is read. Both run on the shared
     * executor, then the picture goes to the gallery; a failure only shows a toast.
     */
    public static void save(final Activity activity, final String url) {
        // Decoding and network reads must stay off the main thread, so the whole save runs on the
        // executor.
        TaskExecutors.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap;
                    if (url.startsWith("data:")) {
                        bitmap = Base64Images.decodeBase64(url);
                    } else {
                        // Try-with-resources closes the connection stream once decoding finishes
                        // or fails.
                        try (InputStream in = new URL(url).openStream()) {
                            // decodeStream returns null rather than throwing when the data is not
                            // an image.
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                    }
                    Base64Images.saveBitmap(activity, bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toaster.show("保存失败");
                }
            }
        });
    }
}
