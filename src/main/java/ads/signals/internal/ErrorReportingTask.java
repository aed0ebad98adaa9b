/*
 * Runs a remote action against the bridge's current client when one is held, and reports any
 * exception to the bridge under the stored tag instead of letting it propagate.
 */
package ads.signals.internal;

public final class ErrorReportingTask implements Runnable {
  public final MeasurementBridge bridge;
  public final RemoteVoidAction action;
  public final String tag;

  public ErrorReportingTask(MeasurementBridge bridge, RemoteVoidAction action, String tag) {
    this.bridge = bridge;
    this.action = action;
    this.tag = tag;
  }

  @Override
  public final void run() {
    if (bridge.clientRef.get() != null) {
      try {
        action.invoke(bridge.clientRef.get());
      } catch (Exception e) {
        bridge.handleFailure(tag, false);
      }
    }
  }
}
