/*
 * Checks the TV collection screen and the content grid, both reached through openCard. openCard
 * runs the TV start, scrolls the home's rows until a card with the given text shows inside the
 * collections row, and clicks the card's clickable ancestor. The test then follows the started
 * activity. The Backend rule serves the pages and records each path it is asked for, which the
 * tests read back to count requests. list finds the first RecyclerView under a view, depth first.
 * The tests turn touch mode off first, as on a TV.
 */
package com.sysavex.canalplay.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import com.sysavex.canalplay.LeanbackScreenActivity;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackCollectionActivity;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackContentGridActivity;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackDetailActivity;

/**
 * The TV collection and content grid, opened from cards of the TV start: each asks its page once, with
 * no get, and shows every item the answer holds (the collection's under detail, the grid's in its strate).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = HostRevealShadow.class)
public class TvCollectionTest {

    /**
     * The rule gives every test its backend and logs request paths, which requests filters by
     * prefix.
     */
    @Rule
    public final CollectionTest.Backend server = new CollectionTest.Backend();

    @Before
    public void start() {
        // Out of touch mode, focus follows the D-pad as on a TV, and the TV screens are built for
        // that.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    /**
     * Returns the first RecyclerView in pre-order, the view itself included, or null when none is
     * found under it.
     */
    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Opens the screen of the card showing the text in the TV start's collections row, the rows scrolled down to it. */
    private static Activity openCard(String text) throws Exception {
        Activity home = Start.run(new Intent(RuntimeEnvironment.getApplication(), LeanbackScreenActivity.class), 40);
        // The rows of the TV start are the first RecyclerView under its rows container.
        RecyclerView rows = list(home.findViewById(R.id.rows_container));
        // Tries up to 30 times, scrolling 300 pixels after each miss, so at most 9000 pixels
        // before giving up.
        for (int i = 0; i < 30; i++) {
            for (int r = 0; r < rows.getChildCount(); r++) {
                View card = TvHomeTest.withText(rows.getChildAt(r), text);
                // Requiring the row's title in the same row keeps a card with the same text in
                // another row from being picked.
                if (card != null && TvHomeTest.withText(rows.getChildAt(r), "À la une, collections") != null) {
                    while (!card.isClickable()) card = (View) card.getParent();
                    card.performClick();
                    // The click only records the started intent, and running it for 20 rounds
                    // launches and settles the new screen.
                    return Start.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 20);
                }
            }
            rows.scrollBy(0, 300);
            // Settling after the scroll binds the rows that came into view before they are
            // searched again.
            Start.settle();
        }
        throw new AssertionError(text + " not in the collections row");
    }

    @Test
    public void aCollectionCardOpensAGridOfTheWholeCollectionWhoseLastItemOpensItsDetail() throws Exception {
        Activity collection = openCard("Tout le catalogue");
        assertEquals(LeanbackCollectionActivity.class, collection.getClass());
        List<String> texts = Start.texts(collection.findViewById(R.id.fragmentContainer), new ArrayList<String>());
        assertEquals(Arrays.asList("Tout le catalogue", "Le Mariage de Tante Ombeline"), texts.subList(0, 2));
        // The progress bar is gone only once the page's answer has been shown.
        assertEquals(View.GONE, collection.findViewById(R.id.progressBar).getVisibility());

        // the remote scrolls the grid down to its end: every item of the collection is there, from one request
        RecyclerView grid = list(collection.findViewById(R.id.fragmentContainer));
        // All 74 items are in the adapter at once, so the last index is 73.
        assertEquals(74, grid.getAdapter().getItemCount());
        grid.scrollToPosition(73);
        Start.settle();
        // The view holder for 73 exists only after the settle has laid out the scrolled grid.
        View last = grid.findViewHolderForAdapterPosition(73).itemView;
        assertTrue(Start.texts(last, new ArrayList<String>()).contains("Mimi et les Étoiles"));
        // One request under the collection prefix, for "tout": reaching the end fetched no further
        // page.
        assertEquals(Arrays.asList("/cms/collection/tout"), server.requests("/cms/collection/"));

        last.performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LeanbackDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The extra holds the item's JSON with slashes escaped, so the doubled backslashes match
        // the literal text "cms\/detail\/s14".
        assertTrue(detail.getStringExtra("INTENT_PARENT"), detail.getStringExtra("INTENT_PARENT").contains("cms\\/detail\\/s14"));
    }

    @Test
    public void theContentGridCardShowsTheListsItemsAndAnEmptyCollectionOnlyItsTitle() throws Exception {
        Activity grid = openCard("Le catalogue de A à Z");
        assertEquals(LeanbackContentGridActivity.class, grid.getClass());
        List<String> texts = Start.texts(grid.findViewById(R.id.fragmentContainer), new ArrayList<String>());
        assertEquals(Arrays.asList("Tout le catalogue", "Le Mariage de Tante Ombeline"), texts.subList(0, 2));
        // The content grid shows the same 74 items as the whole collection.
        assertEquals(74, list(grid.findViewById(R.id.fragmentContainer)).getAdapter().getItemCount());
        assertEquals(View.GONE, grid.findViewById(R.id.progressBar).getVisibility());

        // the catalogue's error answer has no items: the grid stays empty under the collection's title
        Activity empty = Start.run(new Intent(RuntimeEnvironment.getApplication(), LeanbackCollectionActivity.class)
                .putExtra("INTENT_PARENT", "{\"onClick\":{\"displayTemplate\":\"collection\",\"URLPage\":\"" + BackendServer.BASE + "cms/collection/vide\"}}"), 10);
        // The collection is opened from a hand-built INTENT_PARENT pointing at the "vide" page,
        // and its title is the only text that shows.
        assertEquals(Arrays.asList("Bientôt disponible"), Start.texts(empty.findViewById(R.id.fragmentContainer), new ArrayList<String>()));
        // The progress bar is hidden even when the answer holds no items.
        assertEquals(View.GONE, empty.findViewById(R.id.progressBar).getVisibility());
    }
}
