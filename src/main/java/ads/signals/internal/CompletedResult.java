/*
 * Already-finished AsyncResult: isDone is always true, get returns the stored value, and any
 * listener is handed to its executor at once.
 */
package ads.signals.internal;

import java.util.concurrent.Executor;

/**
 * An AsyncResult that is done from the start and holds its value, which may be null.
 */
public final class CompletedResult<T> implements AsyncResult<T> {
  private final T value;

  public CompletedResult(T value) {
    this.value = value;
  }

  @Override
  public boolean isDone() {
    return true;
  }

  @Override
  public T get() {
    return value;
  }

  @Override
  public void addListener(Runnable listener, Executor executor) {
    executor.execute(listener);
  }
}
