// Stand-in for the services library's safe-parcel writer under its second name (renamed; not served here).
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

public final class ParcelWriter extends SafeParcelWriter {
    private ParcelWriter() {
    }

    public static int beginObject(Parcel parcel, int id) {
        return beginObjectHeader(parcel, id);
    }

    public static void finishObject(Parcel parcel, int start) {
        finishObjectHeader(parcel, start);
    }

    public static void writeBinder(Parcel parcel, int id, IBinder value) {
        writeIBinder(parcel, id, value);
    }
}
