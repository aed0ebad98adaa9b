// Stand-in for the ad SDK's callback adapter: sends the built signals to the caller's callback
// binder as a one-way call (code 1, the signals as a string). A null callback is skipped.
package ads.signals.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

public final class SignalCallbackAdapter {
  private final SignalCallback callback;

  public SignalCallbackAdapter(SignalCallback callback) {
    this.callback = callback;
  }

  public void onSuccess(Object signals) {
    if (callback == null) {
      return;
    }
    Parcel data = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.google.android.gms.ads.internal.signals.ISignalCallback");
      data.writeString(String.valueOf(signals));
      callback.asBinder().transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
    } catch (RemoteException e) {
      Log.w("SignalCallbackAdapter", "Signal callback failed", e);
    } finally {
      data.recycle();
    }
  }
}
