/*
 * Parcels a GeneratePasswordRequest as one nested PasswordSpecification under id 1 plus field a
 * under id 1000, and rebuilds it from the same tagged layout. Reading stops at the end offset from
 * validateObjectHeader, and ending beyond it throws ParseException.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.credentials.PasswordSpecification;
import com.google.android.gms.auth.api.credentials.internal.GeneratePasswordRequest;

public final class GeneratePasswordRequestCreator
    implements Parcelable.Creator
{

    public GeneratePasswordRequestCreator()
    {
    }

    public static void writeGeneratePasswordRequest(GeneratePasswordRequest generatepasswordrequest, Parcel parcel, int i)
    {
        int j = SafeParcelWriter.beginVariableData(parcel, 20293);
        // The nested PasswordSpecification is written with the caller's flags i.
        SafeParcelWriter.writeParcelable(parcel, 1, generatepasswordrequest.b, i);
        SafeParcelWriter.writeInt(parcel, 0x3e8, generatepasswordrequest.a);
        SafeParcelWriter.finishVariableData(parcel, j);
    }

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        int i = SafeParcelReader.validateObjectHeader(parcel);
        int j = 0;
        PasswordSpecification passwordspecification = null;
        do
        {
            if(parcel.dataPosition() >= i)
                break;
            int k = parcel.readInt();
            // The field id is the header's low 16 bits; id 0 and unhandled ids go to
            // skipUnknownField.
            switch(0xffff & k)
            {
            case 0: // '\0'
            default:
                SafeParcelReader.skipUnknownField(parcel, k);
                break;

            case 1: // '\001'
                passwordspecification = SafeParcelReader.createParcelable(parcel, k, PasswordSpecification.CREATOR);
                break;

            case 1000: 
                j = SafeParcelReader.readInt(parcel, k);
                break;
            }
        } while(true);
        // Ending past i means a read overran this object's data, which is rejected with
        // ParseException.
        if(parcel.dataPosition() != i)
        {
            throw new SafeParcelReader.ParseException((new StringBuilder(37)).append("Overread allowed size end=").append(i).toString(), parcel);
        } else
        {
            // An absent id 1 gives a null specification and an absent id 1000 gives j = 0.
            return new GeneratePasswordRequest(j, passwordspecification);
        }
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new GeneratePasswordRequest[i];
    }
}
