/*
 * Static helpers over app storage and device services. Preferences are read and written by file
 * name and key, and commit makes each write synchronous. Assets are read as text or copied out as
 * a tree. Page info lives in the preferences file named by R.string.application_name, page files
 * under Web/ and logs under Log/ in the external files. The remaining helpers cover caches,
 * clipboard, vibration, colour text and JPEG bytes.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.talvodex.fgw.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The app's storage and device helper: preferences by file name and key, bundled assets, the Web
 * folder's pages, logs, clipboard, cache, colours and bitmaps.
 */
public abstract class BitmapCompressor {

    public enum ValueType { String, Int, Boolean }

    /** The stored value, or "" / 0 / false when nothing is stored under the key. */
    public static Object getValue(Context context, String name, String key, ValueType type) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        switch (type) {
            case Int:
                return sp.getInt(key, 0);
            case Boolean:
                return sp.getBoolean(key, false);
            default:
                return sp.getString(key, "");
        }
    }

    /**
     * The stored type follows the value's runtime class: Integer and Boolean keep their types, and
     * anything else is stored as String.valueOf, so a Long becomes text and null becomes "null".
     * commit writes before returning, so a getValue right after sees the value.
     */
    public static void putValue(Context context, String name, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.commit();
    }

    public static void clearPreferences(Context context, String name) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** The text of an asset, or "" when it cannot be read. */
    public static String readAssetString(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return readAll(in);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Copies the asset folder into destPath, keeping its tree. */
    public static void putPath(Context context, String assetPath, String destPath) {
        AssetManager assets = context.getAssets();
        try {
            String[] names = assets.list(assetPath);
            // AssetManager.list gives no names for a file, so an empty listing is copied as a
            // single file after its parent folders are created. An empty asset folder also lands
            // here; open then fails and the error is printed. Otherwise each child is copied
            // recursively to the same name under destPath.
            if (names == null || names.length == 0) {
                File out = new File(destPath);
                out.getParentFile().mkdirs();
                try (InputStream in = assets.open(assetPath); OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    // read returns -1 at the end of the asset, which stops the loop.
                    for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
                }
                return;
            }
            new File(destPath).mkdirs();
            for (String name : names) {
                putPath(context, assetPath + "/" + name, new File(destPath, name).getPath());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth first, children before their folder, because File.delete does not remove a
     * non-empty folder. For a plain file listFiles is null, so only the file itself is deleted.
     */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteFile(child);
        }
        file.delete();
    }

    public static void moveFile(String from, String to) {
        File target = new File(to);
        target.getParentFile().mkdirs();
        // An existing target is removed first, since renameTo may not replace a file, and the
        // parent folder was created so the rename has a place to land.
        target.delete();
        new File(from).renameTo(target);
    }

    /** The cached page info of a page, or "". */
    public static String readPageInfo(Context context, String pageId) {
        // The preference key is "page" plus the id with each "-" turned into "1": id "a-b" is read
        // from key "pagea1b".
        return (String) getValue(context, context.getString(R.string.application_name), "page" + pageId.replace("-", "1"), ValueType.String);
    }

    /** The html of a page, read from Web/ at the page info's pagePath, or "". */
    public static String readPageHtml(Context context, String pageId) {
        String pageInfo = readPageInfo(context, pageId);
        // Any failure here is printed and yields "": a page info that is not JSON, or a missing
        // file.
        try {
            String path = JsonUtil.optString(new JSONObject(pageInfo), "pagePath");
            File file = new File(context.getExternalFilesDir(null), "Web/" + path);
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Appends a line to Log/&lt;tag&gt;.txt in the app's external files. */
    public static void saveLog(Context context, String tag, String message) {
        File dir = new File(context.getExternalFilesDir(null), "Log");
        dir.mkdirs();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        // Each line starts with the local time as yyyy-MM-dd HH:mm:ss; FileWriter opens in append
        // mode and creates the file on first use.
        try (FileWriter writer = new FileWriter(new File(dir, tag + ".txt"), true)) {
            writer.write(time + " " + message + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getDensityDpi(Resources resources) {
        return resources.getDisplayMetrics().densityDpi;
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the platform has no such dimension, and then 0 px is
        // returned.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** Web storage and the WebView cache files. */
    public static void clearWebCache(Context context) {
        // clearCache(true) on a throwaway WebView empties the cache shared by all the app's web
        // views, disk files included, and the WebView folder in the cache dir is then deleted too.
        WebStorage.getInstance().deleteAllData();
        new WebView(context).clearCache(true);
        deleteFile(new File(context.getCacheDir(), "WebView"));
    }

    /** Drops the web views' memory cache, so a shown page takes its files from Web/ again. */
    public static void refreshCache(Context context) {
        // false keeps the disk cache and drops only the resources held in memory.
        new WebView(context).clearCache(false);
    }

    public static String getCacheSize(Context context) {
        long size = folderSize(context.getCacheDir()) + folderSize(context.getExternalCacheDir());
        // Sums both cache folders and shows megabytes with two decimals: 3,670,016 bytes gives
        // "3.50MB".
        return String.format(Locale.US, "%.2fMB", size / 1024f / 1024f);
    }

    public static void clearCache(Context context) {
        // Deletes what is inside each cache folder but keeps the folders; a missing external cache
        // dir is null and skipped.
        File[] dirs = {context.getCacheDir(), context.getExternalCacheDir()};
        for (File dir : dirs) {
            File[] children = dir == null ? null : dir.listFiles();
            if (children != null) {
                for (File child : children) deleteFile(child);
            }
        }
    }

    public static String getClipboardContent(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        // Returns "" when there is no clip, the clip is empty, or its first item has no text.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }

    public static void clearClipboard(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the primary clip with an empty text clip.
        cm.setPrimaryClip(ClipData.newPlainText("", ""));
    }

    /**
     * Vibrates for 300 ms.
     */
    public static void vibrate(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
    }

    /** The bitmap as JPEG bytes of the given quality, recycling it when asked. */
    public static byte[] compress(Bitmap bitmap, boolean recycle, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // The bitmap is recycled only after compressing, so the bytes are already taken; the
        // caller must not draw the bitmap after a recycle.
        if (recycle) bitmap.recycle();
        return out.toByteArray();
    }

    /** Colour text for Color.parseColor: "#" is added where missing, "" becomes white. */
    public static String normalizeColor(String color) {
        String c = color == null ? "" : color.trim();
        if (c.isEmpty()) return "#FFFFFF";
        // Only adds a "#" where it is missing: "ff0000" becomes "#ff0000", and colour text that is
        // not valid passes through unchanged.
        return c.startsWith("#") ? c : "#" + c;
    }

    private static long folderSize(File file) {
        if (file == null) return 0;
        File[] children = file.listFiles();
        // listFiles is null for a plain file, whose length is counted instead; a null folder
        // counts 0.
        if (children == null) return file.length();
        long size = 0;
        for (File child : children) size += folderSize(child);
        return size;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        // The bytes are decoded as UTF-8 only after the whole stream is read, so a multi-byte
        // character split across buffers stays whole.
        return out.toString("UTF-8");
    }
}
