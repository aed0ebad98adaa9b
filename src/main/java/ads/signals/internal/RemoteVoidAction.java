/*
 * One operation on a SignalClient with no result that may throw RemoteException.
 */
package ads.signals.internal;

import android.os.RemoteException;

public interface RemoteVoidAction {
  void invoke(SignalClient client) throws RemoteException;
}
