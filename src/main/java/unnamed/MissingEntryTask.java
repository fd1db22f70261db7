/*
 * Fails a license preparation whose record is missing or lacks a manifest, media pack id or option
 * id. It cancels the current listener's engine work in the background, then reports onFailed and
 * sets downloadState to 7. It also clears busy, currentProductId and prepareInProgress, so another
 * stream can be prepared.
 */
package unnamed;

import android.os.AsyncTask;

final class MissingEntryTask extends AsyncTask<Void, Void, Void> {
    final StreamRecord dl;
    final PrepareSessionTask task;

    MissingEntryTask(PrepareSessionTask task, StreamRecord dl) {
        this.task = task;
        this.dl = dl;
    }

    protected Void doInBackground(Void... none) {
        DownloadEngine.prepare();
        DownloadEngine.cancelAllFor(task.downloader.downloadListener);

        return null;
    }

    protected void onPostExecute(Void none) {
        if (task.downloader.callback != null)
            task.downloader.callback.onFailed(dl, "Téléchargement introuvable dans la base de données");

        if (task.downloader.secondaryCallback != null)
            task.downloader.secondaryCallback.onFailed(dl, "Téléchargement introuvable dans la base de données");

        task.downloader.downloadState = 7;

        task.downloader.busy = false;
        task.downloader.currentProductId = null;
        task.downloader.prepareInProgress = false;
    }
}
