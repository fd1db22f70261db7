/*
 * Starts the app from the splash screen with the backend running before each test and keeps the
 * home's navigation menu. connect fakes a connectivity change by setting the active network on the
 * ConnectivityManager shadow and broadcasting CONNECTIVITY_ACTION, then returns the latest dialog.
 * Comparing those dialogs by identity tells whether a new question was asked. The enabled state of
 * the menu item with id 0 shows whether offline mode is on.
 */
package com.sysavex.canalplay.prod.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.BackendServer;
import com.sysavex.canalplay.SplashScreenActivity;
import com.sysavex.canalplay.prod.HostRevealShadow;
import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.Start;

/** The start screen hears of a lost and a regained connection and offers to enter and leave offline mode. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostRevealShadow.class)
public class NetworkChangeReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read after each answer, to see whether offline mode changed the catalog's entries.
     */
    private Menu menu;

    @Before
    public void startHome() throws Exception {
        BackendServer.start();
        // Allows 40 settles for the splash screen to lead on to the home holding the navigation
        // view.
        Activity home = Start.run(new Intent(app, SplashScreenActivity.class), 40);
        menu = ((NavigationView) home.findViewById(R.id.navigationView)).getMenu();
    }

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void offersOfflineModeOnALostConnectionAndLeavesItOnARegainedOne() throws Exception {
        // A lost connection asks whether to enter offline mode; accepting it turns offline mode
        // on.
        AlertDialog lost = connect(false);
        assertEquals("Activer le mode hors connexion ?", ((TextView) lost.findViewById(R.id.alertTitle)).getText().toString());
        lost.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.settle();
        // offline: the catalog's menu entries, none available offline, are off
        assertFalse(menu.findItem(0).isEnabled());

        AlertDialog regained = connect(true);
        assertEquals("Quitter le mode hors connexion ?", ((TextView) regained.findViewById(R.id.alertTitle)).getText().toString());
        regained.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.settle();
        // Accepting the second question leaves offline mode, so the entry is enabled again.
        assertTrue(menu.findItem(0).isEnabled());
    }

    @Test
    public void asksOncePerChangeAndStaysOnlineUnlessTheUserAccepts() throws Exception {
        AlertDialog lost = connect(false);
        // the same state again asks nothing new
        assertSame(lost, connect(false));
        // Asking again with the same state neither replaces nor closes the open question.
        assertTrue(lost.isShowing());
        // back to the state the user is in: the open question goes away
        connect(true);
        // Returning to the state the user is in closes the open question without any click.
        assertFalse(lost.isShowing());
        AlertDialog lostAgain = connect(false);
        // A new change asks again with a new dialog.
        assertNotSame(lost, lostAgain);
        // Declining keeps the app online, so the menu entry stays enabled.
        lostAgain.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Start.settle();
        assertTrue(menu.findItem(0).isEnabled());
    }

    /**
     * Fakes a Wi-Fi network, available, in the given state; the returned dialog may be an earlier
     * one when no new question is shown.
     */
    private AlertDialog connect(boolean connected) throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // Sent only after the shadow's network is set, so a receiver reading the active network
        // sees the new state.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Start.settle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
