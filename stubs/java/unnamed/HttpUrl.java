// Stand-in for the renamed HTTP client's HttpUrl (library not served here): a checked http(s) URL.
package unnamed;

import java.net.MalformedURLException;
import java.net.URL;

public final class HttpUrl {
    final URL url;

    private HttpUrl(URL url) {
        this.url = url;
    }

    /**
     * Gives null for anything that is not a well-formed http or https URL. Like the real client, it
     * takes any count of slashes after the scheme ("http:/host/path" reads as "http://host/path").
     */
    public static HttpUrl parse(String text) {
        try {
            URL url = new URL(text.replaceFirst("^(?i)(https?):[/\\\\]*", "$1://"));
            String scheme = url.getProtocol();
            if (!"http".equals(scheme) && !"https".equals(scheme) || url.getHost().isEmpty()) {
                return null;
            }
            return new HttpUrl(url);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
