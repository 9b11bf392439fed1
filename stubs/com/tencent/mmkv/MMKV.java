// Stand-in for MMKV (com.tencent.mmkv). The served MMKV needs its native library, which is built for
// Android devices only and cannot load in the host here. The app only calls initialize(), which here
// makes the storage folder and returns it.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;

public final class MMKV {

    public static String initialize(Context context) {
        File root = new File(context.getFilesDir(), "mmkv");
        root.mkdirs();
        return root.getPath();
    }
}
