// Stand-in for the video player library's fragmented MP4 extractor (not served here): its flags and the track it reads.
package unnamed;

public final class ChunkWrapper {

    public final int flags;
    public final ChunkSpec track;

    public ChunkWrapper(int flags, ChunkSpec track) {
        this.flags = flags;
        this.track = track;
    }
}
