// Stand-in for the video player library's container media chunk (not served here): a chunk with what its extractor would need.
package unnamed;

import com.google.android.exoplayer.MediaFormat;

public final class DashMediaChunk extends MediaChunk {

    public final long sampleOffsetUs;
    public final ChunkHolder extractorHolder;
    public final MediaFormat mediaFormat;
    public final int adaptiveMaxWidth;
    public final int adaptiveMaxHeight;
    public final DrmInitData.DrmInitDataBuilder drmInitData;

    public DashMediaChunk(DataSource dataSource, DataSpec dataSpec, int trigger,
                          Representation format, long startTimeUs, long endTimeUs,
                          int chunkIndex, long sampleOffsetUs, ChunkHolder extractorHolder,
                          MediaFormat mediaFormat, int adaptiveMaxWidth, int adaptiveMaxHeight,
                          DrmInitData.DrmInitDataBuilder drmInitData) {
        super(dataSource, dataSpec, trigger, format, startTimeUs, endTimeUs, chunkIndex);
        this.sampleOffsetUs = sampleOffsetUs;
        this.extractorHolder = extractorHolder;
        this.mediaFormat = mediaFormat;
        this.adaptiveMaxWidth = adaptiveMaxWidth;
        this.adaptiveMaxHeight = adaptiveMaxHeight;
        this.drmInitData = drmInitData;
    }
}
