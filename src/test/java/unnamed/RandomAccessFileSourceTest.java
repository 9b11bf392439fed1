package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;

public class RandomAccessFileSourceTest {
    @Test
    public void writesReadsResizesThroughTheFileHandle() throws Exception {
        File file = File.createTempFile("handle", ".bin");
        byte[] read = new byte[5];
        try (RandomAccessFileSource handle = new RandomAccessFileSource(true, new RandomAccessFile(file, "rw"))) {
            handle.write(0, "hello".getBytes(), 0, 5);
            handle.flush();
            assertEquals(5, handle.read(0, read, 0, 5));
            assertEquals("hello", new String(read));
            handle.resize(2);
            assertEquals(2, handle.size());
            assertEquals(-1, handle.read(2, read, 0, 1));
        }
        assertEquals(2, file.length());
    }
}
