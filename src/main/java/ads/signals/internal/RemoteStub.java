/*
 * Server side of a binder interface: the constructor attaches this object under the descriptor,
 * and onTransact checks the interface token before it passes user codes to dispatchTransaction.
 */
package ads.signals.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base of the local binder objects: registers itself under its descriptor and answers onTransact
 * through dispatchTransaction once the caller's interface token matches, leaving the codes it does
 * not handle to Binder.
 */
public abstract class RemoteStub extends Binder implements IInterface {
  protected RemoteStub(String descriptor) {
    attachInterface(this, descriptor);
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  @Override
  protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    // Codes above LAST_CALL_TRANSACTION are system transactions, such as interface queries, which
    // Binder answers itself without a token.
    if (code > LAST_CALL_TRANSACTION) {
      return super.onTransact(code, data, reply, flags);
    }
    // A caller writes the interface token first.
    data.enforceInterface(getInterfaceDescriptor());
    // A false result from dispatchTransaction hands an unknown code back to Binder.
    return dispatchTransaction(code, data, reply, flags) || super.onTransact(code, data, reply, flags);
  }

  public abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException;
}
