/*
 * Serializes a RegisterStatusCallbackRequest as six id-tagged fields and rebuilds it from a
 * Parcel. The fields are a version, two callback binders, a boolean, a string and a
 * ClientAppContext. The writer turns both callbacks into IBinder with asBinder. The reader reads
 * them back as raw IBinder values and passes them to the constructor in id order. Ids absent from
 * the parcel leave their defaults, and unknown ids are skipped.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.nearby.messages.internal.ClientAppContext;
import com.google.android.gms.nearby.messages.internal.RegisterStatusCallbackRequest;

public final class RegisterStatusCallbackRequestCreator implements Parcelable.Creator {
    public static void writeRegisterStatusCallbackRequest(RegisterStatusCallbackRequest registerRequest, Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel, 20293);
        SafeParcelWriter.writeInt(parcel, 1, registerRequest.a_3);
        // Fields b and c both have asBinder called on them with no null check, so both must be
        // non-null; a null in either throws NullPointerException with the object only partly
        // written.
        SafeParcelWriter.writeIBinder(parcel, 2, registerRequest.b.asBinder());
        SafeParcelWriter.writeIBinder(parcel, 3, registerRequest.c.asBinder());
        SafeParcelWriter.writeBoolean(parcel, 4, registerRequest.d);
        SafeParcelWriter.writeString(parcel, 5, registerRequest.e);
        SafeParcelWriter.writeParcelable(parcel, 6, registerRequest.f, flags);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    @Override
    public final Object[] newArray(int size) {
        return new RegisterStatusCallbackRequest[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // A missing id leaves its default: flag false, null string, binders and context, version
        // 0.
        boolean flag = false;
        ClientAppContext clientAppContext = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String text = null;
        IBinder secondCallbackBinder = null;
        IBinder firstCallbackBinder = null;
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
                    // Id 2 carries the b binder and id 3 the c binder; swapping these cases would
                    // swap the two callbacks in the rebuilt request.
                    firstCallbackBinder = SafeParcelReader.readIBinder(parcel, header);
                    continue;
                }
                case 3: {
                    secondCallbackBinder = SafeParcelReader.readIBinder(parcel, header);
                    continue;
                }
                case 4: {
                    flag = SafeParcelReader.readBoolean(parcel, header);
                    continue;
                }
                case 5: {
                    text = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                case 6: {
                    clientAppContext = SafeParcelReader.createParcelable(parcel, header, ClientAppContext.CREATOR);
                    continue;
                }
                default: {
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
                }
            }
        }

        // Reading past end raises ParseException instead of returning a request built from overrun
        // data.
        if(parcel.dataPosition() != end) {
            StringBuilder message = new StringBuilder(37);
            message.append("Overread allowed size end=").append(end);
            throw new SafeParcelReader.ParseException(message.toString(), parcel);
        }

        // The constructor takes the fields in id order 1 to 6.
        return new RegisterStatusCallbackRequest(versionCode, firstCallbackBinder, secondCallbackBinder, flag, text, clientAppContext);
    }
}
