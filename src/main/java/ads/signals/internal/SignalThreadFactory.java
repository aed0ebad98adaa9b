/*
 * Names each new thread with the executor label and a counter starting at 1, giving #1, #2 and so
 * on; the atomic counter keeps numbers distinct across concurrent callers.
 */
package ads.signals.internal;

import base.text.StringHelper;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class SignalThreadFactory implements ThreadFactory {
  public final AtomicInteger threadCount;

  public SignalThreadFactory() {
    threadCount = new AtomicInteger(1);
  }

  @Override
  public final Thread newThread(Runnable r) {
    return new Thread(r,
        StringHelper.concat(42, "AdWorker(SCION_TASK_EXECUTOR) #", threadCount.getAndIncrement()));
  }
}
