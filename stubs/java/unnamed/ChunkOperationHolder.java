// Stand-in for the video player library's ChunkOperationHolder (not served here): the answer of a chunk source.
package unnamed;

public final class ChunkOperationHolder {

    public int queueSize;
    public MediaChunk chunk;
    public boolean endOfStream;
}
