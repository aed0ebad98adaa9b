/*
 * Returns the delegate sdk's currentValue from one shared stateless instance; the client must be a
 * SignalClientImpl.
 */
package ads.signals.internal;

public final class GetFieldAction implements RemoteResultAction {
  public static final RemoteResultAction INSTANCE = new GetFieldAction();

  @Override
  public final Object apply(SignalClient client) {
    return ((SignalClientImpl) client).delegate.sdk.currentValue;
  }
}
