/*
 * Converts a BleSignalImpl to and from a field-tagged parcel of three ints, numbered 1 to 3 in the
 * order of the fields a, b and c. The reader fills locals field by field and passes them to the
 * constructor in the same 1, 2, 3 order. Both sides must keep that numbering in step.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.nearby.messages.internal.BleSignalImpl;

public final class BleSignalImplCreator implements Parcelable.Creator {

  public static void writeToParcel(BleSignalImpl bleSignalImpl,
                                   Parcel parcel) {
    int token = SafeParcelWriter.beginObjectHeader(parcel, 20293);
    SafeParcelWriter.writeInt(parcel, 1, bleSignalImpl.a);
    SafeParcelWriter.writeInt(parcel, 2, bleSignalImpl.b);
    SafeParcelWriter.writeInt(parcel, 3, bleSignalImpl.c);
    SafeParcelWriter.finishObjectHeader(parcel, token);
  }


  @Override
  public Object createFromParcel(Parcel parcel) {
    int k = 0;
    // scannedDevices is the end offset from readHeader. The loop reads while the position is below
    // it, and any other final position raises ParseException.
    int scannedDevices = SafeParcelReader.readHeader(parcel);
    int typeFound = 0;
    int bestRssi = 0;
    while (parcel.dataPosition() < scannedDevices) {
      int id = parcel.readInt();
      switch (0xffff & id) {
        case 1:
          bestRssi = SafeParcelReader.readInt(parcel, id);
          break;
        case 2:
          typeFound = SafeParcelReader.readInt(parcel, id);
          break;
        case 3:
          k = SafeParcelReader.readInt(parcel, id);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, id);
      }
    }
    if (parcel.dataPosition() != scannedDevices) {
      throw new SafeParcelReader.ParseException((new StringBuilder(37))
              .append("Overread allowed size end=").append(scannedDevices)
              .toString(), parcel);
    }
    return new BleSignalImpl(bestRssi, typeFound, k);
  }

  @Override
  public Object[] newArray(int size) {
    return new BleSignalImpl[size];
  }
}
