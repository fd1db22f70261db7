/*
 * Asks the download engine, on a background thread, to cancel the transfers tied to the
 * downloader's current listener, and reports nothing to callbacks afterwards.
 */
package unnamed;

import android.os.AsyncTask;

final class CleanupTask extends AsyncTask<Void, Void, Void> {
    final OfflineDownloader downloader;

    CleanupTask(OfflineDownloader downloader) {
        this.downloader = downloader;
    }

    protected Void doInBackground(Void... none) {
        DownloadEngine.prepare();
        DownloadEngine.cancelAllFor(downloader.downloadListener);

        return null;
    }
}
