// Stand-in for the renamed image loader's Downloader (library not served here): fetches the bytes of one image.
package unnamed;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface Downloader {
    /** policyFlags are DiskCachePolicy bits. Blocks; the caller closes the stream. */
    Response load(Uri uri, int policyFlags) throws IOException;

    final class Response {
        final InputStream stream;
        final boolean cached;
        final long contentLength;

        public Response(InputStream stream, boolean cached, long contentLength) {
            this.stream = stream;
            this.cached = cached;
            this.contentLength = contentLength;
        }
    }

    final class ResponseException extends IOException {
        final int policyFlags;
        final int responseCode;

        public ResponseException(String message, int policyFlags, int responseCode) {
            super(message);
            this.policyFlags = policyFlags;
            this.responseCode = responseCode;
        }
    }
}
