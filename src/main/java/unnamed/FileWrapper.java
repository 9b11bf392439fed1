/*
 * Adapts a File to Glide's resource type through SimpleResource.
 */
package unnamed;

import com.bumptech.glide.load.resource.SimpleResource;

import java.io.File;

public class FileWrapper extends SimpleResource {
    public FileWrapper(File file) {
        super(file);
    }
}
