/*
 * Passes its stored string to the delegate sdk's sendString; the client must be a
 * SignalClientImpl.
 */
package ads.signals.internal;

public final class SendStringAction implements RemoteVoidAction {
  public final String value;

  public SendStringAction(String value) {
    this.value = value;
  }

  @Override
  public final void invoke(SignalClient client) {
    ((SignalClientImpl) client).delegate.sdk.sendString(value);
  }
}
