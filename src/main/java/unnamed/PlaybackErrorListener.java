package unnamed;

import android.media.MediaCodec;

/**
 * Receives the internal errors and load events of a playback session, through the session's
 * PlaybackClock. The bandwidth and dropped-frame reports are optional.
 */
public interface PlaybackErrorListener {
    /**
     * These defaults do nothing, so an implementer overrides only the reports it needs; every
     * other method must be implemented.
     */
    default void onBandwidthSample(int elapsedMs, long bytes, long bitrate) {
    }

    default void onDroppedFrames(int count, long elapsed) {
    }

    void onRendererInitializationError(Exception e);

    void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e);

    void onCryptoError(MediaCodec.CryptoException e);

    void onLoadError(int sourceId);

    void onDrmSessionManagerError(Exception e);

    void onDrmKeysLoaded();
}
