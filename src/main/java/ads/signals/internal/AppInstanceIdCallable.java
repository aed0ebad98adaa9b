/*
 * Defers a bridge call named getAppInstanceId, with the stored context, behind Callable so an
 * executor can run it; the result is cast to String.
 */
package ads.signals.internal;

import android.content.Context;

import java.util.concurrent.Callable;

public final class AppInstanceIdCallable implements Callable {
  public final MeasurementBridge bridge;
  public final Context context;

  public AppInstanceIdCallable(MeasurementBridge bridge, Context context) {
    this.bridge = bridge;
    this.context = context;
  }

  @Override
  public final Object call() {
    return (String) bridge.invokeMethod("getAppInstanceId", this.context);
  }
}
