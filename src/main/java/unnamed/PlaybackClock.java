/*
 * Logs each player event at debug level and each error at error level, prefixed with the seconds
 * elapsed since startTime. It forwards errors, DRM key loads and dropped frames to the
 * PlaybackErrorListener given at construction. The caller sets startTime before events arrive, and
 * the other callbacks only log. reset logs the session end without changing startTime.
 */
package unnamed;

import android.media.MediaCodec;
import android.os.SystemClock;

/**
 * Logs the events of one playback session with the time since startTime, and passes its errors
 * on to the session's PlaybackErrorListener.
 */
public final class PlaybackClock implements PlaybackController.PlayerExtraVideoOptionsListener,
        PlaybackController.PlayerExtraErrorsListener {
    /**
     * Milliseconds on the SystemClock.elapsedRealtime scale. Left at 0, the printed time is the
     * time since boot.
     */
    public long startTime;
    private final PlaybackErrorListener listener;

    public PlaybackClock(PlaybackErrorListener listener) {
        this.listener = listener;
    }

    public void reset() {
        Logger.debug("end [" + sessionTime() + "]");
    }

    private String sessionTime() {
        // The milliseconds are divided as a float: with startTime 1000 and the clock at 3500, this
        // prints 2.5.
        return String.valueOf((SystemClock.elapsedRealtime() - startTime) / 1000f);
    }

    @Override
    public void onRendererStart() {
        Logger.debug("renderer start [" + sessionTime() + "]");
    }

    @Override
    public void onRendererStop() {
        Logger.debug("renderer stop [" + sessionTime() + "]");
    }

    @Override
    public void onFormatEnabled(Representation videoFormat, int trigger) {
        Logger.debug("video format [" + sessionTime() + ", " + videoFormat.id + ", " + trigger + "]");
    }

    @Override
    public void onFormatDisabled(Representation videoFormat, int trigger) {
        Logger.debug("audio format [" + sessionTime() + ", " + videoFormat.id + ", " + trigger + "]");
    }

    @Override
    public void onRendererDisabled(int type) {
        Logger.debug("renderer disabled [" + sessionTime() + ", " + type + "]");
    }

    @Override
    public void onAudioSessionId(int sessionId) {
        Logger.debug("audio session [" + sessionTime() + ", " + sessionId + "]");
    }

    @Override
    public void onVideoDecoderInitialized(int decoderName, int processName,
                                          long initializedTimestamp, long initializationDuration) {
        // Only the decoder name is logged; the two timing values are not used.
        Logger.debug("decoder initialized [" + sessionTime() + ", " + decoderName + "]");
    }

    @Override
    public void onAudioUnderrun(int bufferSize, long bufferSizeMs, long size) {
        // The size argument is not logged.
        Logger.debug("audio underrun [" + sessionTime() + ", " + bufferSize + ", " + bufferSizeMs + "]");
    }

    @Override
    public void onPlayerError(Exception e) {
        Logger.error("player error [" + sessionTime() + "] " + e);
        // Player errors and audio errors both reach onRendererInitializationError.
        listener.onRendererInitializationError(e);
    }

    @Override
    public void onAudioError(Exception e) {
        Logger.error("audio error [" + sessionTime() + "] " + e);
        listener.onRendererInitializationError(e);
    }

    @Override
    public void onDecoderError(MediaCodecTrackRenderer.DecoderInitializationException e) {
        Logger.error("decoder error [" + sessionTime() + "] " + e);
        // Decoder failures keep their specific type, so the listener can tell them apart from
        // other renderer errors.
        listener.onDecoderInitializationError(e);
    }

    @Override
    public void onDrmError(MediaCodec.CryptoException e) {
        Logger.error("crypto error [" + sessionTime() + "] " + e);
        listener.onCryptoError(e);
    }

    @Override
    public void onDrmKeysLoaded() {
        Logger.debug("drm keys loaded [" + sessionTime() + "]");
        // Unlike the other non-error events, a key load is forwarded as well as logged.
        listener.onDrmKeysLoaded();
    }

    @Override
    public void onDrmSessionManagerError(Exception e) {
        Logger.error("drm session error [" + sessionTime() + "] " + e);
        listener.onDrmSessionManagerError(e);
    }

    @Override
    public void onDroppedFrames(int count, long elapsed, long duration) {
        Logger.debug("dropped frames [" + sessionTime() + ", " + count + "]");
        // Only the count and elapsed time are forwarded; duration is neither logged nor passed on.
        listener.onDroppedFrames(count, elapsed);
    }

    @Override
    public void onRenderedFirstFrame() {
        Logger.debug("first frame [" + sessionTime() + "]");
    }

    @Override
    public void onVideoDisabled() {
        Logger.debug("video disabled [" + sessionTime() + "]");
    }
}
