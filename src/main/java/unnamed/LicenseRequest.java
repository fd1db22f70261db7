/*
 * Implements the DRM request callbacks as HTTP POSTs. Provisioning sends the device's signed
 * request in the URL, and a license request sends the key request bytes to the configured URL with
 * the product's identifiers as query parameters. Both go through post, which applies the given TLS
 * socket factory to HTTPS connections and returns the raw answer body. The license answer is JSON:
 * an "error" object is reported to the listener and then thrown, otherwise the base64 license and
 * its expiry become a KeyResponse.
 */
package unnamed;

import android.content.Context;
import android.media.MediaDrm;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * Fetches DRM licenses for one product from the license web service, over the client TLS socket
 * factory it is given. With a StreamDatabase the license is asked for offline playback of a
 * download. A server error is passed to the LicenseInfoListener before the request fails.
 */
public final class LicenseRequest implements DrmRequestListener {
    /**
     * Called only when a license answer holds an error object.
     */
    private final LicenseInfoListener listener;
    private final String url;
    private final String optionId;
    private final String mediaPackId;
    private final String productId;
    private final String portal;
    private final String passToken;
    private final SSLSocketFactory socketFactory;
    /**
     * Only checked for null: when it is set, license requests carry offline=true, otherwise
     * offline=false.
     */
    private final StreamDatabase downloadDatabase;

    /**
     * Delegates with a null database, so every license request from this instance carries
     * offline=false.
     */
    public LicenseRequest(Context context, LicenseInfoListener listener, String url, String optionId,
                          String mediaPackId, String productId, String portal, String passToken,
                          SSLSocketFactory socketFactory) {
        this(context, listener, url, optionId, mediaPackId, productId, portal, passToken,
                socketFactory, null);
    }

    public LicenseRequest(Context context, LicenseInfoListener listener, String url, String optionId,
                          String mediaPackId, String productId, String portal, String passToken,
                          SSLSocketFactory socketFactory, StreamDatabase downloadDatabase) {
        this.listener = listener;
        this.url = url;
        this.optionId = optionId;
        this.mediaPackId = mediaPackId;
        this.productId = productId;
        this.portal = portal;
        this.passToken = passToken;
        this.socketFactory = socketFactory;
        this.downloadDatabase = downloadDatabase;
    }

    @Override
    public byte[] requestProvisioning(MediaDrm.ProvisionRequest request) throws Exception {
        // The request bytes become a String with the platform default charset and are added after
        // the default URL's own query. post gets no body, so no output is written.
        return post(request.getDefaultUrl() + "&signedRequest=" + new String(request.getData()), null);
    }

    @Override
    public KeyResponse requestLicense(MediaDrm.KeyRequest request) throws Exception {
        // The parameters are added in this order after any query the configured url already has,
        // and Uri.Builder encodes each value.
        String licenseUrl = Uri.parse(url).buildUpon()
                .appendQueryParameter("optionId", optionId)
                .appendQueryParameter("mediaPackId", mediaPackId)
                .appendQueryParameter("productId", productId)
                .appendQueryParameter("portal", portal)
                .appendQueryParameter("passToken", passToken)
                .appendQueryParameter("offline", String.valueOf(downloadDatabase != null))
                .build().toString();
        byte[] body = post(licenseUrl, request.getData());
        // post also returns error bodies, so a server failure arrives here as JSON and is handled
        // by the error check rather than by an HTTP exception.
        JSONObject json = new JSONObject(new String(body, "UTF-8"));
        if (json.has("error")) {
            JSONObject error = json.getJSONObject("error");
            // The listener is told before the throw, so it learns the server's code even though
            // the caller only sees the message. optString gives an empty string for a missing code
            // or message.
            listener.onLicenseInfo(error.optString("code"), error.optString("message"));
            throw new Exception(error.optString("message"));
        }
        KeyResponse response = new KeyResponse();
        // A missing "license" field throws JSONException. A missing expiryTime reads as 0.
        response.data = Base64.decode(json.getString("license"), Base64.DEFAULT);
        response.expiryTime = json.optLong("expiryTime");
        return response;
    }

    private byte[] post(String address, byte[] data) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // The factory is applied only to HTTPS connections. Plain HTTP addresses, or a null
        // factory, use the default.
        if (socketFactory != null && connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory);
        }
        try {
            connection.setRequestMethod("POST");
            // Output is enabled only when there is a body to write.
            connection.setDoOutput(data != null);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            if (data != null) {
                OutputStream out = connection.getOutputStream();
                out.write(data);
                out.close();
            }
            // A status of 400 or above reads the error stream, so that body is returned instead of
            // an exception. If that stream is null, the loop does not run and an empty array comes
            // back.
            InputStream in = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            // Runs after a success and after any failure in the try block.
            connection.disconnect();
        }
    }
}
