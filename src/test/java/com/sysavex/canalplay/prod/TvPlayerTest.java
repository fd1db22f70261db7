/*
 * Plays the first episode of series s01 as a subscriber, then works the player's controls as a
 * remote does, by focusing the button bound to an action and pressing the center key. Time mostly
 * runs on the main looper's clock through wait, which advances it and then settles; one step uses
 * a real Thread.sleep. The test ends by closing the player with back and checking the watch entry
 * the backend recorded for the episode then playing.
 */
package com.sysavex.canalplay.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackPlayerActivity;
import com.sysavex.canalplay.prod.application.App;
import fr.evrenex.cansso.sdkandroid.PassManager;
import unnamed.PlayerControl;

/** The TV player, opened from the TV detail of a series: its controls row, the remote's play/pause, fast-forward and rewind, its episodes row, and back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostRevealShadow.class, qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class TvPlayerTest {

    @After
    public void tearDown() {
        // Only auth and the backend are reset here; this test does not sign a profile in.
        PassManager.setAuthResponse(App.appContext, null);
        BackendServer.stop();
    }

    @Test
    public void theRemoteDrivesTheControlsRowAndBackClosesThePlayerSavingItsPosition() throws Exception {
        // In touch mode requestFocus fails on views that are not focusable in touch mode, so
        // remote mode is set before the buttons are focused.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        BackendServer.start();
        // Clears earlier watch entries so the count taken before back reflects only this test.
        BackendServer.watches.clear();
        TvDetailTest.signIn("CPL_INF");
        Activity detail = TvDetailTest.open("s01", "detailShow");
        TvDetailTest.click(detail, " ▶  Regarder  ");
        ActivityController<LeanbackPlayerActivity> controller = Robolectric.buildActivity(LeanbackPlayerActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        LeanbackPlayerActivity player = controller.get();
        // the controls show once the episode plays, then fade out
        View overlay = player.playerFragment.playerControlsFragment.getView();
        // Up to 40 steps of 500 ms on the looper clock, until the overlay has faded out.
        for (int i = 0; i < 40 && overlay.getAlpha() > 0; i++) wait(500);
        View screen = player.getWindow().getDecorView();
        List<String> texts = Start.texts(screen, new ArrayList<String>());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Les Veilleurs de Sainte-Opportune S1 - Ep1 : Épisode 1",
                "Episodes de la saison 1", "Les Veilleurs de Sainte-Opportune, saison 1, épisode 7.")));
        PlayerControl control = player.playerFragment.player.playerMessages;
        assertTrue(control.isPlaying());
        // the remote's keys on the focused button bring them back and act
        ArrayObjectAdapter actions = player.playerFragment.playerControlsFragment.primaryActionsAdapter;
        // The action at index 2 acts as play/pause: pressing it stops playback and shows the
        // overlay fully opaque.
        press(player, actions.get(2));
        assertEquals(1f, overlay.getAlpha(), 0f);
        assertFalse(control.isPlaying());
        int paused = control.getCurrentPosition();
        // Three seconds on the looper clock with no change in position show that the pause holds.
        wait(3000);
        assertEquals(paused, control.getCurrentPosition());
        // fast-forward steps 10 s, 40 s when pressed again within a second; rewind 10 s a second later
        press(player, actions.get(3));
        assertEquals(paused + 10000, control.getCurrentPosition());
        // Worked example: paused at 5000 ms gives 15000, 15000 / 1000 = 15, so the label must read
        // 00:15 / 01:00.
        assertTrue(Start.texts(screen, new ArrayList<String>()).contains(String.format("00:%02d / 01:00", (paused + 10000) / 1000)));
        press(player, actions.get(3));
        // A second press within the second adds 40000 on top of the first 10000, giving paused +
        // 50000.
        assertEquals(paused + 50000, control.getCurrentPosition());
        // Real time, so the next press falls outside the one-second window of the double press.
        Thread.sleep(1100);
        Start.settle();
        press(player, actions.get(1));
        // Rewind at index 1 goes back 10000 from paused + 50000.
        assertEquals(paused + 40000, control.getCurrentPosition());
        press(player, actions.get(2));
        wait(2000);
        // After play resumes, two seconds must carry the position past paused + 41000.
        assertTrue(control.isPlaying() && control.getCurrentPosition() > paused + 41000);
        // an episode of the row plays in place of this one
        TvDetailTest.click(player, "3");
        String third = "Les Veilleurs de Sainte-Opportune S1 - Ep3 : Épisode 3";
        // Up to 40 steps of 250 ms on the looper clock, until the third episode's title shows.
        for (int i = 0; i < 40 && !Start.texts(screen, new ArrayList<String>()).contains(third); i++) wait(250);
        wait(2000);
        // Read again so the checks below use the control current after the switch of episode.
        control = player.playerFragment.player.playerMessages;
        assertTrue(control.isPlaying());
        // back closes the player, which gives the backend the position reached
        int watches = BackendServer.watches.size();
        int position = control.getCurrentPosition();
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
        // Finishing does not run the lifecycle in Robolectric; destroying it here makes the player
        // report its position.
        controller.pause().stop().destroy();
        for (int i = 0; i < 20 && BackendServer.watches.size() == watches; i++) Start.settle();
        // The last entry splits on spaces into the word watchings, the episode id and a value.
        String[] watch = BackendServer.watches.get(BackendServer.watches.size() - 1).split(" ");
        assertEquals("watchings s01-1-3", watch[0] + " " + watch[1]);
        // position / 600 turns milliseconds into a percentage of the one-minute episode: 30000 ms
        // gives 50.0, i.e. 30000 / 60000 × 100; within 0.5.
        assertEquals(position / 600f, Float.parseFloat(watch[2]), 0.5f);
    }

    /** The remote: focus on the action's button, then its center key. */
    private static void press(Activity activity, Object action) throws Exception {
        // The found item view takes focus, so the center key acts on that action.
        button(activity.getWindow().getDecorView(), action).requestFocus();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        Start.settle();
    }

    /**
     * Searches depth-first for the item view of a RecyclerView whose ItemBridgeAdapter holder is
     * bound to this very object, compared by identity; only attached children are checked.
     */
    private static View button(View view, Object action) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
                if (holder instanceof ItemBridgeAdapter.ViewHolder && ((ItemBridgeAdapter.ViewHolder) holder).getItem() == action) return holder.itemView;
            }
        }
        // Every child is searched, RecyclerViews included, so nested rows are reached.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = button(((ViewGroup) view).getChildAt(i), action);
            if (found != null) return found;
        }
        return null;
    }

    private static void wait(int ms) throws InterruptedException {
        // Advances the main looper's clock, running every task that falls due, then settles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Start.settle();
    }
}
