/*
 * Drives one playback session. The caller's prepare releases earlier Preparer work, reports the
 * preparing state and asks the Preparer to build renderers. The Preparer answers with
 * prepareRenderers or notifyPlayerError, and prepareRenderers hands four renderers to the internal
 * player. After that, callbacks from the internal player, renderers, sample sources and DRM
 * manager are relayed to the listener sets, and updateState turns player state into
 * onPlayerStateChanged calls that are sent only on change. Preparers use eventHandler and
 * getPlaybackLooper, so their loads and callbacks run on the controller's threads.
 */
package unnamed;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.MediaFormat;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps an internal player, builds its renderers through a Preparer and forwards renderer, DRM and
 * bandwidth events to optional listeners. playbackState is 1 after construction, errors and release,
 * 2 while renderers are being rebuilt, and 3 once prepareRenderers has run.
 */
public final class PlaybackController implements HlsSampleSource.EventListener, TextRenderer,
        BandwidthMeter.EventListener, StreamingDrmSessionManager.EventListener, Player.Listener,
        MediaCodecAudioTrackRenderer.EventListener, MediaCodecVideoTrackRenderer.EventListener,
        DrmManager.EventListener, ChunkSampleSource.EventListener,
        MetadataTrackRenderer.MetadataRenderer<List<Id3Frame>> {

    public PlayerEventListener eventListener;
    public PlayerExtraVideoOptionsListener extraVideoOptionsListener;
    public PlayerExtraErrorsListener extraErrorsListener;

    private Surface surface;
    /**
     * Bound to the Looper of the thread that constructs the controller; Preparers deliver manifest
     * and renderer events on it.
     */
    final Handler eventHandler;
    /**
     * The controller's own phase, 1, 2 or 3. lastPlaybackState is different: it holds the last
     * value sent to listeners.
     */
    private int playbackState;
    private final Preparer preparer;
    private int lastPlaybackState;
    private final Player internalPlayer;
    private boolean playWhenReady;
    /**
     * Renderer in slot 0. Surfaces are sent to it, and its codec counters are preferred.
     */
    private TrackRenderer primaryRenderer;
    /**
     * A copy-on-write list, so listeners can be added while an event is being delivered.
     */
    public final CopyOnWriteArrayList<PlayerListener> videoListeners;
    public final PlayerControl playerMessages;
    /** The same control as playerMessages, under the name the phone player uses. */
    public final PlayerControl playerControl;

    /**
     * Must run on a thread with a Looper, because Handler() requires one.
     */
    public PlaybackController(Preparer preparer) {
        this.preparer = preparer;
        internalPlayer = new PlayerImpl();
        internalPlayer.addListener(this);
        playerControl = playerMessages = new PlayerControl(internalPlayer);
        eventHandler = new Handler();
        videoListeners = new CopyOnWriteArrayList<>();
        lastPlaybackState = 1;
        playbackState = 1;
        // The text track starts disabled.
        internalPlayer.setSelectedTrack(2, -1);
    }

    public void addVideoListener(PlayerListener listener) {
        videoListeners.add(listener);
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
        updateSurface(false);
    }

    public void clearVideoSurface() {
        surface = null;
        updateSurface(true);
    }

    /**
     * Returns the internal player's track count for the type; getTrackCount calls this.
     */
    public int getSelectedTrack(int type) {
        return internalPlayer.getTrackCount(type);
    }

    public MediaFormat getTrackFormat(int type, int index) {
        return internalPlayer.getTrackFormat(type, index);
    }

    /**
     * Returns the internal player's selected index for the type. -1 means deselected, which the
     * constructor sets for text.
     */
    public int getRendererType(int index) {
        return internalPlayer.getSelectedTrack(index);
    }

    // getTrackCount, setSelectedTrack and getPosition are the phone player's names for
    // getSelectedTrack, setOption and getCurrentPosition.

    public int getTrackCount(int type) {
        return getSelectedTrack(type);
    }

    public void setSelectedTrack(int type, int index) {
        setOption(type, index);
    }

    public long getPosition() {
        return getCurrentPosition();
    }

    /**
     * Selecting a negative index for type 2 also sends an empty cue list, so subtitles already on
     * screen disappear.
     */
    public void setOption(int key, int value) {
        internalPlayer.setSelectedTrack(key, value);
        if (key == 2 && value < 0
                && eventListener != null) {
            eventListener.onCues(Collections.<SubtitleCue>emptyList());
        }
    }

    /**
     * Order matters. Stopping and releasing the old Preparer first keeps a late callback from the
     * earlier load from building renderers. State 2 is set before updateState so listeners see
     * preparing. prepare(this) comes last because a Preparer such as ExoDataSourceFactory calls
     * prepareRenderers synchronously.
     */
    public void prepare() {
        if (playbackState == 3) {
            internalPlayer.stop();
        }
        preparer.release();

        videoFormat = null;
        primaryRenderer = null;
        playbackState = 2;
        updateState();
        preparer.prepare(this);
    }

    /**
     * renderers needs at least four slots, and empty ones get a DummyTrackRenderer. Codec counters
     * come from slot 0 if it is a MediaCodecTrackRenderer, otherwise from slot 1, otherwise null.
     * The stored surface is applied before the player is prepared. No listener is notified here;
     * the next updateState, such as from onRenderersReady, reports the change.
     */
    void prepareRenderers(TrackRenderer[] renderers, BandwidthMeter newSampleSource) {
        for (int i = 0; i < 4; i++) {
            if (renderers[i] == null) {
                renderers[i] = new DummyTrackRenderer();
            }
        }

        primaryRenderer = renderers[0];
        codecCounters = primaryRenderer instanceof MediaCodecTrackRenderer
                ? ((MediaCodecTrackRenderer) primaryRenderer).codecCounters
                : renderers[1] instanceof MediaCodecTrackRenderer
                ? ((MediaCodecTrackRenderer) renderers[1]).codecCounters : null;
        this.sampleSource = newSampleSource;

        updateSurface(false);
        internalPlayer.prepare(renderers);
        playbackState = 3;
    }

    /**
     * Bandwidth meter from the most recent prepareRenderers.
     */
    private BandwidthMeter sampleSource;

    /**
     * Preparers call this for manifest and DRM failures. It notifies extraErrorsListener, then
     * each video listener, and finally reports idle through updateState.
     */
    void notifyPlayerError(Exception e) {
        if (extraErrorsListener != null) {
            extraErrorsListener.onPlayerError(e);
        }
        for (PlayerListener listener : videoListeners) {
            listener.onVideoError(e);
        }

        playbackState = 1;
        updateState();
    }

    public void play() {
        internalPlayer.setPlayWhenReady(true);
    }

    public void seekTo(long positionMs) {
        internalPlayer.seekTo(positionMs);
    }

    /**
     * Unlike prepare, this sends no state change and does not prepare again.
     */
    public void release() {
        preparer.release();
        playbackState = 1;
        surface = null;
        internalPlayer.release();
    }

    public long getCurrentPosition() {
        return internalPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return internalPlayer.getDuration();
    }

    Looper getPlaybackLooper() {
        return internalPlayer.getPlaybackLooper();
    }

    @Override
    public void onRenderersReady() {
        updateState();
    }

    /**
     * Marks the controller idle but, unlike notifyPlayerError, does not call updateState, so no
     * state change is sent from here.
     */
    @Override
    public void onPlaybackError(PlaybackException e) {
        playbackState = 1;
        for (PlayerListener listener : videoListeners) {
            listener.onVideoError(e);
        }
    }

    @Override
    public void onRendererStarted() {
        if (extraVideoOptionsListener != null) {
            extraVideoOptionsListener.onRendererStart();
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        if (extraErrorsListener != null) {
            extraErrorsListener.onRenderedFirstFrame();
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        for (PlayerListener listener : videoListeners) {
            listener.onVideoSizeChanged(width, height, pixelWidthHeightRatio);
        }
    }

    @Override
    public void onAudioSessionId(int sessionId) {
        if (extraVideoOptionsListener != null) {
            extraVideoOptionsListener.onAudioSessionId(sessionId);
        }
    }

    @Override
    public void onAudioUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        if (extraVideoOptionsListener != null) {
            extraVideoOptionsListener.onAudioUnderrun(bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
        }
    }

    /**
     * videoFormat is updated only while extraVideoOptionsListener is set. Type 0 reports enabled,
     * type 1 reports disabled, and other types are dropped.
     */
    @Override
    public void onTrackFormatChanged(int type, Representation trackFormat, int trackSelectionReason) {
        if (extraVideoOptionsListener != null) {
            if (type == 0) {
                videoFormat = trackFormat;
                extraVideoOptionsListener.onFormatEnabled(trackFormat, trackSelectionReason);
            } else if (type == 1) {
                extraVideoOptionsListener.onFormatDisabled(trackFormat, trackSelectionReason);
            }
        }
    }

    @Override
    public void onAudioError(Exception e) {
        if (extraErrorsListener != null) {
            extraErrorsListener.onAudioError(e);
        }
    }

    @Override
    public void onDecoderError(MediaCodecTrackRenderer.DecoderInitializationException e) {
        if (extraErrorsListener != null) {
            extraErrorsListener.onDecoderError(e);
        }
    }

    @Override
    public void onDroppedFrames(int frameCount, long elapsedMs, long durationMs) {
        if (extraErrorsListener != null) {
            extraErrorsListener.onDroppedFrames(frameCount, elapsedMs, durationMs);
        }
    }

    @Override
    public void onDrmError(MediaCodec.CryptoException e) {
        if (extraErrorsListener != null) {
            extraErrorsListener.onDrmError(e);
        }
    }

    @Override
    public void onDrmKeysLoaded() {
        if (extraErrorsListener != null) {
            extraErrorsListener.onDrmKeysLoaded();
        }
    }

    @Override
    public void onDrmSessionManagerError(Exception e) {
        if (extraErrorsListener != null) {
            extraErrorsListener.onDrmSessionManagerError(e);
        }
    }

    /**
     * Both this and onRendererStarted map to onRendererStart.
     */
    @Override
    public void onRendererReady() {
        if (extraVideoOptionsListener != null) {
            extraVideoOptionsListener.onRendererStart();
        }
    }

    /**
     * Forwarded to the errors listener's onAudioSessionId.
     */
    @Override
    public void onVideoSessionId(int sessionId) {
        if (extraErrorsListener != null) {
            extraErrorsListener.onAudioSessionId(sessionId);
        }
    }

    @Override
    public void onVideoDecoderInitialized(int decoderName, int processName,
                                          long initializedTimestamp, long initializationDuration) {
        if (extraVideoOptionsListener != null) {
            extraVideoOptionsListener.onVideoDecoderInitialized(decoderName, processName,
                    initializedTimestamp, initializationDuration);
        }
    }

    @Override
    public void onRendererDisabled(int type) {
        if (extraVideoOptionsListener != null) {
            extraVideoOptionsListener.onRendererDisabled(type);
        }
    }

    @Override
    public void onVideoDisabled() {
        if (extraErrorsListener != null) {
            extraErrorsListener.onVideoDisabled();
        }
    }

    @Override
    public void onCues(List<SubtitleCue> cues) {
        // Cues are dropped while the text track is deselected (-1).
        if (eventListener != null && getRendererType(2) != -1) {
            eventListener.onCues(cues);
        }
    }

    // Internal methods.

    private void updateState() {
        // Example: right after prepare, lastPlaybackState is 1 and the computed state is 2, so
        // each listener gets (playWhenReady, 2) once. Another call with nothing changed sends
        // nothing. Any exception is swallowed and leaves the stored values unchanged.
        try {
            boolean playWhenReady = internalPlayer.getPlayWhenReady();
            int playbackState;
            if (this.playbackState == 2) {
                playbackState = 2;
            } else {
                playbackState = internalPlayer.getPlaybackState();
                if (this.playbackState == 3
                        && playbackState == 1) {
                    // Renderers are built but the player is still idle, so report it as preparing.
                    playbackState = 2;
                }
            }
            if (this.playWhenReady != playWhenReady || this.lastPlaybackState != playbackState) {
                for (PlayerListener listener : videoListeners) {
                    listener.onPlayerStateChanged(playWhenReady, playbackState);
                }
                this.playWhenReady = playWhenReady;
                this.lastPlaybackState = playbackState;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Does nothing before renderers exist, and prepareRenderers applies the stored surface later.
     * clearVideoSurface passes true to use blockingSetSurface; setVideoSurface uses setSurface.
     */
    private void updateSurface(boolean wasBlocking) {
        if (primaryRenderer != null) {
            if (wasBlocking) {
                internalPlayer.blockingSetSurface(primaryRenderer, surface);
            } else {
                internalPlayer.setSurface(primaryRenderer, surface);
            }
        }
    }

    /**
     * Set in prepareRenderers from the video renderer, else the audio renderer, else null.
     */
    private CodecCounters codecCounters;
    /**
     * Cleared by prepare and set when a type 0 format change arrives.
     */
    public Representation videoFormat;

    /**
     * The controller calls release before every prepare and from its own release. prepare should
     * end in prepareRenderers or notifyPlayerError.
     */
    public interface Preparer {
        void prepare(PlaybackController player);

        void release();
    }

    public interface PlayerListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onVideoError(Exception e);

        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
    }

    public interface PlayerEventListener {
        void onCues(List<SubtitleCue> cues);
    }

    public interface PlayerExtraErrorsListener {
        void onPlayerError(Exception e);
        void onAudioError(Exception e);
        void onDecoderError(MediaCodecTrackRenderer.DecoderInitializationException e);
        void onDrmError(MediaCodec.CryptoException e);
        void onDrmKeysLoaded();
        void onDrmSessionManagerError(Exception e);
        void onDroppedFrames(int count, long elapsed, long duration);
        void onAudioSessionId(int sessionId);
        void onRenderedFirstFrame();
        void onVideoDisabled();
    }

    public interface PlayerExtraVideoOptionsListener {
        void onRendererStart();
        void onFormatEnabled(Representation videoFormat, int trigger);
        void onAudioSessionId(int sessionId);
        void onVideoDecoderInitialized(int decoderName, int processName,
                                       long initializedTimestamp, long initializationDuration);
        void onAudioUnderrun(int bufferSize, long bufferSizeMs, long size);
        void onRendererStop();
        void onFormatDisabled(Representation videoFormat, int trigger);
        void onRendererDisabled(int videoFormat);
    }

}
