/*
 * Converts a NearbyDeviceId to and from a field-tagged parcel holding an int type as field 1, a
 * byte array as field 2 and a version int as field 1000. createFromParcel reads those fields in
 * any order until the end offset. It passes version, type and bytes to the constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.nearby.messages.devices.NearbyDeviceId;

public final class NearbyDeviceIdCreator implements
        Parcelable.Creator {
  public static void writeToParcel(NearbyDeviceId nearbyDeviceId, Parcel parcel) {
    int size = SafeParcelWriter.beginObjectHeader(parcel, 20293);
    SafeParcelWriter.writeInt(parcel, 1, nearbyDeviceId.c);
    SafeParcelWriter.writeByteArray(parcel, 2, nearbyDeviceId.d);
    SafeParcelWriter.writeInt(parcel, 1000, nearbyDeviceId.b);
    SafeParcelWriter.finishObjectHeader(parcel, size);
  }

  @Override
  public Object[] newArray(int size) {
    return new NearbyDeviceId[size];
  }

  @Override
  public Object createFromParcel(Parcel parcel) {

    int type = 0;
    int size = SafeParcelReader.readHeader(parcel);
    byte[] deviceId = null;
    int baseGmsVersion = 0;
    while(parcel.dataPosition() < size) {
      int id = parcel.readInt();
      // Masking with 0xffff keeps only the field number; the full word goes to each reader, and
      // unmatched numbers are skipped.
      switch(0xffff & id) {
        case 1:
          type = SafeParcelReader.readInt(parcel, id);
          break;
        case 2:
          deviceId = SafeParcelReader.createByteArray(parcel, id);
          break;
        case 1000:
          baseGmsVersion = SafeParcelReader.readInt(parcel, id);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, id);
      }
    }
    // Stopping anywhere but the end offset raises ParseException.
    if(parcel.dataPosition() != size) {
      throw new SafeParcelReader.ParseException(
              (new StringBuilder(37)).append("Overread allowed size end=").append(size)
                      .toString(), parcel);
    } else {
      return new NearbyDeviceId(baseGmsVersion, type, deviceId);
    }
  }
}
