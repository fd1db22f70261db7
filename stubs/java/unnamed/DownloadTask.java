// Stand-in for the file-download library's task (library not served here): one URL fetched to one file.
package unnamed;

public final class DownloadTask {
    final String url;
    String path;
    Object tag;
    DownloadListener listener;
    volatile boolean cancelled;

    DownloadTask(String url) {
        this.url = url;
    }

    public DownloadTask setFilePath(String path) {
        this.path = path;
        return this;
    }

    public DownloadTask setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public String getPath() {
        return path;
    }

    public String getUri() {
        return url;
    }

    public DownloadListener getListener() {
        return listener;
    }
}
