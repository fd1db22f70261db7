package com.sysavex.canalplay.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import backend.BackendServer;
import com.sysavex.canalplay.LeanbackScreenActivity;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackMonCompte;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackPassLogin;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackProfileActivity;
import com.sysavex.canalplay.prod.application.App;
import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.PassSdkConfig;
import fr.evrenex.cansso.sdkandroid.response.Profile;
import fr.evrenex.cansso.sdkandroid.webview.PassJavaScriptInterface;
import fr.evrenex.cansso.sdkandroid.webview.actions.Authentication;
import fr.evrenex.cansso.sdkandroid.webview.actions.LogoutActivity;
import unnamed.CredentialSavePrompt;
import unnamed.PassSdkHelper;
import unnamed.ProfileAdapter2;

/**
 * The TV sign-in, profiles and account screens, on the SDK's ILEX platform (no client certificate),
 * which the TV start keeps when the backend's indirection names no platform.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = HostRevealShadow.class)
public class TvAccountTest {

    @Before
    public void remoteAndTestPlatform() throws Exception {
        // Non-touch mode is set before any activity starts, so focus moves as it does with a
        // remote.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        BackendServer.start();
        // The backend is started before its indirection answer is replaced.
        keepTestPlatform();
    }

    /** The SDK on ILEX, and a backend indirection naming no platform, so that the TV start keeps it. */
    public static void keepTestPlatform() throws Exception {
        // App.platform is static. It is set before the TV start reads it, and it holds until
        // another test sets it.
        App.platform = PassSdkConfig.Platform.ILEX;
        // An empty env names no platform, so the TV start keeps ILEX.
        BackendServer.put("indirection", new JSONObject().put("env", "").put("browsingRootUrl", "{base}")
                .put("transactionalRootUrl", "{base}").put("IAPRootUrl", "{base}"));
    }

    @After
    public void signOutAndStopBackend() {
        // Sign-in state is static in the SDK. Signing out here keeps it from reaching the next
        // test.
        ProfilesTest.signOut();
        BackendServer.stop();
    }

    @Test
    public void subscriptionIsRefusedSignInRefusesAWrongPasswordThenTheAccountShowsTheUserAndSignsOut() throws Exception {
        Activity home = Start.run(new Intent(RuntimeEnvironment.getApplication(), LeanbackScreenActivity.class), 40);
        // a guest's "Se connecter" header shows the TV sign-in: subscribe, or sign in
        View header = TvHomeTest.withText(home.findViewById(R.id.headersContainer), "Se connecter");
        while (!header.isFocusable()) header = (View) header.getParent();
        header.requestFocus();
        Start.settle();
        ProfilesTest.click(home, "S'abonner");
        // The subscription screen is taken from the home's started intents and followed for 5
        // rounds.
        Activity subscription = Start.run(shadowOf(home).getNextStartedActivity(), 5);
        List<String> texts = Start.texts(subscription.getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(texts.toString(), texts.contains("Abonnement mensuel : 6,99 €"));
        ProfilesTest.click(subscription, "J'accepte");
        texts = Start.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(texts.toString(), texts.contains("L'achat n'a pas abouti."));
        assertFalse(PassSdkHelper.isSubscribed());

        // the sign-in panel starts the login 210 ms after the click
        home.findViewById(R.id.btnLogin).performClick();
        // Each settle moves the looper clock 100 ms, so three settles reach 300 ms, past the 210
        // ms delay.
        for (int i = 0; i < 3; i++) Start.settle();
        // The login is built by hand rather than through Start.run, so its for-result start can be
        // read from its shadow.
        Activity login = Robolectric.buildActivity(LeanbackPassLogin.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // This intent is kept because receiveResult below must be given the same request.
        Intent authIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        Authentication auth = Robolectric.buildActivity(Authentication.class, authIntent).setup().get();
        ShadowWebView.LoadDataWithBaseURL form = ProfilesTest.page(auth, null);
        PassJavaScriptInterface page = new PassJavaScriptInterface(auth);
        // The form body is URL-encoded, so %40 stands for @.
        page.post(form.baseUrl, "email=demo%40example.com&password=wrong");
        form = ProfilesTest.page(auth, form);
        // Spaces in the extracted href become %20, so the address parses.
        auth.overrideUrl(link(form.data, "location.href='([^']*)'").replace(" ", "%20"));
        assertEquals("Identifiant ou mot de passe incorrect", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(PassManager.isIdentified(auth));

        page.post(form.baseUrl, "email=demo%40example.com&password=demo1234");
        String answer = ProfilesTest.page(auth, form).data;
        // The token in the page's authenticate call is passed first, then the page's redirect is
        // followed.
        page.authenticate(link(answer, "authenticate\\('([^']*)'"));
        auth.overrideUrl(link(answer, "location.href='([^']*)'"));
        // past what was started so far (the sign-in's views): the sign-in's result restarts the TV start
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // The result is delivered to the login under the request it started, with Authentication's
        // code and data.
        shadowOf(login).receiveResult(authIntent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        // the TV start again, signed in: the prompt to save the new credential, and as no profile is chosen yet, its profiles, without the account
        Start.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 40);
        LeanbackScreenActivity tvHome = LeanbackScreenActivity.getInstance();
        // The save prompt is answered before the profiles are read.
        saveWithTheRemote(tvHome);
        Activity profiles = Start.launched(LeanbackProfileActivity.class);
        texts = Start.texts(profiles.getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(texts.toString(), texts.contains("Bienvenue Camille") && !texts.contains("Mon compte"));
        tile(profiles, "Camille");
        // one chooser: after the pick the home is on top, and nothing of the start is left over its content
        assertSame(tvHome, Start.top());
        ViewGroup root = (ViewGroup) tvHome.contentView.getParent();
        // Every view after the content view is drawn above it, so each must be hidden.
        for (int i = root.indexOfChild(tvHome.contentView) + 1; i < root.getChildCount(); i++) assertFalse(root.getChildAt(i).isShown());

        // with a chosen profile, the home's profile card opens the profiles, which lead to the account: the user, subscribed; sign out
        tvHome.findViewById(R.id.profileCard).performClick();
        profiles = Start.run(shadowOf(tvHome).getNextStartedActivity(), 20);
        ProfilesTest.click(profiles, "Mon compte");
        Activity account = Start.run(shadowOf(profiles).getNextStartedActivity(), 20);
        assertEquals(LeanbackMonCompte.class, account.getClass());
        texts = Start.texts(account.getWindow().getDecorView(), new ArrayList<String>());
        assertEquals(texts.toString(), "demo@example.com\nAbonné", texts.get(0));
        // Cleared, so the restart checked below is only what the sign-out starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ProfilesTest.click(account, App.resources.getString(R.string.disconnect));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.settle();
        // the account saved in Smart Lock at the sign-in (the user said yes): signed out without removing it
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Start.settle();
        // The logout is started for a result by the home, and that result is handed back with no
        // data.
        Intent logoutIntent = shadowOf(tvHome).getNextStartedActivityForResult().intent;
        Activity logout = Robolectric.buildActivity(LogoutActivity.class, logoutIntent).setup().get();
        shadowOf(tvHome).receiveResult(logoutIntent, shadowOf(logout).getResultCode(), null);
        assertFalse(PassManager.isIdentified(tvHome));
        assertEquals(null, PassSdkHelper.getDefaultProfileToken());
        // the signed-out home starts the task anew: back from it leaves the app, not for the account screen
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LeanbackScreenActivity.class.getName(), restart.getComponent().getClassName());
        // Masking checks only these two flags and allows any others on the intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void profilesAreListedCreatedRenamedDeletedAndTheChosenOneRefreshesTheHomeRows() throws Exception {
        ProfilesTest.signIn();
        // the TV start signed in without a chosen profile opens the profiles
        Start.run(new Intent(RuntimeEnvironment.getApplication(), LeanbackScreenActivity.class), 40);
        Activity screen = Start.launched(LeanbackProfileActivity.class);
        LeanbackScreenActivity home = LeanbackScreenActivity.getInstance();
        ProfileAdapter2 adapter = (ProfileAdapter2) ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter();
        // "Ajouter un profil" is the adapter's last entry, after the profiles.
        assertEquals("[Camille, Jules, Ajouter un profil]", names(adapter));

        tile(screen, "Ajouter un profil");
        // the remote reaches the avatars (the first with none focused) and picks the fourth
        for (int direction : new int[] {View.FOCUS_DOWN, View.FOCUS_RIGHT, View.FOCUS_RIGHT, View.FOCUS_RIGHT}) TvHomeTest.press(screen, direction);
        TvHomeTest.focus(screen).performClick();
        ProfilesTest.save(screen, "Zoé");
        assertEquals("[Camille, Jules, Zoé, Ajouter un profil]", names(adapter));
        // Index 2 is the new profile. The avatar is shown as the failure message.
        assertTrue(adapter.profiles.get(2).getAvatar(), adapter.profiles.get(2).getAvatar().contains("purple_p.png"));

        ProfilesTest.click(screen, "Modifier mes profils");
        tile(screen, "Zoé");
        // editing: the remote goes down the form from the name to Enregistrer, beside Annuler
        ((EditText) screen.findViewById(R.id.name)).setText("Zoé B.");
        // Four downs go from the name field to Enregistrer, then right moves to the button beside
        // it.
        for (int direction : new int[] {View.FOCUS_DOWN, View.FOCUS_DOWN, View.FOCUS_DOWN, View.FOCUS_DOWN, View.FOCUS_RIGHT}) TvHomeTest.press(screen, direction);
        assertEquals(R.id.btn2, TvHomeTest.focus(screen).getId());
        TvHomeTest.focus(screen).performClick();
        // Twenty settles give at least 1 s of real time and 2 s of looper clock for the backend to
        // answer.
        for (int i = 0; i < 20; i++) Start.settle();
        // While editing, the list has no "Ajouter un profil" entry.
        assertEquals("[Camille, Jules, Zoé B.]", names(adapter));
        tile(screen, "Zoé B.");
        screen.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 20; i++) Start.settle();
        assertEquals("[Camille, Jules]", names(adapter));

        // choosing one closes the screen and builds the home's rows again for it
        Object rows = home.currentRowsFragment;
        // Leaves edit mode, so the next tile click chooses the profile instead of editing it.
        ProfilesTest.click(screen, "Annuler");
        tile(screen, "Jules");
        assertTrue(screen.isFinishing());
        assertEquals("Jules", PassSdkHelper.getDefaultProfileName());
        assertNotSame(rows, home.currentRowsFragment);
        List<String> texts = Start.texts(home.findViewById(R.id.rows_container), new ArrayList<String>());
        assertTrue(texts.toString(), texts.contains("À la une, nouveautés"));
        // signed in, the headers are the pages of rows: no downloads, no account (the profile card opens it)
        assertEquals("[Accueil, Cinéma, Séries, Jeunesse]", Start.texts(home.findViewById(R.id.headersContainer), new ArrayList<String>()).toString());
    }

    /**
     * Throws JSONException if a profile has no name.
     */
    private static String names(ProfileAdapter2 adapter) throws Exception {
        List<String> names = new ArrayList<>();
        for (Profile profile : adapter.profiles) names.add(profile.getProfileJson().getString("name"));
        return names.toString();
    }

    /** The remote answers yes to the last run's prompt to save the new credential (right from Non to Oui, then OK); the answer goes back to the home. */
    public static void saveWithTheRemote(Activity home) throws Exception {
        // Relies on the last run having launched the prompt; otherwise prompt is null.
        Activity prompt = Start.launched(CredentialSavePrompt.class);
        TvHomeTest.press(prompt, View.FOCUS_RIGHT);
        prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        // The prompt's result is handed to the home by hand, under request code 2000.
        shadowOf(home).callOnActivityResult(2000, shadowOf(prompt).getResultCode(), null);
        Start.settle();
    }

    /** Clicks the tile (the picture above the name) of the profile with the given name, as the remote's OK does. */
    public static void tile(Activity activity, String name) throws Exception {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Only attached children are searched, so a tile scrolled out of the list is not clicked.
        // Every matching tile is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (Start.texts(item, new ArrayList<String>()).contains(name)) item.findViewById(R.id.imageLayout).performClick();
        }
        for (int i = 0; i < 20; i++) Start.settle();
    }

    private static String link(String html, String pattern) {
        Matcher matcher = Pattern.compile(pattern).matcher(html);
        // The whole page is the failure message. The first match is used.
        assertTrue(html, matcher.find());
        return matcher.group(1);
    }
}
