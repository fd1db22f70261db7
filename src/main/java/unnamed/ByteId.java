package unnamed;

import java.util.Arrays;

/**
 * Represents an identifier of a beacon.
 */
public abstract class ByteId {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Format the specified byte array as a string coded in hexadecimal, lowercase.
     */
    public static String toHex(byte[] bytes) {

        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask after the shift drops sign extension: byte -1 gives 15 twice, so "ff".
            sb.append(HEX_DIGITS[(b >> 4) & 0xf]).append(HEX_DIGITS[b & 0xf]);
        }
        return sb.toString();
    }

    /**
     * The binary identifier.
     */
    public final byte[] bytes;

    protected ByteId(byte[] bytes) {
        // The array is kept as given, so later changes to it show up in equals, hashCode and
        // toString.
        this.bytes = bytes;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Equal only when the other's class is this class or a superclass of it, and the bytes
        // match element by element.
        if (other == null || !other.getClass().isAssignableFrom(getClass())) {
            return false;
        }
        ByteId that = (ByteId) other;
        return Arrays.equals(this.bytes, that.bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    /**
     * Returns the hex representation of the identifier bytes.
     */
    @Override
    public String toString() {
        return toHex(bytes);
    }
}
