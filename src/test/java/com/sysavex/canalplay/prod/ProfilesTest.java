package com.sysavex.canalplay.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import backend.BackendServer;
import com.sysavex.canalplay.SplashScreenActivity;
import com.sysavex.canalplay.prod.activities.ConnectActivity;
import com.sysavex.canalplay.prod.activities.ProfileActivity;
import com.sysavex.canalplay.prod.application.App;
import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.PassSdkConfig;
import fr.evrenex.cansso.sdkandroid.response.Profile;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;
import fr.evrenex.cansso.sdkandroid.webview.PassJavaScriptInterface;
import fr.evrenex.cansso.sdkandroid.webview.actions.Authentication;
import fr.evrenex.cansso.sdkandroid.webview.actions.LogoutActivity;
import unnamed.PassSdkHelper;
import unnamed.ProfileAdapter;
import unnamed.TitleImageViewHolder;

/**
 * Phone profiles, signed in through the SDK on its ILEX platform (no client certificate): the
 * list (opened after the sign-in), create, rename, delete and choose, each through the backend
 * stand-in's profile calls; then the account screen from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostRevealShadow.class)
public class ProfilesTest {

    @After
    public void signOutAndStopBackend() {
        signOut();
        BackendServer.stop();
    }

    @Test
    public void listCreateRenameDeleteAndChooseAProfile() throws Exception {
        signIn();
        // signed in, the home asks to save the credential; while the user confirms, the profiles open (SaveCredentialListener)
        Activity screen = Start.run(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class), 40);
        assertTrue(screen instanceof ProfileActivity);
        // The home stays reachable through the splash's instance, since the run returned the
        // profile screen.
        Activity home = SplashScreenActivity.getInstance();
        // the account's profiles with their avatars
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        ProfileAdapter adapter = (ProfileAdapter) list.getAdapter();
        // The add entry sits in adapter.profiles as its last item.
        assertEquals("[Camille, Jules, Ajouter un profil]", names(adapter));
        assertTrue(((TitleImageViewHolder) list.findViewHolderForAdapterPosition(0)).image.getDrawable() instanceof BitmapDrawable);

        // create: the form opens on the avatars, one is picked, a name typed, saved
        click(screen, "Ajouter un profil");
        RecyclerView avatars = screen.findViewById(R.id.avatarsLayout).findViewById(R.id.recyclerView);
        // Position 3 of the six avatars is the one whose URL holds purple_p.png.
        assertEquals(6, avatars.getAdapter().getItemCount());
        avatars.findViewHolderForAdapterPosition(3).itemView.performClick();
        save(screen, "Zoé");
        assertEquals("[Camille, Jules, Zoé, Ajouter un profil]", names(adapter));
        assertTrue(adapter.profiles.get(2).getAvatar(), adapter.profiles.get(2).getAvatar().contains("purple_p.png"));

        // rename it, then with an empty name, which the program saves as "Profile"
        click(screen, "Modifier mes profils");
        click(screen, "Zoé");
        save(screen, "Zoé B.");
        assertEquals("[Camille, Jules, Zoé B.]", names(adapter));
        click(screen, "Zoé B.");
        save(screen, "");
        // An empty name is saved as "Profile".
        assertEquals("[Camille, Jules, Profile]", names(adapter));

        // delete it after the confirmation
        click(screen, "Profile");
        screen.findViewById(R.id.delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Supprimer le profil Profile", ((TextView) confirm.findViewById(R.id.alertTitle)).getText().toString());
        // Only the positive button deletes. The list shrinks once the answer comes back.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(20);
        assertEquals("[Camille, Jules]", names(adapter));

        // choose one: the screen closes and the home shows it as the current profile
        click(screen, "Annuler");
        click(screen, "Jules");
        assertTrue(screen.isFinishing());
        assertEquals("Jules", PassSdkHelper.getDefaultProfileName());
        NavigationView drawer = home.findViewById(R.id.navigationView);
        assertTrue(Start.texts(drawer.getHeaderView(0), new ArrayList<String>()).contains("Jules"));

        // the drawer's account button: the account screen shows the user and signs out through the SDK
        find(drawer.getHeaderView(0), "Mon compte").performClick();
        settle(20);
        assertTrue(Start.texts(home.findViewById(R.id.viewPager), new ArrayList<String>()).contains("demo@example.com\nAbonné"));
        click(home, "Se déconnecter");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sign-out goes through the SDK's LogoutActivity. Only its start is checked.
        Start.settle();
        assertEquals(LogoutActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    private static String names(ProfileAdapter adapter) throws Exception {
        List<String> names = new ArrayList<>();
        for (Profile profile : adapter.profiles) names.add(profile.getProfileJson().getString("name"));
        return names.toString();
    }

    /** Clicks the shown view (or the list item holding it) whose text is the given one, then lets the screen settle. */
    public static void click(Activity activity, String text) throws Exception {
        View view = find(activity.getWindow().getDecorView(), text);
        assertTrue(text, view != null);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        settle(20);
    }

    private static View find(View view, String text) {
        // Hidden views and everything under them never match. The search is depth-first and takes
        // the first match.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void save(Activity activity, String name) throws Exception {
        ((EditText) activity.findViewById(R.id.name)).setText(name);
        // btn2 is the form's save button.
        activity.findViewById(R.id.btn2).performClick();
        settle(20);
    }

    private static void settle(int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) Start.settle();
    }

    /** The SDK keeps the account in memory past a test: signed out as LogoutActivity does. */
    public static void signOut() {
        // Signs out only when the SDK holds an account, so it is harmless after a test that never
        // signed in.
        if (PassManager.isIdentified(App.appContext)) SdkUtils.logoutUserFromSdk(App.appContext);
    }

    /** Signs the catalog's account in through the SDK's authentication view, as the app opens it. */
    public static void signIn() throws Exception {
        BackendServer.start();
        // The platform is set before ConnectActivity builds, so the SDK targets ILEX.
        App.platform = PassSdkConfig.Platform.ILEX;
        Activity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        // ConnectActivity starts the SDK's Authentication for a result. That intent builds it
        // here.
        Authentication auth = Robolectric.buildActivity(Authentication.class, shadowOf(connect).getNextStartedActivityForResult().intent).setup().get();
        // The first page the web view loads is the sign-in form.
        ShadowWebView.LoadDataWithBaseURL form = page(auth, null);
        // Posts the form to its own base URL, as the page's script would.
        new PassJavaScriptInterface(auth).post(form.baseUrl, "email=demo%40example.com&password=demo1234");
        String answer = page(auth, form).data;
        // The answer page calls authenticate with a quoted argument. That argument is handed to
        // the interface as the page would hand it.
        Matcher json = Pattern.compile("authenticate\\('([^']*)'").matcher(answer);
        assertTrue(answer, json.find());
        new PassJavaScriptInterface(auth).authenticate(json.group(1));
        assertTrue(PassManager.isIdentified(auth));
        // Dropped so that later tests find only the activities they start themselves.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // the eligibilities an earlier start stored: the home authenticates from them, without the indirection (platform PROD)
        App.preferencesEditor.putString("PREFS_MACROS", "CPL_INF").putString("PREFS_MICROS", "CPL_INF").commit();
    }

    /**
     * Polls up to 100 times with 20 ms sleeps, about 2 s. A load is new only if it is a different
     * object from before.
     */
    static ShadowWebView.LoadDataWithBaseURL page(Activity activity, ShadowWebView.LoadDataWithBaseURL before) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content.getChildCount() > 0 && content.getChildAt(0) instanceof WebView) {
                ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) content.getChildAt(0)).getLastLoadDataWithBaseURL();
                if (loaded != null && loaded != before) return loaded;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no page");
    }
}
