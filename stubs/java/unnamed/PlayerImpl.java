// Stand-in for the video player library's player implementation (not served here): runs the player's states and clock; decodes nothing.
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer.MediaFormat;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Renderers are prepared and driven on a playback thread. The position moves with the clock
 * while playWhenReady is set and the player is ready; it ends at the longest track duration.
 */
public final class PlayerImpl implements Player {

    private static final int STATE_IDLE = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_BUFFERING = 3;
    private static final int STATE_READY = 4;
    private static final int STATE_ENDED = 5;
    private static final long WORK_INTERVAL_MS = 20;

    private final HandlerThread playbackThread;
    private final Handler playbackHandler;
    private final Handler eventHandler;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final int[] selectedTracks = {0, 0, 0, 0};
    private final boolean[] enabled = new boolean[4];
    private final Runnable doWork = this::doWork;

    private volatile TrackRenderer[] renderers;
    private volatile boolean prepared;
    private volatile int state = STATE_IDLE;
    /** The state as last told on the listeners' thread. */
    private volatile int reportedState = STATE_IDLE;
    private volatile boolean playWhenReady;
    private volatile long durationUs = -1;
    /** Position when the clock last started or stopped. */
    private long basePositionUs;
    /** Elapsed realtime when the clock started, -1 while stopped. */
    private long clockStartMs = -1;

    public PlayerImpl() {
        playbackThread = new HandlerThread("PlayerImpl:Handler");
        playbackThread.start();
        playbackHandler = new Handler(playbackThread.getLooper());
        eventHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper()
                : Looper.getMainLooper());
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(final TrackRenderer... newRenderers) {
        renderers = newRenderers;
        prepared = false;
        synchronized (this) {
            basePositionUs = 0;
            clockStartMs = -1;
        }
        setState(STATE_PREPARING);
        playbackHandler.post(new Runnable() {
            @Override
            public void run() {
                if (renderers != newRenderers || state != STATE_PREPARING) {
                    return;
                }
                try {
                    for (TrackRenderer renderer : newRenderers) {
                        if (!renderer.prepare(positionUs())) {
                            playbackHandler.postDelayed(this, WORK_INTERVAL_MS);
                            return;
                        }
                    }
                    long longest = -1;
                    for (TrackRenderer renderer : newRenderers) {
                        for (int t = 0; t < renderer.getTrackCount(); t++) {
                            longest = Math.max(longest, renderer.getFormat(t).durationUs);
                        }
                    }
                    durationUs = longest;
                    prepared = true;
                    for (int i = 0; i < newRenderers.length; i++) {
                        enableSelected(i);
                    }
                    setState(STATE_BUFFERING);
                    playbackHandler.post(doWork);
                } catch (IOException | RuntimeException e) {
                    fail(e);
                }
            }
        });
    }

    private void enableSelected(int index) {
        TrackRenderer renderer = renderers[index];
        int track = index < selectedTracks.length ? selectedTracks[index] : 0;
        if (track >= 0 && track < renderer.getTrackCount()) {
            renderer.enable(track, positionUs());
            enabled[index] = true;
        }
    }

    private void doWork() {
        if (state != STATE_BUFFERING && state != STATE_READY && state != STATE_ENDED) {
            return;
        }
        try {
            boolean ready = true;
            for (TrackRenderer renderer : renderers) {
                ready &= renderer.isReady();
            }
            long positionUs = positionUs();
            // Play ends here on the clock position alone; the library also waits for every enabled
            // renderer to report that it has ended.
            if (state == STATE_READY && durationUs > 0 && positionUs >= durationUs) {
                setState(STATE_ENDED);
            } else if (state == STATE_READY && !ready) {
                setState(STATE_BUFFERING);
            } else if (state == STATE_BUFFERING && ready) {
                setState(STATE_READY);
            }
            boolean playing = isPlaying();
            for (TrackRenderer renderer : renderers) {
                renderer.doSomeWork(positionUs, playing);
            }
            playbackHandler.postDelayed(doWork, WORK_INTERVAL_MS);
        } catch (IOException | RuntimeException e) {
            fail(e);
        }
    }

    private void fail(Exception e) {
        final PlaybackException error = new PlaybackException(e);
        disableAll();
        setState(STATE_IDLE);
        eventHandler.post(() -> {
            for (Listener listener : listeners) {
                listener.onPlaybackError(error);
            }
        });
    }

    private void disableAll() {
        TrackRenderer[] current = renderers;
        if (current == null) {
            return;
        }
        for (int i = 0; i < current.length; i++) {
            if (enabled[i]) {
                enabled[i] = false;
                current[i].disable();
            }
        }
    }

    private boolean isPlaying() {
        return playWhenReady && state == STATE_READY;
    }

    private synchronized void setState(int newState) {
        if (state != newState) {
            // Fix the position at the change so the clock only runs while playing.
            basePositionUs = positionUs();
            state = newState;
            clockStartMs = isPlaying() ? SystemClock.elapsedRealtime() : -1;
            notifyStateChanged();
        }
    }

    /** Each change reaches the listeners in order, with the state it made (preparing, buffering, ready...). */
    private void notifyStateChanged() {
        final int newState = state;
        eventHandler.post(() -> {
            reportedState = newState;
            for (Listener listener : listeners) {
                listener.onRenderersReady();
            }
        });
    }

    /**
     * The position comes only from the elapsed-realtime clock here; the library reads it from an
     * enabled renderer's media clock, such as the audio renderer's, when one exists.
     */
    private synchronized long positionUs() {
        long positionUs = basePositionUs;
        if (clockStartMs != -1) {
            positionUs += (SystemClock.elapsedRealtime() - clockStartMs) * 1000;
        }
        return durationUs > 0 ? Math.min(positionUs, durationUs) : positionUs;
    }

    @Override
    public int getTrackCount(int rendererIndex) {
        TrackRenderer[] current = renderers;
        return prepared && current != null ? current[rendererIndex].getTrackCount() : 0;
    }

    @Override
    public MediaFormat getTrackFormat(int rendererIndex, int trackIndex) {
        return renderers[rendererIndex].getFormat(trackIndex);
    }

    @Override
    public int getSelectedTrack(int rendererIndex) {
        return selectedTracks[rendererIndex];
    }

    @Override
    public void setSelectedTrack(final int rendererIndex, int trackIndex) {
        if (selectedTracks[rendererIndex] == trackIndex) {
            return;
        }
        selectedTracks[rendererIndex] = trackIndex;
        playbackHandler.post(() -> {
            if (!prepared || state == STATE_IDLE) {
                return;
            }
            if (enabled[rendererIndex]) {
                enabled[rendererIndex] = false;
                renderers[rendererIndex].disable();
            }
            enableSelected(rendererIndex);
        });
    }

    @Override
    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            basePositionUs = positionUs();
            this.playWhenReady = playWhenReady;
            clockStartMs = isPlaying() ? SystemClock.elapsedRealtime() : -1;
            notifyStateChanged();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return reportedState;
    }

    @Override
    public void seekTo(long positionMs) {
        final long positionUs;
        synchronized (this) {
            long target = Math.max(0, positionMs) * 1000;
            basePositionUs = durationUs > 0 ? Math.min(target, durationUs) : target;
            positionUs = basePositionUs;
            clockStartMs = isPlaying() ? SystemClock.elapsedRealtime() : -1;
        }
        playbackHandler.post(() -> {
            if (!prepared) {
                return;
            }
            for (int i = 0; i < renderers.length; i++) {
                if (enabled[i]) {
                    renderers[i].seekTo(positionUs);
                }
            }
            if (state == STATE_ENDED && (durationUs <= 0 || positionUs < durationUs)) {
                setState(STATE_BUFFERING);
                playbackHandler.post(doWork);
            }
        });
    }

    @Override
    public long getDuration() {
        return durationUs <= 0 ? -1 : durationUs / 1000;
    }

    @Override
    public long getCurrentPosition() {
        return positionUs() / 1000;
    }

    /**
     * The library divides the buffered position by the duration instead of giving only 0 or 100.
     */
    @Override
    public int getBufferedPercentage() {
        // Nothing is buffered ahead; all of a known duration is reachable once ready.
        return durationUs > 0 && (state == STATE_READY || state == STATE_ENDED) ? 100 : 0;
    }

    @Override
    public void setSurface(final TrackRenderer renderer, final Surface surface) {
        playbackHandler.post(() -> renderer.setSurface(surface));
    }

    @Override
    public void blockingSetSurface(final TrackRenderer renderer, final Surface surface) {
        if (Looper.myLooper() == playbackThread.getLooper()) {
            renderer.setSurface(surface);
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        playbackHandler.post(() -> {
            renderer.setSurface(surface);
            done.countDown();
        });
        try {
            // Gives up after one second, unlike the library's blocking message send, which waits
            // until the playback thread has handled the message.
            done.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public Looper getPlaybackLooper() {
        return playbackThread.getLooper();
    }

    @Override
    public void stop() {
        setState(STATE_IDLE);
        prepared = false;
        playbackHandler.post(this::disableAll);
    }

    @Override
    public void release() {
        // Returns without waiting for the renderers to be released, unlike the library's release,
        // which blocks until the playback thread has released them.
        stop();
        final TrackRenderer[] current = renderers;
        playbackHandler.post(() -> {
            if (current != null) {
                for (TrackRenderer renderer : current) {
                    renderer.release();
                }
            }
            playbackThread.quitSafely();
        });
    }
}
