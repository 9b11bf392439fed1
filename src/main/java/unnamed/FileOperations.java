/*
 * Thin instance wrappers over File.exists, the File constructor and File.length; each method only
 * delegates and adds no checks of its own.
 */
package unnamed;

import java.io.File;

public class FileOperations {
    public boolean exists(File file) {
        return file.exists();
    }

    public File createFile(String path) {
        return new File(path);
    }

    public long length(File file) {
        return file.length();
    }
}
