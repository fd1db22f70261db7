/*
 * Counts one finished file and reports progress for the current stream. The background step
 * increments segmentsDone and computes an integer percent. It stores downloadProgress and
 * readyToPlay when the percent reaches a progressStep boundary, and it marks the download finished
 * when segmentsDone equals segmentTotal. onPostExecute then tells listeners the progress; on
 * completion it reports onCompleted, frees the downloader and starts the next pending stream.
 * Instances run one after another on the serial executor, so their increments do not overlap.
 */
package unnamed;

import android.content.ContentValues;
import android.os.AsyncTask;

final class ProgressUpdateTask extends AsyncTask<Void, Void, Void> {
    StreamRecord previousEntry, completedEntry;
    final OfflineDownloader downloader;
    final DownloadTask task;
    boolean readyToPlay, finished;
    int percent;

    ProgressUpdateTask(OfflineDownloader downloader, DownloadTask task) {
        this.downloader = downloader;
        this.task = task;
    }

    protected Void doInBackground(Void... notUsed) {
        // The file is counted before the zero check, and the check avoids a division by zero
        // before ManifestCallback has set segmentTotal.
        downloader.segmentsDone++;

        if (downloader.segmentTotal == 0)
            return null;

        // Integer percent, rounded down: 37 of 150 files gives 3700 / 150 = 24.
        percent = (downloader.segmentsDone * 100) / downloader.segmentTotal;
        // Playback is allowed once segmentsDone reaches firstVideoSegment + 5; a firstVideoSegment
        // of 104 needs 109 counted files.
        readyToPlay = downloader.segmentsDone >= (downloader.firstVideoSegment + 5);

        // Stored only for a new percent that is a multiple of progressStep, and always at 100 or
        // more; with a step of 5, 24 is skipped and 25 is stored.
        if ((percent != downloader.lastPercent && (percent % downloader.progressStep == 0))
                || percent >= 100) {
            downloader.lastPercent = percent;

            // The database keeps the exact fraction, 37 / 150 ≈ 0.247, while listeners get the
            // rounded-down percent.
            float dlProgress = (float) (downloader.segmentsDone) / (float) (downloader.segmentTotal);

            StreamDatabase database = downloader.downloadDatabase;

            if (database.database != null && database.database.isOpen()) {
                try {
                    ContentValues values = new ContentValues();
                    values.put("downloadProgress", Float.valueOf(dlProgress));
                    values.put("readyToPlay", Boolean.valueOf(readyToPlay));
                    database.database.update("streams", values, "productId = ?",
                            new String[]{downloader.currentProductId});
                } catch (Exception e) {
                }
            }

            // Read after the update so the record carries the new values; a non-null previousEntry
            // is what makes onPostExecute report progress.
            previousEntry = downloader.downloadDatabase.getStream(downloader.currentProductId);

            if (previousEntry != null)
                previousEntry.readyToPlay = readyToPlay;
        }

        // An exact equality check: completion is missed if segmentsDone ever skips past
        // segmentTotal. It is reported only if a callback is registered; the queue moves on
        // either way.
        if (downloader.segmentsDone == downloader.segmentTotal) {
            if (downloader.callback != null || downloader.secondaryCallback != null) {
                completedEntry = downloader.downloadDatabase.getStream(downloader.currentProductId);

                if (completedEntry != null)
                    completedEntry.readyToPlay = true;
            }

            finished = true;
        }

        StringBuilder sb = new StringBuilder();

        sb.append("dI: ").append(downloader.segmentsDone)
                .append(" >= fV: ").append(downloader.firstVideoSegment)
                .append(" -- ").append(downloader.segmentTotal)
                .append(" (").append(downloader.progressStep).append(")")
                .append(" : ").append(task.getPath())
                .append(" - ").append(percent).append(" %")
                .append(" dlProgress: ").append(previousEntry)
                .append(" dlTotal: ").append(completedEntry);

        return null;
    }

    protected void onPostExecute(Void none) {
        if (downloader.callback != null && previousEntry != null)
            downloader.callback.onProgress(previousEntry, downloader.lastPercent);

        if (downloader.secondaryCallback != null && previousEntry != null)
            downloader.secondaryCallback.onProgress(previousEntry, downloader.lastPercent);

        // State 2 is set on every run, then replaced by 0 when a record completes.
        downloader.downloadState = 2;

        if (finished) {
            if (completedEntry != null) {
                if (downloader.callback != null)
                    downloader.callback.onCompleted(completedEntry);

                if (downloader.secondaryCallback != null)
                    downloader.secondaryCallback.onCompleted(completedEntry);

                downloader.downloadState = 0;
            }

            // busy and currentProductId are cleared even without a completed record, so the queue
            // still advances.
            downloader.busy = false;
            downloader.currentProductId = null;

            downloader.downloadNext();
        }
    }
}
