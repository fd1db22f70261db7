// Stand-in for the file-download library's connection factory (library not served here): HttpURLConnection with set timeouts and proxy.
package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

public final class DownloadConnection {
    private DownloadConnection() {
    }

    public static final class Configuration {
        public int connectTimeout = 15000;
        public int readTimeout = 15000;
        /** Null uses the system's proxy settings. */
        public Proxy proxy;
    }

    public static final class Creator {
        final Configuration configuration;

        public Creator(Configuration configuration) {
            this.configuration = configuration != null ? configuration : new Configuration();
        }

        HttpURLConnection open(String url) throws IOException {
            URL target = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) (configuration.proxy != null
                    ? target.openConnection(configuration.proxy) : target.openConnection());
            connection.setConnectTimeout(configuration.connectTimeout);
            connection.setReadTimeout(configuration.readTimeout);
            return connection;
        }
    }
}
