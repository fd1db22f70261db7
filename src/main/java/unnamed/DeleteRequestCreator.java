/*
 * Writes and reads a DeleteRequest: a nested Credential under id 1 and field a under id 1000
 * (0x3e8). The reader loops over tagged fields until the end offset from validateObjectHeader and
 * throws ParseException if its reads ended past that offset.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.internal.DeleteRequest;

public final class DeleteRequestCreator
    implements Parcelable.Creator
{

    public DeleteRequestCreator()
    {
    }

    public static void writeDeleteRequest(DeleteRequest deleterequest, Parcel parcel, int i)
    {
        int j = SafeParcelWriter.beginVariableData(parcel, 20293);
        // The flags i are forwarded to the nested Credential write.
        SafeParcelWriter.writeParcelable(parcel, 1, deleterequest.b, i);
        SafeParcelWriter.writeInt(parcel, 0x3e8, deleterequest.a);
        SafeParcelWriter.finishVariableData(parcel, j);
    }

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        int i = SafeParcelReader.validateObjectHeader(parcel);
        int j = 0;
        Credential credential = null;
        do
        {
            if(parcel.dataPosition() >= i)
                break;
            int k = parcel.readInt();
            // Masking with 0xffff keeps the field id; id 0 and unhandled ids go to
            // skipUnknownField.
            switch(0xffff & k)
            {
            case 0: // '\0'
            default:
                SafeParcelReader.skipUnknownField(parcel, k);
                break;

            case 1: // '\001'
                credential = SafeParcelReader.createParcelable(parcel, k, Credential.CREATOR);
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
            // If id 1 was absent the credential argument is null, and j is 0 if id 1000 was
            // absent.
            return new DeleteRequest(j, credential);
        }
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new DeleteRequest[i];
    }
}
