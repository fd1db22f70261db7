// Stand-in for the video player library's player interface (not served here): the player the controller drives.
package unnamed;

import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.MediaFormat;

/**
 * States: 1 idle, 2 preparing, 3 buffering, 4 ready, 5 ended. Renderer slots: 0 video, 1 audio,
 * 2 text, 3 metadata.
 */
public interface Player {

    /** Told on the thread that made the player. */
    interface Listener {
        /** The state or playWhenReady changed. */
        void onRenderersReady();

        void onPlaybackError(PlaybackException e);
    }

    void addListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    int getTrackCount(int rendererIndex);

    MediaFormat getTrackFormat(int rendererIndex, int trackIndex);

    /** -1 when the renderer is off. */
    int getSelectedTrack(int rendererIndex);

    void setSelectedTrack(int rendererIndex, int trackIndex);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    void seekTo(long positionMs);

    /** -1 when unknown. */
    long getDuration();

    long getCurrentPosition();

    int getBufferedPercentage();

    void setSurface(TrackRenderer renderer, Surface surface);

    /** Returns once the renderer has the surface. */
    void blockingSetSurface(TrackRenderer renderer, Surface surface);

    Looper getPlaybackLooper();

    void stop();

    void release();
}
