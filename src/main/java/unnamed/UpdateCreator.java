/*
 * Converts an Update to and from a field-tagged parcel: two ints as fields 1 and 2, then a
 * Message, a DistanceImpl and a BleSignalImpl as nested parcelables in fields 3 to 5. Each nested
 * value is read through its type's CREATOR, and the writer forwards flags to the nested writes.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.internal.BleSignalImpl;
import com.google.android.gms.nearby.messages.internal.DistanceImpl;
import com.google.android.gms.nearby.messages.internal.Update;

public final class UpdateCreator implements Parcelable.Creator {

  @Override
  public final Object createFromParcel(Parcel parcel) {
    // All three nested values stay null and both ints stay 0 when their fields are missing; the
    // constructor receives them as they are.
    Message message = null;
    DistanceImpl distance = null;
    BleSignalImpl bleSignal = null;
    int messageParam = 0;
    int size = SafeParcelReader.readHeader(parcel);
    int type = 0;
    while (parcel.dataPosition() < size) {
      int id = parcel.readInt();
      // The low 16 bits give the field number; for example, 0x00100003 selects case 3, the
      // Message.
      switch (0xffff & id) {
        case 1:
          type = SafeParcelReader.readInt(parcel, id);
          break;
        case 2:
          messageParam = SafeParcelReader.readInt(parcel, id);
          break;
        case 3:
          message = SafeParcelReader.readParcelable(parcel, id, Message.CREATOR);
          break;
        case 4:
          distance = SafeParcelReader.readParcelable(parcel, id, DistanceImpl.CREATOR);
          break;
        case 5:
          bleSignal = SafeParcelReader.readParcelable(parcel, id, BleSignalImpl.CREATOR);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, id);
      }
    }
    if (parcel.dataPosition() != size) {
      // Reading past the end offset aborts here, so a partly decoded update is never returned.
      throw new SafeParcelReader.ParseException("Overread allowed size end=".concat(String.valueOf(size)), parcel);
    }
    return new Update(type, messageParam, message, distance, bleSignal);
  }

  public static void writeToParcel(Update update, Parcel parcel, int flags) {
    int token = SafeParcelWriter.beginObjectHeader(parcel, 20293);
    SafeParcelWriter.writeInt(parcel, 1, update.a);
    SafeParcelWriter.writeInt(parcel, 2, update.b);
    SafeParcelWriter.writeParcelable(parcel, 3, update.c, flags);
    SafeParcelWriter.writeParcelable(parcel, 4, update.d, flags);
    SafeParcelWriter.writeParcelable(parcel, 5, update.e, flags);
    SafeParcelWriter.finishObjectHeader(parcel, token);
  }

  @Override
  public Object[] newArray(int size) {
    return new Update[size];
  }
}
