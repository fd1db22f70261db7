// Stand-in for the renamed HTTP client (library not served here): runs its interceptors, then the request over HttpURLConnection.
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public final class ClientConfig implements Call.Factory {
    final List<Interceptor> interceptors;
    /** Disk cache of the client; none is configured here. */
    final Cache cache;
    /**
     * The timeouts are fixed at 15 s to connect and 20 s to read; the library's client defaults to
     * 10 s for each and lets its builder set them.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 20000;

    public ClientConfig(Builder builder, byte unused) {
        this.interceptors = new ArrayList<>(builder.interceptors);
        this.cache = null;
    }

    @Override
    public Call newCall(final Request request) {
        return new Call() {
            @Override
            public Response execute() throws IOException {
                return new Chain(0, request).proceed(request);
            }
        };
    }

    /** Opens the connection and reads the status; the body stays open for the caller. */
    Response send(Request request) throws IOException {
        String cacheControl = null;
        HttpURLConnection connection = (HttpURLConnection) request.url.url.openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        for (int i = 0; i < request.headers.size(); i += 2) {
            String name = request.headers.get(i);
            if ("Cache-Control".equalsIgnoreCase(name)) {
                cacheControl = request.headers.get(i + 1);
            }
            connection.addRequestProperty(name, request.headers.get(i + 1));
        }
        if (cacheControl != null && cacheControl.contains("only-if-cached") && cache == null) {
            // Nothing is cached without a cache, so a cache-only request cannot be answered.
            connection.disconnect();
            return new Response(request, 504, "Unsatisfiable Request (only-if-cached)",
                    new ResponseBody(new ByteArrayInputStream(new byte[0]), 0));
        }
        if (cacheControl != null && cacheControl.contains("no-store")) {
            connection.setUseCaches(false);
        }
        int code = connection.getResponseCode();
        InputStream stream = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (stream == null) {
            stream = new ByteArrayInputStream(new byte[0]);
        }
        return new Response(request, code, connection.getResponseMessage(),
                new ResponseBody(stream, connection.getContentLengthLong()));
    }

    /** Hands the request to interceptor index, or to the network after the last one. */
    final class Chain implements Interceptor.Chain {
        private final int index;
        private final Request request;

        Chain(int index, Request request) {
            this.index = index;
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public Response proceed(Request next) throws IOException {
            if (index < interceptors.size()) {
                return interceptors.get(index).intercept(new Chain(index + 1, next));
            }
            return send(next);
        }
    }

    public static final class Builder {
        public final List<Interceptor> interceptors = new ArrayList<>();
    }
}
