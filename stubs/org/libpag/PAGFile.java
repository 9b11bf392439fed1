// Stand-in for libpag's PAGFile (org.libpag). The served libpag needs its native library, which is built
// for Android devices only and cannot load in the host here. Load() gives a file for an existing path,
// or null when there is no such file.
package org.libpag;

import java.io.File;

public class PAGFile {

    private PAGFile() {
    }

    public static PAGFile Load(String path) {
        // Any existing file counts, whereas libpag returns null for a file it cannot parse.
        return new File(path).isFile() ? new PAGFile() : null;
    }
}
