/*
 * Parcels a PasswordSpecification: a string (id 1), a string list (id 2), an integer list (id 3),
 * two ints (ids 4 and 5) and field c under id 1000. Most fields go through SafeParcelWriter and
 * SafeParcelReader helpers, but the integer list is framed and read by hand as a count followed by
 * that many ints. The reader walks tagged fields up to the end offset from validateObjectHeader
 * and rejects a stream that ends beyond it.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.credentials.PasswordSpecification;

import java.util.ArrayList;
import java.util.List;

public final class PasswordSpecificationCreator
    implements Parcelable.Creator
{

    public PasswordSpecificationCreator()
    {
    }

    public static void writePasswordSpecification(PasswordSpecification passwordspecification, Parcel parcel)
    {
        int i = SafeParcelWriter.beginVariableData(parcel, 20293);
        SafeParcelWriter.writeString(parcel, 1, passwordspecification.d);
        SafeParcelWriter.writeStringList(parcel, 2, passwordspecification.e);
        // A null list writes nothing for id 3, so the reader leaves that field null.
        List<Integer> list = passwordspecification.f;
        if(list != null)
        {
            // The list gets its own frame under id 3, opened here and closed with
            // finishVariableData(parcel, j). Each element is unboxed with intValue, so elements
            // must not be null.
            int j = SafeParcelWriter.beginVariableData(parcel, 3);
            int l = list.size();
            // The count comes first, then the values: a list of 4 and 8 is written as 2, 4, 8.
            parcel.writeInt(l);
            for(int i1 = 0; i1 < l; i1++)
            {
                Integer integer = list.get(i1);
                parcel.writeInt(integer.intValue());
            }

            SafeParcelWriter.finishVariableData(parcel, j);
        }
        SafeParcelWriter.writeInt(parcel, 4, passwordspecification.g);
        SafeParcelWriter.writeInt(parcel, 5, passwordspecification.h);
        SafeParcelWriter.writeInt(parcel, 0x3e8, passwordspecification.c);
        SafeParcelWriter.finishVariableData(parcel, i);
    }

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        ArrayList arraylist = null;
        int i = SafeParcelReader.validateObjectHeader(parcel);
        String s = null;
        ArrayList arraylist1 = null;
        int j = 0;
        int k = 0;
        int l = 0;
        do
        {
            if(parcel.dataPosition() >= i)
                break;
            int i1 = parcel.readInt();
            switch(0xffff & i1)
            {
            case 0: // '\0'
            default:
                SafeParcelReader.skipUnknownField(parcel, i1);
                break;

            case 1: // '\001'
                s = SafeParcelReader.createString(parcel, i1);
                break;

            case 2: // '\002'
                arraylist1 = SafeParcelReader.createStringList(parcel, i1);
                break;

            case 3: // '\003'
                // j1 is the payload size returned by readSize and k1 the position where the
                // payload starts; a size of zero yields null rather than an empty list.
                int j1 = SafeParcelReader.readSize(parcel, i1);
                int k1 = parcel.dataPosition();
                if(j1 == 0)
                {
                    arraylist = null;
                } else
                {
                    arraylist = new ArrayList();
                    int i2 = parcel.readInt();
                    for(int k2 = 0; k2 < i2; k2++)
                        arraylist.add(Integer.valueOf(parcel.readInt()));

                    // Reading resumes at payload start plus size, not where the loop stopped: with
                    // k1 = 100 and j1 = 12 it resumes at 112, just after a count and two 4-byte
                    // ints.
                    parcel.setDataPosition(j1 + k1);
                }
                break;

            case 4: // '\004'
                l = SafeParcelReader.readInt(parcel, i1);
                break;

            case 5: // '\005'
                k = SafeParcelReader.readInt(parcel, i1);
                break;

            case 1000: 
                j = SafeParcelReader.readInt(parcel, i1);
                break;
            }
        } while(true);
        if(parcel.dataPosition() != i)
        {
            throw new SafeParcelReader.ParseException((new StringBuilder(37)).append("Overread allowed size end=").append(i).toString(), parcel);
        } else
        {
            // Ids 4 and 5 are passed as l then k, matching fields g and h on the write side;
            // absent lists and string stay null and absent ints 0.
            return new PasswordSpecification(j, s, arraylist1, arraylist, l, k);
        }
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new PasswordSpecification[i];
    }
}
