// Stand-in for the video player library's HlsSampleSource (not served here): takes tracks and segments from an HLS chunk source.
package unnamed;

import android.os.Handler;

public final class HlsSampleSource extends ChunkSampleSource {

    /** Told which variant or rendition is loaded. */
    public interface EventListener extends ChunkSampleSource.EventListener {
    }

    public HlsSampleSource(HlsChunkSource chunkSource, DefaultLoadControl loadControl,
                           int bufferSizeContribution, Handler eventHandler,
                           EventListener eventListener, int sourceId) {
        super(chunkSource, loadControl, bufferSizeContribution, eventHandler, eventListener,
                sourceId);
    }
}
