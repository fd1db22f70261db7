/*
 * Performs the same stop as MobileDataBlockTask, but StartDownloadTask launches it. The current
 * listener's engine work is cancelled off the main thread, both callbacks receive the mobile-data
 * message, and downloadState becomes 7 with busy and currentProductId cleared. prepareInProgress
 * is left unchanged.
 */
package unnamed;

import android.os.AsyncTask;

final class MobileDataDeniedTask extends AsyncTask<Void, Void, Void> {
    final StartDownloadTask task;

    MobileDataDeniedTask(StartDownloadTask task) {
        this.task = task;
    }

    protected Void doInBackground(Void... none) {
        DownloadEngine.prepare();
        DownloadEngine.cancelAllFor(task.downloader.downloadListener);

        return null;
    }

    protected void onPostExecute(Void result) {
        if (task.downloader.callback != null)
            task.downloader.callback.onMessage("Vous n'avez pas authorisé la data 3G/4G pour le téléchargement");

        if (task.downloader.secondaryCallback != null)
            task.downloader.secondaryCallback.onMessage("Vous n'avez pas authorisé la data 3G/4G pour le téléchargement");

        task.downloader.downloadState = 7;

        task.downloader.busy = false;
        task.downloader.currentProductId = null;
    }
}
