// Stand-in for the video player library's UriLoadable (not served here): reads a URI through a data source and parses it.
package unnamed;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public final class UriLoadable<T> {

    /** Turns the bytes read from a URL into an object. */
    public interface Parser<T> {
        T parse(String connectionUrl, InputStream inputStream) throws IOException;
    }

    final String url;
    private final DataSource dataSource;
    private final Parser<T> parser;
    volatile T result;

    public UriLoadable(String url, DataSource dataSource, Parser<T> parser) {
        this.url = url;
        this.dataSource = dataSource;
        this.parser = parser;
    }

    /** Reads and parses on the calling thread. */
    T load() throws IOException {
        dataSource.open(new DataSpec(Uri.parse(url), 0, -1));
        try {
            result = parser.parse(url, new InputStream() {
                @Override
                public int read() throws IOException {
                    byte[] one = new byte[1];
                    int read;
                    while ((read = dataSource.read(one, 0, 1)) == 0) {
                        // Nothing yet.
                    }
                    return read < 0 ? -1 : one[0] & 0xFF;
                }

                @Override
                public int read(byte[] buffer, int offset, int length) throws IOException {
                    return length == 0 ? 0 : dataSource.read(buffer, offset, length);
                }
            });
        } finally {
            dataSource.close();
        }
        if (result == null) {
            throw new IOException("Nothing parsed from " + url);
        }
        return result;
    }
}
