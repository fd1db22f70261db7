// Stand-in for the video player library's SampleSource (not served here): where renderers take their tracks and data from.
package unnamed;

import com.google.android.exoplayer.MediaFormat;

import java.io.IOException;

/** Shared by several renderers: prepare and release may come more than once. */
public interface SampleSource {

    /** Returns false while not yet prepared; throws when preparing failed. */
    boolean prepare(long positionUs) throws IOException;

    int getTrackCount();

    MediaFormat getFormat(int track);

    void enable(int track, long positionUs);

    void disable(int track);

    /** Keeps the source going at the position; throws errors the source ran into. */
    void continueBuffering(int track, long positionUs) throws IOException;

    void seekTo(long positionUs);

    /**
     * Loads the next piece of the track's data: null at its end, empty when nothing is there
     * yet.
     */
    byte[] readSample(int track, long positionUs) throws IOException;

    void release();
}
