/*
 * Reports that the current stream has no database record when its file phase starts. It cancels
 * the current listener's engine work in the background, then tells both callbacks onFailed, sets
 * downloadState to 7 and clears busy and currentProductId; ManifestLoadTask passes a null record
 * here.
 */
package unnamed;

import android.os.AsyncTask;

final class MissingEntryErrorTask extends AsyncTask<Void, Void, Void> {
    final StreamRecord dl;
    final ManifestLoadTask task;

    MissingEntryErrorTask(ManifestLoadTask task, StreamRecord dl) {
        this.task = task;
        this.dl = dl;
    }

    protected Void doInBackground(Void... none) {
        DownloadEngine.prepare();
        DownloadEngine.cancelAllFor(task.downloader.downloadListener);

        return null;
    }

    protected void onPostExecute(Void none) {
        OfflineDownloader downloader = task.downloader;

        if (downloader.callback != null)
            downloader.callback.onFailed(dl, "Téléchargement introuvable dans la base de données");

        if (downloader.secondaryCallback != null)
            downloader.secondaryCallback.onFailed(dl, "Téléchargement introuvable dans la base de données");

        downloader.downloadState = 7;

        downloader.currentProductId = null;
        downloader.busy = false;
    }
}
