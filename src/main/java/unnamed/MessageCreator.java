/*
 * Serializes a Message as four data fields and a version field, and parses it back. The data
 * fields use ids 1 to 4: a byte array, two strings and a typed array of NearbyDevice. The version
 * is stored under id 1000. createFromParcel dispatches on the id, so the version still reaches
 * versionCode even though the writer puts it last. Unknown ids are skipped.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.devices.NearbyDevice;

public final class MessageCreator implements Parcelable.Creator {
    public static void writeMessage(Message message, Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel, 20293);
        SafeParcelWriter.writeByteArray(parcel, 1, message.b);
        SafeParcelWriter.writeString(parcel, 2, message.c);
        SafeParcelWriter.writeString(parcel, 3, message.d);
        SafeParcelWriter.writeTypedArray(parcel, 4, message.e, flags);
        // Id 1000 sits apart from the data ids 1 to 4; writing it last is not required, because
        // the reader matches fields by id rather than by position.
        SafeParcelWriter.writeInt(parcel, 1000, message.a);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Message[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Absent fields stay at these defaults: null arrays and strings, version 0.
        NearbyDevice[] devices = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        String firstString = null;
        String secondString = null;
        byte[] bytes = null;
        while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch(0xffff & header) {
                case 1: {
                    bytes = SafeParcelReader.createByteArray(parcel, header);
                    continue;
                }
                case 2: {
                    firstString = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                case 3: {
                    secondString = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                case 4: {
                    devices = SafeParcelReader.createTypedArray(parcel, header, NearbyDevice.CREATOR);
                    continue;
                }
                case 1000: {
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                default: {
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
                }
            }
        }

        // An overrun of end raises ParseException, whose message records the end offset.
        if(parcel.dataPosition() != end) {
            StringBuilder errorMessage = new StringBuilder(37);
            errorMessage.append("Overread allowed size end=").append(end);
            throw new SafeParcelReader.ParseException(errorMessage.toString(), parcel);
        }

        // The constructor is passed the field-3 string before the field-2 string, so any edit must
        // keep secondString ahead of firstString to preserve which value lands where.
        return new Message(versionCode, bytes, secondString, firstString, devices);
    }
}
