/*
 * Tests AppRater's launch counting and rating prompt through its "apprater" preferences:
 * launch_count, date_firstlaunch and dontshowagain. The first test runs a full start from the
 * splash screen with the count preset, so that start is the seventh. The other tests call
 * showRateDialog directly on a bare activity. Each dialog button is clicked and then the main
 * looper is idled, so the button's handler has run before the preferences or the started
 * activities are checked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;
import com.sysavex.canalplay.SplashScreenActivity;
import com.sysavex.canalplay.prod.HostRevealShadow;
import com.sysavex.canalplay.prod.Start;

/** The rating prompt: on the 7th launch or 3 days after the first, until the user rates or refuses. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostRevealShadow.class)
public class AppRaterTest {

    /**
     * The same preferences file AppRater writes, used here to preset and read its keys.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void theSeventhStartAsksToRateAndRatingOpensTheStoreOnce() throws Exception {
        // With six launches stored, this start counts as the seventh and shows the prompt.
        prefs.edit().putLong("launch_count", 6).commit();
        BackendServer.start();
        Activity home = Start.run(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class), 40);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Vous aimez l'application ? Prenez un instant pour la noter.", shadowOf(prompt).getMessage().toString());
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(home).getNextStartedActivity();
        // Rating opens the store page built from AppStartup.updateAppId.
        assertEquals("market://details?id=" + AppStartup.updateAppId, store.getDataString());
        AppRater.showRateDialog(home);
        // The latest dialog is still the first prompt, so after a rating no new prompt is shown.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void countsLaunchesAndLaterStartsTheCountAgain() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Launches one to six only count, and no dialog appears; the seventh call shows one.
        for (int i = 0; i < 6; i++) AppRater.showRateDialog(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        AppRater.showRateDialog(activity);
        // The neutral button restarts the count: it goes back to 0, so the next call leaves it at
        // 1, as asserted below. Resetting the shadow first makes the null check mean that no new
        // dialog was shown.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        ShadowAlertDialog.reset();
        AppRater.showRateDialog(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, prefs.getLong("launch_count", 0));
    }

    @Test
    public void asksThreeDaysAfterTheFirstLaunchAndNeverAfterARefusal() {
        // The first launch is placed 3 × 24 × 3600 × 1000 = 259,200,000 ms ago, exactly three
        // days.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L).commit();
        Activity activity = Robolectric.setupActivity(Activity.class);
        AppRater.showRateDialog(activity);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        click(prompt, DialogInterface.BUTTON_NEGATIVE);
        AppRater.showRateDialog(activity);
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
        // Reading with a default of -1 proves that the refusal wrote the count back as 0 instead
        // of removing it.
        assertEquals(0, prefs.getLong("launch_count", -1));
        assertTrue(prefs.getBoolean("dontshowagain", false));
    }

    /**
     * Idling the main looper after the click lets work posted by the click handler run before the
     * caller checks anything.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
