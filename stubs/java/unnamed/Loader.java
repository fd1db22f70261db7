// Stand-in for the video player library's Loader (not served here): runs one load at a time on its own thread.
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Loader {

    /** Told on the thread that started the load. */
    public interface Callback {
        void onLoadCompleted(UriLoadable<?> loadable);

        void onLoadError(UriLoadable<?> loadable, IOException e);
    }

    private final ExecutorService executor;
    public volatile boolean loading;
    private boolean released;

    public Loader(final String threadName) {
        executor = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, threadName));
    }

    public void startLoading(final UriLoadable<?> loadable, final Callback callback) {
        if (loading || released) {
            throw new IllegalStateException("Loader busy or released");
        }
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler handler = new Handler(looper);
        loading = true;
        executor.execute(() -> {
            IOException error = null;
            try {
                loadable.load();
            } catch (IOException e) {
                error = e;
            } catch (RuntimeException e) {
                error = new IOException(e);
            }
            final IOException failure = error;
            handler.post(() -> {
                loading = false;
                if (released) {
                    return;
                }
                if (failure == null) {
                    callback.onLoadCompleted(loadable);
                } else {
                    callback.onLoadError(loadable, failure);
                }
            });
        });
    }

    /** Stops taking loads; runs the given runnable, if any, once done. */
    public void release(Runnable postRelease) {
        released = true;
        executor.shutdown();
        if (postRelease != null) {
            postRelease.run();
        }
    }
}
