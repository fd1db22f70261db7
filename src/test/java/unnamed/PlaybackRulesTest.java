/*
 * Tests three playback pieces in isolation. SamiParser loads a subtitle file from BackendServer in
 * the background, so the test runs Start.settle until three cues exist before asking for cues by
 * time in milliseconds. TrackOrderComparator is checked with a plain array sort, and
 * PlaybackController is built around a Preparer that fails at once, so every listener event can be
 * recorded in order.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavex.canalplay.prod.Start;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The rules playback rests on: SAMI files into timed cues, track order, the controller's states on errors. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    /**
     * Only the first cue's text is compared, and an empty string means no cue is shown at that
     * time.
     */
    private static String text(List<SubtitleCue> cues) {
        return cues.isEmpty() ? "" : cues.get(0).text.toString();
    }

    @Test
    public void samiCuesLastUntilTheNextOneAndTheLastOneForOneAndAHalfSeconds() throws Exception {
        BackendServer.start();
        SamiParser sami = new SamiParser(BackendServer.BASE + "streams/f01/subtitles.smi");
        // At most 200 settle rounds, after which the asserts run on whatever cues were parsed.
        for (int i = 0; i < 200 && sami.cues.size() < 3; i++) {
            Start.settle();
        }
        // The first cue starts at 1000 ms, so 999 ms shows nothing.
        assertEquals("", text(sami.getCues(999)));
        assertEquals("Bonjour à tous.", text(sami.getCues(1000)));
        // 3999 ms still shows the first cue, which lasts until the next one starts.
        assertEquals("Bonjour à tous.", text(sami.getCues(3999)));
        assertEquals("Où est la ferme ?", text(sami.getCues(7499)));
        // The last cue's end is exclusive: it is shown at 7499 ms and gone at 7500 ms.
        assertEquals("", text(sami.getCues(7500)));
    }

    /**
     * Only the MIME type changes, so the comparator can only be using the MIME type.
     */
    private static Manifest.ManifestTrack track(String mimeType) {
        return new Manifest.ManifestTrack(0, 0, mimeType, null, new Manifest.TrackElement[0], new long[0], 0, 1, "", "");
    }

    @Test
    public void audioTracksComeFirstAndEachGroupKeepsItsOrder() {
        Manifest.ManifestTrack video = track("video/mp4"), french = track("audio/mp4a-latm"), text = track("text/vtt"), english = track("audio/eac3");
        Manifest.ManifestTrack[] tracks = {video, french, text, english};
        // Arrays.sort on objects is stable, so video stays ahead of text because it came first,
        // and French stays ahead of English although their codecs differ.
        Arrays.sort(tracks, new TrackOrderComparator(null));
        assertArrayEquals(new Manifest.ManifestTrack[]{french, english, video, text}, tracks);
    }

    @Test
    public void aFailedPrepareReportsTheErrorThenIdleWhileAPlaybackErrorChangesNoState() {
        final List<String> events = new ArrayList<>();
        PlaybackController controller = new PlaybackController(new PlaybackController.Preparer() {
            @Override
            public void prepare(PlaybackController player) {
                // The error is reported synchronously inside prepare, so all three events are
                // recorded before prepare() returns.
                player.notifyPlayerError(new IOException("no manifest"));
            }

            @Override
            public void release() {
            }
        });
        controller.addVideoListener(new PlaybackController.PlayerListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                events.add("state " + playbackState);
            }

            @Override
            public void onVideoError(Exception e) {
                events.add("error " + e.getMessage());
            }

            @Override
            public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
            }
        });
        // prepare() is the controller's (re)prepare: state 2, then the preparer's error, then idle
        controller.prepare();
        // States are raw ints: 2 is entered on prepare, and 1 follows the reported error.
        assertEquals(Arrays.asList("state 2", "error no manifest", "state 1"), events);
        events.clear();
        controller.onPlaybackError(new PlaybackException(new IOException("decoder")));
        // A playback error gives exactly one listener event, an error, and no state change.
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("error "));
    }
}
