// Stand-in for the video player library's TrackRenderer (not served here): one of the player's four outputs.
package unnamed;

import android.view.Surface;

import com.google.android.exoplayer.MediaFormat;

import java.io.IOException;

/**
 * The player drives its renderers from its playback thread: prepare, then enable one track,
 * then doSomeWork as the position moves. The stand-in decodes nothing.
 */
public abstract class TrackRenderer {

    /** Returns false while not yet prepared. */
    boolean prepare(long positionUs) throws IOException {
        return true;
    }

    int getTrackCount() {
        return 0;
    }

    MediaFormat getFormat(int track) {
        throw new IndexOutOfBoundsException("No track " + track);
    }

    void enable(int track, long positionUs) {
    }

    void disable() {
    }

    void seekTo(long positionUs) {
    }

    void doSomeWork(long positionUs, boolean playing) throws IOException {
    }

    /** False while the renderer waits for data; the player then buffers with its clock held. */
    boolean isReady() {
        return true;
    }

    void setSurface(Surface surface) {
    }

    void release() {
    }
}
