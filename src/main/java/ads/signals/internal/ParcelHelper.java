/*
 * writeParcelable and readParcelable mirror each other: the int flag is written and read first, so
 * the reader must use the matching creator at the same position.
 */
package ads.signals.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelables travel as a presence flag (0 for null, 1 otherwise) followed by their fields.
 */
public final class ParcelHelper {
  private ParcelHelper() {
  }

  public static void writeParcelable(Parcel dest, Parcelable value, int flags) {
    if (value == null) {
      dest.writeInt(0);
    } else {
      dest.writeInt(1);
      value.writeToParcel(dest, flags);
    }
  }

  public static <T extends Parcelable> T readParcelable(Parcel source, Parcelable.Creator<T> creator) {
    return source.readInt() == 0 ? null : creator.createFromParcel(source);
  }
}
