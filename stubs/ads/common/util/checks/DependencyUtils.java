// Stand-in for the ad SDK's graph helpers: the builder check, and handing a result to its callback
// on an executor.
package ads.common.util.checks;

import java.util.concurrent.Executor;

import ads.signals.internal.AsyncResult;
import ads.signals.internal.SignalCallbackAdapter;

public final class DependencyUtils {
  private DependencyUtils() {
  }

  public static void checkBuilderRequirement(Object module, Class<?> type) {
    if (module == null) {
      throw new IllegalStateException(type.getCanonicalName() + " must be set");
    }
  }

  public static void addCallback(final AsyncResult<?> result, final SignalCallbackAdapter callback, Executor executor) {
    result.addListener(new Runnable() {
      @Override
      public void run() {
        callback.onSuccess(result.get());
      }
    }, executor);
  }
}
