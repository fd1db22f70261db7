/*
 * Drives the application's shared OfflineDownloader without screens to check its rules: rows go
 * straight into its streams table, its flags (data policy, autoDownload, busy and segment fields)
 * are set by hand, and each callback it makes is recorded as a string. Its work runs on background
 * tasks that post back to the paused main looper, so each step is followed by the run helper,
 * which alternates real sleeps with moving the looper's clock. Assertions then read the recorded
 * events, the download state, the busy flag, the database rows and the files on disk.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sysavex.canalplay.prod.application.App;

/** The downloader's rules: its database rows through a download's states, the mobile-data rule, the queue after the last segment, where the files stay, delete. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloaderRulesTest {

    /**
     * Each callback in call order, as its method name followed by its arguments.
     */
    private final List<String> events = new ArrayList<String>();
    private OfflineDownloader downloader;

    @Before
    public void listen() {
        // The downloader App created, shared with the rest of the app; each test gets a fresh
        // callback.
        downloader = App.cacheDatabase;
        // A dynamic proxy implements the whole callback interface at once, so every callback is
        // recorded without naming its methods here.
        downloader.callback = (OfflineDownloader.DownloadCallback) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {OfflineDownloader.DownloadCallback.class},
                (proxy, method, args) -> {
                    StringBuilder event = new StringBuilder(method.getName());
                    // A StreamRecord shows as its product id so expected strings stay short; other
                    // arguments use their string form.
                    for (Object arg : args) event.append(' ').append(arg instanceof StreamRecord ? ((StreamRecord) arg).productId : arg);
                    events.add(event.toString());
                    return null;
                });
    }

    /**
     * Fixed media-pack and option ids; a null manifest is stored as given, which the first test
     * uses for a stream whose licence session can't start.
     */
    private void insert(String productId, String manifest, String storagePath) {
        ContentValues values = new ContentValues();
        values.put("productId", productId);
        values.put("title", "T " + productId);
        values.put("manifest", manifest);
        values.put("mediaPackId", 2);
        values.put("optionId", 1);
        values.put("storagePath", storagePath);
        downloader.downloadDatabase.database.insert("streams", null, values);
    }

    /** Runs the main looper with its clock moving while the background tasks run. */
    private static void run(long millis) throws InterruptedException {
        // Twenty rounds of a 20 ms real sleep for the background threads, then a twentieth of
        // millis on the looper's clock: run(1000) moves it 50 ms twenty times, running whatever
        // came due.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis / 20));
        }
    }

    @Test
    public void aStreamIsPendingUntilItsLicenceStepEndsItWithTheProgramsMessage() throws Exception {
        // no manifest: the licence session can't start, the stream fails as missing
        insert("p0", null, "/s");
        // Policy 1 allows mobile data, the host's only connected network; 0 refuses it, as the
        // mobile-data test shows.
        downloader.dataPolicy = 1;
        downloader.startDownload("p0");
        run(1000);
        assertEquals("[onStarted p0, onLicenseRequested p0, onFailed p0 Téléchargement introuvable dans la base de données]", events.toString());
        assertFalse(downloader.isBusy());

        // a stream with its data: the licence is asked for, the session fails (its manifest is
        // unreachable here) and the program's message ends it; failed rows stay pending
        events.clear();
        insert("p1", "http://127.0.0.1:1/v/p1.ism/Manifest", "/s");
        // p0 failed yet is still the first pending stream, even with p1 now in the table.
        assertEquals("p0", downloader.downloadDatabase.getPendingStream().productId);
        downloader.startDownload("p1");
        run(1000);
        assertEquals("onLicenseRequested p1", events.get(1));
        // A further 31 s of looper time, in twenty steps of 1550 ms, lets the session's failure
        // reach the callback.
        run(31000);
        assertEquals("onWarned p1 onRendererInitializationError", events.get(events.size() - 1));
        // The licence failure leaves the same state 7 as the mobile-data refusal.
        assertEquals(7, downloader.downloadState);
        assertFalse(downloader.isBusy());
        // The failed stream keeps zero progress.
        assertEquals(0f, downloader.getEntry("p1").downloadProgress, 0f);
    }

    @Test
    public void onMobileDataOnlyARefusedPolicyBlocksTheDownloadWithItsMessage() throws Exception {
        // the host's only connected network is mobile data
        insert("p1", "http://127.0.0.1:1/v/p1.ism/Manifest", "/s");
        // Policy 0 with only mobile data: the downloader sends just its message and never starts
        // the stream.
        downloader.dataPolicy = 0;
        downloader.startDownload("p1");
        run(1000);
        assertEquals("[onMessage Vous n'avez pas authorisé la data 3G/4G pour le téléchargement]", events.toString());
        assertEquals(7, downloader.downloadState);

        events.clear();
        // Allowing mobile data for the same row lets it start and ask for its licence.
        downloader.dataPolicy = 1;
        downloader.startDownload("p1");
        run(1000);
        assertEquals("[onStarted p1, onLicenseRequested p1]", events.subList(0, 2).toString());
    }

    @Test
    public void deleteRemovesTheStreamsFolderAndRowOnly() throws Exception {
        File storage = RuntimeEnvironment.getApplication().getFilesDir();
        File folder = new File(storage, "v/p1.ism");
        assertTrue(folder.mkdirs() && new File(folder, "QualityLevels(400000)").mkdir());
        assertTrue(new File(folder, "QualityLevels(400000)/Fragments(video=0)").createNewFile());
        File other = new File(storage, "v/p2.ism");
        assertTrue(other.mkdirs());
        insert("p1", "http://127.0.0.1:1/v/p1.ism/Manifest", storage.getPath() + "/");
        insert("p2", "http://127.0.0.1:1/v/p2.ism/Manifest", storage.getPath() + "/");
        downloader.autoDownload = false;

        downloader.deleteDownload("p1");
        // onStopped comes from deleteDownload itself, before the looper runs; removing the folder
        // and row happens in the background and ends with onReady.
        assertEquals("[onStopped p1]", events.toString());
        run(1000);
        assertEquals("[onStopped p1, onReady p1]", events.toString());
        assertFalse(folder.exists());
        assertNull(downloader.getEntry("p1"));
        // p2's folder, under the same storage path, stays: only the folder that p1's manifest path
        // names goes.
        assertTrue(other.exists());
        assertEquals(1, downloader.downloadDatabase.getAllStreams().size());
    }

    @Test
    public void theQueueMovesOnWhenTheLastSegmentEndsWithNoScreenListening() throws Exception {
        // No callback: the completion must free the queue with no screen listening.
        downloader.callback = null;
        downloader.dataPolicy = 1;
        downloader.downloadListener = new DownloadTaskListener(downloader);
        downloader.busy = true;
        downloader.currentProductId = "p1";
        // One segment in all while busy on p1, so this task's completion, reported through the
        // downloader's own listener, is the last one.
        downloader.segmentTotal = 1;
        DownloadTask task = new DownloadTask("http://127.0.0.1:1/v/p1.ism/Manifest").setFilePath("/s/v/p1.ism/Manifest");
        task.listener = downloader.downloadListener;
        downloader.downloadListener.onCompleted(task);
        run(1000);
        assertFalse(downloader.isBusy());
    }

    @Test
    public void aDownloadsFilesOutliveTheDownloadersNextStart() throws Exception {
        // A file under the default storage, made before a new downloader is built, must survive
        // its constructor.
        File file = new File(AccountFragment.getDefaultStorage().path, "v/p1.ism/Manifest");
        assertTrue(file.getParentFile().mkdirs() && file.createNewFile());
        new OfflineDownloader(RuntimeEnvironment.getApplication(), "canalplay", "http://127.0.0.1:1/drm");
        assertTrue(file.exists());
    }
}
