// Stand-in for the video player library's DataSource (not served here): something bytes are read from.
package unnamed;

import java.io.IOException;

public interface DataSource {

    /** Opens the resource; returns its length from the position, or -1 when unknown. */
    long open(DataSpec dataSpec) throws IOException;

    /** Reads up to length bytes; -1 at the end. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    void close() throws IOException;
}
