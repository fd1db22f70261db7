/*
 * Writes and reads a CredentialPickerConfig as three booleans under ids 1 to 3 plus field a under
 * id 1000 (0x3e8). The reader loops over tagged fields up to the end offset from
 * validateObjectHeader, keeps the last value seen for each id, and checks that it stopped exactly
 * at that end.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;

public final class CredentialPickerConfigCreator
    implements Parcelable.Creator
{

    public CredentialPickerConfigCreator()
    {
    }

    /**
     * No flags argument is taken because every field is a primitive with no nested parcelable.
     */
    public static void writeCredentialPickerConfig(CredentialPickerConfig credentialpickerconfig, Parcel parcel)
    {
        int i = SafeParcelWriter.beginVariableData(parcel, 20293);
        SafeParcelWriter.writeBoolean(parcel, 1, credentialpickerconfig.b);
        SafeParcelWriter.writeBoolean(parcel, 2, credentialpickerconfig.c);
        SafeParcelWriter.writeBoolean(parcel, 3, credentialpickerconfig.d);
        SafeParcelWriter.writeInt(parcel, 0x3e8, credentialpickerconfig.a);
        SafeParcelWriter.finishVariableData(parcel, i);
    }

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        int i = SafeParcelReader.validateObjectHeader(parcel);
        boolean flag = false;
        boolean flag1 = false;
        boolean flag2 = false;
        int j = 0;
        do
        {
            if(parcel.dataPosition() >= i)
                break;
            int k = parcel.readInt();
            // The low 16 bits of the header are the field id; id 0 and unhandled ids go to
            // skipUnknownField.
            switch(0xffff & k)
            {
            case 0: // '\0'
            default:
                SafeParcelReader.skipUnknownField(parcel, k);
                break;

            case 1: // '\001'
                flag2 = SafeParcelReader.readBoolean(parcel, k);
                break;

            case 2: // '\002'
                flag1 = SafeParcelReader.readBoolean(parcel, k);
                break;

            case 3: // '\003'
                flag = SafeParcelReader.readBoolean(parcel, k);
                break;

            case 1000: 
                j = SafeParcelReader.readInt(parcel, k);
                break;
            }
        } while(true);
        // A position past i means a read overran this object's data, so ParseException is thrown
        // rather than returning a partial object.
        if(parcel.dataPosition() != i)
        {
            throw new SafeParcelReader.ParseException((new StringBuilder(37)).append("Overread allowed size end=").append(i).toString(), parcel);
        } else
        {
            // flag2, flag1 and flag hold ids 1, 2 and 3, so the constructor gets them in id order;
            // missing ids stay false and j stays 0.
            return new CredentialPickerConfig(j, flag2, flag1, flag);
        }
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new CredentialPickerConfig[i];
    }
}
