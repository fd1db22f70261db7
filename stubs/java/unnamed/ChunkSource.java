// Stand-in for the video player library's ChunkSource (not served here): what a chunk sample source asks for its chunks.
package unnamed;

import com.google.android.exoplayer.MediaFormat;

import java.io.IOException;
import java.util.List;

public interface ChunkSource {

    void maybeThrowError() throws IOException;

    boolean prepare();

    int getTrackCount();

    MediaFormat getFormat(int track);

    void selectTrack(int track);

    void refreshManifest();

    void getNextChunk(List<? extends MediaChunk> queue, long playbackPositionUs,
                      ChunkOperationHolder out);

    void release();
}
