/*
 * Turns a loaded manifest into one engine download request and records stream details in the
 * database. It installs a fresh DownloadTaskListener, then queues the manifest file, an .smi and a
 * .vtt subtitle file, and every chunk of every track, audio tracks first. For each video track it
 * picks one quality level whose bitrate fits the cap set by the record's quality. While queuing it
 * counts files into segmentTotal, notes the position of the first video chunk and adds a byte
 * estimate, then sizes threadCount from the count before submitting. ManifestLoadTask must reset
 * those counters before the load, because this code only adds to them.
 */
package unnamed;

import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

final class ManifestCallback implements ManifestFetcher.ManifestListener {
    final ManifestLoadTask task;
    final StreamRecord dl;

    ManifestCallback(ManifestLoadTask task, StreamRecord dl) {
        this.task = task;
        this.dl = dl;
    }

    @Override
    public void onLoaded(Object manifestObject) {
        Manifest manifest = (Manifest) manifestObject;
        Manifest.ManifestTrack[] tracks = manifest.tracks;

        String path, tag;

        // Replacing the listener makes the downloader ignore events from tasks of any earlier
        // request, and it makes this request the target of later cancelAllFor calls.
        task.downloader.downloadListener = new DownloadTaskListener(task.downloader);

        DownloadRequest request = new DownloadRequest(task.downloader.downloadListener);
        request.priority = 0;
        request.maxConcurrent = 1;

        // maxBitrate and bitrate keep their values across tracks, but both are set again for each
        // video track.
        int maxBitrate = 0, bitrate = 0;
        int targetQualityLevel = 0;

        boolean isVideo;

        ArrayList<DownloadTask> taskList = new ArrayList<DownloadTask>();

        // add Manifest at runtime
        path = Uri.parse(dl.manifest).getPath();
        tag = path;

        DownloadEngine.prepare();
        // Each file is saved under storagePath followed by a separator and its URL path, and that
        // same path is used as its tag.
        DownloadTask dlTask = DownloadEngine.createTask(dl.manifest)
                .setFilePath(dl.storagePath + File.separator + path)
                .setTag(tag);

        taskList.add(dlTask);

        // Each queued file adds one to segmentTotal and a fixed guess to bytesEstimated: 1 MiB for
        // the manifest, 100 KiB and 50 KiB for the two subtitles, and per chunk 650, 85 or 250 KiB
        // for video at quality 0, 2 or any other value, or 25 KiB for a non-video track.
        task.downloader.bytesEstimated = task.downloader.bytesEstimated + 1024 * 1024;

        task.downloader.segmentTotal++;

        // add Subtitle (smi) at runtime
        String subPath = dl.manifest.replace(".ism/manifest", ".smi").replace(".ism/Manifest", ".smi");

        // The subtitle URL is derived by swapping the manifest suffix for the subtitle extension,
        // so .../movie.ism/Manifest becomes .../movie.smi. This relies on the /Manifest suffix
        // that updateStreamMetadata appends when it is absent.
        path = Uri.parse(subPath).getPath();
        tag = path;

        DownloadEngine.prepare();
        dlTask = DownloadEngine.createTask(subPath)
                .setFilePath(dl.storagePath + File.separator + path)
                .setTag(tag);

        taskList.add(dlTask);

        task.downloader.bytesEstimated = task.downloader.bytesEstimated + 100 * 1024;

        task.downloader.segmentTotal++;

        // add Subtitle (vtt) at runtime
        subPath = dl.manifest.replace(".ism/manifest", ".vtt").replace(".ism/Manifest", ".vtt");

        path = Uri.parse(subPath).getPath();
        tag = path;

        DownloadEngine.prepare();
        dlTask = DownloadEngine.createTask(subPath)
                .setFilePath(dl.storagePath + File.separator + path)
                .setTag(tag);

        taskList.add(dlTask);

        task.downloader.bytesEstimated = task.downloader.bytesEstimated + 50 * 1024;

        task.downloader.segmentTotal++;

        // Sorting puts audio tracks first, so firstVideoSegment lands after the three fixed files
        // and all audio chunks.
        Arrays.sort(tracks, new TrackOrderComparator(task.downloader));

        for (Manifest.ManifestTrack manifestTrack : tracks) {
            // Non-video tracks keep quality level 0 for their chunk URLs.
            targetQualityLevel = 0;

            isVideo = false;

            if (!TextUtils.isEmpty(manifestTrack.mimeType)
                    && manifestTrack.mimeType.contains("video")) {
                isVideo = true;

                bitrate = 0;

                // Quality 0 caps video at 2.5 Mbit/s, quality 2 caps it at 300 kbit/s, and any
                // other value caps it at 1 Mbit/s.
                switch (dl.quality) {
                    case 0:
                        maxBitrate = 2500 * 1000;
                        break;

                    case 2:
                        maxBitrate = 300 * 1000;
                        break;

                    default:
                        maxBitrate = 1000 * 1000;
                        break;
                }

                // A level is taken when it is within the cap and higher than the best so far.
                // For example, with a 1 Mbit/s cap and levels of 300k, 800k, 1.5M and 3M, the
                // loop picks 800k. When no level is within the cap, the lowest level is taken.
                for (int j = 0; j < manifestTrack.qualityLevels.length; j++) {
                    if (manifestTrack.qualityLevels[j].format.bitrate <= maxBitrate
                            && bitrate < manifestTrack.qualityLevels[j].format.bitrate) {
                        bitrate = manifestTrack.qualityLevels[j].format.bitrate;
                        targetQualityLevel = Integer.valueOf(manifestTrack.qualityLevels[j].format.id);
                    }
                }
                // For example, levels of 400k and 600k under the 300k cap of quality 2 give 400k.
                if (bitrate == 0) {
                    for (int j = 0; j < manifestTrack.qualityLevels.length; j++) {
                        if (bitrate == 0 || manifestTrack.qualityLevels[j].format.bitrate < bitrate) {
                            bitrate = manifestTrack.qualityLevels[j].format.bitrate;
                            targetQualityLevel = Integer.valueOf(manifestTrack.qualityLevels[j].format.id);
                        }
                    }
                }

                // The chosen bitrate is written for each video track, so with several video tracks
                // the last one's value remains. Database errors are swallowed and queuing
                // continues.
                StreamDatabase database = task.downloader.downloadDatabase;

                if (database.database != null && database.database.isOpen()) {
                    try {
                        ContentValues values = new ContentValues();
                        values.put("videoBitrate", Integer.valueOf(bitrate));
                        database.database.update("streams", values, "productId = ?",
                                new String[]{task.downloader.currentProductId});
                    } catch (Exception e) {
                    }
                }
            }

            // Queues one task per chunk, j from 0 to chunkCount - 1, at the chosen quality level.
            for (int j = 0; j < manifestTrack.chunkCount; j++) {
                Uri uri = manifestTrack.getUri(targetQualityLevel, j);

                path = uri.getPath();
                tag = path;

                DownloadEngine.prepare();

                dlTask = DownloadEngine.createTask(uri.toString())
                        .setFilePath(dl.storagePath + File.separator + path)
                        .setTag(tag);

                taskList.add(dlTask);

                if (isVideo) {
                    switch (dl.quality) {
                        case 0:
                            task.downloader.bytesEstimated = task.downloader.bytesEstimated + 650 * 1024;
                            break;

                        case 2:
                            task.downloader.bytesEstimated = task.downloader.bytesEstimated + 85 * 1024;
                            break;

                        default:
                            task.downloader.bytesEstimated = task.downloader.bytesEstimated + 250 * 1024;
                            break;
                    }
                } else {
                    task.downloader.bytesEstimated = task.downloader.bytesEstimated + 25 * 1024;
                }

                task.downloader.segmentTotal++;

                // segmentTotal already counts this chunk, so firstVideoSegment is the 1-based
                // position of the first video chunk; three fixed files plus 100 audio chunks put
                // it at 104.
                if (task.downloader.firstVideoSegment <= 0 && isVideo) {
                    task.downloader.firstVideoSegment = task.downloader.segmentTotal;
                }
            }
        }

        // threadCount later serves as progressStep in DownloadTaskListener: fewer than 200 files
        // give a 5 percent step, 200 to 999 files give 2, and 1000 or more give 1.
        if (task.downloader.segmentTotal < 200) {
            task.downloader.threadCount = 5;
        } else if (task.downloader.segmentTotal >= 200 && task.downloader.segmentTotal < 1000) {
            task.downloader.threadCount = 2;
        } else {
            task.downloader.threadCount = 1;
        }

        request.autoStart = true;
        request.tasks = new DownloadTask[taskList.size()];
        taskList.toArray(request.tasks);

        // The request is submitted before the duration is written, so a database failure below
        // cannot stop the download.
        request.submit();

        StreamDatabase database = task.downloader.downloadDatabase;
        // Milliseconds are truncated to whole seconds, so 5400500 ms stores 5400.
        int duration = (int) (manifest.durationMs / 1000L);

        if (database.database != null && database.database.isOpen()) {
            try {
                ContentValues values = new ContentValues();
                values.put("duration", Integer.valueOf(duration));
                database.database.update("streams", values, "productId = ?",
                        new String[]{task.downloader.currentProductId});
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onLoadFailed(IOException e) {
        // Cancelling the progress task first keeps it from reporting after the failure.
        if (task.downloader.pendingTask != null) {
            task.downloader.pendingTask.cancel(true);
            task.downloader.pendingTask = null;
        }

        new ManifestErrorTask(this, e).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
}
