/*
 * A Glide transcoder that takes the raw byte buffer from a decoded GIF and wraps a byte-array copy
 * of it as a new resource.
 */
package unnamed;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.util.ByteBufferUtil;

import java.nio.ByteBuffer;

/**
 * Turns a resource's byte buffer into a bytes resource.
 */
public class ByteBufferConverter implements ResourceTranscoder {

    @Override
    public Resource transcode(Resource source, Options options) {
        // The source must hold a GifDrawable, because any other resource type fails this cast with
        // a ClassCastException.
        ByteBuffer buffer = ((GifDrawable) source.get()).getBuffer();
        return new BytesResource(ByteBufferUtil.toBytes(buffer));
    }
}
