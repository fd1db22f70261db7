/*
 * Replaces the backend's start response with one announcing a newer current version, starts from
 * the splash screen, and expects the update dialog, the store intent from its positive button, and
 * then the home with its rows.
 */
package com.sysavex.canalplay.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import com.sysavex.canalplay.SplashScreenActivity;
import unnamed.AppStartup;

/** A start naming a newer version than the installed 1.0 offers the update; the start goes on after it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostRevealShadow.class)
public class UpdatePromptTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void offersTheNewerVersionThenShowsTheHome() throws Exception {
        BackendServer.start();
        // The minimal version equals the installed one and only the current version is higher;
        // rootURLs gives the thumbnail template the start reads.
        BackendServer.put("start", new JSONArray("[{\"applicationVersion\":{\"currentVersion\":1.2,\"minimalVersion\":1.0,\"minimalOS\":\"4.1\","
                + "\"possibleUpgradeLabel\":\"Une nouvelle version est disponible.\"},\"rootURLs\":{\"URLThumbor\":\"{base}thumbor/{resolutionXY}\"}}]"));
        Activity home = Start.run(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class), 5);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's message is the label sent by the backend, unchanged.
        assertEquals("Une nouvelle version est disponible.", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.settle();
        // The store intent is recorded on the application, not on the activity, so the
        // application's shadow is read.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The store link is built from AppStartup.updateAppId.
        assertEquals("market://details?id=" + AppStartup.updateAppId, store.getDataString());
        // dismissed, the prompt lets the start go on
        for (int i = 0; i < 40; i++) Start.settle();
        List<String> texts = Start.texts(home.getWindow().getDecorView(), new ArrayList<String>());
        // The home's rows must have loaded once the dialog is closed.
        assertTrue(texts.toString(), texts.contains("Les plus regardés"));
    }
}
