// Stand-in for the video player library's DrmInitData (not served here): protection data per DRM scheme.
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class DrmInitData {

    private DrmInitData() {
    }

    /** Init data keyed by scheme. */
    public static final class DrmInitDataBuilder {

        final Map<UUID, SchemeData> schemeData = new LinkedHashMap<>();

        public void put(UUID schemeUuid, SchemeData data) {
            schemeData.put(schemeUuid, data);
        }
    }

    public static final class SchemeData {

        public final String mimeType;
        public final byte[] data;

        public SchemeData(String mimeType, byte[] data) {
            this.mimeType = mimeType;
            this.data = data;
        }
    }
}
