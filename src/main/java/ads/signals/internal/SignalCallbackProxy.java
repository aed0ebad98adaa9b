/*
 * Proxy that talks to a remote callback binder under the callback interface descriptor.
 */
package ads.signals.internal;

import android.os.IBinder;

public final class SignalCallbackProxy extends RemoteProxy implements SignalCallback {
  public SignalCallbackProxy(IBinder binder) {
    super(binder, "com.google.android.gms.ads.internal.signals.ISignalCallback");
  }
}
