package unnamed;

import android.util.Log;

import java.io.File;
import java.io.IOException;

public class GifDrawableEncoder implements sb0 {
  @Override
  public boolean a(Object resource, File file, e10 options) {
    return encode((jb0) resource, file, options);
  }

  public boolean encode(
      jb0 resource,
      File file,
      e10 options) {
    im drawable = (im) resource.a();
    boolean success = false;
    try {
      x6.f(drawable.c(), file);
      success = true;
    } catch (IOException e) {
      if (Log.isLoggable("GifEncoder", Log.WARN)) {
        Log.w("GifEncoder", "Failed to encode GIF drawable data", e);
      }
    }
    return success;
  }

  @Override
  public th b(e10 options) {
    return th.SOURCE;
  }
}
