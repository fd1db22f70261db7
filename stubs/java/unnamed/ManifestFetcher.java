// Stand-in for the video player library's ManifestFetcher (not served here): loads a manifest and keeps the latest one.
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;

public class ManifestFetcher<T> implements Loader.Callback {

    /**
     * Told of one load. Listeners implement either onLoadCompleted and onManifestError, or
     * onLoaded and onLoadFailed, which the first two pass on to.
     */
    public interface ManifestListener {
        default void onLoadCompleted(Object manifest) {
            onLoaded(manifest);
        }

        default void onManifestError(IOException e) {
            onLoadFailed(e);
        }

        default void onLoaded(Object manifest) {
        }

        default void onLoadFailed(IOException e) {
        }
    }

    /** Told of refreshes started through the loader. */
    public interface EventListener {
        void onManifestRefreshStarted();
    }

    public final String manifestUri;
    public final DataSource uriDataSource;
    public final UriLoadable.Parser<T> parser;
    public Handler eventHandler;
    public EventListener eventListener;

    public volatile T manifest;
    public Loader loader;
    public UriLoadable<T> currentLoadable;
    public int enabledCount;
    public long currentLoadStartTimestamp;
    public long manifestLoadCompleteTimestamp;
    public IOException loadException;
    public int loadExceptionCount;
    public long loadExceptionTimestamp;

    public ManifestFetcher(String manifestUri, DataSource uriDataSource,
                           UriLoadable.Parser<T> parser) {
        this.manifestUri = manifestUri;
        this.uriDataSource = uriDataSource;
        this.parser = parser;
    }

    /**
     * Loads the manifest once on a thread of its own; the result is kept as the current manifest
     * and handed to the listener on the given looper.
     */
    public void singleLoad(Looper callbackLooper, final ManifestListener listener) {
        final UriLoadable<T> loadable = new UriLoadable<>(manifestUri, uriDataSource, parser);
        final Handler handler = new Handler(callbackLooper);
        final long startedAt = SystemClock.elapsedRealtime();
        new Thread(() -> {
            try {
                final T result = loadable.load();
                handler.post(() -> {
                    manifest = result;
                    currentLoadStartTimestamp = startedAt;
                    manifestLoadCompleteTimestamp = SystemClock.elapsedRealtime();
                    listener.onLoadCompleted(result);
                });
            } catch (IOException | RuntimeException e) {
                final IOException error = e instanceof IOException ? (IOException) e
                        : new IOException(e);
                handler.post(() -> listener.onManifestError(error));
            }
        }, "ManifestFetcher").start();
    }

    public void load(Looper callbackLooper, ManifestListener listener) {
        singleLoad(callbackLooper, listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadCompleted(UriLoadable<?> loadable) {
        if (loadable != currentLoadable) {
            return;
        }
        manifest = ((UriLoadable<T>) loadable).result;
        manifestLoadCompleteTimestamp = SystemClock.elapsedRealtime();
        loadExceptionCount = 0;
        loadException = null;
    }

    @Override
    public void onLoadError(UriLoadable<?> loadable, IOException e) {
        if (loadable != currentLoadable) {
            return;
        }
        loadExceptionCount++;
        loadExceptionTimestamp = SystemClock.elapsedRealtime();
        loadException = e;
    }
}
