/*
 * Converts a DistanceImpl to and from a field-tagged parcel of two ints and a double, numbered 1
 * to 3 in the order of fields b, c and d. The reader gathers them up to the end offset from
 * readHeader. It rebuilds the object only when reading stopped exactly there.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.nearby.messages.internal.DistanceImpl;

public final class DistanceImplCreator implements
        Parcelable.Creator {

  public static void writeToParcel(DistanceImpl distanceImpl, Parcel parcel) {
    int size = SafeParcelWriter.beginObjectHeader(parcel, 20293);
    SafeParcelWriter.writeInt(parcel, 1, distanceImpl.b);
    SafeParcelWriter.writeInt(parcel, 2, distanceImpl.c);
    SafeParcelWriter.writeDouble(parcel, 3, distanceImpl.d);
    SafeParcelWriter.finishObjectHeader(parcel, size);
  }

  /**
   * @param parcel The parcel to be read
   * @return The distance read from the parcel
   */
  @Override
  public Object createFromParcel(Parcel parcel) {
    // j collects field 2, the second constructor argument; like type and distance, it stays 0 when
    // its field is absent.
    int j = 0;
    int scanLength = SafeParcelReader.readHeader(parcel);
    double distance = 0.0;
    int type = 0;
    while (parcel.dataPosition() < scanLength) {
      int uid = parcel.readInt();
      switch (0xffff & uid) {
        case 1:
          type = SafeParcelReader.readInt(parcel, uid);
          break;
        case 2:
          j = SafeParcelReader.readInt(parcel, uid);
          break;
        case 3:
          distance = SafeParcelReader.readDouble(parcel, uid);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, uid);
          break;
      }
    }
    // Success is tested first here; any other final position falls through to the ParseException
    // below.
    if (parcel.dataPosition() == scanLength) {
      return new DistanceImpl(type, j, distance);
    }
    throw new SafeParcelReader.ParseException((new StringBuilder(37))
            .append("Overread allowed size end=").append(scanLength)
            .toString(), parcel);
  }

  @Override
  public Object[] newArray(int size) {
    return new DistanceImpl[size];
  }
}
