/*
 * Checks, under Robolectric, that a boot broadcast on a device in television mode starts the
 * recommendation service and then the second-screen service, and that the recommendation service
 * posts notifications only once a profile is signed in. Both tests start the local backend server.
 * The boot test settles the app and drains the started-service queue one entry per round, so the
 * list keeps the order of starting. The notification test moves the main looper's clock forward to
 * fire the scheduled refreshes, then waits real time for the notifications to appear.
 */
package com.sysavex.canalplay.prod.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import com.sysavex.canalplay.prod.Start;
import com.sysavex.canalplay.prod.application.App;
import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;
import unnamed.AuthManager;
import unnamed.DeviceUtils;

/** The TV's background start: the boot receiver starts the services, the recommendations become notifications. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRecosServiceTest {

    /**
     * The Robolectric application of the running test, used for system services and broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Static sign-in state is cleared here so that a test that signs in cannot leave later
        // tests signed in.
        BackendServer.stop();
        PassManager.setAuthResponse(app, null);
        AuthManager.token = null;
    }

    @Test
    public void bootOnATvStartsTheRecommendationsThenTheSecondScreenService() throws Exception {
        // Television mode has to be set before detectDevice reads the UI mode.
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        DeviceUtils.detectDevice(app); // as App.onCreate does on a TV
        BackendServer.start();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        List<String> started = new ArrayList<>();
        // At most 40 settle rounds, stopping as soon as two services have been seen; if the second
        // service is started in round 5, the loop ends there.
        for (int i = 0; i < 40 && started.size() < 2; i++) {
            Start.settle();
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) started.add(service.getComponent().getClassName());
        }
        // Order matters: the recommendation service must come before the WebSocket service.
        assertEquals(Arrays.asList(UpdateRecosService.class.getName(), WebSocketService.class.getName()), started);
    }

    @Test
    public void postsTheRecommendedItemsOnlyForASignedInProfile() throws Exception {
        BackendServer.start();
        // Only onCreate runs; the refreshes it schedules fire when the main looper is idled below.
        Robolectric.buildService(UpdateRecosService.class).create();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // signed out: the first refresh, 10 s on, loads nothing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Real time for any refresh work that the looper's virtual clock does not drive.
        Thread.sleep(300);
        assertEquals(0, shadowOf(manager).size());

        // Signing in takes all three: the SDK's auth response, the default profile token and
        // AuthManager's static token.
        PassManager.setAuthResponse(app, new AuthResponse(null, "pass", null));
        App.preferencesEditor.putString("defaultProfileToken", "profile 1").commit();
        AuthManager.token = "token";
        // One hour of virtual time runs every refresh scheduled inside that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        // Polls for up to 100 × 50 ms, about 5 s of real time, until the four notifications are
        // there.
        for (int i = 0; i < 100 && shadowOf(manager).size() < 4; i++) Thread.sleep(50);
        // posted in reverse, so the first recommended item has the last id
        List<String> titles = new ArrayList<>();
        // Reading ids 3 down to 0 turns the reversed posting order back into the recommended
        // order.
        for (int id = 3; id >= 0; id--) {
            Notification notification = shadowOf(manager).getNotification(id);
            titles.add(notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(Notification.CATEGORY_RECOMMENDATION, notification.category);
        }
        assertEquals(Arrays.asList("Un Chat dans la Soupière", "Hôpital des Quatre Vents", "Trois Jours à Saint-Amboise", "Les Petits Pompiers de Bourg-Joli"), titles);
    }
}
