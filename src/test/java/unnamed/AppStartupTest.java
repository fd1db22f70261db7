/*
 * Tests AppStartup on a bare Robolectric activity. The start helper launches startWithCallback,
 * then runs Start.settle until the ready callback fires or a dialog appears. One test serves the
 * start route from BackendServer; the others leave the server stopped and put a body under the
 * "start" key in App.preferences, so that the saved fallback is used. tearDown stops the server
 * and dismisses the last dialog, so the next test's getLatestDialog check does not find an old
 * one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** AppStartup applies the start route, falls back on the saved one, and asks to update a version below the minimal one. */
@RunWith(RobolectricTestRunner.class)
public class AppStartupTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);
    /**
     * Set only by the ready callback passed in start(), so it stays false when startup ends on a
     * dialog.
     */
    private boolean ready;

    @After
    public void tearDown() {
        BackendServer.stop();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) dialog.dismiss();
    }

    private void start() throws Exception {
        AppStartup.startWithCallback(activity, "Android_Phone", () -> ready = true);
        // The loop is capped at 20 settle rounds, so a startup that never finishes fails its
        // assertions instead of looping forever.
        for (int i = 0; i < 20 && !ready && ShadowDialog.getLatestDialog() == null; i++) {
            com.sysavex.canalplay.prod.Start.settle();
        }
    }

    /**
     * Builds a saved start body: a one-element array with applicationVersion and
     * rootURLs.URLThumbor. minimalVersion goes in as a raw JSON number, so "9" against
     * currentVersion 1 asks for an update while "1" does not.
     */
    private static String start(String thumbor, String minimalVersion) {
        return "[{\"applicationVersion\":{\"currentVersion\":1,\"minimalVersion\":" + minimalVersion
                + ",\"minimalOS\":\"4.1\",\"mandatoryUpgradeLabel\":\"Mettez l'application à jour\"},\"rootURLs\":{\"URLThumbor\":\"" + thumbor + "\"}}]";
    }

    @Test
    public void appliesTheStartRouteAndSavesIt() throws Exception {
        BackendServer.start();
        start();
        assertTrue(ready);
        // The {resolutionXY} placeholder is kept as it is, not filled in at startup.
        assertEquals(BackendServer.BASE + "thumbor/{resolutionXY}", AppStartup.thumborUrl);
        // A successful request is written to preferences under "start", the key the fallback tests
        // fill by hand.
        assertTrue(App.preferences.getString("start", "").contains("URLThumbor"));
    }

    @Test
    public void usesTheSavedStartWhenTheRequestFails() throws Exception {
        // The server is not started here, so the request fails and only the saved body can supply
        // the thumbor URL.
        App.preferencesEditor.putString("start", start("http://saved/{resolutionXY}", "1")).commit();
        start();
        assertTrue(ready);
        assertEquals("http://saved/{resolutionXY}", AppStartup.thumborUrl);
    }

    @Test
    public void tellsTheSavedStartReadyOnlyOnce() throws Exception {
        App.preferencesEditor.putString("start", start("http://saved/{resolutionXY}", "1")).commit();
        int[] readyCalls = {0};
        AppStartup.startWithCallback(activity, "Android_Phone", () -> readyCalls[0]++);
        // The loop stops after the first call, so a count of 2 means two calls came within the
        // same settle round.
        for (int i = 0; i < 20 && readyCalls[0] == 0; i++) com.sysavex.canalplay.prod.Start.settle();
        assertEquals(1, readyCalls[0]);
    }

    @Test
    public void showsTheNetworkErrorWithNothingSaved() throws Exception {
        // No server and no saved key leaves nothing to fall back on, so startup must end on the
        // network error dialog.
        App.preferencesEditor.remove("start").commit();
        start();
        assertFalse(ready);
        assertMessage(activity.getString(R.string.no_network_error));
    }

    @Test
    public void asksToUpdateAVersionBelowTheMinimalOne() throws Exception {
        // minimalVersion 9 is above currentVersion 1, so the dialog shows mandatoryUpgradeLabel as
        // its message.
        App.preferencesEditor.putString("start", start("http://saved/{resolutionXY}", "9")).commit();
        start();
        assertMessage("Mettez l'application à jour");
    }

    private static void assertMessage(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Reads the dialog's android.R.id.message view, where an alert dialog shows its message
        // text.
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
