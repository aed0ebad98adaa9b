/*
 * Binder interface, with no methods of its own, for the callback of a signal request.
 */
package ads.signals.internal;

import android.os.IInterface;

public interface SignalCallback extends IInterface {
}
