// Stand-in for the video player library's MediaCodecAudioTrackRenderer (not served here): takes the audio tracks; plays nothing.
package unnamed;

import android.os.Handler;

import com.google.android.exoplayer.MediaFormat;

/**
 * Keeps its listener and audio capabilities but decodes and plays nothing, unlike the library's
 * renderer, which decodes with the platform codecs and plays through an audio track; the codec
 * selector argument is ignored.
 */
public final class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {

    /** Events of the audio renderer. */
    public interface EventListener extends MediaCodecTrackRenderer.EventListener {
        void onAudioError(Exception e);

        void onAudioUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);

        void onAudioSessionId(int sessionId);
    }

    final EventListener eventListener;
    final AudioCapabilities audioCapabilities;

    public MediaCodecAudioTrackRenderer(SampleSource[] sources,
                                        MediaCodecSelector mediaCodecSelector,
                                        StreamingDrmSessionManager drmSessionManager,
                                        Handler eventHandler, EventListener eventListener,
                                        AudioCapabilities audioCapabilities) {
        super(sources, drmSessionManager, eventHandler);
        this.eventListener = eventListener;
        this.audioCapabilities = audioCapabilities;
    }

    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector,
                                        StreamingDrmSessionManager drmSessionManager,
                                        Handler eventHandler, EventListener eventListener,
                                        AudioCapabilities audioCapabilities) {
        this(new SampleSource[] {source}, mediaCodecSelector, drmSessionManager, eventHandler,
                eventListener, audioCapabilities);
    }

    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector,
                                        Handler eventHandler, EventListener eventListener) {
        this(new SampleSource[] {source}, mediaCodecSelector, null, eventHandler, eventListener,
                null);
    }

    @Override
    boolean handlesFormat(MediaFormat format) {
        // The library also asks its codec selector for a decoder before taking a track; here a
        // prefix check on b alone decides.
        return format.b != null && format.b.startsWith("audio/");
    }
}
