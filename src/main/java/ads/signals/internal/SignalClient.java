package ads.signals.internal;

/**
 * Client of the measurement service that the remote actions run against; SignalClientImpl is the
 * one implementation.
 */
public interface SignalClient {
}
