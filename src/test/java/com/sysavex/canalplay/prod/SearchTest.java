/*
 * Drives the phone search through Robolectric, with the local BackendServer answering the app's
 * requests. Each test first calls openSearch, which starts the splash screen, runs it to the home
 * and expands the home's search action view. The test then types or submits queries and follows
 * each started activity with Start.run. suggestions waits on the main looper until the suggestion
 * adapter holds a cursor, then binds every row and collects its visible texts. The backend is
 * stopped after each test.
 */
package com.sysavex.canalplay.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;
import com.sysavex.canalplay.SplashScreenActivity;
import com.sysavex.canalplay.prod.activities.BaseActivity;
import com.sysavex.canalplay.prod.activities.DetailPageActivity;
import com.sysavex.canalplay.prod.activities.SearchActivity;

/** Phone search from the home: suggestions as one types, results, detail, and the search rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostRevealShadow.class, qualifiers = "w411dp-h891dp-port")
public class SearchTest {

    /**
     * Runs after every test, failing ones included, so the server started by openSearch does not
     * carry into the next test.
     */
    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void typedLettersSuggestTitlesAndSubmitShowsResultsThatOpenTheirDetail() throws Exception {
        SearchView search = openSearch();
        // Setting the text on the inner field, rather than calling setQuery, goes through the
        // field's text watcher, which asks for suggestions without submitting.
        AutoCompleteTextView box = (AutoCompleteTextView) search.findViewById(R.id.search_src_text);
        box.setText("mar");
        // "mar" matches "Mariage", "marie" and "Martel", so the lookup ignores case and matches
        // inside titles, not only at their start.
        assertEquals(Arrays.asList("Le Mariage de Tante Ombeline", "Monsieur Brévannes se marie",
                "Les Hivers de Marguerite Olivan", "Au Bout du Quai Martel"), suggestions(search));

        // Submitting starts the results screen, and follow then launches it.
        search.setQuery("mar", true);
        Activity results = follow(10);
        assertTrue(results instanceof SearchActivity);
        // The results screen repeats the submitted query among its texts.
        assertTrue(Start.texts(results.getWindow().getDecorView(), new ArrayList<String>()).contains("mar"));
        RecyclerView grid = (RecyclerView) results.findViewById(R.id.recyclerView);
        assertEquals(5, grid.getAdapter().getItemCount()); // the grid's (hidden) title, then the four titles

        // Position 1 is the first real title, because position 0 is the hidden grid title.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity detail = follow(20);
        assertTrue(detail instanceof DetailPageActivity);
        assertTrue(Start.texts(detail.getWindow().getDecorView(), new ArrayList<String>()).contains("Le Mariage de Tante Ombeline"));
    }

    @Test
    public void shortQueryIsRefusedUnmatchedShowsTheEmptyStateAndASuggestionOpensItsPage() throws Exception {
        SearchView search = openSearch();
        // Two letters are refused while the three of "mar" were accepted, so a query needs at
        // least three characters.
        search.setQuery("ma", true);
        Start.settle();
        // refused (its toast has no view in the host): the search view then hands the query to the home
        // as a search intent, which drops it too; no results open
        assertEquals(Intent.ACTION_SEARCH, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // Nothing else was started, so no results screen opened for the refused query.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // two words, which the suggestions send joined by a "+"
        search.setQuery("chat dans", false);
        assertEquals(Arrays.asList("Un Chat dans la Soupière"), suggestions(search));
        ((AutoCompleteTextView) search.findViewById(R.id.search_src_text)).getOnItemClickListener().onItemClick(null, null, 0, 0);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailPageActivity.class.getName(), opened.getComponent().getClassName());
        // The suggestion's page is the detail path for f03 under the backend's base URL.
        assertEquals(BackendServer.BASE + "cms/detail/f03", opened.getStringExtra("URLPage"));

        search.setQuery("zzq", true);
        Activity results = follow(10);
        // An unmatched query shows only the query and the empty-state text, with no result rows.
        assertEquals(Arrays.asList("zzq", "Aucun contenu"), Start.texts(results.getWindow().getDecorView(), new ArrayList<String>()));
    }

    private static SearchView openSearch() throws Exception {
        BackendServer.start();
        // Forty rounds let the splash screen reach the home, which is the last activity launched.
        BaseActivity home = (BaseActivity) Start.run(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class), 40);
        home.searchMenuItem.expandActionView();
        // Settling lets the expanded action view be laid out before its SearchView is read.
        Start.settle();
        return (SearchView) MenuItemCompat.getActionView(home.searchMenuItem);
    }

    /** The titles of the suggestion rows, as the suggestion list binds them once the provider answered. */
    private static List<String> suggestions(SearchView search) throws InterruptedException {
        // Gives the provider up to 40 settle rounds to answer; if it never does, the loop below is
        // skipped and the list is empty.
        for (int i = 0; i < 40 && search.getSuggestionsAdapter().getCursor() == null; i++) Start.settle();
        List<String> titles = new ArrayList<>();
        ViewGroup parent = (ViewGroup) search;
        for (int i = 0; search.getSuggestionsAdapter().getCursor() != null && i < search.getSuggestionsAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, bound from the cursor's row
            // i.
            View row = search.getSuggestionsAdapter().getView(i, null, parent);
            Start.texts(row, titles);
        }
        return titles;
    }

    /**
     * Settles first so that the activity just requested is recorded before it is taken and run.
     */
    private static Activity follow(int rounds) throws Exception {
        Start.settle();
        return Start.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), rounds);
    }
}
