/*
 * Client side of a binder interface: asBinder returns the remote binder it wraps, and subclasses
 * send their calls under descriptor.
 */
package ads.signals.internal;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Base of the client-side proxies: holds the remote binder and the descriptor it is called under.
 */
public abstract class RemoteProxy implements IInterface {
  public final IBinder remote;
  public final String descriptor;

  protected RemoteProxy(IBinder remote, String descriptor) {
    this.remote = remote;
    this.descriptor = descriptor;
  }

  @Override
  public IBinder asBinder() {
    return remote;
  }
}
