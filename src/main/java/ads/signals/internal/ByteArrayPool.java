/*
 * Reuses byte arrays under a byte budget. returnBuf files each array in two lists, one in return
 * order and one sorted by length, and getBuf takes the first fitting array from the sorted list
 * and removes it from both lists. currentSize tracks the bytes held, and every method locks the
 * pool.
 */
package ads.signals.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps returned byte arrays for reuse. getBuf hands out the smallest pooled array of at least the
 * asked size, or a new one; once the pooled bytes pass sizeLimit, the arrays returned longest ago
 * are dropped.
 */
public final class ByteArrayPool {
  private static final Comparator<byte[]> BY_SIZE = new Comparator<byte[]>() {
    @Override
    public int compare(byte[] a, byte[] b) {
      // Lengths are never negative, so the difference cannot overflow.
      return a.length - b.length;
    }
  };

  private final List<byte[]> buffersByLastUse = new ArrayList<byte[]>();
  private final List<byte[]> buffersBySize = new ArrayList<byte[]>();
  private final int sizeLimit;
  private int currentSize;

  public ByteArrayPool(int sizeLimit) {
    this.sizeLimit = sizeLimit;
  }

  public synchronized byte[] getBuf(int len) {
    for (int i = 0; i < buffersBySize.size(); i++) {
      byte[] buf = buffersBySize.get(i);
      if (buf.length >= len) {
        currentSize -= buf.length;
        buffersBySize.remove(i);
        // Removal by element matches the same array object, since arrays use identity equality.
        buffersByLastUse.remove(buf);
        return buf;
      }
    }
    return new byte[len];
  }

  public synchronized void returnBuf(byte[] buf) {
    if (buf == null || buf.length > sizeLimit) {
      return;
    }
    buffersByLastUse.add(buf);
    int pos = Collections.binarySearch(buffersBySize, buf, BY_SIZE);
    // binarySearch gives -(insertion point)-1 when no equal length is present, so -3 becomes index
    // 2 and the list stays sorted.
    buffersBySize.add(pos < 0 ? -pos - 1 : pos, buf);
    currentSize += buf.length;
    // Drops from the front of the return-order list, the oldest return, until the total fits; with
    // a limit of 100, holding 60 then 50 drops the 60.
    while (currentSize > sizeLimit) {
      byte[] oldest = buffersByLastUse.remove(0);
      buffersBySize.remove(oldest);
      currentSize -= oldest.length;
    }
  }
}
