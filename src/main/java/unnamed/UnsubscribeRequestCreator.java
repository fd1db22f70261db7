/*
 * Serializes an UnsubscribeRequest as nine id-tagged fields and rebuilds it from a Parcel. The
 * fields are a version, two callback binders, a PendingIntent, an int, two strings, a boolean and
 * a ClientAppContext. The first binder is optional and the second is required. createFromParcel
 * walks the tagged fields up to the end offset from validateObjectHeader, dispatches each by id
 * and skips ids it does not know. It then checks that it stopped exactly at end and calls the
 * constructor in id order.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.nearby.messages.internal.ClientAppContext;
import com.google.android.gms.nearby.messages.internal.UnsubscribeRequest;

public final class UnsubscribeRequestCreator implements Parcelable.Creator {
    public static void writeUnsubscribeRequest(UnsubscribeRequest unsubscribeRequest, Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel, 20293);
        SafeParcelWriter.writeInt(parcel, 1, unsubscribeRequest.a_3);
        // Field b may be null; it then maps to a null binder instead of having asBinder called on
        // it.
        IBinder firstBinder = unsubscribeRequest.b == null ? null : unsubscribeRequest.b.asBinder();
        SafeParcelWriter.writeIBinder(parcel, 2, firstBinder);
        // Field c, unlike b, has no null check, so a null c throws NullPointerException once ids 1
        // and 2 are already written.
        SafeParcelWriter.writeIBinder(parcel, 3, unsubscribeRequest.c.asBinder());
        SafeParcelWriter.writeParcelable(parcel, 4, unsubscribeRequest.d, flags);
        SafeParcelWriter.writeInt(parcel, 5, unsubscribeRequest.e);
        SafeParcelWriter.writeString(parcel, 6, unsubscribeRequest.f);
        SafeParcelWriter.writeString(parcel, 7, unsubscribeRequest.g);
        SafeParcelWriter.writeBoolean(parcel, 8, unsubscribeRequest.h);
        SafeParcelWriter.writeParcelable(parcel, 9, unsubscribeRequest.i, flags);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    @Override
    public final Object[] newArray(int size) {
        return new UnsubscribeRequest[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Each local keeps its default when its id is missing: false, null, 0 and version 0.
        boolean flag = false;
        ClientAppContext clientAppContext = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String secondString = null;
        String firstString = null;
        int intValue = 0;
        PendingIntent pendingIntent = null;
        IBinder secondBinder = null;
        IBinder firstBinder = null;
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
                    // Ids 2 and 3 carry the b and c binders in that order; swapping the cases
                    // would swap the two callbacks in the rebuilt request.
                    firstBinder = SafeParcelReader.readIBinder(parcel, header);
                    continue;
                }
                case 3: {
                    secondBinder = SafeParcelReader.readIBinder(parcel, header);
                    continue;
                }
                case 4: {
                    // Id 4 is rebuilt with the platform PendingIntent.CREATOR to match
                    // writeParcelable on the write side.
                    pendingIntent = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                    continue;
                }
                case 5: {
                    intValue = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 6: {
                    firstString = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                case 7: {
                    secondString = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                case 8: {
                    flag = SafeParcelReader.readBoolean(parcel, header);
                    continue;
                }
                case 9: {
                    clientAppContext = SafeParcelReader.createParcelable(parcel, header, ClientAppContext.CREATOR);
                    continue;
                }
                default: {
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
                }
            }
        }

        // Any position past end means a field overran the object, so parsing fails with
        // ParseException.
        if(parcel.dataPosition() != end) {
            StringBuilder message = new StringBuilder(37);
            message.append("Overread allowed size end=").append(end);
            throw new SafeParcelReader.ParseException(message.toString(), parcel);
        }

        // The constructor takes the fields in id order 1 to 9, with both binders ahead of the
        // PendingIntent.
        return new UnsubscribeRequest(versionCode, firstBinder, secondBinder, pendingIntent, intValue, firstString, secondString, flag, clientAppContext);
    }
}
