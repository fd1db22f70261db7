/*
 * Parcels an IdToken as two strings under ids 1 and 2 and field a under id 1000 (0x3e8), and
 * parses that layout back into a new IdToken. The reader collects fields by id up to the end
 * offset from validateObjectHeader.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.credentials.IdToken;

public final class IdTokenCreator
    implements Parcelable.Creator
{

    public IdTokenCreator()
    {
    }

    /**
     * No flags argument is needed because every field is a string or an int.
     */
    public static void writeIdToken(IdToken idtoken, Parcel parcel)
    {
        int i = SafeParcelWriter.beginVariableData(parcel, 20293);
        SafeParcelWriter.writeString(parcel, 1, idtoken.b);
        SafeParcelWriter.writeString(parcel, 2, idtoken.c);
        SafeParcelWriter.writeInt(parcel, 0x3e8, idtoken.a);
        SafeParcelWriter.finishVariableData(parcel, i);
    }

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        int i = SafeParcelReader.validateObjectHeader(parcel);
        int j = 0;
        String s = null;
        String s1 = null;
        do
        {
            if(parcel.dataPosition() >= i)
                break;
            int k = parcel.readInt();
            // The field id is header & 0xffff; id 0 and unhandled ids go to skipUnknownField.
            switch(0xffff & k)
            {
            case 0: // '\0'
            default:
                SafeParcelReader.skipUnknownField(parcel, k);
                break;

            case 1: // '\001'
                s = SafeParcelReader.createString(parcel, k);
                break;

            case 2: // '\002'
                s1 = SafeParcelReader.createString(parcel, k);
                break;

            case 1000: 
                j = SafeParcelReader.readInt(parcel, k);
                break;
            }
        } while(true);
        // A position past i means a field read overran the object, so ParseException is thrown.
        if(parcel.dataPosition() != i)
        {
            throw new SafeParcelReader.ParseException((new StringBuilder(37)).append("Overread allowed size end=").append(i).toString(), parcel);
        } else
        {
            // s holds id 1 and s1 id 2; absent strings stay null and j stays 0.
            return new IdToken(j, s, s1);
        }
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new IdToken[i];
    }
}
