/*
 * Begins license preparation for currentProductId. The record is read in the background, and on
 * the main thread listeners hear onLicenseRequested. If the record has a manifest and positive
 * media pack and option ids, a LicenseRequest and a DownloadJob are built, and a
 * PlaybackController is prepared and played. Success arrives through
 * playbackErrorListener.onDrmKeysLoaded, which starts the file phase, while a 30-second
 * licenseTimeoutTask covers the case where it never arrives. Missing or incomplete records go to
 * MissingEntryTask.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;

final class PrepareSessionTask extends AsyncTask<Void, Void, StreamRecord> {
    final OfflineDownloader downloader;

    PrepareSessionTask(OfflineDownloader downloader) {
        this.downloader = downloader;
    }

    protected StreamRecord doInBackground(Void... none) {
        StreamRecord item = downloader.downloadDatabase.getStream(downloader.currentProductId);

        return item;
    }

    protected void onPostExecute(StreamRecord dl) {
        if (dl != null) {
            if (downloader.callback != null)
                downloader.callback.onLicenseRequested(dl);

            if (downloader.secondaryCallback != null)
                downloader.secondaryCallback.onLicenseRequested(dl);

            downloader.downloadState = 1;
        }

        // LicenseRequest and DownloadJob need all three fields; a gap is handled like a missing
        // record.
        if (dl != null && !TextUtils.isEmpty(dl.manifest)
                && dl.mediaPackId > 0 && dl.optionId > 0) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("prepare vodCallback wsUrl: ").append(downloader.wsUrl);

            StringBuilder sb3 = new StringBuilder();
            sb3.append("prepare vodCallback optionId: ").append(dl.optionId);

            StringBuilder sb4 = new StringBuilder();
            sb4.append("prepare vodCallback mediaPackId: ").append(dl.mediaPackId);

            StringBuilder sb5 = new StringBuilder();
            sb5.append("prepare vodCallback productId: ").append(dl.productId);

            StringBuilder sb6 = new StringBuilder();
            sb6.append("prepare vodCallback portal: ").append(downloader.portal);

            StringBuilder sb7 = new StringBuilder();
            sb7.append("prepare vodCallback passToken: ").append(downloader.passToken);

            downloader.licenseRequest = new LicenseRequest(downloader.context, downloader.licenseInfoListener,
                    downloader.wsUrl, String.valueOf(dl.optionId),
                    String.valueOf(dl.mediaPackId), downloader.currentProductId,
                    downloader.portal, downloader.passToken, downloader.sslFactory,
                    downloader.downloadDatabase);

            downloader.downloadJob = new DownloadJob(downloader.context, downloader.userAgent,
                    downloader.downloadDatabase, downloader.currentProductId,
                    dl.manifest, downloader.licenseRequest, 0, 0);

            // An existing controller is reused. A new one is wired to playerListener and to a
            // PlaybackClock built on playbackErrorListener, which is set as the controller's extra
            // option and error listener.
            if (downloader.playbackController == null) {
                downloader.playbackController = new PlaybackController(downloader.downloadJob);
                downloader.playbackController.addVideoListener(downloader.playerListener);

                downloader.playbackClock = new PlaybackClock(downloader.playbackErrorListener);
                // startTime is taken from the monotonic elapsedRealtime clock when the clock is
                // created.
                downloader.playbackClock.startTime = SystemClock.elapsedRealtime();

                downloader.playbackController.extraVideoOptionsListener = downloader.playbackClock;
                downloader.playbackController.extraErrorsListener = downloader.playbackClock;
            }

            downloader.playbackController.prepare();
            downloader.playbackController.play();

            // If no block completes and no keys load within 30 seconds, licenseTimeoutTask tears
            // the player down.
            downloader.handler.postDelayed(downloader.licenseTimeoutTask, 30000L);
        } else {
            if (downloader.pendingTask != null) {
                downloader.pendingTask.cancel(true);
                downloader.pendingTask = null;
            }

            new MissingEntryTask(this, dl).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }
}
