// Stand-in for the file-download library's listener (library not served here). The engine calls it on the main thread.
package unnamed;

/**
 * Lacks the library's paused and warn callbacks.
 */
public abstract class DownloadListener {
    /** Queued, not started yet. */
    protected abstract void onPending(DownloadTask task);

    protected abstract void onConnected(DownloadTask task);

    protected abstract void onProgress(DownloadTask task, int soFarBytes, int totalBytes);

    /** All bytes are received, before the task is reported complete. */
    protected abstract void onBlockComplete(DownloadTask task);

    protected abstract void onCompleted(DownloadTask task);

    protected abstract void onError(DownloadTask task);
}
