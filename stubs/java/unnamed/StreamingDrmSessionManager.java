// Stand-in for the video player library's StreamingDrmSessionManager (not served here): opens the platform DRM for the scheme and, once a renderer opens it with the stream's protection data, asks the licence through its request listener.
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaDrm;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

@TargetApi(18)
public final class StreamingDrmSessionManager implements DrmManager {

    /** Listener of the session's events, told on the event handler's thread. */
    public interface EventListener {
        void onDrmKeysLoaded();

        void onDrmSessionManagerError(Exception e);
    }

    public final MediaDrm mediaDrm;
    final UUID uuid;
    final DrmRequestListener callback;
    final String licenseUrl;
    final StreamDatabase keyStore;
    final String offlineKeySetId;
    private final Handler eventHandler;
    private final EventListener eventListener;
    private boolean opened;
    /** The session's failure once told, thrown then by the renderers that use it. */
    volatile Exception error;
    volatile boolean keysLoaded;

    public StreamingDrmSessionManager(Context context, UUID uuid, Looper playbackLooper,
                                      DrmRequestListener callback, Handler eventHandler,
                                      EventListener eventListener, String licenseUrl,
                                      StreamDatabase keyStore, boolean preferSecureDecoder)
            throws UnsupportedDrmException {
        // The context, playback looper and secure-decoder flag are ignored in this stub; the
        // library's manager runs its session work on the playback looper.
        this(uuid, callback, eventHandler, eventListener, licenseUrl, keyStore, null);
    }

    public StreamingDrmSessionManager(Context context, UUID uuid, Looper playbackLooper,
                                      DrmRequestListener callback, Handler eventHandler,
                                      EventListener eventListener, String offlineKeySetId)
            throws UnsupportedDrmException {
        this(uuid, callback, eventHandler, eventListener, null, null, offlineKeySetId);
    }

    private StreamingDrmSessionManager(UUID uuid, DrmRequestListener callback, Handler eventHandler,
                                       EventListener eventListener, String licenseUrl,
                                       StreamDatabase keyStore, String offlineKeySetId)
            throws UnsupportedDrmException {
        this.uuid = uuid;
        this.callback = callback;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.licenseUrl = licenseUrl;
        this.keyStore = keyStore;
        this.offlineKeySetId = offlineKeySetId;
        try {
            mediaDrm = new MediaDrm(uuid);
        } catch (Exception e) {
            throw new UnsupportedDrmException(1, e);
        }
    }

    /**
     * Opens a session for the stream's init data of this scheme, once: its key request goes to
     * the request listener on a thread of its own and the answer to the platform DRM.
     */
    synchronized void open(DrmInitData.DrmInitDataBuilder drmInitData) {
        if (opened) {
            return;
        }
        opened = true;
        final DrmInitData.SchemeData schemeData = drmInitData.schemeData.get(uuid);
        new Thread(() -> {
            try {
                if (schemeData == null) {
                    throw new IllegalStateException("Media does not support uuid: " + uuid);
                }
                // No provisioning here: an unprovisioned device simply fails, whereas the
                // library's manager first fetches and applies a provisioning response.
                byte[] sessionId = mediaDrm.openSession();
                KeyResponse response = callback.requestLicense(mediaDrm.getKeyRequest(sessionId,
                        schemeData.data, schemeData.mimeType, keyStore != null
                                ? MediaDrm.KEY_TYPE_OFFLINE : MediaDrm.KEY_TYPE_STREAMING, null));
                mediaDrm.provideKeyResponse(sessionId, response.data);
                keysLoaded = true;
                post(eventListener::onDrmKeysLoaded);
            } catch (Exception e) {
                post(() -> eventListener.onDrmSessionManagerError(e));
                error = e;
            }
        }, "DrmRequest").start();
    }

    private void post(Runnable event) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(event);
        }
    }
}
