// Stand-in for the video player library's MediaChunk (not served here): one chunk of media with its times.
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class MediaChunk {

    public final DataSource dataSource;
    public final DataSpec dataSpec;
    public final int trigger;
    public final Representation format;
    public final long startTimeUs;
    /** -1 for an open end. */
    public final long endTimeUs;
    public final int chunkIndex;

    protected MediaChunk(DataSource dataSource, DataSpec dataSpec, int trigger,
                         Representation format, long startTimeUs, long endTimeUs,
                         int chunkIndex) {
        this.dataSource = dataSource;
        this.dataSpec = dataSpec;
        this.trigger = trigger;
        this.format = format;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
        this.chunkIndex = chunkIndex;
    }

    /** Reads the whole chunk through its data source. */
    byte[] load() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        dataSource.open(dataSpec);
        try {
            int read;
            while ((read = dataSource.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            dataSource.close();
        }
        return out.toByteArray();
    }
}
