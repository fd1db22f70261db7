/*
 * Converts a ClientAppContext to and from a field-tagged parcel with six fields: an int, two
 * strings, a boolean, an int and a string. They are numbered 1 to 6 in the order of fields a to f.
 * createFromParcel reads fields in any order until the end offset from readHeader, then calls the
 * constructor with the values in that same 1-to-6 order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.nearby.messages.internal.ClientAppContext;

public final class ClientAppContextCreator implements Parcelable.Creator {
  public static void writeToParcel(ClientAppContext clientAppContext, Parcel parcel) {
    int size = SafeParcelWriter.beginObjectHeader(parcel, 20293);
    SafeParcelWriter.writeInt(parcel, 1, clientAppContext.a);
    SafeParcelWriter.writeString(parcel, 2, clientAppContext.b);
    SafeParcelWriter.writeString(parcel, 3, clientAppContext.c);
    SafeParcelWriter.writeBoolean(parcel, 4, clientAppContext.d);
    SafeParcelWriter.writeInt(parcel, 5, clientAppContext.e);
    SafeParcelWriter.writeString(parcel, 6, clientAppContext.f);
    SafeParcelWriter.finishObjectHeader(parcel, size);
  }

  @Override
  public Object[] newArray(int size) {
    return new ClientAppContext[size];
  }

  @Override
  public Object createFromParcel(Parcel parcel) {
    // Every local starts at its default (0, null or false), which is what the constructor receives
    // for any field the parcel lacks.
    int startTime = 0;
    int size = SafeParcelReader.readHeader(parcel);
    String packageName = null;
    String permissionToken = null;
    boolean value4 = false;
    int baseGmsVersion = 0;
    String value6 = null;
    while(parcel.dataPosition() < size) {
      int id = parcel.readInt();
      switch(0xffff & id) {
        case 1:
          baseGmsVersion = SafeParcelReader.readInt(parcel, id);
          break;
        case 2:
          // Field 2 goes to permissionToken and field 3 to packageName, the second and third
          // constructor arguments, matching writer fields b and c.
          permissionToken = SafeParcelReader.readString(parcel, id);
          break;
        case 3:
          packageName = SafeParcelReader.readString(parcel, id);
          break;
        case 4:
          value4 = SafeParcelReader.readBoolean(parcel, id);
          break;
        case 5:
          startTime = SafeParcelReader.readInt(parcel, id);
          break;
        case 6:
          value6 = SafeParcelReader.readString(parcel, id);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, id);
      }
    }
    // A final position other than the end offset aborts with ParseException instead of returning a
    // partly read object.
    if(parcel.dataPosition() != size) {
      throw new SafeParcelReader.ParseException(
              (new StringBuilder(37)).append("Overread allowed size end=").append(size)
                      .toString(), parcel);
    } else {
      return new ClientAppContext(baseGmsVersion, permissionToken, packageName, value4, startTime,
              value6);
    }
  }
}
