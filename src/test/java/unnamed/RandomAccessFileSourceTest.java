/*
 * Checks that RandomAccessFileSource writes, flushes, reads, resizes and reports size through a
 * RandomAccessFile it wraps. It also checks that a read keeps looping until the whole range is
 * filled when the underlying file returns fewer bytes per call.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.io.RandomAccessFile;

import org.junit.Test;

public class RandomAccessFileSourceTest {
    @Test
    public void writesReadsResizesThroughTheFileHandle() throws Exception {
        File file = File.createTempFile("handle", ".bin");
        byte[] read = new byte[5];
        // Closing through try-with-resources closes the wrapped file, so its length can be checked
        // on disk afterwards.
        try (RandomAccessFileSource handle = new RandomAccessFileSource(true, new RandomAccessFile(file, "rw"))) {
            handle.write(0, "hello".getBytes(), 0, 5);
            handle.flush();
            assertEquals(5, handle.read(0, read, 0, 5));
            assertEquals("hello", new String(read));
            handle.resize(2);
            assertEquals(2, handle.size());
            // A read that starts at the end (offset 2 in a 2-byte file) returns -1.
            assertEquals(-1, handle.read(2, read, 0, 1));
        }
        assertEquals(2, file.length());

        // a file that gives at most two bytes a read still fills the whole range in order
        RandomAccessFile slow = new RandomAccessFile(file, "r") {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Each call delivers at most 2 bytes, so reading 5 needs three calls giving 2, 2
                // and 1 bytes.
                return super.read(b, off, Math.min(len, 2));
            }
        };
        Files.write(file.toPath(), "hello".getBytes());
        try (RandomAccessFileSource handle = new RandomAccessFileSource(true, slow)) {
            assertEquals(5, handle.read(0, read, 0, 5));
            assertEquals("hello", new String(read));
        }
    }
}
