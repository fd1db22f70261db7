/*
 * Converts a Device to and from a field-tagged parcel: three strings as fields 1 to 3, a byte as
 * field 4, and a version int as field 1000. The writer emits them inside an object header. The
 * reader collects them in any order up to the end offset, then passes the version first and the
 * rest in field order to the constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.nearby.bootstrap.Device;

public final class DeviceCreator implements Parcelable.Creator {
	
	public static void writeToParcel(Device device, Parcel parcel) {
		 int size = SafeParcelWriter.beginObjectHeader(parcel, 20293);
		 SafeParcelWriter.writeString(parcel, 1, device.b);
		 SafeParcelWriter.writeString(parcel, 2, device.c);
		 SafeParcelWriter.writeString(parcel, 3, device.d);
		 SafeParcelWriter.writeByte(parcel, 4, device.e);
		 SafeParcelWriter.writeInt(parcel, 1000, device.a);
		 SafeParcelWriter.finishObjectHeader(parcel, size);
		
	}

	@Override
	public final Object createFromParcel(Parcel parcel) {
	
		int size = SafeParcelReader.readHeader(parcel);
		String bluetoothHardwareId = null;
		String bluetoothDiscoveryPrefix = null;
		String bluetoothServicePrefix = null;
		// A missing field 4 leaves the byte at 0, a missing field 1000 leaves the version at 0,
		// and missing strings stay null.
		byte semanticType = 0;
		int baseGmsVersion = 0;
		
		while(parcel.dataPosition() < size) {
			int id = parcel.readInt();
			switch(0xffff & id) {
				case 1:
					bluetoothHardwareId = SafeParcelReader.readString(parcel, id);
					break;
				case 2:
					bluetoothDiscoveryPrefix = SafeParcelReader.readString(parcel, id);
					break;
				case 3:
					bluetoothServicePrefix = SafeParcelReader.readString(parcel, id);
					break;
				case 4:
					semanticType = SafeParcelReader.readByte(parcel, id);
					break;
				case 1000:
					baseGmsVersion = SafeParcelReader.readInt(parcel, id);
					break;
				default:
					SafeParcelReader.skipUnknownField(parcel, id);
			}
			
		}
		
		
		// Ending anywhere but the end offset raises ParseException rather than returning a device.
		if (parcel.dataPosition() != size) {
			throw new SafeParcelReader.ParseException((new StringBuilder(37)).append("Overread allowed size end=").append(size).toString(), parcel);
		}
		
		return new Device(baseGmsVersion, bluetoothHardwareId, bluetoothDiscoveryPrefix, bluetoothServicePrefix, semanticType);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Device[size];
	}

}
