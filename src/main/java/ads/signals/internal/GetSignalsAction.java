/*
 * Returns the delegate sdk's getSignals result from one shared stateless instance; the client must
 * be a SignalClientImpl.
 */
package ads.signals.internal;

public final class GetSignalsAction implements RemoteResultAction {
  public static final RemoteResultAction INSTANCE = new GetSignalsAction();

  @Override
  public final Object apply(SignalClient client) {
    return ((SignalClientImpl) client).delegate.sdk.getSignals();
  }
}
