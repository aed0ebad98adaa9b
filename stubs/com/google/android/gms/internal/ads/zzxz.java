// Stand-in for the ad SDK's ad request parcel: keeps the values it was built with, in order.
package com.google.android.gms.internal.ads;

public final class zzxz {
  public final Object[] values;

  public zzxz(Object... values) {
    this.values = values;
  }
}
