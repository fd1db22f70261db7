// Stand-in for the services library's beacon proximity id bytes (renamed; not served here): a 16-byte UUID, a 2-byte major and a 2-byte minor.
package unnamed;

import java.nio.ByteBuffer;
import java.util.UUID;

final class IBeaconProximity extends ByteId {
    IBeaconProximity(byte[] bytes) {
        super(bytes);
    }

    UUID getUuid() {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return new UUID(buffer.getLong(0), buffer.getLong(8));
    }

    short getMajor() {
        return ByteBuffer.wrap(bytes).getShort(16);
    }

    short getMinor() {
        return ByteBuffer.wrap(bytes).getShort(18);
    }
}
