/*
 * Parcels a ProxyGrpcRequest as a string (id 1), an int (id 2), a long (id 3), a byte array (id
 * 4), a second string (id 5) and field a under id 1000 (0x3e8), and reads the same layout back.
 * The reader collects fields by id up to the end offset from validateObjectHeader, so their order
 * in the stream does not matter, and then checks that it did not read past that end.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.proxy.ProxyGrpcRequest;

public final class ProxyGrpcRequestCreator
    implements Parcelable.Creator
{

    public ProxyGrpcRequestCreator()
    {
    }

    /**
     * No flags argument is needed because every field is a primitive, a string or a byte array.
     */
    public static void writeProxyGrpcRequest(ProxyGrpcRequest proxygrpcrequest, Parcel parcel)
    {
        int i = SafeParcelWriter.beginVariableData(parcel, 20293);
        SafeParcelWriter.writeString(parcel, 1, proxygrpcrequest.b);
        SafeParcelWriter.writeInt(parcel, 2, proxygrpcrequest.c);
        SafeParcelWriter.writeLong(parcel, 3, proxygrpcrequest.d);
        SafeParcelWriter.writeByteArray(parcel, 4, proxygrpcrequest.e);
        SafeParcelWriter.writeString(parcel, 5, proxygrpcrequest.f);
        SafeParcelWriter.writeInt(parcel, 0x3e8, proxygrpcrequest.a);
        SafeParcelWriter.finishVariableData(parcel, i);
    }

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        int i = SafeParcelReader.validateObjectHeader(parcel);
        int j = 0;
        long l = 0L;
        byte abyte0[] = null;
        String s = null;
        int k = 0;
        String s1 = null;
        do
        {
            if(parcel.dataPosition() >= i)
                break;
            int i1 = parcel.readInt();
            // The low 16 bits of the header give the field id; id 0 and unhandled ids go to
            // skipUnknownField.
            switch(0xffff & i1)
            {
            case 0: // '\0'
            default:
                SafeParcelReader.skipUnknownField(parcel, i1);
                break;

            case 1: // '\001'
                s1 = SafeParcelReader.createString(parcel, i1);
                break;

            case 2: // '\002'
                k = SafeParcelReader.readInt(parcel, i1);
                break;

            case 3: // '\003'
                l = SafeParcelReader.readLong(parcel, i1);
                break;

            case 4: // '\004'
                // A missing id 4 leaves the byte array null, not empty.
                abyte0 = SafeParcelReader.createByteArray(parcel, i1);
                break;

            case 5: // '\005'
                s = SafeParcelReader.createString(parcel, i1);
                break;

            case 1000: 
                j = SafeParcelReader.readInt(parcel, i1);
                break;
            }
        } while(true);
        // Ending past i means a field read overran this object's data, so ParseException is
        // thrown.
        if(parcel.dataPosition() != i)
        {
            throw new SafeParcelReader.ParseException((new StringBuilder(37)).append("Overread allowed size end=").append(i).toString(), parcel);
        } else
        {
            // s1 is id 1 and s is id 5; k and l are ids 2 and 3, and missing numbers stay 0.
            return new ProxyGrpcRequest(j, s1, k, l, abyte0, s);
        }
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new ProxyGrpcRequest[i];
    }
}
