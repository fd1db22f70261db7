/*
 * Opens connections through open, which applies the timeouts, the cache flag and the headers, and
 * for method 3 writes the body; read then drains a response stream into a byte array. The static
 * request does this on the caller's thread with the platform's default TLS setup. The instance
 * request queues the same work on a shared four-thread pool, using the instance's socket factory,
 * and posts the outcome back through a main-looper Handler. The generation counter links the two
 * threads: it is recorded when the request is queued and compared again on delivery, so cancel
 * only needs to raise it.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EventListener;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The app's HTTP client. A request is a GET (method 1) or a POST of the body (method 3), with the
 * given headers; useCache lets the response cache the splash screen installs answer it. Requests
 * with a callback run on a worker thread and report on the main thread: onSuccess for a 2xx
 * answer, onFailure otherwise, with status 0 and no data when the server could not be reached.
 */
public final class HttpRequester {
    /**
     * Shared by every instance, so at most four requests run at once and any others wait in the
     * queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds, used for both the connect and the read timeout, so a stalled server can hold a
     * worker for up to 15 s in each phase.
     */
    private static final int TIMEOUT = 15000;
    /**
     * Null keeps the platform default; only the asynchronous request passes it, and only HTTPS
     * connections use it.
     */
    private final SSLSocketFactory socketFactory;
    // Raised by cancel: answers of requests started before it are dropped.
    private volatile int generation;

    public HttpRequester() {
        this(null);
    }

    public HttpRequester(SSLSocketFactory socketFactory) {
        this.socketFactory = socketFactory;
    }

    /**
     * Blocking request on the calling thread; returns the body of a 2xx answer, null otherwise.
     */
    public static byte[] request(boolean useCache, String url, byte[] body, Map<String, String> headers, int method) {
        // An IOException from opening, writing the POST body or reading is logged and turns into
        // null, which is the same result as a non-2xx status.
        try {
            HttpURLConnection connection = open(null, useCache, url, body, headers, method);
            try {
                int status = connection.getResponseCode();
                return status >= 200 && status < 300 ? read(connection.getInputStream()) : null;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Logger.error("== HttpRequester ==> " + url + " " + e);
            return null;
        }
    }

    public void request(final boolean useCache, final String url, final byte[] body, final Map<String, String> headers, final int method,
                        final ResponseCallback callback) {
        // Read on the calling thread before queuing, so a cancel made while the request waits or
        // runs makes its answer stale.
        final int requestGeneration = generation;
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                // Stays 0 when open or getResponseCode throws, which is what onFailure gets for an
                // unreachable server; if reading fails after a 2xx status, that status is kept and
                // the data stays null.
                int status = 0;
                byte[] data = null;
                try {
                    HttpURLConnection connection = open(socketFactory, useCache, url, body, headers, method);
                    try {
                        status = connection.getResponseCode();
                        // A non-2xx body comes from the error stream, which may be null; read then
                        // gives null data.
                        data = read(status >= 200 && status < 300 ? connection.getInputStream() : connection.getErrorStream());
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    Logger.error("== HttpRequester ==> " + url + " " + e);
                }
                final int finalStatus = status;
                final byte[] finalData = data;
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // Example: the request captured 2 and cancel raised the field to 3 before
                        // delivery, so neither callback runs.
                        if (requestGeneration != generation) {
                            return;
                        }
                        if (finalStatus >= 200 && finalStatus < 300) {
                            callback.onSuccess(finalStatus, finalData);
                        } else {
                            callback.onFailure(finalStatus, finalData);
                        }
                    }
                });
            }
        });
    }

    /**
     * Drops the answers of every request this requester has started so far.
     */
    public void cancel() {
        // Requests started after this call capture the new value and are delivered normally.
        generation++;
    }

    private static HttpURLConnection open(SSLSocketFactory socketFactory, boolean useCache, String url, byte[] body,
                                          Map<String, String> headers, int method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Plain HTTP connections ignore the factory.
        if (socketFactory != null && connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory);
        }
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        // False bypasses any installed response cache for this request.
        connection.setUseCaches(useCache);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // Any other method value keeps the connection's default GET and sends no body, even if one
        // is given.
        if (method == 3) {
            connection.setRequestMethod("POST");
            // Must come before getOutputStream; closing the stream afterwards ends the body, and a
            // null body sends an empty POST.
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            try {
                if (body != null) {
                    out.write(body);
                }
            } finally {
                out.close();
            }
        }
        return connection;
    }

    private static byte[] read(InputStream in) throws IOException {
        if (in == null) {
            // Lets the caller pass getErrorStream, which may be null, without checking it first.
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            // Closed even when a read fails, so the connection's stream is released.
            in.close();
        }
    }

    public interface ResponseCallback extends EventListener {
        void onSuccess(int statusCode, byte[] data);

        void onFailure(int statusCode, byte[] data);
    }
}
