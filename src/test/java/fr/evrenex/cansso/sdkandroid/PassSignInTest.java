package fr.evrenex.cansso.sdkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import backend.BackendServer;
import com.sysavex.canalplay.SplashScreenActivity;
import com.sysavex.canalplay.prod.HostRevealShadow;
import com.sysavex.canalplay.prod.ProfilesTest;
import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.Start;
import com.sysavex.canalplay.prod.activities.ConnectActivity;
import com.sysavex.canalplay.prod.application.App;
import fr.evrenex.cansso.sdkandroid.webview.PassJavaScriptInterface;
import fr.evrenex.cansso.sdkandroid.webview.actions.AbstractWebViewActivity;
import fr.evrenex.cansso.sdkandroid.webview.actions.Authentication;
import fr.evrenex.cansso.sdkandroid.webview.actions.LogoutActivity;
import unnamed.CredentialSavePrompt;
import unnamed.PassSdkHelper;

/**
 * Sign-in and sign-out as the app does them: ConnectActivity opens the SDK's authentication web
 * view, whose page (from the SDK's servers stand-in) answers through PassJavaScriptInterface.
 * The platform is ILEX, the SDK's platform without the client certificate's SSL context. Also:
 * the credential saved at a signed-in start, once the user confirms, offered at the next one, and the SDK's other web views.
 */
@RunWith(RobolectricTestRunner.class)
public class PassSignInTest {

    @After
    public void stopBackend() {
        ProfilesTest.signOut();
        BackendServer.stop();
    }

    @Test
    public void signInWithTheAccountThenSignOut() throws Exception {
        BackendServer.start();
        // Set before ConnectActivity is built, so the SDK it starts runs on ILEX.
        App.platform = PassSdkConfig.Platform.ILEX;
        Activity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        // Robolectric only records the start, so the authentication view is built from the
        // recorded intent.
        Intent authIntent = shadowOf(connect).getNextStartedActivityForResult().intent;
        Authentication auth = Robolectric.buildActivity(Authentication.class, authIntent).setup().get();
        ShadowWebView.LoadDataWithBaseURL form = page(auth, null);
        assertTrue(form.baseUrl, form.baseUrl.startsWith("http://127.0.0.1:8765/pass/mobile/authentication?ssoconf=auth_mob_cplay"));
        // Called directly, as the page's script would call it.
        PassJavaScriptInterface android = new PassJavaScriptInterface(auth);

        // a wrong password: the page leads to the SDK's own alert, nobody is signed in
        android.post(form.baseUrl, "email=demo%40example.com&password=wrong");
        // The previous page is passed so the wait ends only on the page the post loads.
        form = page(auth, form);
        // The alert's link carries its message with spaces, encoded here before it is followed as
        // a URL.
        auth.overrideUrl(link(form.data, "location.href='([^']*)'").replace(" ", "%20"));
        assertEquals("Identifiant ou mot de passe incorrect",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(PassManager.isIdentified(auth));

        // the right password: the page hands the account to the SDK and ends the view
        android.post(form.baseUrl, "email=demo%40example.com&password=demo1234");
        String answer = page(auth, form).data;
        // The account goes to the SDK first; the link then ends the view with its result.
        android.authenticate(link(answer, "authenticate\\('([^']*)'"));
        auth.overrideUrl(link(answer, "location.href='([^']*)'"));
        assertEquals(2058, shadowOf(auth).getResultCode());
        assertTrue(PassManager.isIdentified(connect));
        assertEquals("demo@example.com", PassManager.getEmail(connect));

        // log out as the app does: the SDK's logout activity, whose result clears the app's saved state
        App.preferencesEditor.putString("defaultProfileToken", "profile").commit();
        PassManager.logoutUserFromApp(connect, null, 1000);
        Intent logoutIntent = shadowOf(connect).getNextStartedActivityForResult().intent;
        Activity logout = Robolectric.buildActivity(LogoutActivity.class, logoutIntent).setup().get();
        assertEquals(2258, shadowOf(logout).getResultCode());
        assertFalse(PassManager.isIdentified(connect));
        assertEquals(null, PassManager.getAuthResponse(connect));
        // Robolectric doesn't return results by itself, so the logout's result is delivered to
        // ConnectActivity by hand.
        shadowOf(connect).receiveResult(logoutIntent, 2258, null);
        assertEquals(null, PassSdkHelper.getDefaultProfileToken());
    }

    @Test
    @Config(shadows = HostRevealShadow.class)
    public void theCredentialSavedAtSignInWhenTheUserSaysYesIsOfferedAtTheNextStart() throws Exception {
        // declined, nothing is kept: signed out of the SDK, the next start finds no credential
        assertFalse(PassManager.isIdentified(answerTheSaveThenStartSignedOut("Non")));
        // confirmed, the credential is kept: the next start offers it and signs its account in
        Activity home = answerTheSaveThenStartSignedOut("Oui");
        assertTrue(PassManager.isIdentified(home));
        NavigationView drawer = home.findViewById(R.id.navigationView);
        assertTrue(Start.texts(drawer.getHeaderView(0), new ArrayList<String>()).contains("Mon compte"));
    }

    /** A start with the account signed in asks to save its credential: the user answers the prompt, signs out and starts again. */
    private static Activity answerTheSaveThenStartSignedOut(String answer) throws Exception {
        ProfilesTest.signIn();
        Start.run(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class), 40);
        Activity prompt = Start.launched(CredentialSavePrompt.class);
        ProfilesTest.click(prompt, answer);
        // the prompt's answer comes back to the home for its request (2000)
        shadowOf(SplashScreenActivity.getInstance()).callOnActivityResult(2000, shadowOf(prompt).getResultCode(), null);
        Start.settle();
        // The credential is kept only after "Oui".
        assertEquals(answer.equals("Oui"), App.preferences.getBoolean("SmartLock", false));
        ProfilesTest.signOut();
        return Start.run(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class), 40);
    }

    @Test
    @Config(shadows = HostRevealShadow.class)
    public void eachWebViewOpensOnItsUrlAndItsAnswerReachesTheApp() throws Exception {
        ProfilesTest.signIn();
        final Activity home = Start.run(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class), 40);
        // The three arrays run in parallel: the same index is one view, its URL and its result
        // code.
        Runnable[] opens = {PassSdkHelper::displayRegistration,
                () -> PassManager.displayLostPasswordView(home, null, 1000, null),
                () -> PassManager.displayPasswordChangeView(home, null, 1000),
                () -> PassManager.displayChangeEmailView(home, null, 1000),
                () -> PassManager.displayActivationView(home, null, 1000),
                () -> PassManager.displayAccessControlView(home, null, 1000)};
        String[] urls = {"registration?ssoconf=sign_", "passwordReinitialisation?ssoconf=pwdreinit_gene_", "passwordChange?ssoconf=pwdchg_",
                "changeEmail?ssoconf=mailchg_", "sendActivation?ssoconf=sendact_", "subscriberAccessControl?ssoconf=subscriberac_"};
        int[] codes = {2098, 2078, 2108, 2118, 2088, 2068};
        for (int i = 0; i < opens.length; i++) {
            opens[i].run();
            ShadowActivity.IntentForResult started = null;
            // Opening a view can take several queued steps, so up to 50 settles are allowed.
            for (int n = 0; n < 50 && started == null; n++) {
                Start.settle();
                started = shadowOf(home).getNextStartedActivityForResult();
            }
            AbstractWebViewActivity view = (AbstractWebViewActivity) Robolectric.buildActivity(
                    Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent).setup().get();
            ShadowWebView.LoadDataWithBaseURL form = page(view, null);
            assertTrue(form.baseUrl, form.baseUrl.startsWith("http://127.0.0.1:8765/pass/mobile/" + urls[i]));
            // the page's form goes through the JavaScript interface; its answer's link ends the view with its code
            new PassJavaScriptInterface(view).post(form.baseUrl, "email=demo%40example.com&password=demo1234");
            view.overrideUrl(link(page(view, form).data, "location.href='([^']*)'"));
            assertEquals(codes[i], shadowOf(view).getResultCode());
            // the app's callback (PassSdkHelper.handleActivityResult) starts the home again
            shadowOf(home).receiveResult(started.intent, codes[i], null);
            assertEquals(SplashScreenActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Runs the looper until the web view holds a page other than the one before. */
    private static ShadowWebView.LoadDataWithBaseURL page(AbstractWebViewActivity activity, ShadowWebView.LoadDataWithBaseURL before)
            throws InterruptedException {
        // Pages load off the main thread: up to 100 rounds with a 20 ms pause, about 2 s of
        // waiting.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The web view is the content's first child once the view has set it.
            if (content.getChildCount() > 0 && content.getChildAt(0) instanceof WebView) {
                ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) content.getChildAt(0)).getLastLoadDataWithBaseURL();
                // Compared by identity: the same record means no new page has loaded yet.
                if (loaded != null && loaded != before) return loaded;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no page");
    }

    /** What the page's script hands on: the first group of the pattern. */
    private static String link(String html, String pattern) {
        Matcher matcher = Pattern.compile(pattern).matcher(html);
        // On a failed match the page's HTML becomes the assertion message.
        assertTrue(html, matcher.find());
        return matcher.group(1);
    }
}
