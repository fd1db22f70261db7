/*
 * Converts an AppIdentifier to and from a field-tagged parcel. writeToParcel emits the package
 * name as field 1 and a version int as field 1000 inside an object header. createFromParcel reads
 * fields until the header's end offset and rebuilds the object from them.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.nearby.connection.AppIdentifier;

public final class AppIdentifierCreator implements Parcelable.Creator {

	@Override
	public final Object[] newArray(int size) {
		return new AppIdentifier[size];
	}
	
	@Override
	public final Object createFromParcel(Parcel parcel) {

		int size = SafeParcelReader.readHeader(parcel);
		String packageName = null;
		int baseGmsVersion = 0;
		
		while(parcel.dataPosition() < size) {
			int id = parcel.readInt();
			// Only the low 16 bits select the field, so fields may arrive in any order. For
			// example, a header word 0x000403E8 maps to case 1000. A field missing from the parcel
			// keeps its null or 0 default.
			switch(0xffff & id) {
				case 1:
					packageName = SafeParcelReader.readString(parcel, id);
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
		
		return new AppIdentifier(baseGmsVersion, packageName);
	}

	public static void writeToParcel(AppIdentifier identifier, Parcel parcel) {
		int size = SafeParcelWriter.beginObjectHeader(parcel, 20293);
		SafeParcelWriter.writeString(parcel, 1, identifier.b);
		SafeParcelWriter.writeInt(parcel, 1000, identifier.a);
		SafeParcelWriter.finishObjectHeader(parcel, size);
	}
	
	
}
