// Stand-in for the video player library's DrmSessionManager (not served here): the DRM scheme it serves and its event listener.
package unnamed;

import java.util.UUID;

public interface DrmManager {

    /** The scheme of the protected streams. */
    UUID SCHEME_UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");

    /** Listener of DRM session events. */
    interface EventListener {
    }
}
