// Stand-in for the video player library's MediaCodecTrackRenderer (not served here): a renderer that would decode with the platform codecs.
package unnamed;

import android.media.MediaCodec;
import android.os.Handler;

import java.io.IOException;

public abstract class MediaCodecTrackRenderer extends SampleSourceTrackRenderer {

    /** Events of decoding renderers. */
    public interface EventListener {
        void onDecoderError(DecoderInitializationException e);

        void onDrmError(MediaCodec.CryptoException e);

        void onRendererReady();

        void onRendererStarted();

        void onRendererDisabled(int type);
    }

    /** A decoder could not be set up. */
    public static final class DecoderInitializationException extends Exception {
        public DecoderInitializationException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public final CodecCounters codecCounters = new CodecCounters();
    final Handler eventHandler;
    final StreamingDrmSessionManager drmSessionManager;

    MediaCodecTrackRenderer(SampleSource[] sources, StreamingDrmSessionManager drmSessionManager,
                            Handler eventHandler) {
        super(sources);
        this.drmSessionManager = drmSessionManager;
        this.eventHandler = eventHandler;
    }

    /** A protected stream opens the DRM session with its first chunk's data, and waits for its keys. */
    @Override
    void doSomeWork(long positionUs, boolean playing) throws IOException {
        super.doSomeWork(positionUs, playing);
        DrmInitData.DrmInitDataBuilder drmInitData = drmInitData();
        if (drmSessionManager != null && drmInitData != null) {
            drmSessionManager.open(drmInitData);
            if (drmSessionManager.error != null) {
                throw new IOException(drmSessionManager.error);
            }
        }
    }

    @Override
    boolean isReady() {
        return drmSessionManager == null || drmInitData() == null || drmSessionManager.keysLoaded;
    }
}
