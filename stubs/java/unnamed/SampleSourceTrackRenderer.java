// Stand-in for the video player library's SampleSourceTrackRenderer (not served here): a renderer fed by sample sources.
package unnamed;

import com.google.android.exoplayer.MediaFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SampleSourceTrackRenderer extends TrackRenderer {

    private final SampleSource[] sources;
    /** The handled tracks as {source index, track index}. */
    private volatile List<int[]> tracks = Collections.emptyList();
    private int[] enabledTrack;

    SampleSourceTrackRenderer(SampleSource... sources) {
        // Keeps the sources themselves, whereas ExoPlayer's class registers a reader with each
        // source here and works through those readers.
        this.sources = sources;
    }

    abstract boolean handlesFormat(MediaFormat format);

    void onEnabled(MediaFormat format, long positionUs) {
    }

    void onDisabled() {
    }

    @Override
    boolean prepare(long positionUs) throws IOException {
        for (SampleSource source : sources) {
            if (!source.prepare(positionUs)) {
                return false;
            }
        }
        List<int[]> handled = new ArrayList<>();
        for (int s = 0; s < sources.length; s++) {
            for (int t = 0; t < sources[s].getTrackCount(); t++) {
                if (handlesFormat(sources[s].getFormat(t))) {
                    handled.add(new int[] {s, t});
                }
            }
        }
        tracks = handled;
        return true;
    }

    @Override
    int getTrackCount() {
        return tracks.size();
    }

    @Override
    MediaFormat getFormat(int track) {
        int[] index = tracks.get(track);
        return sources[index[0]].getFormat(index[1]);
    }

    @Override
    void enable(int track, long positionUs) {
        enabledTrack = tracks.get(track);
        sources[enabledTrack[0]].enable(enabledTrack[1], positionUs);
        onEnabled(getFormat(track), positionUs);
    }

    @Override
    void disable() {
        if (enabledTrack != null) {
            sources[enabledTrack[0]].disable(enabledTrack[1]);
            enabledTrack = null;
            onDisabled();
        }
    }

    boolean isEnabled() {
        return enabledTrack != null;
    }

    @Override
    void seekTo(long positionUs) {
        if (enabledTrack != null) {
            sources[enabledTrack[0]].seekTo(positionUs);
        }
    }

    @Override
    void doSomeWork(long positionUs, boolean playing) throws IOException {
        if (enabledTrack != null) {
            sources[enabledTrack[0]].continueBuffering(enabledTrack[1], positionUs);
        }
    }

    /** The protection data of the enabled track's stream, once a chunk of it is known; null when clear. */
    DrmInitData.DrmInitDataBuilder drmInitData() {
        int[] track = enabledTrack;
        return track != null && sources[track[0]] instanceof ChunkSampleSource
                ? ((ChunkSampleSource) sources[track[0]]).drmInitData : null;
    }

    byte[] readSample(long positionUs) throws IOException {
        return enabledTrack == null ? null
                : sources[enabledTrack[0]].readSample(enabledTrack[1], positionUs);
    }

    @Override
    void release() {
        for (SampleSource source : sources) {
            source.release();
        }
    }
}
