/*
 * Serializes a CredentialRequest as a boolean (id 1), a string array (id 2), two nested
 * CredentialPickerConfig parcelables (ids 3 and 4) and field a (id 1000), and parses the same
 * layout back. The read loop walks tagged fields up to the object's end offset, and a position
 * past that end fails with ParseException.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.CredentialRequest;

public final class CredentialRequestCreator
    implements Parcelable.Creator
{

    public CredentialRequestCreator()
    {
    }

    /**
     * The flags i are forwarded to both nested parcelable writes for fields d and e.
     */
    public static void writeCredentialRequest(CredentialRequest credentialrequest, Parcel parcel, int i)
    {
        int j = SafeParcelWriter.beginVariableData(parcel, 20293);
        SafeParcelWriter.writeBoolean(parcel, 1, credentialrequest.b);
        SafeParcelWriter.writeStringArray(parcel, 2, credentialrequest.c);
        SafeParcelWriter.writeParcelable(parcel, 3, credentialrequest.d, i);
        SafeParcelWriter.writeParcelable(parcel, 4, credentialrequest.e, i);
        SafeParcelWriter.writeInt(parcel, 0x3e8, credentialrequest.a);
        SafeParcelWriter.finishVariableData(parcel, j);
    }

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        int i = SafeParcelReader.validateObjectHeader(parcel);
        CredentialPickerConfig credentialpickerconfig = null;
        CredentialPickerConfig credentialpickerconfig1 = null;
        String as[] = null;
        boolean flag = false;
        int j = 0;
        do
        {
            if(parcel.dataPosition() >= i)
                break;
            int k = parcel.readInt();
            // The field id is header & 0xffff; id 0 and unhandled ids go to skipUnknownField with
            // the full header.
            switch(0xffff & k)
            {
            case 0: // '\0'
            default:
                SafeParcelReader.skipUnknownField(parcel, k);
                break;

            case 1: // '\001'
                flag = SafeParcelReader.readBoolean(parcel, k);
                break;

            case 2: // '\002'
                as = SafeParcelReader.createStringArray(parcel, k);
                break;

            case 3: // '\003'
                // Ids 3 and 4 use the same CREATOR, and the variable names cross:
                // credentialpickerconfig1 holds id 3 and credentialpickerconfig holds id 4.
                credentialpickerconfig1 = SafeParcelReader.createParcelable(parcel, k, CredentialPickerConfig.CREATOR);
                break;

            case 4: // '\004'
                credentialpickerconfig = SafeParcelReader.createParcelable(parcel, k, CredentialPickerConfig.CREATOR);
                break;

            case 1000: 
                j = SafeParcelReader.readInt(parcel, k);
                break;
            }
        } while(true);
        if(parcel.dataPosition() != i)
        {
            throw new SafeParcelReader.ParseException((new StringBuilder(37)).append("Overread allowed size end=").append(i).toString(), parcel);
        } else
        {
            // The configs are passed in id order, id 3 before id 4. A missing config or array
            // stays null, the flag false and j 0.
            return new CredentialRequest(j, flag, as, credentialpickerconfig1, credentialpickerconfig);
        }
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new CredentialRequest[i];
    }
}
