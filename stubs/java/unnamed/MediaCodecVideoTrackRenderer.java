// Stand-in for the video player library's MediaCodecVideoTrackRenderer (not served here): reports video size and first frame; decodes nothing.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.MediaFormat;

/**
 * Decodes and draws nothing, unlike the library's renderer. It posts a size event when enabled,
 * and a first-frame event once a valid surface is set while playing, without any frame being
 * drawn. The context, codec selector and clear-samples flag are ignored.
 */
public final class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

    /** Events of the video renderer. */
    public interface EventListener extends MediaCodecTrackRenderer.EventListener {
        void onRenderedFirstFrame();

        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);

        void onDroppedFrames(int count, long elapsedMs, long durationMs);

        void onVideoSessionId(int sessionId);

        void onVideoDisabled();

        void onVideoDecoderInitialized(int decoderName, int processName,
                                       long initializedTimestamp, long initializationDuration);
    }

    private final EventListener eventListener;
    private Surface surface;
    private boolean renderedFirstFrame;

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source,
                                        MediaCodecSelector mediaCodecSelector,
                                        StreamingDrmSessionManager drmSessionManager,
                                        boolean playClearSamplesWithoutKeys, Handler eventHandler,
                                        EventListener eventListener) {
        super(new SampleSource[] {source}, drmSessionManager, eventHandler);
        this.eventListener = eventListener;
    }

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source,
                                        MediaCodecSelector mediaCodecSelector,
                                        Handler eventHandler, EventListener eventListener) {
        this(context, source, mediaCodecSelector, null, false, eventHandler, eventListener);
    }

    @Override
    boolean handlesFormat(MediaFormat format) {
        return format.b != null && format.b.startsWith("video/");
    }

    @Override
    void onEnabled(final MediaFormat format, long positionUs) {
        renderedFirstFrame = false;
        if (format.h > 0 && format.i > 0) {
            // The pixel aspect ratio is fixed at 1 here, whereas the library reports the format's
            // own ratio.
            post(() -> eventListener.onVideoSizeChanged(format.h, format.i, 1f));
        }
    }

    @Override
    void setSurface(Surface surface) {
        this.surface = surface;
        renderedFirstFrame = false;
    }

    @Override
    void seekTo(long positionUs) {
        super.seekTo(positionUs);
        renderedFirstFrame = false;
    }

    @Override
    void doSomeWork(long positionUs, boolean playing) throws java.io.IOException {
        super.doSomeWork(positionUs, playing);
        if (playing && isEnabled() && surface != null && surface.isValid() && !renderedFirstFrame) {
            renderedFirstFrame = true;
            post(eventListener::onRenderedFirstFrame);
        }
    }

    private void post(Runnable event) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(event);
        }
    }
}
