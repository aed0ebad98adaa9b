/*
 * One operation on a SignalClient that returns a value and may throw RemoteException.
 */
package ads.signals.internal;

import android.os.RemoteException;

public interface RemoteResultAction<T> {
  T apply(SignalClient client) throws RemoteException;
}
