/*
 * Serializes a SubscribeRequest as fifteen id-tagged fields and rebuilds it from a Parcel. The
 * fields include three callback binders, a Strategy, a MessageFilter, a PendingIntent, two
 * strings, a byte array and three booleans. The writer turns each callback into an IBinder, and a
 * null callback becomes a null binder. The reader keeps binders as raw IBinder values and passes
 * everything to the constructor in id order 1 to 15. Because the reader dispatches on ids, ids 1
 * to 15 must mean the same thing in both methods.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.nearby.messages.MessageFilter;
import com.google.android.gms.nearby.messages.Strategy;
import com.google.android.gms.nearby.messages.internal.ClientAppContext;
import com.google.android.gms.nearby.messages.internal.SubscribeRequest;

public final class SubscribeRequestCreator implements Parcelable.Creator {
    public static void writeSubscribeRequest(SubscribeRequest subscribeRequest, Parcel parcel, int flags) {
        // thirdBinder starts null so that field 12 is written as null whenever l is null.
        IBinder thirdBinder = null;
        int start = SafeParcelWriter.beginObjectHeader(parcel, 20293);
        SafeParcelWriter.writeInt(parcel, 1, subscribeRequest.a_3);
        // Field b may be null; it then maps to a null binder instead of having asBinder called on
        // it.
        IBinder firstBinder = subscribeRequest.b == null ? null : subscribeRequest.b.asBinder();
        SafeParcelWriter.writeIBinder(parcel, 2, firstBinder);
        SafeParcelWriter.writeParcelable(parcel, 3, subscribeRequest.c, flags);
        // Field d is handled the same way as b, so a request with no callback at d still
        // serializes.
        IBinder secondBinder = subscribeRequest.d == null ? null : subscribeRequest.d.asBinder();
        SafeParcelWriter.writeIBinder(parcel, 4, secondBinder);
        SafeParcelWriter.writeParcelable(parcel, 5, subscribeRequest.e, flags);
        SafeParcelWriter.writeParcelable(parcel, 6, subscribeRequest.f, flags);
        SafeParcelWriter.writeInt(parcel, 7, subscribeRequest.g);
        SafeParcelWriter.writeString(parcel, 8, subscribeRequest.h);
        SafeParcelWriter.writeString(parcel, 9, subscribeRequest.i);
        SafeParcelWriter.writeByteArray(parcel, 10, subscribeRequest.j);
        SafeParcelWriter.writeBoolean(parcel, 11, subscribeRequest.k);
        // This if gives field 12 the same null-or-binder result that the conditional expressions
        // give fields 2 and 4.
        if(subscribeRequest.l != null) {
            thirdBinder = subscribeRequest.l.asBinder();
        }

        SafeParcelWriter.writeIBinder(parcel, 12, thirdBinder);
        SafeParcelWriter.writeBoolean(parcel, 13, subscribeRequest.m);
        SafeParcelWriter.writeParcelable(parcel, 14, subscribeRequest.n, flags);
        SafeParcelWriter.writeBoolean(parcel, 15, subscribeRequest.o);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SubscribeRequest[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // All fifteen locals start at defaults (null, 0 or false), and a field whose id never
        // appears keeps that default.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        IBinder firstBinder = null;
        Strategy strategy = null;
        IBinder secondBinder = null;
        MessageFilter messageFilter = null;
        PendingIntent pendingIntent = null;
        int intValue = 0;
        String firstString = null;
        String secondString = null;
        byte[] bytes = null;
        boolean firstFlag = false;
        IBinder thirdBinder = null;
        boolean secondFlag = false;
        ClientAppContext clientAppContext = null;
        boolean thirdFlag = false;
        while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch(0xffff & header) {
                case 1: {
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 2: {
                    // None of the three binders read here is wrapped in an interface; they go to
                    // the constructor as IBinder.
                    firstBinder = SafeParcelReader.readIBinder(parcel, header);
                    continue;
                }
                case 3: {
                    strategy = SafeParcelReader.createParcelable(parcel, header, Strategy.CREATOR);
                    continue;
                }
                case 4: {
                    secondBinder = SafeParcelReader.readIBinder(parcel, header);
                    continue;
                }
                case 5: {
                    messageFilter = SafeParcelReader.createParcelable(parcel, header, MessageFilter.CREATOR);
                    continue;
                }
                case 6: {
                    // Id 6 is rebuilt with the platform PendingIntent.CREATOR, matching
                    // writeParcelable on the write side.
                    pendingIntent = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                    continue;
                }
                case 7: {
                    intValue = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 8: {
                    firstString = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                case 9: {
                    secondString = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                case 10: {
                    bytes = SafeParcelReader.createByteArray(parcel, header);
                    continue;
                }
                case 11: {
                    firstFlag = SafeParcelReader.readBoolean(parcel, header);
                    continue;
                }
                case 12: {
                    thirdBinder = SafeParcelReader.readIBinder(parcel, header);
                    continue;
                }
                case 13: {
                    secondFlag = SafeParcelReader.readBoolean(parcel, header);
                    continue;
                }
                case 14: {
                    clientAppContext = SafeParcelReader.createParcelable(parcel, header, ClientAppContext.CREATOR);
                    continue;
                }
                case 15: {
                    thirdFlag = SafeParcelReader.readBoolean(parcel, header);
                    continue;
                }
                default: {
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
                }
            }
        }

        // An overrun of end stops parsing with ParseException instead of returning a request built
        // from misaligned data.
        if(parcel.dataPosition() != end) {
            StringBuilder message = new StringBuilder(37);
            message.append("Overread allowed size end=").append(end);
            throw new SafeParcelReader.ParseException(message.toString(), parcel);
        }

        // The arguments follow ids 1 to 15, so a binder, a string or a flag placed out of order
        // would take another field's value.
        return new SubscribeRequest(versionCode, firstBinder, strategy, secondBinder, messageFilter, pendingIntent, intValue, firstString, secondString, bytes, firstFlag, thirdBinder, secondFlag, clientAppContext, thirdFlag);
    }
}
