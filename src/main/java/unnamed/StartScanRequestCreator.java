/*
 * Converts a StartScanRequest to and from a field-tagged parcel holding two binder fields, a byte
 * as field 3 and a version int as field 1000. The writer turns the request's two callback objects
 * into binders with asBinder. The reader keeps the raw IBinder values and hands them to the
 * constructor after the version and the byte.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.nearby.bootstrap.request.StartScanRequest;

public final class StartScanRequestCreator implements Parcelable.Creator {

	@Override
	public final  Object[] newArray(  int size) {
		return new StartScanRequest[size];
	}
	
	@Override
	public final  Object createFromParcel( Parcel parcel) {
		int size = SafeParcelReader.readHeader(parcel);
		byte mediumMask = 0;
		IBinder errorCallback = null;
		IBinder scannerCallback = null;
		int  baseGmsVersion = 0;
		
		while(parcel.dataPosition() < size) {
			int id = parcel.readInt();
			switch (0xffff & id) {
				case 1:
					errorCallback = SafeParcelReader.readIBinder(parcel, id);
					break;
				case 2:
					scannerCallback = SafeParcelReader.readIBinder(parcel, id);
					break;
				case 3:
					mediumMask = SafeParcelReader.readByte(parcel, id);
					break;
				case 1000:
					baseGmsVersion = SafeParcelReader.readInt(parcel, id);
					break;
				default:
					SafeParcelReader.skipUnknownField(parcel, id);
			}
						
		}
		
		if (parcel.dataPosition() != size) {
			throw new SafeParcelReader.ParseException((new StringBuilder(37)).append("Overread allowed size end=").append(size).toString(), parcel);
		}
		
		// Constructor order differs from field order: version, field 3's byte, then the binders
		// from fields 1 and 2.
		return new StartScanRequest(baseGmsVersion, mediumMask, errorCallback, scannerCallback);
	}
	
	
	public static void writeToParcel( StartScanRequest startRequest,  Parcel dest) {
		 int token = SafeParcelWriter.beginObjectHeader(dest, 20293);
		 // A null callback is written as a null binder instead of calling asBinder on it, which
		 // would throw NullPointerException.
		 IBinder errorBinder = startRequest.b == null ? (IBinder) null : startRequest.b.asBinder();
		 SafeParcelWriter.writeIBinder(dest, 1, errorBinder );
		 IBinder scanBinder = startRequest.c == null ? (IBinder) null : startRequest.c.asBinder();
		 SafeParcelWriter.writeIBinder(dest, 2, scanBinder);
		 SafeParcelWriter.writeByte(dest, 3, startRequest.d);
		 SafeParcelWriter.writeInt(dest, 1000, startRequest.a_3);
		 SafeParcelWriter.finishObjectHeader(dest, token);
	}
	
}
