// Stand-in for the ad SDK's object-wrapper binder: an object handed across a binder call within
// one process. WrapperUtils wraps and unwraps.
package ads.dynamic;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface WrappedObject extends IInterface {
  String DESCRIPTOR = "ads.dynamic.WrappedObject";

  abstract class Stub extends Binder implements WrappedObject {
    protected Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    /** The local wrapper behind the binder, or null for a null binder. */
    public static WrappedObject asInterface(IBinder binder) {
      return binder == null ? null : (WrappedObject) binder.queryLocalInterface(DESCRIPTOR);
    }
  }
}
