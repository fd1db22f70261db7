/*
 * Writes a CheckServerAuthResult into a Parcel as three id-tagged fields and reads it back: an
 * int, a boolean and a typed list of Scope objects. The writer wraps the fields between
 * beginObjectHeader and finishObjectHeader. createFromParcel walks the tagged fields up to the end
 * offset from validateObjectHeader and dispatches each one by id. Fields can therefore appear in
 * any order, and ids it does not know are skipped.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.signin.internal.CheckServerAuthResult;

import java.util.ArrayList;

public final class CheckServerAuthResultCreator implements Parcelable.Creator {
    public static void writeCheckServerAuthResult(CheckServerAuthResult checkServerAuthResult, Parcel parcel) {
        int start = SafeParcelWriter.beginObjectHeader(parcel, 20293);
        SafeParcelWriter.writeInt(parcel, 1, checkServerAuthResult.a);
        SafeParcelWriter.writeBoolean(parcel, 2, checkServerAuthResult.b);
        // Field 3 is written as a typed list, so the reader must rebuild it element by element
        // with Scope.CREATOR.
        SafeParcelWriter.writeTypedList(parcel, 3, checkServerAuthResult.c);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CheckServerAuthResult[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Each local keeps its default when its id is absent: flag false, scopes null and version
        // 0.
        boolean flag = false;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        ArrayList scopes = null;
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
                    flag = SafeParcelReader.readBoolean(parcel, header);
                    continue;
                }
                case 3: {
                    scopes = SafeParcelReader.createTypedList(parcel, header, Scope.CREATOR);
                    continue;
                }
                default: {
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
                }
            }
        }

        // Reading beyond end means a field consumed more bytes than the object holds, and parsing
        // fails instead of returning a partial result.
        if(parcel.dataPosition() != end) {
            StringBuilder message = new StringBuilder(37);
            message.append("Overread allowed size end=").append(end);
            throw new SafeParcelReader.ParseException(message.toString(), parcel);
        }

        return new CheckServerAuthResult(versionCode, flag, scopes);
    }
}
