/*
 * Serializes an UnpublishRequest as seven id-tagged fields and rebuilds it from a Parcel. The
 * fields are a version, a MessageWrapper, a callback binder, two strings, a boolean and a
 * ClientAppContext. The writer converts the callback with asBinder. createFromParcel reads the
 * fields by id up to the end offset from validateObjectHeader and returns the raw IBinder to the
 * constructor. Unknown ids are skipped, and missing ids leave their defaults.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.nearby.messages.internal.ClientAppContext;
import com.google.android.gms.nearby.messages.internal.MessageWrapper;
import com.google.android.gms.nearby.messages.internal.UnpublishRequest;

public final class UnpublishRequestCreator implements Parcelable.Creator {
    public static void writeUnpublishRequest(UnpublishRequest unpublishRequest, Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel, 20293);
        SafeParcelWriter.writeInt(parcel, 1, unpublishRequest.a_3);
        SafeParcelWriter.writeParcelable(parcel, 2, unpublishRequest.b, flags);
        // Field c has asBinder called on it with no null check, so it must be non-null; otherwise
        // NullPointerException is thrown after ids 1 and 2 have already been written.
        SafeParcelWriter.writeIBinder(parcel, 3, unpublishRequest.c.asBinder());
        SafeParcelWriter.writeString(parcel, 4, unpublishRequest.d);
        SafeParcelWriter.writeString(parcel, 5, unpublishRequest.e);
        SafeParcelWriter.writeBoolean(parcel, 6, unpublishRequest.f);
        SafeParcelWriter.writeParcelable(parcel, 7, unpublishRequest.g, flags);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    @Override
    public final Object[] newArray(int size) {
        return new UnpublishRequest[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Defaults stand in for absent ids: false, null references and version 0.
        boolean flag = false;
        ClientAppContext clientAppContext = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String secondString = null;
        String firstString = null;
        IBinder callbackBinder = null;
        MessageWrapper messageWrapper = null;
        int versionCode = 0;
        while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch(0xffff & header) {
                case 1: {
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 2: {
                    messageWrapper = SafeParcelReader.createParcelable(parcel, header, MessageWrapper.CREATOR);
                    continue;
                }
                case 3: {
                    // The binder is kept as a plain IBinder; the rebuilt request gets it
                    // unwrapped.
                    callbackBinder = SafeParcelReader.readIBinder(parcel, header);
                    continue;
                }
                case 4: {
                    firstString = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                case 5: {
                    secondString = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                case 6: {
                    flag = SafeParcelReader.readBoolean(parcel, header);
                    continue;
                }
                case 7: {
                    clientAppContext = SafeParcelReader.createParcelable(parcel, header, ClientAppContext.CREATOR);
                    continue;
                }
                default: {
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
                }
            }
        }

        // Reading past end means a field overran the object, so ParseException is thrown instead
        // of returning a partial request.
        if(parcel.dataPosition() != end) {
            StringBuilder message = new StringBuilder(37);
            message.append("Overread allowed size end=").append(end);
            throw new SafeParcelReader.ParseException(message.toString(), parcel);
        }

        // Arguments follow ids 1 to 7; firstString is id 4 and secondString is id 5.
        return new UnpublishRequest(versionCode, messageWrapper, callbackBinder, firstString, secondString, flag, clientAppContext);
    }
}
