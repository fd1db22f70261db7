/*
 * Drives the TV detail screen under Robolectric against a local BackendServer: activities start
 * through Start.run, and what a click starts is read back with
 * shadowOf(...).getNextStartedActivity(). Sign-in state is put straight into PassManager as an
 * AuthResponse whose user carries a macroEligibility value. tearDown clears that state, signs out
 * and stops the backend after each test. Helpers find a view by its exact displayed text, climb to
 * the nearest parent with a click listener, send back as a key down/up pair, and wait with bounded
 * loops of Start.settle. signIn, open and click are package-visible statics that TvPlayerTest
 * reuses.
 */
package com.sysavex.canalplay.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import com.sysavex.canalplay.LeanbackScreenActivity;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackDetailActivity;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackPassLogin;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackPlayerActivity;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackProfileActivity;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackSubscriptionInAppActivity;
import com.sysavex.canalplay.prod.application.App;
import unnamed.PassSdkHelper;
import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;
import fr.evrenex.cansso.sdkandroid.response.UserData;

/**
 * The TV detail: opened from a card of the TV start or a global search suggestion, its seasons, and what its play action does for a guest, a subscriber and a signed-in non-subscriber;
 * for a profile, the resume of an episode from the detail the player goes back to, and back on its opinion panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostRevealShadow.class, HostSearchShadow.class}, qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class TvDetailTest {

    @After
    public void tearDown() {
        // Clears the stored auth response so the next test starts as a guest, whatever signIn or
        // signedInDetail left behind.
        PassManager.setAuthResponse(App.appContext, null);
        ProfilesTest.signOut();
        BackendServer.stop();
    }

    @Test
    public void aCardOfTheTvStartOpensItsDetailWhosePlayAsksAGuestToSignInOrSubscribe() throws Exception {
        BackendServer.start();
        Activity home = Start.run(new Intent(RuntimeEnvironment.getApplication(), LeanbackScreenActivity.class), 40);
        click(home, "La Fanfare de Bois-Colombelle");
        // Robolectric records started activities instead of launching them, so the detail is
        // started here from the intent the home's click recorded.
        LeanbackDetailActivity detail = (LeanbackDetailActivity) Start.run(shadowOf(home).getNextStartedActivity(), 20);
        List<String> texts = Start.texts(detail.getWindow().getDecorView(), new ArrayList<String>());
        // containsAll compares whole strings, so the play label must match exactly, symbol and
        // surrounding spaces included.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("La Fanfare de Bois-Colombelle",
                "Une fanfare de village se prépare pour un concours régional.", " ▶  Regarder  ")));
        // the overview has faded in
        for (View view = find(detail.getWindow().getDecorView(), "La Fanfare de Bois-Colombelle"); view.getParent() instanceof View; view = (View) view.getParent()) {
            // A delta of 0 makes any ancestor still partway through its fade fail, up to the root
            // of the view tree.
            assertEquals(1f, view.getAlpha(), 0f);
        }
        // the card's picture is the detail's image until its own loads
        assertNotNull(detail.detailFragment.posterDrawable);

        click(detail, " ▶  Regarder  ");
        // A guest gets a dialog instead of a started player; getLatestDialog returns the most
        // recently shown dialog.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // Both buttons are clicked on the same dialog object; each click is checked through the
        // next intent the detail recorded.
        offer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Start.settle();
        // getNextStartedActivity removes the intent it returns, so the later check sees only what
        // the positive button started.
        assertEquals(LeanbackPassLogin.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.settle();
        assertEquals(LeanbackSubscriptionInAppActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSeriesLoadsTheChosenSeasonAndASubscriberPlaysItsEpisodeOrTheFilm() throws Exception {
        BackendServer.start();
        // An eligibility value under which the test expects the play action to start the player
        // directly.
        signIn("CPL_INF");
        Activity series = open("s01", "detailShow");
        // Clicks the first visible view whose text is exactly "2", the second season's tab.
        click(series, "2");
        // Twenty settles leave time for the season request to the backend and the rebuild of the
        // rows.
        for (int i = 0; i < 20; i++) Start.settle();
        // the rebuilt list shows the overview: move down to the episodes row
        ((LeanbackDetailActivity) series).detailFragment.getVerticalGridView().scrollToPosition(1);
        Start.settle();
        List<String> texts = Start.texts(series.getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(texts.toString(), texts.contains("Les Veilleurs de Sainte-Opportune, saison 2, épisode 1."));
        click(series, " ▶  Regarder  ");
        Intent play = shadowOf(series).getNextStartedActivity();
        assertEquals(LeanbackPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The page URL must name season 2 of s01, showing the player gets the chosen season rather
        // than the first.
        assertTrue(play.getStringExtra("INTENT_URLPAGE"), play.getStringExtra("INTENT_URLPAGE").endsWith("cms/season/s01/2"));
        // The default of 0 makes a missing extra fail, since the expected value is 1.
        assertEquals(1, play.getIntExtra("INTENT_EPISODE_NUMBER", 0));

        // Still signed in as a subscriber, a film opens with the detailPage template instead of
        // detailShow.
        Activity film = open("f14", "detailPage");
        click(film, " ▶  Regarder  ");
        play = shadowOf(film).getNextStartedActivity();
        assertEquals(LeanbackPlayerActivity.class.getName(), play.getComponent().getClassName());
        // For a film the player gets the whole page as JSON rather than a season URL; its
        // informations.contentID names the program.
        assertEquals("f14", new JSONObject(play.getStringExtra("INTENT_JSON_PAGE")).getJSONObject("informations").getString("contentID"));
    }

    @Test
    public void aSignedInNonSubscriberIsSentToTheSubscription() throws Exception {
        BackendServer.start();
        // An empty eligibility is signed in without a subscription: no dialog, the subscription
        // screen starts at once.
        signIn("");
        Activity film = open("f14", "detailPage");
        click(film, " ▶  Regarder  ");
        assertEquals(LeanbackSubscriptionInAppActivity.class.getName(), shadowOf(film).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSuggestionOfTheTvGlobalSearchOpensItsTvDetail() throws Exception {
        BackendServer.start();
        // global search asks the provider that the TV launcher's searchable names, then starts that activity with the row's action and data
        SearchableInfo searchable = ((SearchManager) RuntimeEnvironment.getApplication().getSystemService(Context.SEARCH_SERVICE))
                .getSearchableInfo(new ComponentName(RuntimeEnvironment.getApplication(), LeanbackScreenActivity.class));
        // Without this flag the launcher's global search would never query this provider.
        assertTrue(searchable.shouldIncludeInGlobalSearch());
        // the search settings name the app with the searchable's label
        assertEquals(R.string.tv_home_title, searchable.getLabelId());
        // The path the search framework appends to a searchable's suggest authority when asking
        // for suggestions.
        Uri uri = Uri.parse("content://" + searchable.getSuggestAuthority() + "/search_suggest_query");
        Intent suggestion;
        // The partial query goes in the selection arguments; try-with-resources closes the cursor
        // before the activity starts.
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, searchable.getSuggestSelection(), new String[]{"soupi"}, null)) {
            // Only the first row is used; the test expects it to be the program asserted below.
            rows.moveToFirst();
            suggestion = new Intent(rows.getString(rows.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_ACTION)),
                    Uri.parse(rows.getString(rows.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA)))).setComponent(searchable.getSearchActivity());
        }
        // Whatever the suggestion's component does with the action and data, the activity reached
        // must be the detail.
        Activity detail = Start.run(suggestion, 20);
        assertEquals(LeanbackDetailActivity.class, detail.getClass());
        assertTrue(Start.texts(detail.getWindow().getDecorView(), new ArrayList<String>()).contains("Un Chat dans la Soupière"));
    }

    @Test
    public void anEpisodeLeftAtHalfIsResumedThereByTheReprendreOfTheSameDetail() throws Exception {
        // The controller is kept so the test can drive the detail's lifecycle by hand while the
        // player is in front.
        ActivityController<LeanbackDetailActivity> details = signedInDetail("s01", "detailShow");
        LeanbackDetailActivity detail = details.get();
        // Row count before playing, compared after the return to show that reloading replaces the
        // rows instead of adding to them.
        int rows = detail.detailFragment.getVerticalGridView().getAdapter().getItemCount();
        click(detail, " ▶  Regarder  ");
        // Robolectric does not move the detail behind the started player, so it is paused and
        // stopped by hand.
        details.pause().stop();
        ActivityController<LeanbackPlayerActivity> player = playing(detail);
        // Moves the episode to 30 s so the position reported on close is known.
        player.get().playerFragment.player.playerMessages.seekTo(30000);
        Start.settle();
        // back closes the player, which reports the position; the detail comes back and loads again, its rows once
        back(player.get());
        // Finishing does not run the player's lifecycle in Robolectric; destroying it here is what
        // lets it report its position.
        player.pause().stop().destroy();
        // Waits up to 20 settles for the backend to record the watch of season 1, episode 1 of
        // s01.
        for (int i = 0; i < 20 && !BackendServer.watches.toString().contains("watchings s01-1-1"); i++) Start.settle();
        // Brings the detail back as it would when the player closes, which makes it load again.
        details.restart().resume();
        for (int i = 0; i < 20; i++) Start.settle();
        assertEquals(rows, detail.detailFragment.getVerticalGridView().getAdapter().getItemCount());
        // The label only reads Reprendre if the reload picked up the position just recorded.
        click(detail, " ▶  Reprendre  ");
        details.pause().stop();
        int position = playing(detail).get().playerFragment.player.playerMessages.getCurrentPosition();
        // From 30000 up to 39999 ms: resumed where it was left, allowing the playback run while
        // waiting for play to start.
        assertTrue(position + " ms", position >= 30000 && position < 40000);
    }

    @Test
    public void backClosesTheOpinionPanelAndTheNextBackLeavesTheDetail() throws Exception {
        LeanbackDetailActivity detail = signedInDetail("f01", "detailPage").get();
        // The opinion action opens the reveal panel inside the same activity.
        click(detail, " ○  Opinion  ");
        View panel = detail.findViewById(R.id.opinionsReveal);
        assertEquals(View.VISIBLE, panel.getVisibility());
        back(detail);
        // Hiding may be animated, so up to 20 settles are allowed before the panel must stop being
        // visible.
        for (int i = 0; i < 20 && panel.getVisibility() == View.VISIBLE; i++) Start.settle();
        assertNotEquals(View.VISIBLE, panel.getVisibility());
        // The first back is consumed by the panel, so the activity must not be finishing yet.
        assertFalse(detail.isFinishing());
        back(detail);
        assertTrue(detail.isFinishing());
    }

    /** Signs the catalog's account in, starts the TV and picks the profile Camille there, then opens the program's detail. */
    static ActivityController<LeanbackDetailActivity> signedInDetail(String id, String template) throws Exception {
        ProfilesTest.signIn();
        TvAccountTest.keepTestPlatform();
        Start.run(new Intent(RuntimeEnvironment.getApplication(), LeanbackScreenActivity.class), 40);
        TvAccountTest.tile(Start.launched(LeanbackProfileActivity.class), "Camille");
        // Built through Robolectric rather than from a card's click, so the caller gets a
        // controller it can pause and restart.
        ActivityController<LeanbackDetailActivity> detail = Robolectric.buildActivity(LeanbackDetailActivity.class, item(id, template)).setup();
        for (int i = 0; i < 20; i++) Start.settle();
        return detail;
    }

    /** The player that the activity started, once it plays. */
    private static ActivityController<LeanbackPlayerActivity> playing(Activity from) throws Exception {
        // setup runs create, start and resume on the player built from the intent the activity
        // last recorded.
        ActivityController<LeanbackPlayerActivity> player = Robolectric.buildActivity(LeanbackPlayerActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        // The player object may not exist right after setup, so it is checked for null before
        // asking whether it plays; at most 60 settles.
        for (int i = 0; i < 60 && (player.get().playerFragment.player == null || !player.get().playerFragment.player.playerMessages.isPlaying()); i++) Start.settle();
        return player;
    }

    /** The remote's back key. */
    private static void back(Activity activity) throws Exception {
        // Both key events are sent, as a real remote does, before settling so work posted by back
        // runs.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Start.settle();
    }

    // Initializes the SDK and stores an auth response with auth level 2 and the given eligibility;
    // the assertion fails if the SDK refuses it.
    static void signIn(String eligibility) throws Exception {
        PassSdkHelper.initPassSdk();
        JSONObject user = new JSONObject().put("email", "demo@example.com").put("auth_level", 2).put("macroEligibility", eligibility);
        assertTrue(PassManager.setAuthResponse(App.appContext, new AuthResponse("PASSID", "PASSTOKEN", new UserData(user))));
    }

    // Starts the detail from the card intent and allows 20 settles.
    static Activity open(String id, String template) throws Exception {
        return Start.run(item(id, template), 20);
    }

    /** The detail's intent for the program, as a card gives it. */
    private static Intent item(String id, String template) throws Exception {
        // The item holds the id, the id again as its title, and an onClick with the template and a
        // page URL on the local BackendServer's detail path.
        JSONObject item = new JSONObject().put("contentID", id).put("title", id)
                .put("onClick", new JSONObject().put("displayTemplate", template).put("URLPage", "http://127.0.0.1:8765/cms/detail/" + id));
        // The item travels as a JSON string in the INTENT_PARENT extra.
        return new Intent(RuntimeEnvironment.getApplication(), LeanbackDetailActivity.class).putExtra("INTENT_PARENT", item.toString());
    }

    /** Clicks the first view showing the text, or its nearest clickable parent. */
    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // The missing text is the failure message when no visible view shows it.
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View view, String text) {
        // A view that is not visible is skipped with its whole subtree; the search is depth-first,
        // so the first match in child order wins.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Only an exact match of the whole text counts.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
