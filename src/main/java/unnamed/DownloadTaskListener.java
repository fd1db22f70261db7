package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

final class DownloadTaskListener extends DownloadListener {
    final OfflineDownloader downloader;

    DownloadTaskListener(OfflineDownloader downloader) {
        this.downloader = downloader;
    }

    /**
     * Records that the engine reached a connection stage for this file; onCompleted reads the flag
     * to pick a progress step and then clears it.
     */
    protected void onPending(DownloadTask task) {
        if (task.getListener() == downloader.downloadListener) {
            StringBuilder sb = new StringBuilder();
            sb.append("pending ").append(task.getPath());

            downloader.connected = true;
        }
    }

    protected void onConnected(DownloadTask task) {
        if (task.getListener() == downloader.downloadListener) {
            StringBuilder sb = new StringBuilder();
            sb.append("connected ").append(task.getPath());

            downloader.connected = true;
        }
    }

    protected void onProgress(DownloadTask task, int progress, int total) {
        if (task.getListener() == downloader.downloadListener) {
            StringBuilder sb = new StringBuilder();

            sb.append("progress ").append(task.getUri().toString())
                    .append(" -- ").append(progress).append("/").append(total);
        }
    }

    /**
     * A finished block withdraws the 30-second license timeout posted by PrepareSessionTask, so
     * the timeout cannot tear down the download once data is arriving.
     */
    protected void onBlockComplete(DownloadTask task) {
        if (task.getListener() == downloader.downloadListener) {
            StringBuilder sb = new StringBuilder();
            sb.append("blockComplete ").append(task.getPath());

            downloader.handler.removeCallbacks(downloader.licenseTimeoutTask);
        }
    }

    protected void onCompleted(DownloadTask task) {
        if (task.getListener() == downloader.downloadListener) {
            // Mobile data is checked again at each completed file: if only mobile data is
            // connected and dataPolicy is 0, the whole download is cancelled instead of the file
            // being counted.
            if (downloader.getNetworkType() == 1
                    && downloader.dataPolicy == 0) {
                // Cancelling the in-flight progress task stops its onPostExecute from running, so
                // it cannot report progress or completion after this stop.
                if (downloader.pendingTask != null) {
                    downloader.pendingTask.cancel(true);
                    downloader.pendingTask = null;
                }

                // Engine cancellation runs in the background; the messages and state reset wait
                // for onPostExecute on the main thread.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... none) {
                        DownloadEngine.prepare();
                        DownloadEngine.cancelAllFor(downloader.downloadListener);

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        if (downloader.callback != null)
                            downloader.callback.onMessage("Vous n'avez pas autorisé la data 3G/4G pour le téléchargement");

                        if (downloader.secondaryCallback != null)
                            downloader.secondaryCallback.onMessage("Vous n'avez pas autorisé la data 3G/4G pour le téléchargement");

                        downloader.downloadState = 7;

                        downloader.busy = false;
                        downloader.currentProductId = null;
                    }
                }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("completed ").append(task.getPath());

                downloader.downloadState = 2;

                // progressStep comes from threadCount only when a pending or connected event came
                // before this completion. With 150 queued files threadCount is 5, so progress is
                // stored at every fifth percent. Without such an event the step is 10000000, which
                // divides only 0 among 0 to 99, so in practice only the final 100 percent is
                // stored.
                if (downloader.connected)
                    downloader.progressStep = downloader.threadCount;
                else
                    downloader.progressStep = 10000000;

                // pendingTask holds the most recent progress task; earlier ones still run in order
                // on the serial executor, each counting one file.
                downloader.pendingTask = new ProgressUpdateTask(downloader, task).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

                downloader.handler.removeCallbacks(downloader.licenseTimeoutTask);

                // Cleared so that the next file needs its own pending or connected event to get
                // the finer step.
                downloader.connected = false;
            }
        }
    }

    protected void onError(final DownloadTask task) {
        if (task.getListener() == downloader.downloadListener) {
            // A failed subtitle file is counted toward segmentsDone like a completed one, so the
            // download can still reach segmentTotal and finish. Unlike onCompleted, this path
            // leaves the license timeout and the connected flag alone.
            if (!TextUtils.isEmpty(task.getPath())
                    && (task.getPath().contains(".vtt") || task.getPath().contains(".smi"))) {
                downloader.downloadState = 2;

                if (downloader.connected)
                    downloader.progressStep = downloader.threadCount;
                else
                    downloader.progressStep = 10000000;

                downloader.pendingTask = new ProgressUpdateTask(downloader, task).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("error task ").append(downloader.currentProductId).append(" ").append(task.getPath());

                // Any other error ends the download; the progress task is cancelled first so that
                // no later completion is reported.
                if (downloader.pendingTask != null) {
                    downloader.pendingTask.cancel(true);
                    downloader.pendingTask = null;
                }

                new AsyncTask<Void, Void, StreamRecord>() {
                    @Override
                    protected StreamRecord doInBackground(Void... none) {
                        DownloadEngine.prepare();
                        DownloadEngine.cancelAllFor(downloader.downloadListener);

                        // The record is looked up in the background, before onPostExecute clears
                        // currentProductId.
                        StreamRecord item = downloader.downloadDatabase.getStream(downloader.currentProductId);

                        return item;
                    }

                    @Override
                    protected void onPostExecute(StreamRecord item) {
                        // With a stored record, listeners get onFailed with it; without one, they
                        // get only a plain message.
                        if (item != null) {
                            if (downloader.callback != null)
                                downloader.callback.onFailed(item, "Connexion à internet perdue");

                            if (downloader.secondaryCallback != null)
                                downloader.secondaryCallback.onFailed(item, "Connexion à internet perdue");
                        } else {
                            if (downloader.callback != null)
                                downloader.callback.onMessage("Connexion à internet perdue");

                            if (downloader.secondaryCallback != null)
                                downloader.secondaryCallback.onMessage("Connexion à internet perdue");
                        }

                        downloader.downloadState = 7;

                        downloader.currentProductId = null;

                        downloader.busy = false;
                    }
                }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }
    }

}
