// Stand-in for the video player library's ChunkSampleSource (not served here): takes tracks and chunks from a chunk source.
package unnamed;

import android.os.Handler;

import com.google.android.exoplayer.MediaFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChunkSampleSource implements SampleSource {

    /** Told which quality is loaded for the source. */
    public interface EventListener {
        void onTrackFormatChanged(int sourceId, Representation format, int trigger);
    }

    private final ChunkSource chunkSource;
    /**
     * The load control and buffer size are only stored here. The ExoPlayer ChunkSampleSource
     * registers with its load control and fetches chunks on a background loader. This stub instead
     * loads each whole chunk inside readSample on the calling thread and returns it as one byte
     * array.
     */
    final DefaultLoadControl loadControl;
    final int bufferSizeContribution;
    private final Handler eventHandler;
    private final EventListener eventListener;
    private final int sourceId;
    private final List<MediaChunk> queue = new ArrayList<>();
    private ChunkOperationHolder next;
    private Representation currentFormat;
    private boolean prepared;
    private int enabledCount;
    /** The protection data that the chunks carry, null for a clear stream. */
    volatile DrmInitData.DrmInitDataBuilder drmInitData;

    public ChunkSampleSource(ChunkSource chunkSource, DefaultLoadControl loadControl,
                             int bufferSizeContribution, Handler eventHandler,
                             EventListener eventListener, int sourceId) {
        this.chunkSource = chunkSource;
        this.loadControl = loadControl;
        this.bufferSizeContribution = bufferSizeContribution;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.sourceId = sourceId;
    }

    @Override
    public boolean prepare(long positionUs) throws IOException {
        if (!prepared) {
            prepared = chunkSource.prepare();
            if (!prepared) {
                chunkSource.maybeThrowError();
            }
        }
        return prepared;
    }

    @Override
    public int getTrackCount() {
        return chunkSource.getTrackCount();
    }

    @Override
    public MediaFormat getFormat(int track) {
        return chunkSource.getFormat(track);
    }

    @Override
    public void enable(int track, long positionUs) {
        // Several renderers may take tracks of one source (video and muxed audio).
        enabledCount++;
        chunkSource.selectTrack(track);
        seekTo(positionUs);
    }

    @Override
    public void disable(int track) {
        if (enabledCount > 0 && --enabledCount == 0) {
            queue.clear();
            next = null;
            currentFormat = null;
            chunkSource.release();
        }
    }

    @Override
    public void seekTo(long positionUs) {
        if (enabledCount > 0) {
            queue.clear();
            next = new ChunkOperationHolder();
            askNext(positionUs);
        }
    }

    @Override
    public void continueBuffering(int track, long positionUs) throws IOException {
        if (enabledCount == 0) {
            return;
        }
        chunkSource.refreshManifest();
        chunkSource.maybeThrowError();
        if (!next.endOfStream) {
            // Asked again as time goes on, so the chosen quality follows the bandwidth.
            askNext(positionUs);
        }
    }

    @Override
    public byte[] readSample(int track, long positionUs) throws IOException {
        if (enabledCount == 0 || next.endOfStream) {
            return null;
        }
        if (next.chunk == null) {
            askNext(positionUs);
            if (next.chunk == null) {
                return next.endOfStream ? null : new byte[0];
            }
        }
        MediaChunk chunk = next.chunk;
        byte[] data = chunk.load();
        queue.add(chunk);
        next.chunk = null;
        return data;
    }

    /** Asks the chunk source for the next chunk, and tells the listener of a new quality. */
    private void askNext(long positionUs) {
        chunkSource.getNextChunk(queue, positionUs, next);
        if (next.chunk instanceof DashMediaChunk && ((DashMediaChunk) next.chunk).drmInitData != null) {
            drmInitData = ((DashMediaChunk) next.chunk).drmInitData;
        }
        if (next.chunk != null && !next.chunk.format.equals(currentFormat)) {
            final MediaChunk chunk = next.chunk;
            currentFormat = chunk.format;
            if (eventHandler != null && eventListener != null) {
                eventHandler.post(() -> eventListener.onTrackFormatChanged(sourceId, chunk.format,
                        chunk.trigger));
            }
        }
    }

    @Override
    public void release() {
        while (enabledCount > 0) {
            disable(0);
        }
    }
}
