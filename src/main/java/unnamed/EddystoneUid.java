/*
 * Value type for a 16-byte identifier wrapped in an EddystoneNamespaceInstance. Equality, hashing
 * and text output all go through that wrapped object.
 */
package unnamed;

import java.util.Arrays;

/**
 * Identifier of an Eddystone-UID beacon: a namespace plus instance, 16 bytes in total.
 */
public final class EddystoneUid {

    private final EddystoneNamespaceInstance uid;

    public EddystoneUid(byte[] idBytes) {
        // Arrays of any other length fail the precondition, and a null array throws
        // NullPointerException when its length is read.
        Preconditions.checkArgument(idBytes.length == 16, "Bytes must be a namespace plus instance (16 bytes).");
        this.uid = new EddystoneNamespaceInstance(idBytes);
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        if(this == o) {
            result = true;
        } else if(!(o instanceof EddystoneUid)) {
            result = false;
        } else {
            EddystoneUid other = (EddystoneUid) o;
            result = Objects.equal(this.uid, other.uid);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{this.uid});
    }

    @Override
    public String toString() {
        String id = ByteId.toHex(uid.bytes);
        // For 16 bytes the hex text is 32 characters; the extra 17 covers "EddystoneUid{id=" plus
        // the closing brace.
        return new StringBuilder(String.valueOf(id).length() + 17).append("EddystoneUid{id=").append(id).append("}").toString();
    }
}
