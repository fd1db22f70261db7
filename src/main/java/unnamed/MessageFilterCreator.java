/*
 * Serializes a MessageFilter as four id-tagged fields and parses it back. The fields are a list of
 * MessageType under id 1, a list of NearbyDeviceFilter under id 2, a boolean under id 3 and a
 * version int under id 1000. The reader loops over the fields until the end offset from
 * validateObjectHeader and chooses a CREATOR for each list by its id. It then checks that it did
 * not read past that offset before building the filter.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.nearby.messages.MessageFilter;
import com.google.android.gms.nearby.messages.devices.NearbyDeviceFilter;
import com.google.android.gms.nearby.messages.internal.MessageType;

import java.util.ArrayList;

public final class MessageFilterCreator implements Parcelable.Creator {
    public static void writeMessageFilter(MessageFilter messageFilter, Parcel parcel) {
        int start = SafeParcelWriter.beginObjectHeader(parcel, 20293);
        // Field c goes to id 1 and field d to id 2; the reader rebuilds id 1 with
        // MessageType.CREATOR and id 2 with NearbyDeviceFilter.CREATOR, so each id must keep
        // carrying that element type.
        SafeParcelWriter.writeTypedList(parcel, 1, messageFilter.c);
        SafeParcelWriter.writeTypedList(parcel, 2, messageFilter.d);
        SafeParcelWriter.writeBoolean(parcel, 3, messageFilter.e);
        SafeParcelWriter.writeInt(parcel, 1000, messageFilter.b);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    @Override
    public final Object[] newArray(int size) {
        return new MessageFilter[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Lists whose ids are absent stay null rather than empty, the flag stays false and the
        // version stays 0.
        ArrayList deviceFilters = null;
        ArrayList messageTypes = null;
        boolean flag = false;
        int versionCode = 0;
        while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch(0xffff & header) {
                case 1: {
                    messageTypes = SafeParcelReader.createTypedList(parcel, header, MessageType.CREATOR);
                    continue;
                }
                case 2: {
                    deviceFilters = SafeParcelReader.createTypedList(parcel, header, NearbyDeviceFilter.CREATOR);
                    continue;
                }
                case 3: {
                    flag = SafeParcelReader.readBoolean(parcel, header);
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

        // Any position other than end after the loop means a field overran the object, and
        // ParseException is thrown.
        if(parcel.dataPosition() != end) {
            StringBuilder message = new StringBuilder(37);
            message.append("Overread allowed size end=").append(end);
            throw new SafeParcelReader.ParseException(message.toString(), parcel);
        }

        // The arguments follow the constructor's order (version, message types, device filters,
        // flag), which is not the order in which the locals are declared.
        return new MessageFilter(versionCode, messageTypes, deviceFilters, flag);
    }
}
