// Stand-in for the video player library's chunk extractor wrapper (not served here): holds the extractor of one track's chunks.
package unnamed;

public final class ChunkHolder {

    public final ChunkWrapper extractor;

    public ChunkHolder(ChunkWrapper extractor) {
        this.extractor = extractor;
    }
}
