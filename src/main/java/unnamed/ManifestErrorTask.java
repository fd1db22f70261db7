/*
 * Ends a download whose manifest could not be loaded. It cancels the current listener's engine
 * work in the background, then tells both callbacks onFailed with the stored record. Finally it
 * sets downloadState to 7 and clears busy and currentProductId.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.IOException;

final class ManifestErrorTask extends AsyncTask<Void, Void, Void> {
    final ManifestCallback manifestCallback;
    final IOException e;

    ManifestErrorTask(ManifestCallback manifestCallback, IOException e) {
        this.manifestCallback = manifestCallback;
        this.e = e;
    }

    protected Void doInBackground(Void... none) {
        DownloadEngine.prepare();
        DownloadEngine.cancelAllFor(manifestCallback.task.downloader.downloadListener);

        return null;
    }

    protected void onPostExecute(Void none) {
        OfflineDownloader downloader = manifestCallback.task.downloader;

        if (downloader.callback != null)
            downloader.callback.onFailed(manifestCallback.dl, "Manifest introuvable");

        if (downloader.secondaryCallback != null)
            downloader.secondaryCallback.onFailed(manifestCallback.dl, "Manifest introuvable");

        downloader.downloadState = 7;

        downloader.currentProductId = null;
        downloader.busy = false;
        downloader.currentProductId = null;
    }
}
