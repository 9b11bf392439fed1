/*
 * Static entry points that start an Extractor for an image URL, optionally with an output
 * directory and an error callback, along with the path-mapping and callback interfaces used around
 * extraction.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public abstract class ArchiveExtractor {

    public interface PathProvider {
        String[] getEntries();

        void removeEntry(String str);

        void setOutputDir(String str);

        String resolvePath(String str);

        String mapName(String str);
    }

    public interface ExtractCallback {
        void onExtracted(Context context, String[] strArr, String str, File file, Extractor extractor);
    }

    public interface ErrorCallback {
        void onError(Throwable th);
    }

    /**
     * Runs with no output directory and no error callback.
     */
    public static void extract(Context context, String imgUrl) {
        extractWithCallback(context, imgUrl, null, null);
    }

    public static void extractWithCallback(Context context, String imgUrl, String outputDir, ErrorCallback errorCallback) {
        new Extractor().start(context, imgUrl, outputDir, errorCallback);
    }
}
