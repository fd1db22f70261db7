// Stand-in for the file-download library's queue set (library not served here): tasks sharing one listener, run together.
package unnamed;

public final class DownloadRequest {
    final DownloadListener listener;
    /** Kept for the caller; tasks run in array order. */
    public int priority;
    /** Transfers of this request at the same time; at least 1. */
    public int maxConcurrent = 1;
    /** When false, the tasks wait for the next DownloadEngine.start(). */
    public boolean autoStart;
    public DownloadTask[] tasks;

    public DownloadRequest(DownloadListener listener) {
        this.listener = listener;
    }

    public void submit() {
        DownloadEngine.submit(this);
    }
}
