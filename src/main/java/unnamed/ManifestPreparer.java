/*
 * Prepares HLS playback for a PlaybackController. prepare starts one load of the playlist on the
 * event looper. On success, ManifestLoadCallback builds a video sample source, an audio renderer,
 * a text renderer and an ID3 metadata renderer, then passes all four to prepareRenderers. The
 * audio renderer also reads separate audio renditions when the master playlist lists any. A load
 * error goes to notifyPlayerError instead, and release flags the pending callback so a late result
 * is ignored.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.List;

public final class ManifestPreparer implements PlaybackController.Preparer {
    private final Context context;
    private final String userAgent;
    private final String manifestUrl;

    /**
     * Callback of the current prepare; null before the first prepare and after release.
     */
    private ManifestLoadCallback mlCallback;

    public ManifestPreparer(Context context, String userAgent, String manifestUrl) {
        this.context = context;
        this.userAgent = userAgent;
        this.manifestUrl = manifestUrl;
    }

    @Override
    public void prepare(PlaybackController player) {
        mlCallback = new ManifestLoadCallback(context, userAgent, manifestUrl, player);
        mlCallback.manifestLoader.singleLoad(mlCallback.player.eventHandler.getLooper(), mlCallback);
    }

    @Override
    public void release() {
        if (mlCallback != null) {
            mlCallback.released = true;
            mlCallback = null;
        }
    }

    /**
     * Static nested, because unlike DashLoadCallback it needs nothing from the outer instance.
     */
    static final class ManifestLoadCallback implements ManifestFetcher.ManifestListener {

        final ManifestFetcher<HlsPlaylist> manifestLoader;
        final PlaybackController player;
        private final Context context;
        private final String userAgent;
        boolean released;

        public ManifestLoadCallback(Context context, String userAgent, String manifestUrl,
                                    PlaybackController player) {
            this.context = context;
            this.userAgent = userAgent;
            this.player = player;
            // Build the manifest manifestLoader
            HlsPlaylistParser manifestParser = new HlsPlaylistParser();
            // The playlist is fetched through a DefaultUriDataSource that has no bandwidth meter.
            manifestLoader = new ManifestFetcher<>(manifestUrl, new DefaultUriDataSource(context, userAgent),
                    manifestParser);
        }

        @Override
        public void onManifestError(IOException e) {
            if (!released) {
                player.notifyPlayerError(e);
            }
        }

        @Override
        public void onLoadCompleted(Object obj) {
            HlsPlaylist manifest = (HlsPlaylist) obj;
            // A released callback must not build renderers for a controller that has since been
            // prepared again or released.
            if (released) {
                return;
            }

            Handler mainHandler = player.eventHandler;
            DefaultAllocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
            DefaultLoadControl loadControl = new DefaultLoadControl(allocator);
            // Created without a handler or listener, so unlike DownloadJob's meter it sends no
            // bandwidth events. It is still shared by every chunk source and handed to the player.
            DefaultBandwidthMeter sampleSource = new DefaultBandwidthMeter();
            // The same provider instance is passed to every chunk source built below.
            TimestampAdjusterProvider drmHandler = new TimestampAdjusterProvider();

            boolean hasText = false;
            boolean hasAudio = false;
            // Only a master playlist carries subtitle and audio renditions. A media playlist
            // leaves both flags false, so audio and captions then come from the video sample
            // source.
            if (manifest instanceof HlsMasterPlaylist) {
                HlsMasterPlaylist dManifest = (HlsMasterPlaylist) manifest;
                hasText = !dManifest.subtitles.isEmpty();
                hasAudio = !dManifest.audios.isEmpty();
            }

            // Build the video renderer.
            DefaultUriDataSource dataSource = new DefaultUriDataSource(context, sampleSource, userAgent);
            HlsTrackSelector dChunkSource = new HlsTrackSelector(context, 0);
            // The first argument is true only for the video chunk source; the audio and text
            // sources pass false.
            HlsChunkSource chunkSource = new HlsChunkSource(true, dataSource,
                    manifest, dChunkSource, sampleSource, drmHandler);
            // Buffer contribution is 254 × 65,536 = 16,646,144 bytes.
            HlsSampleSource sampleSource2 = new HlsSampleSource(chunkSource, loadControl,
                    254 * BUFFER_SEGMENT_SIZE, mainHandler, player, 0);
            MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, sampleSource2,
                    MediaCodecSelector.DEFAULT, mainHandler, player);
            Id3Parser eventLogger = new Id3Parser();
            // ID3 metadata is read from the video sample source and fills slot 3.
            MetadataTrackRenderer<List<Id3Frame>> drmRendererBuilder =
                    new MetadataTrackRenderer<>(sampleSource2, eventLogger, player, mainHandler.getLooper());

            // Build the audio renderer.
            TrackRenderer audioRenderer;
            if (hasAudio) {
                dataSource = new DefaultUriDataSource(context, sampleSource, userAgent);
                dChunkSource = new HlsTrackSelector(null, 1);
                chunkSource = new HlsChunkSource(false, dataSource, manifest,
                        dChunkSource, sampleSource, drmHandler);
                // Buffer contribution is 54 × 65,536 = 3,538,944 bytes.
                HlsSampleSource audioSampleSource = new HlsSampleSource(chunkSource, loadControl,
                        54 * BUFFER_SEGMENT_SIZE, mainHandler, player, 1);
                // With alternate audio, the renderer is given both the main video source and the
                // rendition source.
                audioRenderer = new MediaCodecAudioTrackRenderer(new SampleSource[]{sampleSource2, audioSampleSource},
                        MediaCodecSelector.DEFAULT, null, player.eventHandler, player,
                        AudioCapabilities.getCapabilities(context));
            } else {
                // Without renditions, audio is taken from the video sample source.
                audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource2, MediaCodecSelector.DEFAULT, null,
                        player.eventHandler, player, AudioCapabilities.getCapabilities(context));
            }

            // Build the text renderer.
            SampleSourceTrackRenderer textRenderer;
            if (hasText) {
                dataSource = new DefaultUriDataSource(context, sampleSource, userAgent);
                dChunkSource = new HlsTrackSelector(null, 2);
                chunkSource = new HlsChunkSource(false, dataSource, manifest,
                        dChunkSource, sampleSource, drmHandler);
                // Buffer contribution is 2 × 65,536 = 131,072 bytes.
                HlsSampleSource textSampleSource = new HlsSampleSource(chunkSource, loadControl,
                        2 * BUFFER_SEGMENT_SIZE, mainHandler, player, 2);
                textRenderer = new TextTrackRenderer(textSampleSource, player, mainHandler.getLooper());
            } else {
                // Without subtitle renditions, EIA-608 captions are read from the video sample
                // source instead.
                textRenderer = new Eia608TrackRenderer(sampleSource2, player, mainHandler.getLooper());
            }

            // Invoke the callback.
            TrackRenderer[] renderers = new TrackRenderer[4];
            renderers[0] = videoRenderer;
            renderers[1] = audioRenderer;
            renderers[2] = textRenderer;
            // All four slots are filled here, so prepareRenderers adds no dummy renderer.
            renderers[3] = drmRendererBuilder;

            player.prepareRenderers(renderers, sampleSource);
        }

    }

    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
}
