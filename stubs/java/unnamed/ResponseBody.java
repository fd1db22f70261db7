// Stand-in for the renamed HTTP client's ResponseBody (library not served here): the stream of a response.
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public final class ResponseBody implements Closeable {
    private final Source source;
    private final long contentLength;

    ResponseBody(InputStream stream, long contentLength) {
        this.source = new Source(stream);
        this.contentLength = contentLength;
    }

    /** -1 when the length is unknown. */
    public long contentLength() {
        return contentLength;
    }

    public Source source() {
        return source;
    }

    @Override
    public void close() {
        try {
            source.stream.close();
        } catch (IOException ignored) {
        }
    }

    public static final class Source {
        final InputStream stream;

        Source(InputStream stream) {
            this.stream = stream;
        }

        public InputStream inputStream() {
            return stream;
        }
    }
}
