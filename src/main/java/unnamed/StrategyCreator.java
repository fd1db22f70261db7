/*
 * Serializes a Strategy as five ints and one boolean under ids 1 to 6, plus a version int under id
 * 1000, and rebuilds it from a Parcel. createFromParcel reads the tagged fields up to the end
 * offset from validateObjectHeader and sorts each value into a local by its id. It then checks
 * that the reader stopped exactly at end and calls the constructor with the version first.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.nearby.messages.Strategy;

public final class StrategyCreator implements Parcelable.Creator {
    public static void writeStrategy(Strategy strategy, Parcel parcel) {
        int start = SafeParcelWriter.beginObjectHeader(parcel, 20293);
        // Ids 1 to 3 carry e, f and g, id 4 carries the boolean h, ids 5 and 6 carry i and j, and
        // id 1000 carries d.
        SafeParcelWriter.writeInt(parcel, 1, strategy.e);
        SafeParcelWriter.writeInt(parcel, 2, strategy.f);
        SafeParcelWriter.writeInt(parcel, 3, strategy.g);
        SafeParcelWriter.writeBoolean(parcel, 4, strategy.h);
        SafeParcelWriter.writeInt(parcel, 5, strategy.i);
        SafeParcelWriter.writeInt(parcel, 6, strategy.j);
        SafeParcelWriter.writeInt(parcel, 1000, strategy.d);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Strategy[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Missing ids leave zeros and false; for example, a parcel holding only id 1000 with value
        // 1 produces a Strategy with version 1 and every other value 0 or false.
        int secondValue = 0;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int fourthValue = 0;
        boolean flag = false;
        int thirdValue = 0;
        int fifthValue = 0;
        int firstValue = 0;
        int versionCode = 0;
        while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch(0xffff & header) {
                case 1: {
                    firstValue = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 2: {
                    secondValue = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 3: {
                    thirdValue = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 4: {
                    flag = SafeParcelReader.readBoolean(parcel, header);
                    continue;
                }
                case 5: {
                    fourthValue = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 6: {
                    fifthValue = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 1000: {
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                default: {
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
                }
            }
        }

        // A position beyond end means a field overran the object, so ParseException is thrown.
        if(parcel.dataPosition() != end) {
            StringBuilder message = new StringBuilder(37);
            message.append("Overread allowed size end=").append(end);
            throw new SafeParcelReader.ParseException(message.toString(), parcel);
        }

        // Apart from the version, values go to the constructor in id order 1 to 6, with the
        // boolean from id 4 in the fifth argument.
        return new Strategy(versionCode, firstValue, secondValue, thirdValue, flag, fourthValue, fifthValue);
    }
}
