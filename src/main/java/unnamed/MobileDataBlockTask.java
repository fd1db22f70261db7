/*
 * Stops the download when mobile data is the only connection and dataPolicy is 0. The current
 * listener's engine work is cancelled in the background, then both callbacks get a message, and
 * the downloader returns to state 7 with busy and currentProductId cleared. OfflineDownloader's
 * errorListener runs it.
 */
package unnamed;

import android.os.AsyncTask;

final class MobileDataBlockTask extends AsyncTask<Void, Void, Void> {
    final OfflineDownloader downloader;

    MobileDataBlockTask(OfflineDownloader downloader) {
        this.downloader = downloader;
    }

    protected Void doInBackground(Void... none) {
        DownloadEngine.prepare();
        DownloadEngine.cancelAllFor(downloader.downloadListener);

        return null;
    }

    protected void onPostExecute(Void result) {
        if (downloader.callback != null)
            downloader.callback.onMessage("Vous n'avez pas authorisé la data 3G/4G pour le téléchargement");

        if (downloader.secondaryCallback != null)
            downloader.secondaryCallback.onMessage("Vous n'avez pas authorisé la data 3G/4G pour le téléchargement");

        downloader.downloadState = 7;

        downloader.busy = false;
        downloader.currentProductId = null;
    }
}
