/*
 * Serializes a Credential into a Parcel as tagged fields and rebuilds one from such a Parcel, so
 * it can be passed as a Parcelable. writeCredential frames its fields between beginVariableData
 * and finishVariableData. createFromParcel reads tagged fields up to the end offset returned by
 * validateObjectHeader and then calls the Credential constructor. Ids must agree on both sides:
 * the ids 1 to 8 and 1000 written here are exactly the ids the reader's switch handles.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.IdToken;

import java.util.ArrayList;

public final class CredentialCreator
    implements Parcelable.Creator
{

    public CredentialCreator()
    {
    }

    /**
     * The flags argument i is passed only to the nested Uri write. Field a goes under id 0x3e8,
     * which is 1000 and matches case 1000 in the reader; fields are matched by id, not position,
     * so writing it before id 8 does not change reading.
     */
    public static void writeCredential(Credential credential, Parcel parcel, int i)
    {
        int j = SafeParcelWriter.beginVariableData(parcel, 20293);
        SafeParcelWriter.writeString(parcel, 1, credential.b);
        SafeParcelWriter.writeString(parcel, 2, credential.c);
        SafeParcelWriter.writeParcelable(parcel, 3, credential.d, i);
        SafeParcelWriter.writeTypedList(parcel, 4, credential.e);
        SafeParcelWriter.writeString(parcel, 5, credential.f);
        SafeParcelWriter.writeString(parcel, 6, credential.g);
        SafeParcelWriter.writeString(parcel, 7, credential.h);
        SafeParcelWriter.writeInt(parcel, 0x3e8, credential.a);
        SafeParcelWriter.writeString(parcel, 8, credential.i);
        // j is the position returned by beginVariableData; finishVariableData needs it to close
        // the frame opened above.
        SafeParcelWriter.finishVariableData(parcel, j);
    }

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        // i is the end offset of this object's data; the loop reads fields only while the parcel
        // position is below it.
        int i = SafeParcelReader.validateObjectHeader(parcel);
        int j = 0;
        String s = null;
        String s1 = null;
        Uri uri = null;
        ArrayList arraylist = null;
        String s2 = null;
        String s3 = null;
        String s4 = null;
        String s5 = null;
        do
        {
            if(parcel.dataPosition() < i)
            {
                int k = parcel.readInt();
                // The field id sits in the low 16 bits of the header, so masking with 0xffff
                // yields it, while the full header k still goes to the read helpers. Id 0 and any
                // unhandled id go to skipUnknownField.
                switch(0xffff & k)
                {
                case 0: // '\0'
                default:
                    SafeParcelReader.skipUnknownField(parcel, k);
                    break;

                case 1: // '\001'
                    s5 = SafeParcelReader.createString(parcel, k);
                    break;

                case 2: // '\002'
                    s4 = SafeParcelReader.createString(parcel, k);
                    break;

                case 3: // '\003'
                    uri = SafeParcelReader.createParcelable(parcel, k, Uri.CREATOR);
                    break;

                case 4: // '\004'
                    arraylist = SafeParcelReader.createTypedList(parcel, k, IdToken.CREATOR);
                    break;

                case 5: // '\005'
                    s3 = SafeParcelReader.createString(parcel, k);
                    break;

                case 6: // '\006'
                    s2 = SafeParcelReader.createString(parcel, k);
                    break;

                case 7: // '\007'
                    s1 = SafeParcelReader.createString(parcel, k);
                    break;

                case 8: // '\b'
                    s = SafeParcelReader.createString(parcel, k);
                    break;

                case 1000: 
                    j = SafeParcelReader.readInt(parcel, k);
                    break;
                }
            } else
            {
                // The loop leaves this branch once the position reaches i; a position past i means
                // a field read ran beyond this object's data, so ParseException is thrown instead
                // of returning.
                if(parcel.dataPosition() != i)
                {
                    throw new SafeParcelReader.ParseException((new StringBuilder(37)).append("Overread allowed size end=").append(i).toString(), parcel);
                } else
                {
                    // Arguments follow field ids 1 to 8, so s5 (id 1) comes first and s (id 8)
                    // last; ids absent from the parcel leave j at 0 and the rest null.
                    return new Credential(j, s5, s4, uri, arraylist, s3, s2, s1, s);
                }
            }
        } while(true);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new Credential[i];
    }
}
