/*
 * Wraps the measurement SDK object that MeasurementBridge reaches by reflection.
 */
package ads.signals.internal;

/**
 * Holds the measurement SDK instance that the remote actions call.
 */
public final class SignalClientDelegate {
  public final MeasurementSdk sdk;

  public SignalClientDelegate(MeasurementSdk sdk) {
    this.sdk = sdk;
  }
}
