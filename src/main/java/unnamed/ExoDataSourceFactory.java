/*
 * Prepares playback of a single URI with no manifest, and does all of it synchronously inside
 * prepare. One ExtractorSampleSource reads the stream through a DefaultUriDataSource and feeds the
 * video, audio and text renderers. These go straight to the controller's prepareRenderers,
 * together with a bandwidth meter that has no listener. With no pending load there is nothing to
 * cancel, so release is empty.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

public final class ExoDataSourceFactory implements PlaybackController.Preparer {
    private final Context context;
    private final String userAgent;
    private final Uri uri;

    public ExoDataSourceFactory(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }

    @Override
    public void prepare(PlaybackController player) {
        DefaultAllocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
        DefaultBandwidthMeter sampleSource = new DefaultBandwidthMeter(player.eventHandler, null);
        DefaultUriDataSource uriDataSource = new DefaultUriDataSource(context, sampleSource, userAgent);

        // All three renderers read from this one sample source.
        ExtractorSampleSource extractorSampleSource =
                new ExtractorSampleSource(uri, uriDataSource, allocator);

        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, extractorSampleSource,
                MediaCodecSelector.DEFAULT, player.eventHandler, player);

        // No DRM session manager; audio capabilities come from the context.
        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(extractorSampleSource,
                MediaCodecSelector.DEFAULT, null, player.eventHandler, player,
                AudioCapabilities.getCapabilities(context));

        TextTrackRenderer textRenderer = new TextTrackRenderer(extractorSampleSource, player,
                player.eventHandler.getLooper());

        // Slot 3 stays null and becomes a DummyTrackRenderer in prepareRenderers.
        TrackRenderer[] renderers = new TrackRenderer[4];
        renderers[0] = videoRenderer;
        renderers[1] = audioRenderer;
        renderers[2] = textRenderer;
        player.prepareRenderers(renderers, sampleSource);
    }

    @Override
    public void release() {
    }

    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
}
