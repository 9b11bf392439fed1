/*
 * Pooled InputStream wrapper that forwards every call to a wrapped stream and remembers the last
 * IOException thrown by read or skip, which getException reports afterwards. Instances come from
 * obtain, which reuses a pooled object or creates one, and go back through release, which clears
 * both fields before re-pooling. The pool is static and shared, and every access to it locks on
 * the queue itself.
 */
package unnamed;

import com.bumptech.glide.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

public final class RecyclableInputStream extends InputStream {
  /**
   * Shared by all instances; obtain and release synchronize on this queue, and the other members
   * never touch it.
   */
  public static final Queue POOL = Util.createQueue(0);
  public InputStream inputStream;
  public IOException ioException;

  /**
   * Only the poll is locked; the wrapped stream is set after the lock is left, which is fine
   * because a polled instance is no longer reachable from the pool.
   */
  public static RecyclableInputStream obtain(InputStream wrapped) {
    RecyclableInputStream result;
    synchronized (POOL) {
      result = (RecyclableInputStream) POOL.poll();
    }
    if (result == null) {
      result = new RecyclableInputStream();
    }
    result.setInputStream(wrapped);
    return result;
  }

  @Override
  public int available() throws IOException {
    return inputStream.available();
  }

  @Override
  public void close() throws IOException {
    inputStream.close();
  }

  public IOException getException() {
    return ioException;
  }

  @Override
  public void mark(int readLimit) {
    inputStream.mark(readLimit);
  }

  @Override
  public boolean markSupported() {
    return inputStream.markSupported();
  }

  @Override
  public int read() throws IOException {
    try {
      return inputStream.read();
    } catch (IOException e) {
      // The exception is recorded before being rethrown; failures from available, mark, reset and
      // close are not recorded.
      ioException = e;
      throw e;
    }
  }

  @Override
  public synchronized void reset() throws IOException {
    inputStream.reset();
  }

  @Override
  public long skip(long byteCount) throws IOException {
    try {
      return inputStream.skip(byteCount);
    } catch (IOException e) {
      ioException = e;
      throw e;
    }
  }

  @Override
  public int read(byte[] buffer) throws IOException {
    try {
      return inputStream.read(buffer);
    } catch (IOException e) {
      ioException = e;
      throw e;
    }
  }

  @Override
  public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
    try {
      return inputStream.read(buffer, byteOffset, byteCount);
    } catch (IOException e) {
      ioException = e;
      throw e;
    }
  }

  /**
   * Does not close the wrapped stream. After release the instance must not be used: inputStream is
   * null, so any forwarded call throws NullPointerException, and another obtain may already own
   * it.
   */
  public void release() {
    ioException = null;
    inputStream = null;
    synchronized (POOL) {
      POOL.offer(this);
    }
  }

  public void setInputStream(InputStream inputStream) {
    this.inputStream = inputStream;
  }
}
