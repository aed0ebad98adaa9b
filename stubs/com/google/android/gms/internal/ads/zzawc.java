// Stand-in for the ad SDK's signal request parcelable: ad unit id, a request parameter and the ad
// size, in that order on the parcel.
package com.google.android.gms.internal.ads;

import android.os.Parcel;
import android.os.Parcelable;

import ads.signals.internal.ParcelHelper;

public final class zzawc implements Parcelable {
  public static final Creator<zzawc> CREATOR = new Creator<zzawc>() {
    @Override
    public zzawc createFromParcel(Parcel in) {
      return new zzawc(in.readString(), in.readString(), ParcelHelper.readParcelable(in, zzyd.CREATOR));
    }

    @Override
    public zzawc[] newArray(int size) {
      return new zzawc[size];
    }
  };

  public final String adUnitId;
  public final String param;
  public final zzyd sizeParcel;

  public zzawc(String adUnitId, String param, zzyd size) {
    this.adUnitId = adUnitId;
    this.param = param;
    this.sizeParcel = size;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(adUnitId);
    dest.writeString(param);
    ParcelHelper.writeParcelable(dest, sizeParcel, flags);
  }
}
