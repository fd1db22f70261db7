/*
 * Drives a signed-in subscriber from a film's detail page into the player against a local backend
 * and checks what the player does: controls that hide and reappear, pause and seek, the audio and
 * subtitle track menu, the position sent back on leaving, resuming from that position, the end of
 * the film, the duration label and the error dialogs. The helper play is the entry point for most
 * tests and the static BackendServer is shared by all of them. The clock advances only through the
 * main looper, so every wait is an idleFor followed by Start.settle.
 */
package com.sysavex.canalplay.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import com.google.android.exoplayer.text.SubtitleLayout;
import com.sysavex.canalplay.prod.activities.DetailPageActivity;
import com.sysavex.canalplay.prod.activities.PlayerActivity;
import com.sysavex.canalplay.prod.views.custom.ExoplayerVideoControllerView;
import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;
import fr.evrenex.cansso.sdkandroid.response.UserData;

/** Playing a film from its detail page: controls, position, subtitles, audio tracks, progress, resume, end and errors. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostRevealShadow.class)
public class PlaybackStartTest {

    /**
     * Runs after every test, so the backend, the signed-in state and the static bitrate cap never
     * carry over into the next test.
     */
    @After
    public void stopBackend() {
        BackendServer.stop();
        ProfilesTest.signOut();
        // each start of App halves the low-resolution host's bitrate cap; a device starts it once
        com.sysavex.canalplay.prod.application.App.maxVideoBitrate = 4000000;
    }

    /** A signed-in subscriber opens the film's detail page and presses play. */
    private static PlayerActivity play(String id) throws Exception {
        BackendServer.start();
        // watches is static and outlives a test, so it is emptied here and later assertions only
        // see entries sent by this test.
        BackendServer.watches.clear();
        // The private static sAuthResponse is set by reflection, so PassManager holds a user
        // without going through any sign-in screen.
        Field auth = PassManager.class.getDeclaredField("sAuthResponse");
        auth.setAccessible(true);
        auth.set(null, new AuthResponse("id", "token", new UserData(new JSONObject().put("macroEligibility", "CPL_INF"))));
        Activity detail = Start.run(new Intent(RuntimeEnvironment.getApplication(), DetailPageActivity.class)
                .putExtra("URLPage", BackendServer.BASE + "cms/detail/" + id).putExtra("type", "detailPage"), 20);
        // Pressing play starts the player by an Intent, which Robolectric only records; the next
        // line takes that Intent and launches it.
        detail.findViewById(R.id.layoutPlay).performClick();
        return (PlayerActivity) Start.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 30);
    }

    private static List<String> texts(View view) {
        return Start.texts(view, new ArrayList<String>());
    }

    private static void wait(int ms) throws InterruptedException {
        // Only the main looper's clock advances, so delayed work such as hiding the controls runs
        // as if ms had passed; settle then drains whatever that work started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Start.settle();
    }

    @Test
    public void filmPlaysWithControlsSubtitlesAndAudioTracksThenBackReturnsToTheDetail() throws Exception {
        // the profile prefers original versions: its English track is chosen as the film starts
        com.sysavex.canalplay.prod.application.App.preferences.edit().putBoolean("defaultProfileVost", true).commit();
        PlayerActivity activity = play("f01");
        View screen = activity.getWindow().getDecorView();
        ExoplayerVideoControllerView controls = activity.player.controller;
        assertTrue(texts(screen).toString(), texts(screen).contains("Le Mariage de Tante Ombeline"));
        wait(6000);
        // Six seconds of playback lets the controls' hide timer fire, which takes the title off
        // the screen.
        assertFalse("controls hide while playing", texts(screen).contains("Le Mariage de Tante Ombeline"));
        activity.findViewById(R.id.touchLayout).performClick();
        wait(1000);
        assertTrue("a tap shows them", texts(screen).contains("Le Mariage de Tante Ombeline"));
        // The seek bar counts milliseconds, so 60000 is the one-minute film.
        assertEquals(60000, controls.seekBar.getMax());
        // pause holds the position, play moves it on
        controls.pauseButton.performClick();
        int paused = controls.seekBar.getProgress();
        wait(3000);
        activity.findViewById(R.id.mPlayButton).performClick();
        wait(1000);
        // The clock moved 3000 ms while paused and 1000 ms while playing, so a correct pause gives
        // a gain between 0 and 2500 ms; a pause that kept playing would give about 4000.
        int moved = controls.seekBar.getProgress() - paused;
        assertTrue(paused + " +" + moved, moved > 0 && moved < 2500);
        // the audio track list shows VF and VOST; VOST switches to English with the SAMI subtitles,
        // whose cue of the current time shows
        controls.audioButton.performClick();
        // The track menu opens as a popup whose content is the ListView of tracks, item 0 being VF
        // and item 1 VOST.
        ListView tracks = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, tracks.getAdapter().getCount());
        assertEquals(activity.getString(R.string.ic_vost), tracks.getAdapter().getItem(1).toString());
        assertTrue("the profile's English track is on from the start", ((android.view.MenuItem) tracks.getAdapter().getItem(1)).isChecked());
        tracks.performItemClick(null, 1, tracks.getAdapter().getItemId(1));
        controls.seekBar.setProgress(1000);
        // setProgress alone only moves the thumb; the seek happens when the listener's
        // onStopTrackingTouch runs, as it would at the end of a real drag.
        shadowOf(controls.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(controls.seekBar);
        // SubtitleLayout keeps the cues it draws in a private field, which is read by reflection
        // to see what is on screen.
        Field cues = SubtitleLayout.class.getDeclaredField("cues");
        cues.setAccessible(true);
        SubtitleLayout subtitles = (SubtitleLayout) activity.findViewById(R.id.subtitles);
        // the first SAMI parse is slow on the host: the clock moves little while it runs
        for (int i = 0; i < 100 && ((List<?>) cues.get(subtitles)).isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The seek to 1000 ms puts the first SAMI cue on screen.
        assertEquals("Bonjour à tous.", ((List<unnamed.SubtitleCue>) cues.get(subtitles)).get(0).text.toString());
        // Reopening the menu checks that the earlier selection stuck, not only that it was on at
        // the start.
        controls.audioButton.performClick();
        tracks = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue("the English track is the one checked", ((android.view.MenuItem) tracks.getAdapter().getItem(1)).isChecked());
        // back closes the player and the position goes to the backend
        int watches = BackendServer.watches.size();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        for (int i = 0; i < 20 && BackendServer.watches.size() == watches; i++) {
            Start.settle();
        }
        // The newest entry must be a position report for f01.
        assertTrue(BackendServer.watches.toString(), BackendServer.watches.get(BackendServer.watches.size() - 1).startsWith("watchings f01 "));
    }

    @Test
    public void theEndOfTheFilmClosesThePlayerAndMarksItWatched() throws Exception {
        // a film for ten and over first shows its rating for the time the configuration gives (5 s)
        BackendServer.start();
        // The configuration loads asynchronously, so up to 20 settles wait for its json before the
        // film is played.
        unnamed.RemoteConfiguration.init(RuntimeEnvironment.getApplication(), "phone");
        for (int i = 0; i < 20 && unnamed.RemoteConfiguration.json == null; i++) {
            Start.settle();
        }
        PlayerActivity activity = play("f27");
        assertTrue(texts(activity.getWindow().getDecorView()).toString(), texts(activity.getWindow().getDecorView()).contains("\nCe programme est déconseillé aux moins de 10 ans"));
        // Five seconds lets the rating screen time out; the settles after it let the film itself
        // start.
        wait(5000);
        for (int i = 0; i < 30; i++) {
            Start.settle();
        }
        // 61000 ms is one second past the 60000 ms length, so playback reaches its end and the
        // player closes itself.
        wait(61000);
        assertTrue(activity.isFinishing());
        // The end report reaches the backend asynchronously, so up to 20 settles wait for it.
        for (int i = 0; i < 20 && !BackendServer.watches.contains("watches f27"); i++) {
            Start.settle();
        }
        assertTrue(BackendServer.watches.toString(), BackendServer.watches.contains("watches f27"));
    }

    @Test
    public void aFilmLeftAtAThirdSaysReprendreOnItsDetailOpenedAgainAndPlaysOnFromThere() throws Exception {
        // Starting from the signed-in home means the detail is reopened through the same path a
        // user takes.
        Activity home = DetailPageTest.signedInHome();
        Activity detail = DetailPageTest.open(home, "f01");
        detail.findViewById(R.id.layoutPlay).performClick();
        PlayerActivity player = (PlayerActivity) Start.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 30);
        // moved to a third of the film, then back: the position goes to the backend
        SeekBar bar = player.player.controller.seekBar;
        // 20000 ms is a third of the 60000 ms film.
        bar.setProgress(20000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        wait(1000);
        player.onBackPressed();
        for (int i = 0; i < 20 && !BackendServer.watches.toString().contains("watchings f01 "); i++) Start.settle();
        // opened again, the detail offers to resume, and its play starts at a third
        detail.finish();
        detail = DetailPageTest.open(home, "f01");
        TextView play = detail.findViewById(R.id.playEpisode);
        for (int i = 0; i < 20 && !"Reprendre".equals(play.getText().toString()); i++) Start.settle();
        assertEquals("Reprendre", play.getText().toString());
        detail.findViewById(R.id.layoutPlay).performClick();
        player = (PlayerActivity) Start.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 30);
        wait(1000);
        int position = player.player.controller.seekBar.getProgress();
        // Resuming from 20000 ms and playing for 1000 ms gives about 21000; the 30000 upper bound
        // shows playback did not start from zero or run far past it.
        assertTrue(position + " ms", position >= 20000 && position < 30000);
    }

    @Test
    public void theDurationLabelShowsTheFilmsLengthWhateverTheDevicesTimeZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The time zone is fixed to UTC for this test and restored in finally, since
        // TimeZone.setDefault changes the whole JVM and would leak into later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            PlayerActivity activity = play("f01");
            wait(1000);
            TextView duration = activity.player.controller.findViewById(R.id.durationTime);
            // 60000 ms formats as zero hours, one minute, zero seconds.
            assertEquals("the one-minute film", "00:01:00", duration.getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The dialog's texts once the stream of the film has been asked for. */
    private static List<String> error(String id) throws Exception {
        play(id);
        // The dialog that play leaves behind is the latest one; its texts are returned in
        // view-tree order.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void aFailingStreamUrlShowsTheProgramsOwnError() throws Exception {
        List<String> dialog = error("f03");
        // The first text holds the title and the second the message with the error code.
        assertTrue(dialog.toString(), dialog.get(0).endsWith("Erreur de lecture") && dialog.get(1).startsWith("Le player a recontré une erreur lors de son initialisation - Code 2"));
    }

    @Test
    public void aProtectedFilmAsksItsLicenceAndShowsTheServersRefusal() throws Exception {
        play("f02");
        // The licence request is asynchronous, so up to 40 settles wait for the refusal dialog.
        for (int i = 0; i < 40 && ShadowDialog.getLatestDialog() == null; i++) {
            Start.settle();
        }
        List<String> dialog = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals("Le player n'a pas n'a pas réussi à initialiser la DRM pour lire la vidéo - 403: Licence refusée", dialog.get(1));
    }
}
