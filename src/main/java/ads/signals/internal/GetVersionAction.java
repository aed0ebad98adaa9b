/*
 * Returns the delegate sdk's getVersion result from one shared stateless instance; the client must
 * be a SignalClientImpl.
 */
package ads.signals.internal;

public final class GetVersionAction implements RemoteResultAction {
  public static final RemoteResultAction INSTANCE = new GetVersionAction();

  @Override
  public final Object apply(SignalClient client) {
    return ((SignalClientImpl) client).delegate.sdk.getVersion();
  }
}
