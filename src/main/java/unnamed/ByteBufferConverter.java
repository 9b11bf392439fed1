package unnamed;

import java.nio.ByteBuffer;

/**
 * Turns a resource's byte buffer into a bytes resource.
 */
public class ByteBufferConverter implements yb0 {

    @Override
    public jb0 a(jb0 source, e10 options) {
        ByteBuffer buffer = ((im) source.a()).c();
        return new z6(x6.e(buffer));
    }
}
