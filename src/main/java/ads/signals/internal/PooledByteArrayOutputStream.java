/*
 * A ByteArrayOutputStream whose backing arrays are borrowed from a ByteArrayPool. Every write
 * first makes room, swapping in a larger pooled buffer and handing the old one back to the pool.
 */
package ads.signals.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class PooledByteArrayOutputStream extends ByteArrayOutputStream {
  public final ByteArrayPool pool;

  public PooledByteArrayOutputStream(ByteArrayPool pool, int size) {
    this.pool = pool;
    // Buffers start at no less than 256 bytes, so a requested size of 10 still borrows 256.
    this.buf = this.pool.getBuf(Math.max(size, 256));
  }

  public final void ensureCapacity(int capacity) {
    int used = this.count;
    if ((used + capacity) <= this.buf.length) {
      return;
    }
    // Requests double the needed size. With a count of 200, a 256-byte buffer and a 100-byte
    // write, 300 exceeds 256, so 600 bytes are requested.
    byte[] newBuffer = this.pool.getBuf((used + capacity) << 1);
    System.arraycopy(this.buf, 0, newBuffer, 0, this.count);
    this.pool.returnBuf(this.buf);
    this.buf = newBuffer;
  }

  @Override
  public final void close() throws IOException {
    this.pool.returnBuf(this.buf);
    this.buf = null;
    super.close();
  }

  @Override
  public final void finalize() {
    this.pool.returnBuf(this.buf);
  }

  @Override
  public final synchronized void write(byte[] b, int off, int len) {
    ensureCapacity(len);
    super.write(b, off, len);
  }

  @Override
  public final synchronized void write(int b) {
    ensureCapacity(1);
    super.write(b);
  }
}
