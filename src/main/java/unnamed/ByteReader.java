/*
 * Reads fixed-size unsigned fields from a FileChannel at absolute offsets without moving the
 * channel's position. The caller's buffer supplies the byte order and is reused for each read.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Reads unsigned 2- and 4-byte values at file offsets, in the byte order of the buffer passed in.
 */
public class ByteReader {
    public final FileChannel channel;

    public ByteReader(FileChannel channel) {
        this.channel = channel;
    }

    public int readHalf(ByteBuffer buffer, long offset) throws IOException {
        read(buffer, offset, 2);
        // The mask turns a signed short into 0..65535: bytes FF FE read big-endian give -2, which
        // is returned as 65534.
        return buffer.getShort() & 0xFFFF;
    }

    public long readWord(ByteBuffer buffer, long offset) throws IOException {
        read(buffer, offset, 4);
        // Masking into a long keeps values above Integer.MAX_VALUE: 0xFFFFFFFF gives 4294967295
        // rather than -1.
        return buffer.getInt() & 0xFFFFFFFFL;
    }

    public void read(ByteBuffer buffer, long offset, int length) throws IOException {
        buffer.position(0);
        // The limit caps the read at length bytes; the buffer's capacity must be at least length,
        // or limit throws.
        buffer.limit(length);
        while (buffer.remaining() > 0) {
            // A positional read can return fewer bytes than asked, so the loop retries from the
            // advanced offset; the end of the file throws EOFException.
            int read = this.channel.read(buffer, offset);
            if (read == -1) {
                throw new EOFException();
            }
            offset += read;
        }
        // Rewinds so the getShort or getInt that follows starts at the first byte read.
        buffer.position(0);
    }
}
