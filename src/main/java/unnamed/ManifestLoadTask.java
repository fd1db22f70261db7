/*
 * Starts the file phase for currentProductId once the license step has succeeded. It reads the
 * stream record in the background. Then, on the main thread, it fetches the manifest, reports an
 * already finished download, or fails when the record is missing.
 */
package unnamed;

import android.os.AsyncTask;

final class ManifestLoadTask extends AsyncTask<Void, Void, StreamRecord> {
    final OfflineDownloader downloader;

    ManifestLoadTask(OfflineDownloader downloader) {
        this.downloader = downloader;
    }

    protected StreamRecord doInBackground(Void... none) {
        StreamRecord dl = downloader.downloadDatabase.getStream(downloader.currentProductId);

        return dl;
    }

    protected void onPostExecute(StreamRecord dl) {
        if (dl != null) {
            // A downloadProgress below 1 means files remain. A value of 1 or more is reported as
            // completed at once, and the queue moves on to the next pending stream.
            if (dl.downloadProgress < 1) {
                if (downloader.callback != null)
                    downloader.callback.onStarted(dl);

                if (downloader.secondaryCallback != null)
                    downloader.secondaryCallback.onStarted(dl);

                downloader.downloadState = 1;

                // The counters are reset here because ManifestCallback only adds to them.
                downloader.segmentsDone = 0;
                downloader.segmentTotal = 0;
                downloader.bytesEstimated = 0;
                downloader.firstVideoSegment = 0;

                ManifestParser parser = new ManifestParser();

                ManifestFetcher<Manifest> fetcher = new ManifestFetcher<Manifest>(dl.manifest,
                        new HttpDataSource(downloader.userAgent), parser);

                // The manifest loads on the handler's looper, the same one the license timeout
                // uses, and ManifestCallback receives the result.
                fetcher.load(downloader.handler.getLooper(), new ManifestCallback(this, dl));
            } else {
                if (downloader.callback != null)
                    downloader.callback.onCompleted(dl);

                if (downloader.secondaryCallback != null)
                    downloader.secondaryCallback.onCompleted(dl);

                downloader.downloadState = 0;

                downloader.currentProductId = null;
                downloader.busy = false;

                downloader.downloadNext();
            }
        } else {
            if (downloader.pendingTask != null) {
                downloader.pendingTask.cancel(true);
                downloader.pendingTask = null;
            }

            // dl is null on this path, so the failure is reported without a record.
            new MissingEntryErrorTask(this, dl).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }
}
