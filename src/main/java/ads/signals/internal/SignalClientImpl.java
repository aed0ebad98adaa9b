/*
 * The SignalClient that MeasurementBridge casts to, exposing its delegate and so the SDK.
 */
package ads.signals.internal;

/**
 * Reaches the measurement SDK through its delegate.
 */
public final class SignalClientImpl implements SignalClient {
  public final SignalClientDelegate delegate;

  public SignalClientImpl(SignalClientDelegate delegate) {
    this.delegate = delegate;
  }
}
