package com.sysavex.canalplay.prod.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import com.sysavex.canalplay.LeanbackScreenActivity;
import com.sysavex.canalplay.prod.DetailPageTest;
import com.sysavex.canalplay.prod.HostRevealShadow;
import com.sysavex.canalplay.prod.ProfilesTest;
import com.sysavex.canalplay.prod.Start;
import com.sysavex.canalplay.prod.TvAccountTest;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackProfileActivity;
import com.sysavex.canalplay.prod.application.App;
import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;
import unnamed.DeviceUtils;

/**
 * A phone signs the TV in over the nearby stand-in: the TV advertises, the phone finds it, asks
 * for rights, gets them, and sends its pass id, from which the TV makes its own token. The phone
 * is a second copy of the service (and of DeviceUtils) in its own class loader, so each side keeps
 * its own static state; the SDK is one per process, so the test gives it the phone's account while
 * the phone acts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = {HostRevealShadow.class, DetailPageTest.ToastViewShadow.class})
public class NearbySignInTest {

    private Activity tvHome;
    private ServiceController<WebSocketService> tv;
    // Typed with a wildcard because the phone's service class comes from its own class loader, so
    // it is not the same Class as WebSocketService.
    private ServiceController<? extends Service> mobile;

    @After
    public void tearDown() {
        // each device leaves the stand-in's registry; the TV's service keeps its peer in a static
        if (mobile != null) mobile.destroy();
        if (tv != null) tv.destroy();
        // The peer id is static, and each test waits for it to leave null, so it must start from
        // null again.
        WebSocketService.remoteEndpointId = null;
        ProfilesTest.signOut();
        BackendServer.stop();
    }

    @Test
    public void aPhoneSignsTheTvInAndItsHomeReopens() throws Exception {
        // Null makes the phone hold the catalog's account, read while signed in.
        String passId = exchange(null).getPassId();
        // the TV made its own token from the phone's pass id
        assertEquals(passId, PassManager.getPassId(App.appContext));
        assertTrue(tvHome.isFinishing());
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LeanbackScreenActivity.class.getName(), home.getComponent().getClassName());
        // Exact flags: the home must replace whatever was above it, not be added on top.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
        // the home starts again on the SDK's ILEX platform, signed in: the prompt to save the new credential, and as no
        // profile is chosen yet, its profiles; one chooser: after the pick the home is on top
        TvAccountTest.keepTestPlatform();
        Start.run(home, 40);
        assertTrue(PassManager.isAuthenticated(App.appContext));
        TvAccountTest.saveWithTheRemote(LeanbackScreenActivity.getInstance());
        TvAccountTest.tile(Start.launched(LeanbackProfileActivity.class), "Camille");
        assertSame(LeanbackScreenActivity.getInstance(), Start.top());
    }

    @Test
    public void aPassIdTheSdkRefusesShowsTheMessageOnTheTv() throws Exception {
        // A pass id the SDK refuses, so the TV's own token can't be made from it.
        exchange(new AuthResponse("PASSID-UNKNOWN", "PASSTOKEN", null));
        assertEquals("L'authentification depuis " + Build.MODEL + " à échouée", ShadowToast.getTextOfLatestToast());
        assertFalse(PassManager.isIdentified(App.appContext));
        assertFalse(tvHome.isFinishing());
    }

    /**
     * The TV shows its home and advertises, the phone discovers it, and the exchange runs up to
     * the TV's answer to the phone's pass id; the phone holds the given account, or the catalog's.
     */
    private AuthResponse exchange(AuthResponse phoneAccount) throws Exception {
        // Set in the test's class loader only; the phone's copy of DeviceUtils keeps its own
        // static value.
        DeviceUtils.deviceType = 4;
        BackendServer.start();
        tvHome = Start.run(new Intent(App.appContext, LeanbackScreenActivity.class), 20);
        // the home chose the platform from the backend; the SDK is moved to ILEX, where it needs no certificate
        ProfilesTest.signIn();
        // Read while signed in, then signed out, so the TV's service starts with no account.
        final AuthResponse phone = phoneAccount != null ? phoneAccount : PassManager.getAuthResponse(App.appContext);
        ProfilesTest.signOut();
        tv = Robolectric.buildService(WebSocketService.class).create();
        // Created after the TV's service, from the class defined again by phoneCopy.
        mobile = Robolectric.buildService(phoneCopy()).create();
        for (int i = 0; i < 10; i++) Start.settle();
        App.appContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Connected: the phone's request for rights is queued for the TV, which has no account; the
        // phone's account comes in after the TV answers and before the answer reaches the phone.
        for (int i = 0; i < 200 && WebSocketService.remoteEndpointId == null; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        // Posting queues the account behind the tasks already waiting, which places it between the
        // TV's answer and its delivery.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PassManager.setAuthResponse(App.appContext, phone);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // the phone offers to sync its account; its action sends the pass id, then the SDK is the TV's again
        NotificationManager manager = (NotificationManager) App.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification offer = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Synchroniser", offer.actions[0].title);
        // Cleared so the next started service read below is the one the notification's action
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        offer.actions[0].actionIntent.send();
        // The pending intent only records the start, so its command is handed to the phone's
        // controller directly.
        mobile.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 1);
        PassManager.setAuthResponse(App.appContext, null);
        for (int i = 0; i < 10; i++) Start.settle();
        return phone;
    }

    /** The service and the device detection again, in a class loader of their own: the phone. */
    private static Class<? extends Service> phoneCopy() throws Exception {
        // Everything but the two copied classes is shared through this parent, so App and the SDK
        // stay one per process.
        final ClassLoader parent = WebSocketService.class.getClassLoader();
        ClassLoader loader = new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Matches WebSocketService and its nested and anonymous classes (names like
                // WebSocketService$1), plus DeviceUtils.
                if (!name.startsWith(WebSocketService.class.getName()) && !name.equals(DeviceUtils.class.getName())) {
                    return super.loadClass(name, resolve);
                }
                // Defining the same name twice in one loader throws, so a class already defined
                // here is returned as it is.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> type = findLoadedClass(name);
                    if (type != null) return type;
                    try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
                        byte[] bytes = in.readAllBytes();
                        return defineClass(name, bytes, 0, bytes.length);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
            }
        };
        // The cast holds because Service itself is loaded by the parent and shared by both copies.
        return loader.loadClass(WebSocketService.class.getName()).asSubclass(Service.class);
    }
}
