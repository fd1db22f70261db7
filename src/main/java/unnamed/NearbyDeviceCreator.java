/*
 * Converts a NearbyDevice to and from a field-tagged parcel. The writer emits a nested
 * NearbyDeviceId, two strings, a typed NearbyDeviceId array, a string array and a version int,
 * passing flags to the nested writes. The reader consumes all of them but gives the constructor
 * only the version, field 3's string, the array and the string array.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.nearby.messages.devices.NearbyDevice;
import com.google.android.gms.nearby.messages.devices.NearbyDeviceId;

public final class NearbyDeviceCreator implements
        Parcelable.Creator {
  public static void writeToParcel(NearbyDevice nearbyDevice, Parcel parcel, int flags) {
    int size = SafeParcelWriter.beginObjectHeader(parcel, 20293);
    // flags is forwarded so the nested object and the array elements are written with the same
    // parcel flags as the outer call.
    SafeParcelWriter.writeParcelable(parcel, 1, nearbyDevice.c, flags);
    SafeParcelWriter.writeString(parcel, 2, nearbyDevice.d);
    SafeParcelWriter.writeString(parcel, 3, nearbyDevice.e);
    SafeParcelWriter.writeTypedArray(parcel, 4, nearbyDevice.f, flags);
    SafeParcelWriter.writeStringArray(parcel, 5, nearbyDevice.g);
    SafeParcelWriter.writeInt(parcel, 1000, nearbyDevice.b);
    SafeParcelWriter.finishObjectHeader(parcel, size);
  }

  @Override
  public Object[] newArray(int size) {
    return new NearbyDevice[size];
  }

  @Override
  public Object createFromParcel(Parcel parcel) {
    int size = SafeParcelReader.readHeader(parcel);
    NearbyDeviceId[] deviceIds = null;
    String name = null;
    int baseGmsVersion = 0;
    String[] names = null;
    while(parcel.dataPosition() < size) {
      int id = parcel.readInt();
      switch(0xffff & id) {
        case 1:
          // read and discarded
          SafeParcelReader.readParcelable(parcel, id, NearbyDeviceId.CREATOR);
          break;
        case 2:
          // Field 2 is read only to move the position past it; its string is not kept.
          SafeParcelReader.readString(parcel, id);
          break;
        case 3:
          name = SafeParcelReader.readString(parcel, id);
          break;
        case 4:
          // Each array element is built through NearbyDeviceId.CREATOR; when field 4 is missing,
          // the constructor gets null.
          deviceIds =
                  SafeParcelReader.createTypedArray(parcel, id, NearbyDeviceId.CREATOR);
          break;
        case 5:
          names = SafeParcelReader.createStringArray(parcel, id);
          break;
        case 1000:
          baseGmsVersion = SafeParcelReader.readInt(parcel, id);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, id);
      }
    }
    if(parcel.dataPosition() != size) {
      throw new SafeParcelReader.ParseException(
              (new StringBuilder(37)).append("Overread allowed size end=").append(size)
                      .toString(), parcel);
    } else {
      return new NearbyDevice(baseGmsVersion, name, deviceIds, names);
    }
  }
}
