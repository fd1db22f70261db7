// Stand-in for the video player library's HTTP data source (not served here): reads a URL over HttpURLConnection.
package unnamed;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDataSource implements DataSource {

    private static final int TIMEOUT_MS = 8000;

    private final String userAgent;
    private final DefaultBandwidthMeter bandwidthMeter;
    private HttpURLConnection connection;
    private InputStream inputStream;
    private long bytesRead;
    private long openedAt;

    public HttpDataSource(String userAgent) {
        this(userAgent, null);
    }

    HttpDataSource(String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        this.userAgent = userAgent;
        this.bandwidthMeter = bandwidthMeter;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        URL url = new URL(dataSpec.uri.toString());
        connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setInstanceFollowRedirects(true);
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        if (dataSpec.position != 0 || dataSpec.length != -1) {
            String range = "bytes=" + dataSpec.position + "-";
            if (dataSpec.length != -1) {
                range += (dataSpec.position + dataSpec.length - 1);
            }
            connection.setRequestProperty("Range", range);
        }
        openedAt = SystemClock.elapsedRealtime();
        bytesRead = 0;
        int code = connection.getResponseCode();
        if (code < 200 || code > 299) {
            close();
            throw new IOException("HTTP " + code + " for " + url);
        }
        inputStream = connection.getInputStream();
        return dataSpec.length != -1 ? dataSpec.length : connection.getContentLength();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int read = inputStream.read(buffer, offset, length);
        if (read > 0) {
            bytesRead += read;
        }
        return read;
    }

    @Override
    public void close() throws IOException {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } finally {
            inputStream = null;
            if (connection != null) {
                connection.disconnect();
                connection = null;
                // One transfer with its byte total and time is reported only at close, whereas the
                // library's data source tells its transfer listener of each read as it happens.
                if (bandwidthMeter != null && bytesRead > 0) {
                    bandwidthMeter.onTransfer(bytesRead, SystemClock.elapsedRealtime() - openedAt);
                }
            }
        }
    }
}
