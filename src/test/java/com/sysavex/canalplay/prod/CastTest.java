package com.sysavex.canalplay.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import com.sysavex.canalplay.SplashScreenActivity;
import com.sysavex.canalplay.prod.activities.GoogleCastPlayerActivity;
import com.sysavex.canalplay.prod.activities.PlayerActivity;
import com.sysavex.canalplay.prod.application.App;
import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;

/**
 * Casting from the phone to the cast device stand-in: the cast button, connecting, a title cast from the
 * detail page or from the local player, the remote player and the notification, and disconnecting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostRevealShadow.class, DetailPageTest.ToastViewShadow.class})
public class CastTest {

    // After each test the user is signed out and the backend stopped, so no session or server
    // state carries over to the next test.
    @After
    public void stopBackend() {
        // the next tests of this host meet a guest again
        PassManager.setAuthResponse(App.appContext, null);
        BackendServer.stop();
    }

    @Test
    public void castAFilmFromTheDetailThenControlAndStopIt() throws Exception {
        BackendServer.start();
        Activity home = Start.run(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class), 40);
        // a subscriber, as the sign-in SDK stores one
        PassManager.setAuthResponse(App.appContext, new AuthResponse("{\"response\":{\"errorCode\":0,\"passId\":\"PASSID-DEMO-0001\","
                + "\"passToken\":\"PASSTOKEN-DEMO-0001\",\"userData\":{\"accountId\":1001,\"auth_level\":2,\"macroEligibility\":\"CPL_INF\"}}}"));
        Activity detail = DetailPageTest.open(home, "f01");
        // Only visible buttons are counted, because casts skips hidden subtrees.
        assertEquals(1, casts(home).size());

        // the detail's cast button lists the device; picking it connects
        casts(detail).get(0).performClick();
        ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The device is the chooser's second item.
        assertEquals("Cast device", chooser.getItems()[1].toString());
        chooser.clickOnItem(1);
        // The repeated settles let the connection complete before castConnected is read.
        for (int i = 0; i < 5; i++) Start.settle();
        assertTrue(App.castConnected);

        // play casts the film: the remote player shows its title and the device's position moving on
        detail.findViewById(R.id.layoutPlay).performClick();
        // The remote player is built from the intent that the play click started. Keeping its
        // controller lets the test pause, stop and destroy it later.
        ActivityController<GoogleCastPlayerActivity> remoteScreen = Robolectric.buildActivity(GoogleCastPlayerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Activity remote = remoteScreen.get();
        for (int i = 0; i < 5; i++) Start.settle();
        // Three seconds of main looper time yields the "00:03" position asserted next.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("Le Mariage de Tante Ombeline", "Cast device", "00:03 / 1:30:00", "▶", "■", "Volume 100 %"), texts(remote));
        // the home's small cast player shows the title cast, the device, its state and its progress
        View mini = home.findViewById(R.id.castMiniPlayer);
        assertEquals(Arrays.asList("▶", "Le Mariage de Tante Ombeline", "Cast device"), Start.texts(mini, new ArrayList<String>()));
        ProgressBar miniBar = (ProgressBar) mini.findViewById(R.id.progress);
        // The expected 3000 ms matches the "00:03" shown, within one second either way.
        assertEquals(3000, miniBar.getProgress(), 1000);

        // pause and seek reach the device, then the notification's play and stop
        remote.findViewById(R.id.playPause).performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // After the pause and five seconds of looper time, the position still reads "00:03".
        assertTrue(texts(remote).containsAll(Arrays.asList("00:03 / 1:30:00", "‖")));
        assertTrue(Start.texts(mini, new ArrayList<String>()).contains("‖"));
        SeekBar bar = (SeekBar) remote.findViewById(R.id.progress);
        // 600000 ms is 10:00, the position asserted after the seek.
        bar.setProgress(600000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(texts(remote).contains("10:00 / 1:30:00"));
        NotificationManager notifications = (NotificationManager) App.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // actions[0] is play. Two seconds of playing then move the position past "10:00".
        notification.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(texts(remote).contains("▶") && !texts(remote).contains("10:00 / 1:30:00"));

        // the remote player closed, the home's small player keeps following the device: its bar moves, its button pauses and plays
        remote.onBackPressed();
        remoteScreen.pause().stop().destroy();
        // The position is read before five seconds pass with the remote screen destroyed. It must
        // grow by about 5000 ms, so the home's bar follows the device on its own.
        int position = miniBar.getProgress();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(position + 5000, miniBar.getProgress(), 1000);
        mini.findViewById(R.id.playPause).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(Start.texts(mini, new ArrayList<String>()).contains("‖"));
        mini.findViewById(R.id.playPause).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(Start.texts(mini, new ArrayList<String>()).contains("▶"));
        // a tap on it opens the remote player on the title cast
        mini.performClick();
        assertTrue(texts(Start.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1)).contains("Le Mariage de Tante Ombeline"));
        // the notification's stop ends casting
        notification.actions[1].actionIntent.send();
        Start.settle();
        Start.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 3);
        assertFalse(App.castConnected);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // Disconnecting also removes the notification and empties the home's small player.
        assertTrue(Start.texts(mini, new ArrayList<String>()).isEmpty());

        // disconnected, play is local again
        detail.findViewById(R.id.layoutPlay).performClick();
        // With no connection, play starts the local PlayerActivity.
        assertEquals(PlayerActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTitleThePlayerPreparedIsCastOnceTheDeviceConnects() throws Exception {
        BackendServer.start();
        Activity home = Start.run(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class), 40);
        // as the local player does when it starts a title
        App.preparePlayAndCast("Le Mariage de Tante Ombeline", null, null, "f01", "m01", null);
        casts(home).get(0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        for (int i = 0; i < 5; i++) Start.settle();
        assertEquals("Préparation de la diffusion de Le Mariage de Tante Ombeline sur Cast device en cours...", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Activity remote = Start.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 3);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The message shows the screen's texts if the assertion fails.
        assertTrue(texts(remote).toString(), texts(remote).containsAll(Arrays.asList("Le Mariage de Tante Ombeline", "00:02 / 1:30:00")));
        remote.findViewById(R.id.castStop).performClick();
        Start.settle();
        assertFalse(App.castConnected);
        assertTrue(remote.isFinishing());
    }

    private static List<String> texts(Activity activity) {
        return Start.texts(activity.getWindow().getDecorView(), new ArrayList<String>());
    }

    /** The cast buttons that show on the activity. */
    private static List<View> casts(Activity activity) {
        return casts(activity.getWindow().getDecorView(), new ArrayList<View>());
    }

    private static List<View> casts(View view, List<View> found) {
        // A hidden view's whole subtree is skipped, so hidden cast buttons are never counted.
        if (view.getVisibility() != View.VISIBLE) return found;
        // Cast buttons are recognised only by the content description "Cast".
        if ("Cast".equals(view.getContentDescription())) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) casts(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }
}
