/*
 * Converts CastMediaOptions to and from a Parcel as a series of numbered fields inside an object
 * frame. writeToParcel writes fields 1 through 5 in order and then closes the frame.
 * createFromParcel reads field headers until the frame's end, picks each field by its id and
 * rebuilds the object through its constructor. The field ids used on both sides must stay the
 * same, or data written by one side cannot be read by the other.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

public final class CastMediaOptionsCreator implements Parcelable.Creator {
    public CastMediaOptionsCreator() {
    }

    public static void writeToParcel(CastMediaOptions options, Parcel parcel, int flags) {
        // start is handed to finishObject at the end, so these two calls must bracket every field
        // write.
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeInt(parcel, 1, options.a_3);
        ParcelWriter.writeString(parcel, 2, options.b);
        ParcelWriter.writeString(parcel, 3, options.c);
        IBinder binder;
        // A null d is written as a null binder. Otherwise only its binder crosses the parcel, and
        // createFromParcel gets it back as a raw IBinder.
        if (options.d == null) {
            binder = null;
        } else {
            binder = options.d.asBinder();
        }
        ParcelWriter.writeBinder(parcel, 4, binder);
        ParcelWriter.writeParcelable(parcel, 5, options.e, flags);
        ParcelWriter.finishObject(parcel, start);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CastMediaOptions[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        NotificationOptions notificationOptions = null;
        int end = ParcelReader.readHeader(parcel);
        int versionCode = 0;
        IBinder imagePickerBinder = null;
        String thirdValue = null;
        String secondValue = null;

        // Fields may come in any order. The char cast keeps a header's low 16 bits, and those bits
        // pick the field, so a header whose low 16 bits are 4 is read as the binder. A field that
        // was never written keeps its default of 0 or null.
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch ((char) header) {
            case 1:
                versionCode = ParcelReader.readInt(parcel, header);
                break;
            case 2:
                secondValue = ParcelReader.readString(parcel, header);
                break;
            case 3:
                thirdValue = ParcelReader.readString(parcel, header);
                break;
            case 4:
                imagePickerBinder = ParcelReader.readBinder(parcel, header);
                break;
            case 5:
                notificationOptions = ParcelReader.readParcelable(parcel, header, NotificationOptions.CREATOR);
                break;
            // Unknown ids are skipped rather than rejected, so a parcel with extra fields still
            // parses.
            default:
                ParcelReader.skipField(parcel, header);
            }
        }

        // Stopping anywhere other than exactly at end means a read ran past the frame. That case
        // is reported as a parse error instead of returning a partial object.
        if (parcel.dataPosition() != end) {
            StringBuilder message = new StringBuilder();
            message.append("Overread allowed size end=");
            message.append(end);
            ParcelReader.ParseException exception = new ParcelReader.ParseException(message.toString(), parcel);
            throw exception;
        } else {
            return new CastMediaOptions(versionCode, secondValue, thirdValue, imagePickerBinder, notificationOptions);
        }
    }
}
