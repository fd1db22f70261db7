/*
 * Value type for a 20-byte iBeacon identifier wrapped in an IBeaconProximity. Equality and hashing
 * delegate to that object, and toString prints its UUID, major and minor.
 */
package unnamed;

import java.util.Arrays;

/**
 * Identifies the unique ID of an iBeacon.
 */
public final class IBeaconId {

    private final IBeaconProximity beaconId;

    public IBeaconId(byte[] idBytes) {
        // Only exactly 20 bytes pass; a null array throws NullPointerException when its length is
        // read.
        Preconditions.checkArgument(idBytes.length == 20, "iBeacon ID must be a UUID, a major, and a minor (20 total bytes).");
        this.beaconId = new IBeaconProximity(idBytes);
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        if(this == o) {
            result = true;
        } else if(!(o instanceof IBeaconId)) {
            result = false;
        } else {
            IBeaconId other = (IBeaconId) o;
            result = Objects.equal(this.beaconId, other.beaconId);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{this.beaconId});
    }

    @Override
    public String toString() {
        String uuid = String.valueOf(beaconId.getUuid());
        short major = beaconId.getMajor();
        short minor = beaconId.getMinor();
        // The extra 53 covers 41 literal characters plus up to 6 for each signed short, as in
        // "-32768".
        return new StringBuilder(String.valueOf(uuid).length() + 53).append("IBeaconId{proximityUuid=").append(uuid).append(", major=").append(major).append(", minor=").append(minor).append("}").toString();
    }
}
