// Stand-in for the services library's safe-parcel reader under its second name (renamed; not served here).
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

public final class ParcelReader extends SafeParcelReader {
    private ParcelReader() {
    }

    public static IBinder readBinder(Parcel parcel, int header) {
        return readIBinder(parcel, header);
    }

    public static void skipField(Parcel parcel, int header) {
        skipUnknownField(parcel, header);
    }
}
