/*
 * Downloads a zip archive over HTTP and writes each entry under a target folder. start runs the
 * work on a new thread and routes any failure to the error callback, or logs it when there is
 * none. extract can also be called directly on a worker thread, and it throws instead.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a zip archive on a background thread and unpacks it into the output folder.
 */
public class Extractor {
    /**
     * One client is shared by every Extractor, so all downloads use the same connection pool.
     */
    public static final OkHttpClient client = new OkHttpClient();

    public void start(Context context, String url, String outputDir, ArchiveExtractor.ErrorCallback errorCallback) {
        // The download blocks, so it runs on its own thread and start returns at once.
        new Thread(() -> {
            try {
                // Without an output folder the archive goes to files/<archive name without .zip>.
                File dir = outputDir != null ? new File(outputDir)
                        : new File(context.getFilesDir(), Uri.parse(url).getLastPathSegment().replace(".zip", ""));
                extract(url, dir);
            } catch (Throwable th) {
                if (errorCallback != null) {
                    errorCallback.onError(th);
                } else {
                    Log.w("Extractor", "extract failed: " + url, th);
                }
            }
        }).start();
    }

    public void extract(String url, File dir) throws IOException {
        // Try-with-resources closes the response, and with it the body stream, on every path.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx reply becomes an IOException, which start reports through the callback.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            try (ZipInputStream zip = new ZipInputStream(response.body().byteStream())) {
                byte[] buffer = new byte[8192];
                // Entries are handled in archive order, one at a time, from the same stream.
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    File file = new File(dir, entry.getName());
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    // A file entry may come before its folder's entry, so the parent folders are
                    // created first.
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        // Copies in 8 KB chunks until read returns -1 at the end of the current
                        // entry.
                        for (int n; (n = zip.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
            }
        }
    }
}
