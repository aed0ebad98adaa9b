/*
 * Binder interface, with no methods of its own, implemented by the generator stub.
 */
package ads.signals.internal;

import android.os.IInterface;

public interface SignalGenerator extends IInterface {
}
