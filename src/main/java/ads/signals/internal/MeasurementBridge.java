/*
 * invokeMethod reads the bound client from clientRef, reaches the SDK object through
 * SignalClientImpl's delegate, and calls that object's public one-argument Context method by name
 * through reflection. handleFailure logs the failure and, when asked, clears clientRef so that
 * later calls return null at once.
 */
package ads.signals.internal;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Calls into the measurement SDK through the bound client. Failures are logged under the name of
 * the call that failed; a failure that shows the SDK cannot serve the bridge also unbinds the
 * client, so later calls are skipped.
 */
public final class MeasurementBridge {
  private static final String TAG = "MeasurementBridge";

  public final AtomicReference<SignalClient> clientRef = new AtomicReference<SignalClient>();

  /**
   * Calls the SDK method of that name with the context; null when no client is bound or the call
   * fails.
   */
  public final Object invokeMethod(String name, Context context) {
    SignalClient client = clientRef.get();
    if (client == null) {
      return null;
    }
    Object sdk = ((SignalClientImpl) client).delegate.sdk;
    try {
      // ReflectiveOperationException covers a missing method, denied access and an exception
      // thrown inside the method; each one unbinds the client.
      return sdk.getClass().getMethod(name, Context.class).invoke(sdk, context);
    } catch (ReflectiveOperationException e) {
      handleFailure(name, true);
      return null;
    }
  }

  public final void handleFailure(String tag, boolean unbind) {
    Log.w(TAG, "Measurement call failed: " + tag);
    if (unbind) {
      clientRef.set(null);
    }
  }
}
