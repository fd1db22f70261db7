/*
 * Drives the detail page under Robolectric from the real home. Each flow starts the splash screen,
 * finds an item by contentId with open() and follows the activity it starts. Guest tests start the
 * backend themselves, and signed-in tests go through signedInHome(). After every test the backend
 * is stopped and the account signed out, so none inherits another's state. The last tests call the
 * adapters and the parser directly: a row holder rebound to another row, and ShowDetail.parse
 * filling seasons and episodes only when the page has them.
 */
package com.sysavex.canalplay.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import com.sysavex.canalplay.SplashScreenActivity;
import unnamed.Content;
import unnamed.ContentAdapter;
import unnamed.ContentRowHolder;
import unnamed.DetailAdapter;
import unnamed.ShowDetail;
import unnamed.StrataAdapter;

/** The phone detail page, opened from the home: a film, then a series and its seasons; a subscriber's playlist and opinion from it; its rows when their holders are reused; and the detail parsing rules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostRevealShadow.class, DetailPageTest.ToastViewShadow.class})
public class DetailPageTest {

    /** A text toast of this target SDK has a view on a device (the program's toasts look into it); the host's has none. */
    @Implements(Toast.class)
    public static class ToastViewShadow extends ShadowToast {
        @Implementation
        protected View getView() {
            // A new TextView on each call, so program code that looks into a toast's view finds a
            // non-null one.
            return new TextView(RuntimeEnvironment.getApplication());
        }
    }

    @After
    public void stopBackend() {
        // Runs after every test, including those that never started the backend. It signs the
        // account out so the next test starts as a guest.
        BackendServer.stop();
        ProfilesTest.signOut();
    }

    @Test
    public void filmAndSeriesFromTheHome() throws Exception {
        BackendServer.start();
        // Forty settles take the splash screen through to the home with its rows loaded.
        Activity home = Start.run(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class), 40);

        Activity film = open(home, "f01");
        List<String> texts = Start.texts(film.getWindow().getDecorView(), new ArrayList<String>());
        // The whole list of texts is the failure message, so a miss shows what the page held.
        assertTrue(texts.toString(), texts.contains("Le Mariage de Tante Ombeline"));
        assertTrue(texts.toString(), texts.contains("Une tante excentrique décide de se marier dans la ferme familiale, au grand dam de ses neveux."));
        // the critics' best rating: its stars and its author
        assertEquals(View.VISIBLE, film.findViewById(R.id.allocine).getVisibility());
        assertEquals("Presse", ((TextView) film.findViewById(R.id.allocine).findViewById(R.id.noteType)).getText().toString());
        // share builds its text with the film's link
        film.onOptionsItemSelected(new RoboMenuItem(R.id.shareMenu));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps the share intent in EXTRA_INTENT, and its text must carry the film's
        // path: its id, then its title in lowercase words joined by dashes.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("/film/f01-le-mariage-de-tante-ombeline"));
        // a guest's play meets the subscription check: the connect or free trial dialog
        film.findViewById(R.id.layoutPlay).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Back closes only the detail; the home stays alive so the series can be opened from it
        // next.
        film.onBackPressed();
        assertTrue(film.isFinishing() && !home.isFinishing());

        Activity series = open(home, "s05");
        texts = Start.texts(series.getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Saisons", "1", "2")));
        // Season 1 is shown first, with its 8 episodes in the detail's items.
        assertEquals(8, episodes(series, 1));
        // a tap on the number "2" loads season 2, whose number then looks chosen
        RecyclerView seasons = (RecyclerView) series.findViewById(R.id.recyclerViewSeason);
        // Position 1 of the season list is the number 2.
        View two = seasons.findViewHolderForAdapterPosition(1).itemView;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the centre, with the same time stamp, make a tap that goes through
        // the view's own touch handling.
        two.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, two.getWidth() / 2f, two.getHeight() / 2f, 0));
        two.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, two.getWidth() / 2f, two.getHeight() / 2f, 0));
        for (int i = 0; i < 10; i++) Start.settle();
        assertEquals(10, episodes(series, 2));
        seasons = (RecyclerView) series.findViewById(R.id.recyclerViewSeason); // the page is drawn anew
        TextView first = seasons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.seasonNumber);
        TextView chosen = seasons.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.seasonNumber);
        // The chosen number must be selected and also drawn in another colour than season 1's.
        assertTrue(chosen.isSelected() && chosen.getCurrentTextColor() != first.getCurrentTextColor());
    }

    @Test
    public void aSubscriberAddsAFilmToThePlaylistFromItsDetailFindsItInMesVideosAndRemovesItThere() throws Exception {
        Activity home = signedInHome();
        Activity film = open(home, "f01");
        // The playlist button sits in the toolbar; one settle is enough for its confirmation text
        // to appear.
        film.findViewById(R.id.toolbar).findViewById(R.id.actionPlaylistBtn).performClick();
        Start.settle();
        assertTrue(Start.texts(film.getWindow().getDecorView(), new ArrayList<String>()).contains("Ajouté à la playlist"));
        film.finish();
        // opened again, the detail shows the film in the playlist
        film = open(home, "f01");
        // Waits up to 20 settles for the mark the page shows once the film is known to be in the
        // playlist.
        for (int i = 0; i < 20 && !Start.texts(film.getWindow().getDecorView(), new ArrayList<String>()).contains("✖"); i++) Start.settle();
        assertTrue(Start.texts(film.getWindow().getDecorView(), new ArrayList<String>()).contains("✖"));
        film.finish();
        // the drawer's Mes vidéos opens on its Playlist, which holds the film; its card's Supprimer takes it off
        Menu drawer = ((NavigationView) home.findViewById(R.id.navigationView)).getMenu();
        drawer.performIdentifierAction(4, 0);
        // Twenty settles load the playlist before its first card's Supprimer is looked up.
        for (int i = 0; i < 20; i++) Start.settle();
        View remove = home.findViewById(R.id.removeText);
        View grid = remove;
        while (!(grid instanceof RecyclerView)) grid = (View) grid.getParent();
        assertEquals("f01", ((Content) ((StrataAdapter) ((RecyclerView) grid).getAdapter()).getItem(0)).contentId);
        remove.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirmation's positive button removes the film. The drawer item is then used again
        // to reload the tab.
        for (int i = 0; i < 10; i++) Start.settle();
        drawer.performIdentifierAction(4, 0);
        for (int i = 0; i < 20; i++) Start.settle();
        assertTrue(Start.texts(home.getWindow().getDecorView(), new ArrayList<String>()).contains("Votre playlist est vide"));
    }

    @Test
    public void aFilmLikedFromItsDetailShowsItsOpinionAgainAndLeavesTheLikesOfMesVideosThroughSupprimer() throws Exception {
        Activity home = signedInHome();
        Activity film = open(home, "f01");
        film.findViewById(R.id.toolbar).findViewById(R.id.actionOpinionBtn).performClick();
        film.findViewById(R.id.textOpinionLiked).performClick();
        // Waits until the backend has recorded the like for f01, so the detail closes only after
        // the call went through.
        for (int i = 0; i < 20 && !BackendServer.watches.contains("likes f01"); i++) Start.settle();
        film.finish();
        // opened again, the detail shows the film liked
        film = open(home, "f01");
        TextView opinion = film.findViewById(R.id.toolbar).findViewById(R.id.actionOpinionBtn);
        // The opinion button turns selected once the saved opinion has loaded; its text is then
        // the liked icon.
        for (int i = 0; i < 20 && !opinion.isSelected(); i++) Start.settle();
        assertEquals(film.getString(R.string.ic_smile_like), opinion.getText().toString());
        film.finish();
        // Mes vidéos lists it under its likes; the card's Supprimer takes it off, and the tab opened again is empty
        Menu drawer = ((NavigationView) home.findViewById(R.id.navigationView)).getMenu();
        drawer.performIdentifierAction(4, 0);
        for (int i = 0; i < 20; i++) Start.settle();
        tab(home, "Les programmes que j'aime");
        // Found by likesMode, because the playlist and the likes grids share StrataAdapter.
        RecyclerView grid = likes(home.getWindow().getDecorView());
        StrataAdapter likes = (StrataAdapter) grid.getAdapter();
        assertEquals("f01", ((Content) likes.getItem(0)).contentId);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.removeText).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 10; i++) Start.settle();
        // The adapter is empty right after the confirmation, before the tab is reloaded.
        assertEquals(0, likes.getItemCount());
        drawer.performIdentifierAction(4, 0);
        for (int i = 0; i < 20; i++) Start.settle();
        tab(home, "Les programmes que j'aime");
        assertTrue(Start.texts(home.getWindow().getDecorView(), new ArrayList<String>()).contains("Aucune vidéo aimée"));
    }

    @Test
    public void theSuggestedProgramShowsItsStarRating() throws Exception {
        BackendServer.start();
        Activity home = Start.run(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class), 40);
        home.findViewById(R.id.suggestBtn).performClick();
        // The suggest button starts an activity, which is followed for 20 settles.
        Activity suggest = Start.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 20);
        // the catalog's first program, f01, which the critics ("Presse") rate 4 stars
        assertEquals(View.VISIBLE, suggest.findViewById(R.id.allocine).getVisibility());
        assertEquals("Presse", ((TextView) suggest.findViewById(R.id.allocine).findViewById(R.id.noteType)).getText().toString());
    }

    @Test
    public void aContentRowHolderBoundToAnotherRowShowsThatRowsItems() throws Exception {
        Activity film = open(signedInHome(), "f01");
        RecyclerView list = (RecyclerView) film.findViewById(R.id.recyclerView);
        DetailAdapter adapter = (DetailAdapter) list.getAdapter();
        int row = 0;
        while (!(adapter.items.get(row) instanceof Content && "contentRow".equals(((Content) adapter.items.get(row)).kind))) row++;
        // Scrolling there first makes sure a holder is bound at that position to reuse.
        list.scrollToPosition(row);
        Start.settle();
        ContentRowHolder holder = (ContentRowHolder) list.findViewHolderForAdapterPosition(row);
        // recycled for a row further down, which holds other items
        Content other = new Content();
        other.kind = "contentRow";
        other.title = "Autre";
        other.children = new ArrayList<Content>();
        other.children.add(new Content());
        other.children.get(0).contentId = "z1";
        // Appended without a notify, so only the direct onBindViewHolder call below sees the new
        // row.
        adapter.items.add(other);
        adapter.onBindViewHolder(holder, adapter.items.size() - 1);
        // The inner adapter must now hold the new row's children, not those it was bound to
        // before.
        assertEquals(other.children, holder.adapter.items);
    }

    @Test
    public void anItemTheBackendDoesNotHoldShowsTheProgramsError() throws Exception {
        BackendServer.start();
        Activity home = Start.run(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class), 40);
        // none is an id the backend does not hold. The detail, once started, shows the internal
        // error toast and finishes.
        ShowDetail.openDetailPage(home, BackendServer.BASE + "cms/detail/none");
        Activity detail = Start.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 10);
        assertEquals(home.getString(R.string.internal_error), ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void parseReadsSeasonsAndEpisodesOnlyWhenThePageHoldsThem() throws Exception {
        // The same season object fills both the page's seasons and the parent show's allSeasons.
        JSONObject season = new JSONObject().put("seasonNumber", 2).put("onClick", new JSONObject().put("URLPage", "u/2"));
        JSONObject informations = new JSONObject().put("title", "T").put("summary", "S").put("seasonNumber", 2);
        JSONObject show = new JSONObject().put("informations", informations)
                .put("seasons", new JSONArray().put(season))
                .put("episodes", new JSONArray().put(new JSONObject().put("episodeNumber", 3)))
                .put("parentShow", new JSONObject().put("informations", new JSONObject().put("title", "P"))
                        .put("allSeasons", new JSONArray().put(season)));
        ShowDetail detail = new ShowDetail();
        // parse fills the given detail in place: informations from the page, and showInfo from
        // parentShow's informations.
        ShowDetail.parse(detail, show);
        assertEquals("T", detail.informations.title);
        assertEquals("P", detail.showInfo.title);
        assertEquals("u/2", detail.seasons.get(0).click.urlPage);
        assertEquals(2, detail.allSeasons.get(0).seasonNumber);
        assertEquals(3, detail.episodes.get(0).episodeNumber);

        ShowDetail film = new ShowDetail();
        // A film page with only informations must leave the three lists empty, not null, since
        // isEmpty() is called on each.
        ShowDetail.parse(film, new JSONObject().put("informations", informations));
        assertEquals("S", film.informations.summary);
        assertTrue(film.seasons.isEmpty() && film.episodes.isEmpty() && film.allSeasons.isEmpty());
    }

    /** Signs the catalog's account in, starts the phone's home and picks the profile Camille there. */
    static Activity signedInHome() throws Exception {
        // Signing in before the splash screen makes the start lead to the profile choice, where
        // Camille is tapped on the top activity.
        ProfilesTest.signIn();
        Start.run(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class), 40);
        ProfilesTest.click(Start.top(), "Camille");
        // The home is read from SplashScreenActivity.getInstance() once the profile is picked.
        return SplashScreenActivity.getInstance();
    }

    /** Clicks the home's item with the given id, then follows the detail page it starts. */
    static Activity open(Activity home, String id) throws Exception {
        // Only lists backed by a ContentAdapter are searched, in layout order, and the first item
        // with the id wins.
        List<RecyclerView> rows = new ArrayList<RecyclerView>();
        views(home.getWindow().getDecorView(), rows);
        for (RecyclerView row : rows) {
            List<Content> items = ((ContentAdapter) row.getAdapter()).items;
            for (int i = 0; i < items.size(); i++) {
                if (id.equals(items.get(i).contentId)) {
                    // Scrolling the row binds the item's holder, so
                    // findViewHolderForAdapterPosition has a view to click.
                    row.scrollToPosition(i);
                    Start.settle();
                    row.findViewHolderForAdapterPosition(i).itemView.performClick();
                    return Start.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 20);
                }
            }
        }
        // Reached only when no row on the home holds the id.
        throw new AssertionError("no " + id + " on the home");
    }

    private static void views(View view, List<RecyclerView> rows) {
        // A ContentAdapter list is collected and not searched further. Any other group, other
        // lists included, is walked child by child.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof ContentAdapter) {
            rows.add((RecyclerView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), rows);
        }
    }

    /** Picks the home's tab of the given name, as a tap on it does. */
    private static void tab(Activity home, String name) throws InterruptedException {
        TabLayout tabs = home.findViewById(R.id.tabs);
        // Every tab whose text equals the name is selected, then 20 settles let its page load.
        for (int i = 0; i < tabs.getTabCount(); i++) if (name.equals(String.valueOf(tabs.getTabAt(i).getText()))) tabs.getTabAt(i).select();
        for (int i = 0; i < 20; i++) Start.settle();
    }

    /** The grid of "Mes vidéos" that lists the programs liked. */
    private static RecyclerView likes(View view) {
        // Depth-first search for the first list whose StrataAdapter is in likes mode; null when
        // none is on screen.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof StrataAdapter
                && ((StrataAdapter) ((RecyclerView) view).getAdapter()).likesMode) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = likes(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static int episodes(Activity detail, int season) {
        int count = 0;
        for (Object item : ((DetailAdapter) ((RecyclerView) detail.findViewById(R.id.recyclerView)).getAdapter()).items) {
            // Counts only the episode items of the season asked, among all the detail's items.
            if (item instanceof Content && "episode".equals(((Content) item).kind) && ((Content) item).seasonNumber == season) count++;
        }
        return count;
    }
}
