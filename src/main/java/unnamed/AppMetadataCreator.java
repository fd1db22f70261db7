/*
 * Converts an AppMetadata to and from a field-tagged parcel, where field 1 holds a typed list of
 * AppIdentifier entries and field 1000 a version int. createFromParcel loops over fields up to the
 * end offset returned by readHeader. It stops with ParseException if reading ran past that offset.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.nearby.connection.AppIdentifier;
import com.google.android.gms.nearby.connection.AppMetadata;

import java.util.ArrayList;

public final class AppMetadataCreator implements Parcelable.Creator {

	@Override
	public final Object[] newArray(int size) {
		return new AppMetadata[size];
	}
	
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int size = SafeParcelReader.readHeader(parcel);
		ArrayList identifiers = null;
		int baseGmsVersion = 0;
		
		while(parcel.dataPosition() < size) {
			int id = parcel.readInt();
			switch(0xffff & id) {
				case 1:
					// Each list element is built through AppIdentifier.CREATOR. If field 1 is
					// absent, the list passed to the constructor stays null.
					identifiers = SafeParcelReader.createTypedList(parcel, id, AppIdentifier.CREATOR);
					break;
				case 1000:
					baseGmsVersion = SafeParcelReader.readInt(parcel, id);
					break;
				default:
					// Unknown field numbers are skipped rather than rejected, so parcels carrying
					// extra fields still decode.
					SafeParcelReader.skipUnknownField(parcel, id);
			}
		}
		
		if (parcel.dataPosition() != size) {
			throw new SafeParcelReader.ParseException((new StringBuilder(37)).append("Overread allowed size end=").append(size).toString(), parcel);
		}
		
		return new AppMetadata(baseGmsVersion, identifiers);
	}
	
	public static void writeToParcel(AppMetadata metaData, Parcel parcel) {
		int size = SafeParcelWriter.beginObjectHeader(parcel, 20293);
		SafeParcelWriter.writeTypedList(parcel, 1, metaData.b);
		SafeParcelWriter.writeInt(parcel, 1000, metaData.a);
		SafeParcelWriter.finishObjectHeader(parcel, size);
	}
	
}
