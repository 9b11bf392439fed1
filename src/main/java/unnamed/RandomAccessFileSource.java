/*
 * Backs an Okio file handle with a RandomAccessFile and implements the positioned read, write,
 * size, resize, flush and close operations that the base handle calls. Reads and writes first move
 * the file's single shared pointer with seek. Every method is synchronized on this object, so one
 * thread's seek and the following transfer cannot interleave with another thread's.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.io.RandomAccessFile;

import okio.FileHandle;

public final class RandomAccessFileSource extends FileHandle {
    public final RandomAccessFile file;

    public RandomAccessFileSource(boolean isReadable, RandomAccessFile randomAccessFile) {
        super(isReadable);
        Intrinsics.checkNotNullParameter(randomAccessFile, "randomAccessFile");
        this.file = randomAccessFile;
    }

    @Override
    public synchronized void protectedClose() {
        try {
            this.file.close();
        } catch (Throwable th) {
            // Checked exceptions from close escape unchanged, even though this override declares
            // none.
            throw sneakyThrow(th);
        }
    }

    @Override
    public synchronized int protectedRead(long fileOffset, byte[] array, int arrayOffset, int byteCount) {
        try {
            Intrinsics.checkNotNullParameter(array, "array");
            this.file.seek(fileOffset);
            int bytesRead = 0;
            while (bytesRead < byteCount) {
                int read = this.file.read(array, arrayOffset + bytesRead, byteCount - bytesRead);
                if (read != -1) {
                    bytesRead += read;
                    continue;
                }
                // -1 means end of file only when nothing was read; a partial read returns its
                // count instead.
                if (bytesRead == 0) {
                    return -1;
                }
                break;
            }
            return bytesRead;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public synchronized long protectedSize() throws IOException {
        return this.file.length();
    }

    @Override
    public synchronized void protectedWrite(long fileOffset, byte[] array, int arrayOffset, int byteCount) throws IOException {
        Intrinsics.checkNotNullParameter(array, "array");
        this.file.seek(fileOffset);
        this.file.write(array, arrayOffset, byteCount);
    }

    @Override
    public synchronized void protectedFlush() throws IOException {
        // Syncing through the file descriptor forces written data down to the storage device, not
        // just into OS buffers.
        this.file.getFD().sync();
    }

    @Override
    public synchronized void protectedResize(long size) throws IOException {
        // Truncates or extends the file to exactly the given size in bytes.
        this.file.setLength(size);
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
