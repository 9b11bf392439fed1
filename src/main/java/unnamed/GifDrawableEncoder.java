/*
 * Writes a Glide GIF resource to disk by copying the GifDrawable's raw byte buffer unchanged into
 * the target file, and reports the outcome as a boolean instead of throwing.
 */
package unnamed;

import android.util.Log;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.File;
import java.io.IOException;

public class GifDrawableEncoder implements ResourceEncoder {
  @Override
  public boolean encode(Object resource, File file, Options options) {
    // The untyped override only casts to Resource and forwards, so a non-Resource argument fails
    // here with ClassCastException.
    return encode((Resource) resource, file, options);
  }

  public boolean encode(
      Resource resource,
      File file,
      Options options) {
    // A resource that does not hold a GifDrawable fails this cast; it is not caught below.
    GifDrawable drawable = (GifDrawable) resource.get();
    boolean success = false;
    try {
      ByteBufferUtil.toFile(drawable.getBuffer(), file);
      success = true;
    } catch (IOException e) {
      if (Log.isLoggable("GifEncoder", Log.WARN)) {
        Log.w("GifEncoder", "Failed to encode GIF drawable data", e);
      }
    }
    return success;
  }

  @Override
  public EncodeStrategy getEncodeStrategy(Options options) {
    // SOURCE asks Glide to cache the original unmodified data, which matches writing the GIF
    // buffer as is.
    return EncodeStrategy.SOURCE;
  }
}
