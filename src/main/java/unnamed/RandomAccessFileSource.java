package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class RandomAccessFileSource extends gj {
    public final RandomAccessFile file;

    public RandomAccessFileSource(boolean isReadable, RandomAccessFile randomAccessFile) {
        super(isReadable);
        qq.e(randomAccessFile, "randomAccessFile");
        this.file = randomAccessFile;
    }

    @Override
    public synchronized void N() {
        try {
            this.file.close();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public synchronized int O(long fileOffset, byte[] array, int arrayOffset, int byteCount) {
        try {
            qq.e(array, "array");
            this.file.seek(fileOffset);
            int bytesRead = 0;
            while (bytesRead < byteCount) {
                int read = this.file.read(array, arrayOffset, byteCount - bytesRead);
                if (read != -1) {
                    bytesRead += read;
                    continue;
                }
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
    public synchronized long P() throws IOException {
        return this.file.length();
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
