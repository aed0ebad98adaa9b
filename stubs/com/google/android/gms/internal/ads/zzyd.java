// Stand-in for the ad SDK's ad size parcelable: width and height.
package com.google.android.gms.internal.ads;

import android.os.Parcel;
import android.os.Parcelable;

public final class zzyd implements Parcelable {
  public static final Creator<zzyd> CREATOR = new Creator<zzyd>() {
    @Override
    public zzyd createFromParcel(Parcel in) {
      return new zzyd(in.readInt(), in.readInt());
    }

    @Override
    public zzyd[] newArray(int size) {
      return new zzyd[size];
    }
  };

  public final int width;
  public final int height;

  public zzyd(int width, int height) {
    this.width = width;
    this.height = height;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(width);
    dest.writeInt(height);
  }
}
