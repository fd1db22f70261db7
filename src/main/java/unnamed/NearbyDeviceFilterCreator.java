/*
 * Converts a NearbyDeviceFilter to and from a field-tagged parcel: an int, a byte array and a
 * boolean as fields 1 to 3, plus a version int as field 1000. The reader collects them in any
 * order up to the end offset. It hands the version first, then fields 1 to 3, to the constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.nearby.messages.devices.NearbyDeviceFilter;

public final class NearbyDeviceFilterCreator implements
        Parcelable.Creator {
  public static void writeToParcel(NearbyDeviceFilter nearbyDeviceFilter, Parcel parcel) {
    int size = SafeParcelWriter.beginObjectHeader(parcel, 20293);
    SafeParcelWriter.writeInt(parcel, 1, nearbyDeviceFilter.b);
    SafeParcelWriter.writeByteArray(parcel, 2, nearbyDeviceFilter.c);
    SafeParcelWriter.writeBoolean(parcel, 3, nearbyDeviceFilter.d);
    SafeParcelWriter.writeInt(parcel, 1000, nearbyDeviceFilter.a);
    SafeParcelWriter.finishObjectHeader(parcel, size);
  }

  @Override
  public Object[] newArray(int size) {
    return new NearbyDeviceFilter[size];
  }

  @Override
  public Object createFromParcel(Parcel parcel) {
    // Defaults for absent fields are type 0, deviceId null, value3 false and version 0.
    int type = 0;
    int size = SafeParcelReader.readHeader(parcel);
    byte[] deviceId = null;
    boolean value3 = false;
    int baseGmsVersion = 0;
    while(parcel.dataPosition() < size) {
      int id = parcel.readInt();
      switch(0xffff & id) {
        case 1:
          type = SafeParcelReader.readInt(parcel, id);
          break;
        case 2:
          deviceId = SafeParcelReader.createByteArray(parcel, id);
          break;
        case 3:
          value3 = SafeParcelReader.readBoolean(parcel, id);
          break;
        case 1000:
          baseGmsVersion = SafeParcelReader.readInt(parcel, id);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, id);
      }
    }
    // Any final position other than the end offset throws ParseException, so no filter is built
    // from a misaligned read.
    if(parcel.dataPosition() != size) {
      throw new SafeParcelReader.ParseException(
              (new StringBuilder(37)).append("Overread allowed size end=").append(size)
                      .toString(), parcel);
    } else {
      return new NearbyDeviceFilter(baseGmsVersion, type, deviceId, value3);
    }
  }
}
