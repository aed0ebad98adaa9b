/*
 * Passes its stored string to the delegate sdk's setStringOnQueue; the client must be a
 * SignalClientImpl.
 */
package ads.signals.internal;

public final class SetStringAction implements RemoteVoidAction {
  public final String value;

  public SetStringAction(String value) {
    this.value = value;
  }

  @Override
  public final void invoke(SignalClient client) {
    ((SignalClientImpl) client).delegate.sdk.setStringOnQueue(value);
  }
}
