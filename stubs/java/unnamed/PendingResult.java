// Stand-in for the services library's PendingResult (renamed; not served here): a result delivered later, on the main looper.
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends CredentialResult> {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private R result;
    private boolean ready;
    private ResultCallback<? super R> callback;

    /** A pending result that is already complete. */
    static <R extends CredentialResult> PendingResult<R> of(R result) {
        PendingResult<R> pending = new PendingResult<>();
        pending.setResult(result);
        return pending;
    }

    /** Completes the result once; later calls are ignored. The callback, if any, runs on the main looper. */
    public void setResult(R result) {
        ResultCallback<? super R> target;
        synchronized (this) {
            if (ready) {
                return;
            }
            this.result = result;
            ready = true;
            target = callback;
            callback = null;
        }
        if (target != null) {
            deliver(target, result);
        }
    }

    /**
     * A second call here replaces the waiting callback or delivers again, whereas the library
     * throws once a callback is set or the result is consumed.
     */
    public final void setResultCallback(ResultCallback<? super R> resultCallback) {
        R done;
        synchronized (this) {
            if (!ready) {
                callback = resultCallback;
                return;
            }
            done = result;
        }
        deliver(resultCallback, done);
    }

    private static <R extends CredentialResult> void deliver(final ResultCallback<? super R> target, final R result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                target.onResult(result);
            }
        });
    }
}
