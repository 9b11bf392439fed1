package unnamed;

import java.io.File;

public class FileWrapper extends df0 {
    public FileWrapper(File file) {
        super(file);
    }
}
