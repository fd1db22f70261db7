/*
 * Serializes a PublishRequest as ten id-tagged fields and rebuilds it from a Parcel. In id order
 * the fields are: version, MessageWrapper, Strategy, a callback binder, two strings, a boolean, a
 * second callback binder, another boolean and a ClientAppContext. On the write side the callback
 * objects are turned into IBinder with asBinder. On the read side the raw IBinder values are
 * handed straight to the PublishRequest constructor. Ids 1 to 10 link the two methods, so adding
 * or reordering a field means changing both.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.nearby.messages.Strategy;
import com.google.android.gms.nearby.messages.internal.ClientAppContext;
import com.google.android.gms.nearby.messages.internal.MessageWrapper;
import com.google.android.gms.nearby.messages.internal.PublishRequest;

public final class PublishRequestCreator implements Parcelable.Creator {
    public static void writePublishRequest(PublishRequest publishRequest, Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel, 20293);
        // The version is stored under id 1 here, not under 1000 as in the nearby message and
        // strategy creators.
        SafeParcelWriter.writeInt(parcel, 1, publishRequest.a_3);
        SafeParcelWriter.writeParcelable(parcel, 2, publishRequest.b, flags);
        SafeParcelWriter.writeParcelable(parcel, 3, publishRequest.c, flags);
        // Field d is dereferenced without a check, so a request with a null d throws
        // NullPointerException at this point, after ids 1 to 3 are already in the parcel.
        SafeParcelWriter.writeIBinder(parcel, 4, publishRequest.d.asBinder());
        SafeParcelWriter.writeString(parcel, 5, publishRequest.e);
        SafeParcelWriter.writeString(parcel, 6, publishRequest.f);
        SafeParcelWriter.writeBoolean(parcel, 7, publishRequest.g);
        // Field h, unlike d, may be null; the null is passed on instead of calling asBinder on it.
        IBinder optionalCallbackBinder = publishRequest.h == null ? null : publishRequest.h.asBinder();
        SafeParcelWriter.writeIBinder(parcel, 8, optionalCallbackBinder);
        SafeParcelWriter.writeBoolean(parcel, 9, publishRequest.i);
        SafeParcelWriter.writeParcelable(parcel, 10, publishRequest.j, flags);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    @Override
    public final Object[] newArray(int size) {
        return new PublishRequest[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Every field keeps its default when its id is missing: null objects and binders, false
        // flags and version 0.
        boolean secondFlag = false;
        ClientAppContext clientAppContext = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        IBinder optionalCallbackBinder = null;
        boolean firstFlag = false;
        String secondString = null;
        String firstString = null;
        IBinder callbackBinder = null;
        Strategy strategy = null;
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
                    strategy = SafeParcelReader.createParcelable(parcel, header, Strategy.CREATOR);
                    continue;
                }
                case 4: {
                    // Binders come back as plain IBinder; nothing in this method wraps them in a
                    // callback interface.
                    callbackBinder = SafeParcelReader.readIBinder(parcel, header);
                    continue;
                }
                case 5: {
                    firstString = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                case 6: {
                    secondString = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                case 7: {
                    firstFlag = SafeParcelReader.readBoolean(parcel, header);
                    continue;
                }
                case 8: {
                    optionalCallbackBinder = SafeParcelReader.readIBinder(parcel, header);
                    continue;
                }
                case 9: {
                    secondFlag = SafeParcelReader.readBoolean(parcel, header);
                    continue;
                }
                case 10: {
                    clientAppContext = SafeParcelReader.createParcelable(parcel, header, ClientAppContext.CREATOR);
                    continue;
                }
                default: {
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
                }
            }
        }

        // Landing past end means some field read beyond the object's bounds, so parsing fails
        // instead of returning a partial request.
        if(parcel.dataPosition() != end) {
            StringBuilder message = new StringBuilder(37);
            message.append("Overread allowed size end=").append(end);
            throw new SafeParcelReader.ParseException(message.toString(), parcel);
        }

        // The argument order equals field ids 1 to 10, with the two binders at the fourth and
        // eighth positions.
        return new PublishRequest(versionCode, messageWrapper, strategy, callbackBinder, firstString, secondString, firstFlag, optionalCallbackBinder, secondFlag, clientAppContext);
    }
}
