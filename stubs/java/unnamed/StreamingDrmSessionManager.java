// Stand-in for the video player library's StreamingDrmSessionManager (not served here): opens the platform DRM for the scheme; no licence work.
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaDrm;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

@TargetApi(18)
public final class StreamingDrmSessionManager implements DrmManager {

    /** Listener of the session's events. */
    public interface EventListener {
    }

    public final MediaDrm mediaDrm;
    final UUID uuid;
    final DrmRequestListener callback;
    final String licenseUrl;
    final StreamDatabase keyStore;
    final String offlineKeySetId;

    public StreamingDrmSessionManager(Context context, UUID uuid, Looper playbackLooper,
                                      DrmRequestListener callback, Handler eventHandler,
                                      EventListener eventListener, String licenseUrl,
                                      StreamDatabase keyStore, boolean preferSecureDecoder)
            throws UnsupportedDrmException {
        this(uuid, callback, licenseUrl, keyStore, null);
    }

    public StreamingDrmSessionManager(Context context, UUID uuid, Looper playbackLooper,
                                      DrmRequestListener callback, Handler eventHandler,
                                      EventListener eventListener, String offlineKeySetId)
            throws UnsupportedDrmException {
        this(uuid, callback, null, null, offlineKeySetId);
    }

    private StreamingDrmSessionManager(UUID uuid, DrmRequestListener callback, String licenseUrl,
                                       StreamDatabase keyStore, String offlineKeySetId)
            throws UnsupportedDrmException {
        this.uuid = uuid;
        this.callback = callback;
        this.licenseUrl = licenseUrl;
        this.keyStore = keyStore;
        this.offlineKeySetId = offlineKeySetId;
        try {
            mediaDrm = new MediaDrm(uuid);
        } catch (Exception e) {
            throw new UnsupportedDrmException(1, e);
        }
    }
}
