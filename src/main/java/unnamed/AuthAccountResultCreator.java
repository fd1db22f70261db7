/*
 * Converts an AuthAccountResult to and from a Parcel as a sequence of fields, each tagged with an
 * id. writeAuthAccountResult opens an object header, writes two ints and an Intent under ids 1 to
 * 3, then closes the header. createFromParcel reads tagged fields until the end offset returned by
 * validateObjectHeader and builds the result from what it found. The reader picks each field by
 * its id, so field order in the parcel does not matter, but the writer and reader must agree on
 * which id holds which field.
 */
package unnamed;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.signin.internal.AuthAccountResult;

public final class AuthAccountResultCreator implements Parcelable.Creator {
    public static void writeAuthAccountResult(AuthAccountResult authAccountResult, Parcel parcel, int flags) {
        // start is kept so that finishObjectHeader closes this same header once every field has
        // been written.
        int start = SafeParcelWriter.beginObjectHeader(parcel, 20293);
        SafeParcelWriter.writeInt(parcel, 1, authAccountResult.a);
        SafeParcelWriter.writeInt(parcel, 2, authAccountResult.b);
        SafeParcelWriter.writeParcelable(parcel, 3, authAccountResult.c, flags);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AuthAccountResult[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // A field whose id never appears keeps its default here, so an empty body yields version
        // 0, value 0 and a null Intent.
        int versionCode = 0;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        Intent intent = null;
        int value = 0;
        while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch(0xffff & header) {
                case 1: {
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 2: {
                    value = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 3: {
                    intent = SafeParcelReader.createParcelable(parcel, header, Intent.CREATOR);
                    continue;
                }
                default: {
                    // An unrecognised id is stepped over, so parcels that carry extra fields still
                    // parse.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
                }
            }
        }

        // The loop stops once the position reaches end, so any value other than end means a field
        // was read past the object's bounds.
        if(parcel.dataPosition() != end) {
            StringBuilder message = new StringBuilder(37);
            message.append("Overread allowed size end=").append(end);
            throw new SafeParcelReader.ParseException(message.toString(), parcel);
        }

        return new AuthAccountResult(versionCode, value, intent);
    }
}
