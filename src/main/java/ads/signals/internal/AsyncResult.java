/*
 * Result that may arrive later: check isDone before get, or add a listener that runs once done.
 */
package ads.signals.internal;

import java.util.concurrent.Executor;

/**
 * A result that may arrive later. Listeners run on the executor they were added with, once the
 * result is done.
 */
public interface AsyncResult<T> {
  boolean isDone();

  /** Only valid once isDone() is true. */
  T get();

  void addListener(Runnable listener, Executor executor);
}
