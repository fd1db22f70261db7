/*
 * Converts a StopScanRequest to and from a field-tagged parcel carrying one binder as field 1 and
 * a version int as field 1000. The writer derives the binder from the request's callback with
 * asBinder. The reader keeps the raw IBinder and rebuilds the request from it and the version.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.nearby.bootstrap.request.StopScanRequest;

public final class StopScanRequestCreator implements Parcelable.Creator {

	
	
	@Override
	public final Object[] newArray(int size) {
		return new StopScanRequest[size];
	}
	
	@Override
	public final Object createFromParcel(Parcel in) {
		int size = SafeParcelReader.readHeader(in);
		IBinder scannerCallback = null;
		int baseGmsVersion = 0;
	
		
		while(in.dataPosition() < size) {
			int id = in.readInt();
			switch (0xffff & id) {
				case 1:
					scannerCallback = SafeParcelReader.readIBinder(in, id);
					break;
				case 1000:
					baseGmsVersion = SafeParcelReader.readInt(in, id);
					break;
				default:
					SafeParcelReader.skipUnknownField(in, id);
			}
		}
		
		// Reading past the end offset throws ParseException rather than returning a request.
		if (in.dataPosition() != size) {
			throw new SafeParcelReader.ParseException((new StringBuilder(37)).append("Overread allowed size end=").append(size).toString(), in);
		}
		
		return new StopScanRequest(baseGmsVersion, scannerCallback);
	}
	
	public static void writeToParcel(StopScanRequest stopRequest, Parcel dest) {
		int token = SafeParcelWriter.beginObjectHeader(dest, 20293);
		// A null callback becomes a null binder, avoiding a call to asBinder on null.
		IBinder scanCallback = stopRequest.b == null ? (IBinder) null : stopRequest.b.asBinder();
		SafeParcelWriter.writeIBinder(dest, 1, scanCallback);
		SafeParcelWriter.writeInt(dest, 1000, stopRequest.a_3);
		SafeParcelWriter.finishObjectHeader(dest, token);
	}
	
}
