/*
 * Checks how PooledByteArrayOutputStream borrows from and returns to ByteArrayPool,
 * SignalThreadFactory's thread names, and SignalsProvider's results.
 */
package ads.signals.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class SignalHelpersTest {
  @Test
  public void pooledStreamTakesBuffersFromThePoolAndReturnsThemOnGrowthAndClose() throws Exception {
    ByteArrayPool pool = new ByteArrayPool(4096);
    // A request for 100 still yields a 256-byte buffer, which close returns to the pool.
    new PooledByteArrayOutputStream(pool, 100).close();
    assertEquals(256, pool.getBuf(1).length);

    byte[] held = new byte[300];
    pool.returnBuf(held);
    PooledByteArrayOutputStream stream = new PooledByteArrayOutputStream(pool, 300);
    byte[] data = new byte[400];
    for (int i = 0; i < data.length; i++) {
      data[i] = (byte) i;
    }
    // The first 300 bytes fill the borrowed array in place; the next 100 force growth into an
    // 800-byte array, twice the 400 then needed, and the old array goes back to the pool.
    stream.write(data, 0, 300);
    stream.write(data, 300, 100);
    assertArrayEquals(Arrays.copyOf(data, 300), held);
    assertSame(held, pool.getBuf(300));
    assertArrayEquals(data, stream.toByteArray());
    stream.close();
    // Close returns the grown array, now the only one pooled, so any request gets it back with the
    // data still in its first 400 bytes.
    byte[] grown = pool.getBuf(1);
    assertEquals(800, grown.length);
    assertArrayEquals(data, Arrays.copyOf(grown, 400));
  }

  @Test
  public void threadFactoryNumbersThreadsInOrder() {
    SignalThreadFactory factory = new SignalThreadFactory();
    Runnable task = new Runnable() {
      @Override
      public void run() {
      }
    };
    // Numbering starts at 1 per factory instance and rises by one for each thread.
    assertEquals("AdWorker(SCION_TASK_EXECUTOR) #1", factory.newThread(task).getName());
    assertEquals("AdWorker(SCION_TASK_EXECUTOR) #2", factory.newThread(task).getName());
  }

  @Test
  public void signalsProviderResultsAreCompleteAndHoldNull() {
    SignalsProvider provider = new SignalsProvider();
    AsyncResult<String> signals = provider.fetchSignals("query");
    AsyncResult<String> forUri = provider.fetchSignalsFor("https://example.com/ad");
    // Both calls return results already done, whose get() yields null without blocking.
    assertTrue(signals.isDone() && forUri.isDone());
    assertNull(signals.get());
    assertNull(forUri.get());
  }
}
