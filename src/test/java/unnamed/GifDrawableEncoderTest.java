/*
 * GifDrawableEncoder writes a GifDrawable resource to a file, and ByteBufferConverter turns the
 * same resource into a byte array. Both must give back exactly the bytes the drawable's decoder
 * was built on, so the source data passes through unchanged.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.HexFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GifDrawableEncoderTest {
    static final byte[] GIF = HexFormat.of().parseHex(
            "47494638396101000100800000ffffff00000021f90401000000002c00000000010001000002024401003b");

    @Test
    public void writesAndTranscodesTheGifBytes() throws Exception {
        // The decoder reads its header and frames from the same bytes, and a BitmapPoolAdapter
        // supplies fresh bitmaps without any pooling.
        StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()),
                new GifHeaderParser().setData(GIF).parseHeader(), ByteBuffer.wrap(GIF));
        // UnitTransformation leaves the frames untouched; the drawable's size is 1 by 1 with a
        // matching first-frame bitmap.
        SimpleResource resource = new SimpleResource(new GifDrawable(RuntimeEnvironment.getApplication(), decoder,
                UnitTransformation.get(), 1, 1, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        File file = File.createTempFile("anim", ".gif");
        // The cast to Object selects the encode overload that takes an Object resource; true means
        // the file was written.
        assertTrue(new GifDrawableEncoder().encode((Object) resource, file, new Options()));
        assertArrayEquals(GIF, Files.readAllBytes(file.toPath()));
        // transcode returns a resource whose get() gives the bytes as a byte[].
        assertArrayEquals(GIF, (byte[]) new ByteBufferConverter().transcode(resource, new Options()).get());
    }
}
