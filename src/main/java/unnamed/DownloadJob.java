/*
 * Prepares DASH playback, with optional Widevine DRM, for a PlaybackController. prepare creates a
 * DashLoadCallback that fetches the manifest once on the controller's event looper. When that load
 * completes, the callback sets up the DRM session if a DrmRequestListener was given, builds video,
 * audio and text renderers over the same manifest fetcher, load control and bandwidth meter, and
 * hands them to prepareRenderers. Manifest and DRM failures go to notifyPlayerError instead.
 * release flags the pending callback so a late result is dropped, while the constructors write
 * process-wide state: the static context and DashChunkSource's bitrate bounds.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Pair;

import java.io.File;
import java.io.IOException;

public final class DownloadJob implements PlaybackController.Preparer {

    /**
     * Static, so each new DownloadJob replaces the context that every instance uses on its next
     * prepare.
     */
    private static Context appContext;
    private final String userAgent, manifestUrl, drmLicenseUrl;
    private final boolean preferSecureDecoder;
    private final DrmRequestListener drmCallback;
    /**
     * Passed into the streaming StreamingDrmSessionManager in createDrmSessionPair; the first
     * constructor leaves it null.
     */
    private final StreamDatabase drmSessionManager;

    /**
     * Callback of the current prepare; null before the first prepare and after release.
     */
    private DashLoadCallback dlCallback;

    /**
     * Leaves the StreamDatabase null and takes the secure-decoder preference from the caller.
     */
    public DownloadJob(Context context, String userAgent, String drmLicenseUrl,
                       String manifestUrl, DrmRequestListener drmRequestListener,
                       int minBitrate, int maxBitrate, boolean useSecuredDecoder) {
        appContext = context;
        this.userAgent = userAgent;
        // Case-insensitive suffix check: "a/b.ism" becomes "a/b.ism/Manifest", while
        // "a/b.ism/MANIFEST" is kept unchanged.
        this.manifestUrl = UrlUtils.toLowerInvariant(manifestUrl).endsWith("/manifest")
                ? manifestUrl : manifestUrl + "/Manifest";
        this.drmCallback = drmRequestListener;
        this.drmLicenseUrl = drmLicenseUrl;
        this.drmSessionManager = null;
        this.preferSecureDecoder = useSecuredDecoder;
        // These are static fields, so the most recently constructed job sets the bitrate bounds
        // for every DashChunkSource.
        DashChunkSource.minBitrate = minBitrate;
        DashChunkSource.maxBitrate = maxBitrate;
    }

    /**
     * Same setup, but with a StreamDatabase for the DRM session and preferSecureDecoder fixed to
     * true. With that value getSecurityLevelValue always returns 3, whatever the device level.
     */
    public DownloadJob(Context context, String userAgent, StreamDatabase drmSessionManager,
                       String drmLicenseUrl, String manifestUrl, DrmRequestListener drmRequestListener,
                       int minBitrate, int maxBitrate) {
        appContext = context;
        this.userAgent = userAgent;
        this.manifestUrl = UrlUtils.toLowerInvariant(manifestUrl).endsWith("/manifest")
                ? manifestUrl : manifestUrl + "/Manifest";
        this.drmCallback = drmRequestListener;
        this.drmLicenseUrl = drmLicenseUrl;
        this.drmSessionManager = drmSessionManager;
        this.preferSecureDecoder = true;
        DashChunkSource.minBitrate = minBitrate;
        DashChunkSource.maxBitrate = maxBitrate;
    }

    @Override
    public void prepare(PlaybackController player) {
        dlCallback = new DashLoadCallback(appContext, userAgent, manifestUrl, drmCallback, player);
        // Loading on the event handler's looper delivers onLoadCompleted and onManifestError on
        // that thread.
        dlCallback.manifestLoader.singleLoad(dlCallback.player.eventHandler.getLooper(), dlCallback);
    }

    @Override
    public void release() {
        if (dlCallback != null) {
            // Both callbacks read this flag, so a manifest load still in flight ends without
            // touching the player.
            dlCallback.released = true;
            dlCallback = null;
        }
    }

    /**
     * Inner rather than static so that createDrmSessionPair can read the outer drmLicenseUrl,
     * StreamDatabase, offline-key fields and preferSecureDecoder.
     */
    final class DashLoadCallback implements ManifestFetcher.ManifestListener {

        final ManifestFetcher<Manifest> manifestLoader;
        final PlaybackController player;
        private final String userAgent;
        private final Context context;
        private final DrmRequestListener drmCallback;
        boolean released;

        public DashLoadCallback(Context context, String userAgent, String manifestUrl,
                                DrmRequestListener drmRequestListener, PlaybackController playbackController) {
            this.context = context;
            this.userAgent = userAgent;
            this.drmCallback = drmRequestListener;
            this.player = playbackController;
            // Build the manifest manifestLoader
            ManifestParser manifestParser = new ManifestParser();
            // This one fetcher is later shared by the video, audio and text chunk sources.
            manifestLoader = new ManifestFetcher<>(manifestUrl,
                    new HttpDataSource(userAgent), manifestParser);
        }

        @Override
        public void onManifestError(IOException e) {
            if (!released) {
                player.notifyPlayerError(e);
            }
        }

        @Override
        public void onLoadCompleted(Object obj) {
            // A released callback must not build renderers for a controller that has since been
            // prepared again or released.
            if (released) {
                return;
            }

            // Check drm support if necessary.
            Handler mainHandler = player.eventHandler;
            // Segments are 65,536 bytes. The single load control built on this allocator is shared
            // by all three sample sources, so they draw from one buffer pool.
            DefaultAllocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
            DefaultLoadControl loadControl = new DefaultLoadControl(allocator);
            // Reports bandwidth events to the player and drives the video format evaluator; it is
            // also handed to the player together with the renderers.
            DefaultBandwidthMeter sampleSource = new DefaultBandwidthMeter(mainHandler, player);
            StreamingDrmSessionManager drmSessionManager = null;
            boolean drmKeysLoaded = false;
            // DRM is set up only when a request listener was given; otherwise drmSessionManager
            // stays null and drmKeysLoaded stays false.
            if (this.drmCallback != null) {
                // Below API 18 playback fails at once and no renderers are built.
                if (UrlUtils.SDK_INT < 18) {
                    player.notifyPlayerError(new UnsupportedDrmException());
                    return;
                }
                try {
                    Pair<StreamingDrmSessionManager, Boolean> pair = createDrmSessionPair(player, drmCallback);
                    drmSessionManager = pair.first;
                    drmKeysLoaded = pair.second;
                    // On level value 1 the flag given to the video track selector becomes the
                    // rooted result. On any other value, including the 3 returned whenever
                    // preferSecureDecoder is true, it is true.
                    if (getSecurityLevelValue(drmSessionManager, preferSecureDecoder) == 1) {
                        // On L1 devices the protected HD content is filtered only when the device looks rooted.
                        String buildTags = Build.TAGS;
                        // Cheapest check first: each later check runs only while nothing has been
                        // found, so the order is build tags, then su paths, then running which.
                        boolean rooted = buildTags != null && buildTags.contains("test-keys");
                        if (!rooted) {
                            String[] suPaths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
                                    "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su",
                                    "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su"};
                            for (String suPath : suPaths) {
                                if (new File(suPath).exists()) {
                                    rooted = true;
                                    break;
                                }
                            }
                            if (!rooted) {
                                rooted = RootUtils.isDeviceRooted();
                            }
                        }
                        drmKeysLoaded = rooted;
                    } else {
                        drmKeysLoaded = true;
                    }
                } catch (UnsupportedDrmException e) {
                    player.notifyPlayerError(e);
                    return;
                }
            }

            // Build the video renderers.
            DefaultUriDataSource dataSource = new DefaultUriDataSource(context, sampleSource, userAgent);
            ManifestFetcher<Manifest> videoFetcher = manifestLoader;
            // Only the video selector gets the context, true and the DRM-derived flag; the audio
            // and text selectors get null, false and false.
            StreamTrackSelector videoTrackSelector = new StreamTrackSelector(1, context, true, drmKeysLoaded);
            // Only the video chunk source gets a format evaluator, fed by the shared bandwidth
            // meter; audio and text pass null.
            TrackSelector.AdaptiveEvaluator formatEvaluator = new TrackSelector.AdaptiveEvaluator(sampleSource);
            DashChunkSource videoChunkSource = new DashChunkSource(videoFetcher,
                    videoTrackSelector, dataSource, formatEvaluator, MIN_LOAD_RETRY_DELAY_MS);

            // Buffer contribution is 65,536 × 200 = 13,107,200 bytes. The last argument (0 video,
            // 1 audio, 2 text) tells the three sources apart.
            ChunkSampleSource videoSampleSource = new ChunkSampleSource(videoChunkSource, loadControl,
                    BUFFER_SEGMENT_SIZE * VIDEO_BUFFER_SEGMENTS, mainHandler, player,
                    0);
            // The DRM session manager reaches the renderer only above API 17; on lower levels the
            // renderer is built without it.
            MediaCodecVideoTrackRenderer videoRenderer = Build.VERSION.SDK_INT > 17
                    ? new MediaCodecVideoTrackRenderer(context, videoSampleSource, MediaCodecSelector.DEFAULT,
                    drmSessionManager, true, mainHandler, player)
                    : Build.VERSION.SDK_INT >= 16
                    ? new MediaCodecVideoTrackRenderer(context, videoSampleSource, MediaCodecSelector.DEFAULT,
                    mainHandler, player)
                    : new MediaCodecVideoTrackRenderer(context, videoSampleSource, MediaCodecSelector.DEFAULT,
                    mainHandler, player);

            // Build the audio renderer.
            dataSource = new DefaultUriDataSource(context, sampleSource, userAgent);
            // The same fetcher again: the audio and text chunk sources read the one manifest
            // loaded above.
            videoFetcher = manifestLoader;
            StreamTrackSelector audioTrackSelector = new StreamTrackSelector(0, null, false, false);
            DashChunkSource audioChunkSource = new DashChunkSource(videoFetcher,
                    audioTrackSelector, dataSource, null, MIN_LOAD_RETRY_DELAY_MS);
            // Buffer contribution is 65,536 × 54 = 3,538,944 bytes.
            ChunkSampleSource audioSampleSource = new ChunkSampleSource(audioChunkSource, loadControl,
                    BUFFER_SEGMENT_SIZE * AUDIO_BUFFER_SEGMENTS, mainHandler, player,
                    1);
            // Likewise, the DRM session manager and the device audio capabilities are passed only
            // above API 17.
            MediaCodecAudioTrackRenderer audioRenderer = Build.VERSION.SDK_INT > 17
                    ? new MediaCodecAudioTrackRenderer(audioSampleSource, MediaCodecSelector.DEFAULT,
                    drmSessionManager, mainHandler, player, AudioCapabilities.getCapabilities(context))
                    : new MediaCodecAudioTrackRenderer(audioSampleSource, MediaCodecSelector.DEFAULT,
                    mainHandler, player);

            // Build the text renderer.
            dataSource = new DefaultUriDataSource(context, sampleSource, userAgent);
            videoFetcher = manifestLoader;
            StreamTrackSelector textTrackSelector = new StreamTrackSelector(2, null, false, false);
            DashChunkSource textChunkSource = new DashChunkSource(videoFetcher,
                    textTrackSelector, dataSource, null, MIN_LOAD_RETRY_DELAY_MS);
            // Buffer contribution is 65,536 × 2 = 131,072 bytes.
            ChunkSampleSource textSampleSource = new ChunkSampleSource(textChunkSource, loadControl,
                    BUFFER_SEGMENT_SIZE * TEXT_BUFFER_SEGMENTS, mainHandler, player,
                    2);
            // Cues are delivered to the player on the event handler's looper.
            TextTrackRenderer textRenderer = new TextTrackRenderer(textSampleSource, player,
                    player.eventHandler.getLooper());

            // Invoke the callback.
            TrackRenderer[] renderers = new TrackRenderer[4];
            renderers[0] = videoRenderer;
            renderers[1] = audioRenderer;
            renderers[2] = textRenderer;
            player.prepareRenderers(renderers, sampleSource);
        }

        /**
         * Builds the Widevine session manager, which runs on the playback looper and reports on
         * the event handler, and pairs it with whether the level value is 1. The streaming branch
         * uses the license URL, the StreamDatabase and the secure preference; the offline branch
         * uses offlineKeySetId. Any exception, including one from the level query, is rethrown as
         * UnsupportedDrmException(1, e). onLoadCompleted recomputes the flag itself.
         */
        private Pair<StreamingDrmSessionManager, Boolean> createDrmSessionPair(PlaybackController player,
                DrmRequestListener drmRequestListener) throws UnsupportedDrmException {
            try {
                boolean drmKeysLoaded;
                Pair<StreamingDrmSessionManager, Boolean> pair;
                if (!useOfflineKeys) {
                    StreamingDrmSessionManager drmSessionManager = new StreamingDrmSessionManager(context,
                            DrmSupport.WIDEVINE_UUID, player.getPlaybackLooper(),
                            drmRequestListener, player.eventHandler, player, drmLicenseUrl,
                            DownloadJob.this.drmSessionManager, preferSecureDecoder);
                    drmKeysLoaded = getSecurityLevelValue(drmSessionManager,
                            preferSecureDecoder) == 1;
                    pair = Pair.create(drmSessionManager, drmKeysLoaded);
                } else {
                    StreamingDrmSessionManager drmSessionManager = new StreamingDrmSessionManager(context,
                            DrmSupport.WIDEVINE_UUID, player.getPlaybackLooper(),
                            drmRequestListener, player.eventHandler, player, offlineKeySetId);
                    drmKeysLoaded = getSecurityLevelValue(drmSessionManager,
                            preferSecureDecoder) == 1;
                    pair = Pair.create(drmSessionManager, drmKeysLoaded);
                }
                return pair;
            } catch (Exception e) {
                throw new UnsupportedDrmException(1, e);
            }
        }

        // 1 for L1, 3 for L3 or when a secure output is preferred, -1 for any other level.
        private int getSecurityLevelValue(StreamingDrmSessionManager drmSessionManager,
                                          boolean preferSecureOutputBuffer) {
            // The property is read even when preferSecureOutputBuffer is true, although the answer
            // is then not used.
            String securityLevel = drmSessionManager.mediaDrm
                    .getPropertyString("securityLevel");
            return !preferSecureOutputBuffer ? securityLevel.equals("L1")
                    ? 1
                    : securityLevel.equals("L3") ? 3 : -1
                    : 3;
        }
    }

    /**
     * Key set id, used only by the offline branch of createDrmSessionPair, which runs when
     * useOfflineKeys is true.
     */
    private String offlineKeySetId;
    private boolean useOfflineKeys;

    /**
     * The buffer limits above are this 65,536-byte segment size multiplied by the per-track
     * segment counts below.
     */
    private static int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static int VIDEO_BUFFER_SEGMENTS = 200;
    private static int AUDIO_BUFFER_SEGMENTS = 54;
    private static int TEXT_BUFFER_SEGMENTS = 2;
    /**
     * Passed as the last argument of each DashChunkSource: 30,000 ms, or 30 s.
     */
    private static int MIN_LOAD_RETRY_DELAY_MS = 30000;

}
