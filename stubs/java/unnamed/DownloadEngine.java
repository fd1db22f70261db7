// Stand-in for the file-download library's engine (library not served here): fetches each task's URL over HTTP into its file on background threads and reports pending, connected, progress, block complete, completed or error to the task's listener on the main thread.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DownloadEngine {
    private static DownloadConnection.Creator connectionCreator = new DownloadConnection.Creator(null);
    private static Handler mainHandler;
    private static final List<DownloadRequest> waiting = new ArrayList<>();
    private static final List<DownloadTask> active = new ArrayList<>();

    private DownloadEngine() {
    }

    public static void init(Context context, DownloadSettings.Builder settings) {
        if (settings != null && settings.connectionCreator != null) {
            connectionCreator = settings.connectionCreator;
        }
        prepare();
        DownloadLog.d("init for " + context.getPackageName());
    }

    /** Makes the engine ready for use from any thread. */
    public static synchronized void prepare() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /** Runs the requests submitted without autoStart. */
    public static void start() {
        List<DownloadRequest> requests;
        synchronized (DownloadEngine.class) {
            requests = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (DownloadRequest request : requests) {
            run(request);
        }
    }

    public static DownloadTask createTask(String url) {
        return new DownloadTask(url);
    }

    /** Stops the tasks of this listener, queued or running; they report nothing more. */
    public static synchronized void cancelAllFor(DownloadListener listener) {
        for (DownloadTask task : active) {
            if (task.listener == listener) {
                // Cancelled tasks report nothing more, where the library pauses them and tells the
                // listener they were paused.
                task.cancelled = true;
            }
        }
        for (int i = waiting.size() - 1; i >= 0; i--) {
            if (waiting.get(i).listener == listener) {
                waiting.remove(i);
            }
        }
    }

    static void submit(DownloadRequest request) {
        prepare();
        if (request.tasks == null) {
            return;
        }
        for (DownloadTask task : request.tasks) {
            task.listener = request.listener;
        }
        if (request.autoStart) {
            run(request);
        } else {
            synchronized (DownloadEngine.class) {
                waiting.add(request);
            }
        }
    }

    private static void run(DownloadRequest request) {
        ExecutorService executor = Executors.newFixedThreadPool(Math.max(1, request.maxConcurrent));
        for (final DownloadTask task : request.tasks) {
            synchronized (DownloadEngine.class) {
                active.add(task);
            }
            report(task, 0, 0, 0);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    fetch(task);
                }
            });
        }
        executor.shutdown();
    }

    private static void fetch(DownloadTask task) {
        boolean ok = false;
        HttpURLConnection connection = null;
        try {
            if (task.cancelled) {
                return;
            }
            connection = connectionCreator.open(task.url);
            int code = connection.getResponseCode();
            if (code >= 300) {
                throw new IOException("HTTP " + code + " for " + task.url);
            }
            report(task, 1, 0, 0);
            long total = connection.getContentLengthLong();
            File file = new File(task.path);
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot create " + parent);
            }
            long soFar = 0;
            long lastReport = 0;
            // The file is written from its start each time, straight at task.path, with no
            // resuming; the library resumes into a temp file and moves it to the path only when
            // done, so here a failure or cancel leaves a partial file in place.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[16384];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (task.cancelled) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    soFar += n;
                    if (soFar - lastReport >= 65536) {
                        lastReport = soFar;
                        report(task, 2, soFar, total);
                    }
                }
            }
            if (soFar != lastReport) {
                report(task, 2, soFar, total);
            }
            DownloadLog.d("done " + task.url + " -> " + task.path + " (" + soFar + " bytes)");
            ok = true;
        } catch (IOException | RuntimeException e) {
            DownloadLog.d("failed " + task.url + ": " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            synchronized (DownloadEngine.class) {
                active.remove(task);
            }
        }
        if (ok) {
            report(task, 3, 0, 0);
            report(task, 4, 0, 0);
        } else if (!task.cancelled) {
            report(task, 5, 0, 0);
        }
    }

    /** event: 0 pending, 1 connected, 2 progress, 3 block complete, 4 completed, 5 error. */
    private static void report(final DownloadTask task, final int event, final long soFar, final long total) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadListener listener = task.listener;
                if (task.cancelled || listener == null) {
                    return;
                }
                switch (event) {
                    case 0: listener.onPending(task); break;
                    case 1: listener.onConnected(task); break;
                    case 2: listener.onProgress(task, (int) Math.min(soFar, Integer.MAX_VALUE), (int) Math.min(total, Integer.MAX_VALUE)); break;
                    case 3: listener.onBlockComplete(task); break;
                    case 4: listener.onCompleted(task); break;
                    default: listener.onError(task); break;
                }
            }
        });
    }
}
