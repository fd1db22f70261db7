/*
 * Checks a requested stream before starting it. The record is read in the background. On the main
 * thread, a missing record does nothing, and a mobile-only connection with dataPolicy 0 runs
 * MobileDataDeniedTask. Otherwise listeners get onStarted, the state becomes 1, and stopDownload
 * cancels any running download before preparing this one.
 */
package unnamed;

import android.os.AsyncTask;

final class StartDownloadTask extends AsyncTask<Void, Void, StreamRecord> {
    final OfflineDownloader downloader;
    final String productId;

    StartDownloadTask(OfflineDownloader downloader, String productId) {
        this.downloader = downloader;
        this.productId = productId;
    }

    protected StreamRecord doInBackground(Void... none) {
        StreamRecord dl;

        dl = downloader.downloadDatabase.getStream(productId);

        return dl;
    }

    protected void onPostExecute(StreamRecord dl) {
        if (dl != null) {
            if (downloader.getNetworkType() == 1
                    && downloader.dataPolicy == 0) {

                if (downloader.pendingTask != null) {
                    downloader.pendingTask.cancel(true);
                    downloader.pendingTask = null;
                }

                new MobileDataDeniedTask(this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                if (downloader.callback != null)
                    downloader.callback.onStarted(dl);

                if (downloader.secondaryCallback != null)
                    downloader.secondaryCallback.onStarted(dl);

                downloader.downloadState = 1;

                // stopDownload also performs the start: after cancelling, it passes productId to
                // errorListener.
                downloader.stopDownload(productId);
            }
        }
    }
}
