// Stand-in for the ad SDK's version info that the signal graph's SDK providers hand out; it
// carries nothing here.
package com.google.android.gms.internal.ads;

public final class zzbai {
}
