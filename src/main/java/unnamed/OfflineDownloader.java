/*
 * Runs a queue of offline stream downloads kept in StreamDatabase, one stream at a time, and
 * reports each step to up to two DownloadCallback listeners. A start goes through startDownload,
 * StartDownloadTask, stopDownload and errorListener into PrepareSessionTask. That task plays a
 * PlaybackController over a DownloadJob carrying a LicenseRequest and waits for onDrmKeysLoaded,
 * which releases the player and starts ManifestLoadTask, whose ManifestCallback queues the files
 * with the download engine. Progress and completion come back through DownloadTaskListener and
 * ProgressUpdateTask, and finishing or deleting a stream calls downloadNext. These tasks share
 * currentProductId, busy, prepareInProgress, pendingTask and the segment counters, mostly from
 * onPostExecute on the main thread.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaCodec;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.util.EventListener;

import javax.net.ssl.SSLSocketFactory;

public final class OfflineDownloader {

    private final String LOG_TAG = "LOG_SSDOWLDR";

    /**
     * Sent as the user agent by the manifest fetch in ManifestLoadTask and passed to DownloadJob;
     * it is built from the device's build properties.
     */
    final String userAgent = "Exoplayer DownloadToGo CANAL+ (Linux;Android " + Build.VERSION.RELEASE
            + ") ExoPlayerLib/1.5.10/"
            + Build.DEVICE + "/"
            + Build.MODEL + "/"
            + Build.MANUFACTURER;

    /**
     * downloadJob and licenseRequest are created anew by PrepareSessionTask for each stream; the
     * job carries the license request.
     */
    DownloadJob downloadJob;

    LicenseRequest licenseRequest;

    /**
     * Listener of the latest engine request, replaced by ManifestCallback for each manifest. It
     * stays null until the first manifest loads, and stopDownload treats null as no download set
     * up yet.
     */
    DownloadListener downloadListener;

    final Context context;

    /**
     * The license timeout and the manifest loads run on this handler's looper.
     */
    final Handler handler;

    final public StreamDatabase downloadDatabase;

    /**
     * The product being prepared or downloaded, or null when idle. errorListener sets it, and the
     * completion, stop and failure paths clear it.
     */
    String currentProductId;

    final String portal;

    public String passToken;

    public String wsUrl;

    final SSLSocketFactory sslFactory;

    PlaybackController playbackController;

    /**
     * segmentsDone counts finished files, segmentTotal counts queued files, and firstVideoSegment
     * is the 1-based position of the first video chunk; ManifestLoadTask resets all three before
     * each manifest load.
     */
    int segmentsDone = 0;

    int firstVideoSegment = 0;

    int segmentTotal = 0;

    /**
     * The last percent stored by ProgressUpdateTask; below 100, a percent equal to it is not
     * stored again.
     */
    int lastPercent = 0;

    /**
     * Progress is stored only when the percent is a multiple of this step, or is 100 or more.
     * startDownload resets it to 1, and DownloadTaskListener sets it for each counted file.
     */
    int progressStep = 1;

    /**
     * ManifestCallback assigns the same three values as literals, chosen by the number of queued
     * files.
     */
    private final int THREADS_SMALL = 5;

    private final int THREADS_MEDIUM = 2;

    private final int THREADS_LARGE = 1;

    int threadCount = THREADS_SMALL;

    /**
     * The last state set for listeners; the tasks and handlers assign the numbers as events
     * arrive, starting from 6.
     */
    public int downloadState = 6;

    /**
     * When false, downloadNext starts nothing, and streams begin only through startDownload.
     */
    public boolean autoDownload = true;

    /**
     * busy covers the file phase and keeps downloadNext from starting another stream.
     * prepareInProgress covers license preparation and keeps errorListener from starting a second
     * PrepareSessionTask. isBusy reports either.
     */
    boolean busy, prepareInProgress;

    /**
     * Byte guesses per file type; ManifestCallback adds matching literal values to bytesEstimated.
     */
    private final int AUDIO_SEGMENT_BYTES = 25 * 1024;

    private final int MANIFEST_BYTES = 1024 * 1024;

    private final int SUBTITLE_SMI_BYTES = 100 * 1024;

    private final int SUBTITLE_VTT_BYTES = 50 * 1024;

    private final int LOW_VIDEO_BYTES = 85 * 1024;

    private final int MID_VIDEO_BYTES = 250 * 1024;

    private final int HIGH_VIDEO_BYTES = 650 * 1024;

    /**
     * Estimated total size of the current stream, summed while its files are queued.
     */
    long bytesEstimated = 0;

    // 0 = mobile data not allowed for downloads
    public int dataPolicy = 0;

    /**
     * Either callback may be null; each notification checks them separately.
     */
    public DownloadCallback callback, secondaryCallback;

    /**
     * Created with playbackErrorListener by PrepareSessionTask, and reset and dropped together
     * with playbackController in the error and key-loaded handlers.
     */
    PlaybackClock playbackClock;

    /**
     * Built in the constructor; copies a license error's title and detail into errorTitle and
     * errorDetail for onDrmSessionManagerError.
     */
    LicenseInfoListener licenseInfoListener;

    /**
     * The latest progress or stop task. It is cancelled before a stop or failure so that its
     * onPostExecute does not report afterwards, and cancel(true) may interrupt its background
     * thread.
     */
    AsyncTask<Void, Void, Void> pendingTask;

    /**
     * Only one PrepareSessionTask is kept; starting a new one cancels the previous one.
     */
    AsyncTask<Void, Void, StreamRecord> prepareTask;

    /**
     * Posted 30 seconds after PrepareSessionTask starts the player, and removed by
     * onDrmKeysLoaded, onBlockComplete and a counted completion. If it runs, it releases the
     * player and warns listeners; it resets the downloader only when the record still exists.
     */
    final Runnable licenseTimeoutTask = new Runnable() {
        public void run() {
            if (playbackController != null) {
                playbackController.playerMessages.pause();
                playbackController.release();
                playbackController.extraVideoOptionsListener = null;
                playbackController.extraErrorsListener = null;
                playbackController = null;
            }

            StreamRecord dl = downloadDatabase.getStream(currentProductId);

            if (dl != null) {
                if (callback != null)
                    callback.onWarned(dl, "Demande de licence échouée");

                if (secondaryCallback != null)
                    secondaryCallback.onWarned(dl, "Demande de licence échouée");

                downloadState = 7;

                busy = false;
                currentProductId = null;
                prepareInProgress = false;
            }
        }
    };
    /**
     * Set by onPending or onConnected and cleared after each counted completion; it decides the
     * progress step.
     */
    boolean connected;
    /**
     * Filled by licenseInfoListener and cleared when a new stream starts. When both are non-empty
     * they form the DRM error message.
     */
    String errorTitle, errorDetail;
    /**
     * Starts preparation of the stream whose product id is metadata. stopDownload calls it after
     * the previous download has been cancelled, passing that download's record or null.
     */
    ErrorCallback errorListener = new ErrorCallback() {
        @Override
        public void onError(StreamRecord previousDl, String metadata) {
            // With a previous record, listeners hear that it was resumed, and the downloader is
            // freed before the new stream starts.
            if (previousDl != null) {
                if (callback != null)
                    callback.onResumed(previousDl);

                if (secondaryCallback != null)
                    secondaryCallback.onResumed(previousDl);

                downloadState = 6;

                busy = false;
                currentProductId = null;

                StreamRecord newToDl = downloadDatabase.getStream(metadata);

                StringBuilder sb = new StringBuilder();
                sb.append("previous: ").append(previousDl.title).append(" newToDl: ").append(newToDl);
            }

            // The mobile-data check runs before currentProductId is set, so a blocked start never
            // records the new product.
            if (getNetworkType() == 1
                    && dataPolicy == 0) {

                if (pendingTask != null) {
                    pendingTask.cancel(true);
                    pendingTask = null;
                }

                new MobileDataBlockTask(OfflineDownloader.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                currentProductId = metadata;

                errorTitle = null;
                errorDetail = null;

                // Nothing happens if the product has no record or a preparation is already
                // running. The key-loaded, error and missing-entry handlers clear the flag, and so
                // does the license timeout when the record exists.
                if (downloadDatabase.getStream(metadata) != null && !prepareInProgress) {
                    prepareInProgress = true;

                    if (prepareTask != null) {
                        prepareTask.cancel(true);
                        prepareTask = null;
                    }

                    prepareTask = new PrepareSessionTask(OfflineDownloader.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }
            }
        }
    };

    /**
     * Error and key events reported through PlaybackClock during license preparation. The error
     * handlers share one pattern: warn with the record, set downloadState to 7, release the player
     * and clock, cancel pendingTask, queue a CleanupTask and clear prepareInProgress.
     */
    final PlaybackErrorListener playbackErrorListener = new PlaybackErrorListener() {
        @Override
        public void onDroppedFrames(int count, long elapsed) {
        }

        @Override
        public void onRendererInitializationError(Exception e) {
            StreamRecord dl = downloadDatabase.getStream(currentProductId);

            if (dl != null) {
                if (callback != null)
                    callback.onWarned(dl, "onRendererInitializationError");

                if (secondaryCallback != null)
                    secondaryCallback.onWarned(dl, "onRendererInitializationError");

                downloadState = 7;

                busy = false;
                currentProductId = null;
            }

            // An exception during release only skips the rest of this block; the cleanup after it
            // still runs.
            if (playbackController != null) {
                try {
                    playbackController.playerMessages.pause();
                    playbackController.release();
                    playbackController = null;

                    playbackClock.reset();
                    playbackClock = null;

                    StringBuilder sb = new StringBuilder();
                    sb.append("closeDrmSession ").append("onRendererInitializationError").append(" - ").append(false);
                } catch (Exception e2) {
                }
            }

            if (pendingTask != null) {
                pendingTask.cancel(true);
                pendingTask = null;
            }

            new CleanupTask(OfflineDownloader.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            prepareInProgress = false;
        }

        @Override
        public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
            StreamRecord dl = downloadDatabase.getStream(currentProductId);

            if (dl != null) {
                if (callback != null)
                    callback.onWarned(dl, "onDecoderInitializationError");

                if (secondaryCallback != null)
                    secondaryCallback.onWarned(dl, "onDecoderInitializationError");

                downloadState = 7;

                busy = false;
                currentProductId = null;
            }

            if (playbackController != null) {
                try {
                    playbackController.playerMessages.pause();
                    playbackController.release();
                    playbackController = null;

                    playbackClock.reset();
                    playbackClock = null;

                    StringBuilder sb = new StringBuilder();
                    sb.append("closeDrmSession ").append("onDecoderInitializationError").append(" - ").append(false);
                } catch (Exception e2) {
                }
            }

            if (pendingTask != null) {
                pendingTask.cancel(true);
                pendingTask = null;
            }

            new CleanupTask(OfflineDownloader.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            prepareInProgress = false;
        }

        @Override
        public void onCryptoError(MediaCodec.CryptoException e) {
            StreamRecord dl = downloadDatabase.getStream(currentProductId);

            // Here the state reset sits inside each callback check, so with no callbacks
            // registered, busy and currentProductId keep their values.
            if (dl != null) {
                if (callback != null) {
                    callback.onWarned(dl, "CryptoException");

                    downloadState = 7;

                    busy = false;
                    currentProductId = null;
                }

                if (secondaryCallback != null) {
                    secondaryCallback.onWarned(dl, "CryptoException");

                    downloadState = 7;

                    busy = false;
                    currentProductId = null;
                }
            }

            if (playbackController != null) {
                try {
                    playbackController.playerMessages.pause();
                    playbackController.release();
                    playbackController = null;

                    playbackClock.reset();
                    playbackClock = null;

                    StringBuilder sb = new StringBuilder();
                    sb.append("closeDrmSession ").append("CryptoException").append(" - ").append(false);
                } catch (Exception e2) {
                }
            }

            if (pendingTask != null) {
                pendingTask.cancel(true);
                pendingTask = null;
            }

            new CleanupTask(OfflineDownloader.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            prepareInProgress = false;
        }

        @Override
        public void onLoadError(int sourceId) {
            StreamRecord dl = downloadDatabase.getStream(currentProductId);

            if (dl != null) {
                if (callback != null)
                    callback.onWarned(dl, "onLoadError");

                if (secondaryCallback != null)
                    secondaryCallback.onWarned(dl, "onLoadError");

                downloadState = 7;

                busy = false;
                currentProductId = null;
            }

            if (playbackController != null) {
                try {
                    playbackController.playerMessages.pause();
                    playbackController.release();
                    playbackController = null;

                    playbackClock.reset();
                    playbackClock = null;

                    StringBuilder sb = new StringBuilder();
                    sb.append("closeDrmSession ").append("onLoadError").append(" - ").append(false);
                } catch (Exception e2) {
                }
            }

            if (pendingTask != null) {
                pendingTask.cancel(true);
                pendingTask = null;
            }

            new CleanupTask(OfflineDownloader.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            prepareInProgress = false;
        }

        @Override
        public void onDrmSessionManagerError(Exception e) {
            StreamRecord dl = downloadDatabase.getStream(currentProductId);

            String errorMsg = null;

            // A license error captured by licenseInfoListener takes precedence over the exception
            // text when both parts are non-empty, giving a message of the form "title: detail".
            if (!TextUtils.isEmpty(errorTitle) && !TextUtils.isEmpty(errorDetail)) {
                errorMsg = errorTitle + ": " + errorDetail;
            } else {
                errorMsg = e.getMessage();
            }

            if (dl != null) {
                if (callback != null && dl != null)
                    callback.onWarned(dl, errorMsg);

                if (secondaryCallback != null && dl != null)
                    secondaryCallback.onWarned(dl, errorMsg);

                downloadState = 7;

                busy = false;
                currentProductId = null;
            }

            if (playbackController != null) {
                try {
                    playbackController.playerMessages.pause();
                    playbackController.release();
                    playbackController = null;

                    playbackClock.reset();
                    playbackClock = null;

                    StringBuilder sb = new StringBuilder();
                    sb.append("closeDrmSession ").append("onDrmSessionManagerError").append(" - ").append(false);
                } catch (Exception e2) {
                }
            }

            if (pendingTask != null) {
                pendingTask.cancel(true);
                pendingTask = null;
            }
            new CleanupTask(OfflineDownloader.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            prepareInProgress = false;
        }

        // Keys are in place, so the timeout is withdrawn and the record is read in the background
        // before the file phase starts.
        @Override
        public void onDrmKeysLoaded() {
            handler.removeCallbacks(licenseTimeoutTask);
            new AsyncTask<Void, Void, StreamRecord>() {
                @Override
                protected StreamRecord doInBackground(Void... none) {
                    StreamRecord dl = downloadDatabase.getStream(currentProductId);
                    return dl;
                }

                @Override
                protected void onPostExecute(StreamRecord dl) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("onDrmKeysLoaded #2 dl: ").append(dl == null);

                    if (dl != null) {
                        if (callback != null)
                            callback.onQueued(dl);

                        if (secondaryCallback != null)
                            secondaryCallback.onQueued(dl);

                        // busy is cleared so that the check below can claim it for
                        // ManifestLoadTask.
                        downloadState = 1;

                        busy = false;
                    }

                    if (playbackController != null) {
                        try {
                            playbackController.playerMessages.pause();
                            playbackController.release();
                            playbackController = null;

                            playbackClock.reset();
                            playbackClock = null;

                            // ManifestLoadTask is started only inside this block, so it runs only
                            // when a player was still held; setting busy here keeps downloadNext
                            // from starting another stream.
                            if (!busy) {
                                busy = true;
                                new ManifestLoadTask(OfflineDownloader.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                            }

                            StringBuilder sb2 = new StringBuilder();
                            sb2.append("closeDrmSession ").append("onDrmKeysLoaded").append(" - ").append(true);
                        } catch (Exception e2) {
                        }
                    }

                    if (pendingTask != null) {
                        pendingTask.cancel(true);
                        pendingTask = null;
                    }

                    // CleanupTask is queued after ManifestLoadTask on the same serial executor, so
                    // their background steps run in that order.
                    new CleanupTask(OfflineDownloader.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    prepareInProgress = false;
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    };

    PlaybackController.PlayerListener playerListener = new PlaybackController.PlayerListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int newState) {
            // Only player state 4 leads the controller to receive option (1, -1) and its message
            // handler to start.
            if (newState == 4 && playbackController != null) {
                playbackController.setOption(1, -1);
                playbackController.playerMessages.start();
            }
        }

        @Override
        public void onVideoError(Exception e) {
            // Same teardown as the playback error handlers above.
            StreamRecord dl = downloadDatabase.getStream(currentProductId);

            if (dl != null) {
                if (callback != null)
                    callback.onWarned(dl, "onError");

                if (secondaryCallback != null)
                    secondaryCallback.onWarned(dl, "onError");

                downloadState = 7;

                busy = false;
                currentProductId = null;
            }

            if (playbackController != null) {
                try {
                    playbackController.playerMessages.pause();
                    playbackController.release();
                    playbackController = null;

                    playbackClock.reset();
                    playbackClock = null;

                    StringBuilder sb = new StringBuilder();
                    sb.append("closeDrmSession ").append("onError").append(" - ").append(false);
                } catch (Exception e2) {
                }
            }

            if (pendingTask != null) {
                pendingTask.cancel(true);
                pendingTask = null;
            }

            new CleanupTask(OfflineDownloader.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            prepareInProgress = false;
        }

        @Override
        public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {

        }
    };

    /**
     * Starts the download engine and opens the database. External files are wiped each time an
     * instance is built.
     */
    @TargetApi(19)
    public OfflineDownloader(Context context, String portal, String wsUrl) {

        // Remove all files in external storage
        try {
            // Every constructed instance wipes all app-specific external storage; downloads are
            // kept in the internal files folder. An exception, for example from a null directory
            // entry, stops the loop and leaves the remaining directories untouched.
            File[] files = context.getExternalFilesDirs(null);
            for (File file : files) {
                StringBuilder sb = new StringBuilder();
                sb.append(">> ").append(file.getAbsolutePath());
                deleteRecursive(file);
            }
        } catch (Exception e) {
        }

        // The engine is started here, before any task of this instance uses it.
        DownloadEngine.prepare();
        DownloadEngine.start();

        licenseInfoListener = new LicenseInfoListener() {
            @Override
            public void onLicenseInfo(String errorTitle, String errorDetail) {
                OfflineDownloader.this.errorTitle = errorTitle;
                OfflineDownloader.this.errorDetail = errorDetail;
            }
        };

        // new Handler() binds to the calling thread's looper, so the constructor must run on a
        // thread that has one.
        handler = new Handler();
        this.context = context;
        this.portal = portal;
        this.wsUrl = wsUrl;

        this.sslFactory = null;

        autoDownload = true;

        downloadDatabase = new StreamDatabase(context);
    }

    public boolean isDownloaded(String productId) {
        return downloadDatabase.hasPlaybackProgress(productId);
    }

    /**
     * Writes the media pack id, the option id and a normalised manifest URL as three separate
     * updates; a closed database or a failed update skips that write without an error.
     */
    public void updateStreamMetadata(String productId, int mediaPackId, int optionId, String manifestUrl) {
        if (downloadDatabase.database != null && downloadDatabase.database.isOpen()) {
            try {
                ContentValues values = new ContentValues();
                values.put("mediaPackId", Integer.valueOf(mediaPackId));
                downloadDatabase.database.update("streams", values, "productId = ?", new String[]{productId});
            } catch (Exception e) {
            }
        }

        if (downloadDatabase.database != null && downloadDatabase.database.isOpen()) {
            try {
                ContentValues values = new ContentValues();
                values.put("optionId", Integer.valueOf(optionId));
                downloadDatabase.database.update("streams", values, "productId = ?", new String[]{productId});
            } catch (Exception e) {
            }
        }

        String manifest;
        String url = manifestUrl;
        // The suffix test ignores case: a URL ending in movie.ism becomes movie.ism/Manifest,
        // while one ending in movie.ism/manifest or movie.ism/Manifest is stored unchanged.
        // ManifestCallback relies on that suffix to derive the subtitle URLs.
        url = UrlUtils.toLowerInvariant(url);

        if (!url.endsWith("/manifest")) {
            manifest = manifestUrl + "/Manifest";
        } else {
            manifest = manifestUrl;
        }

        if (downloadDatabase.database != null && downloadDatabase.database.isOpen()) {
            try {
                ContentValues values = new ContentValues();
                values.put("manifest", manifest);
                downloadDatabase.database.update("streams", values, "productId = ?", new String[]{productId});
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stores the playback position as a float for the product; errors are swallowed.
     */
    public void setPlaybackProgress(String productId, float progress) {
        if (downloadDatabase.database != null && downloadDatabase.database.isOpen()) {
            try {
                ContentValues values = new ContentValues();
                values.put("playbackProgress", Float.valueOf(progress));
                downloadDatabase.database.update("streams", values, "productId = ?", new String[]{productId});
            } catch (Exception e) {
            }
        }
    }

    public void insertEntry(String productId, String dashUrl) {
        downloadDatabase.updateKeySetId(productId, dashUrl, 0L);
    }

    public StreamRecord getEntry(String productId) {
        return downloadDatabase.getStream(productId);
    }

    /**
     * Stops and removes a stored download. Listeners get onStopped at once, and the files and
     * database row are removed in the background. Only when a record existed do listeners then get
     * onReady, the downloader is freed and the next pending stream starts.
     */
    public void deleteDownload(final String productId) {
        final StreamRecord item = downloadDatabase.getStream(productId);

        if (item != null) {
            if (callback != null)
                callback.onStopped(item);

            if (secondaryCallback != null)
                secondaryCallback.onStopped(item);

            downloadState = 4;
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                if (item != null) {
                    // Engine work is cancelled only when the product is the one downloading now.
                    if (!TextUtils.isEmpty(currentProductId)
                            && !TextUtils.isEmpty(productId)
                            && currentProductId.equals(productId)) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                        }

                        DownloadEngine.prepare();
                        DownloadEngine.cancelAllFor(downloadListener);
                    }

                    StringBuilder sb = new StringBuilder();
                    sb.append("dl to delete: ").append(item.title);

                    // The folder is the manifest URL path without its /manifest segment, placed
                    // under storagePath. A storagePath of /files/ with the path
                    // /vod/movie.ism/Manifest gives /files//vod/movie.ism, which is collapsed to
                    // /files/vod/movie.ism.
                    String dashFolderName = Uri.parse(item.manifest)
                            .getPath()
                            .replace("/manifest", "")
                            .replace("/Manifest", "");

                    String offlinePath = item.storagePath + dashFolderName;

                    offlinePath = offlinePath.replace("//", "/");

                    File folderToDelete = new File(offlinePath);

                    deleteRecursive(folderToDelete);
                }

                // The row is deleted even when no record was found.
                if (downloadDatabase.database != null && downloadDatabase.database.isOpen()) {
                    try {
                        downloadDatabase.database.delete("streams", "productId = ?", new String[]{productId});
                    } catch (Exception e) {
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (item != null) {
                    if (callback != null)
                        callback.onReady(item);

                    if (secondaryCallback != null)
                        secondaryCallback.onReady(item);

                    downloadState = 5;

                    busy = false;
                    currentProductId = null;

                    downloadNext();
                }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Depth-first delete: children are removed before their directory, because File.delete fails
     * on a non-empty directory.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }

        fileOrDirectory.delete();
    }

    private boolean ready;

    /**
     * False until load has run once.
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * Called once the app is online at start: from then on the downloader is ready, and the next
     * pending download is started.
     */
    public void load() {
        ready = true;
        downloadNext();
    }

    public boolean isBusy() {
        return busy || prepareInProgress;
    }

    /**
     * Starts the stream that StreamDatabase reports as pending, unless autoDownload is off or a
     * file phase is busy; prepareInProgress is not checked here.
     */
    public void downloadNext() {
        if (autoDownload && !busy) {
            StreamRecord pendingDledItem = downloadDatabase.getPendingStream();

            if (pendingDledItem != null) {
                startDownload(pendingDledItem.productId);
            }
        }
    }

    /**
     * progressStep resets to 1 so that progress is reported at every percent until a completed
     * file sets a step.
     */
    public void startDownload(final String productId) {
        progressStep = 1;

        new StartDownloadTask(this, productId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * If a listener exists, cancels the running download, then starts productId through
     * errorListener; listeners see onPaused, and after cancellation onResumed with state 6. With
     * no listener yet, productId is started directly without a previous record. An empty productId
     * only stops.
     */
    public void stopDownload(final String productId) {
        if (downloadListener != null) {
            // The previous record is read now, before onPostExecute clears currentProductId.
            final StreamRecord previousEntry = downloadDatabase.getStream(currentProductId);

            if (pendingTask != null) {
                pendingTask.cancel(true);
                pendingTask = null;
            }

            if (previousEntry != null) {
                if (callback != null)
                    callback.onPaused(previousEntry);

                if (secondaryCallback != null)
                    secondaryCallback.onPaused(previousEntry);

                downloadState = 3;
            }

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... none) {
                    DownloadEngine.prepare();
                    DownloadEngine.cancelAllFor(downloadListener);

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    if (previousEntry != null) {
                        if (callback != null)
                            callback.onResumed(previousEntry);

                        if (secondaryCallback != null)
                            secondaryCallback.onResumed(previousEntry);

                        downloadState = 6;
                    }

                    busy = false;
                    currentProductId = null;

                    if (!TextUtils.isEmpty(productId))
                        errorListener.onError(previousEntry, productId);
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            if (!TextUtils.isEmpty(productId))
                errorListener.onError(null, productId);
        }
    }

    /**
     * Returns null when no product is current or when its record is gone.
     */
    public StreamRecord getCurrentEntry() {
        StreamRecord item = null;

        if (!TextUtils.isEmpty(currentProductId)) {
            item = downloadDatabase.getStream(currentProductId);
        }

        return item;
    }

    // 1 when only mobile data is connected, otherwise 0
    int getNetworkType() {
        // Ethernet is checked first, then Wi-Fi, and either one beats mobile data. No connection
        // at all also gives 0, so the mobile-data guards do not block when the device is offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ethernet = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileData = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (ethernet != null && ethernet.isAvailable()
                && ethernet.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
            return 0;
        } else if (wifi != null && wifi.isAvailable()
                && wifi.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
            return 0;
        } else if (mobileData != null && mobileData.isAvailable()
                && mobileData.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Each notification goes to both callback and secondaryCallback when they are set.
     */
    public interface DownloadCallback extends EventListener {

        void onStarted(StreamRecord item);

        void onProgress(StreamRecord item, int percent);

        void onCompleted(StreamRecord item);

        void onStopped(StreamRecord item);

        void onReady(StreamRecord item);

        void onQueued(StreamRecord item);

        void onResumed(StreamRecord item);

        void onPaused(StreamRecord item);

        void onFailed(StreamRecord item, String message);

        void onMessage(String message);

        void onWarned(StreamRecord item, String message);

        void onLicenseRequested(StreamRecord item);
    }

    /**
     * errorListener implements this as the start step, with metadata holding the product id to
     * start.
     */
    interface ErrorCallback extends EventListener {
        void onError(StreamRecord dl, String metadata);
    }

}
