// Stand-in for the video player library's DefaultUriDataSource (not served here): reads http(s), asset, content and file URIs.
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DefaultUriDataSource implements DataSource {

    private final Context context;
    private final HttpDataSource httpDataSource;
    private DataSource httpOpened;
    private InputStream localStream;

    public DefaultUriDataSource(Context context, String userAgent) {
        this(context, null, userAgent);
    }

    public DefaultUriDataSource(Context context, BandwidthMeter bandwidthMeter, String userAgent) {
        this.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        this.httpDataSource = new HttpDataSource(userAgent,
                bandwidthMeter instanceof DefaultBandwidthMeter
                        ? (DefaultBandwidthMeter) bandwidthMeter : null);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        Uri uri = dataSpec.uri;
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            httpOpened = httpDataSource;
            return httpDataSource.open(dataSpec);
        }
        String path = uri.getPath();
        if ("asset".equals(scheme) || (path != null && path.startsWith("/android_asset/"))) {
            String assetPath = "asset".equals(scheme) ? path.substring(1)
                    : path.substring("/android_asset/".length());
            localStream = context.getAssets().open(assetPath);
        } else if ("content".equals(scheme)) {
            localStream = context.getContentResolver().openInputStream(uri);
            if (localStream == null) {
                throw new IOException("Cannot open " + uri);
            }
        } else {
            // Any other scheme is read as a local file path here; the library hands schemes it
            // does not know to its HTTP source.
            localStream = new FileInputStream(path);
        }
        long skipped = 0;
        while (skipped < dataSpec.position) {
            long step = localStream.skip(dataSpec.position - skipped);
            if (step <= 0) {
                throw new IOException("Cannot reach position " + dataSpec.position);
            }
            skipped += step;
        }
        // Local reads return the given length, so -1 stays -1 and reads are not stopped at
        // dataSpec.length, unlike the library, which works out what is left of a file or asset and
        // never reads past the requested length.
        return dataSpec.length;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return httpOpened != null ? httpOpened.read(buffer, offset, length)
                : localStream.read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        try {
            if (httpOpened != null) {
                httpOpened.close();
            }
            if (localStream != null) {
                localStream.close();
            }
        } finally {
            httpOpened = null;
            localStream = null;
        }
    }
}
