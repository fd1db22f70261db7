/*
 * Checks, under Robolectric with a TV-sized landscape configuration, two rules the TV home relies
 * on. First, that LeanbackHelper.launchItem opens the right screen for each displayTemplate in an
 * item's onClick. Second, that the rows fragments build their rows from pages fetched from the
 * local BackendServer. Items are built by parsing a small JSON object into a Content whose URLPage
 * is BackendServer.BASE plus a page path. Each test runs between a backend start and stop.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v17.leanback.widget.ListRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import com.sysavex.canalplay.prod.Start;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackCollectionActivity;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackContentGridActivity;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackDetailActivity;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackStrataListActivity;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackSubscriptionInAppActivity;

/** The TV rules the home rests on: LeanbackHelper's routing by click type, and the rows built from a page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LeanbackRulesTest {

    /**
     * Each test gets its own backend start, paired with the stop after it.
     */
    @Before
    public void startBackend() throws Exception {
        BackendServer.start();
    }

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    /**
     * Builds a Content the way parsed JSON would: a fixed title T and an onClick holding the
     * template, a URL of BASE plus page, and the app id app.id. For example, item("collection",
     * "x") yields an onClick with displayTemplate collection and URLPage BASE + "x". The strata
     * list check later expects T on screen.
     */
    private static Content item(String template, String page) throws Exception {
        Content content = new Content();
        Content.parse(content, new JSONObject().put("title", "T").put("onClick", new JSONObject()
                .put("displayTemplate", template).put("URLPage", BackendServer.BASE + page).put("appIdAndroid", "app.id")));
        return content;
    }

    /**
     * Launches the item and returns the Intent Robolectric recorded, or null when nothing was
     * started. getNextStartedActivity also takes that Intent off the queue, so each call sees only
     * its own launch.
     */
    private static Intent launched(Activity from, String template, String page) throws Exception {
        LeanbackHelper.launchItem(from, item(template, page), null, false);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void eachClickTypeOpensItsScreenAndAStrataListShowsItsRows() throws Exception {
        // A bare activity is enough as the launching context, because only the started intents are
        // inspected.
        Activity from = Robolectric.setupActivity(Activity.class);
        // Each pair holds a displayTemplate and the activity it must open. The three detail
        // templates share one screen.
        String[][] screens = {
                {"collection", LeanbackCollectionActivity.class.getName()},
                {"detailPage", LeanbackDetailActivity.class.getName()},
                {"detailShow", LeanbackDetailActivity.class.getName()},
                {"detailSeason", LeanbackDetailActivity.class.getName()},
                {"contentGrid", LeanbackContentGridActivity.class.getName()},
                {"souscriptionIAP", LeanbackSubscriptionInAppActivity.class.getName()}};
        for (String[] screen : screens) {
            // The template is the failure message, so a failure names the click type that went
            // wrong.
            assertEquals(screen[0], screen[1], launched(from, screen[0], "x").getComponent().getClassName());
        }
        // An external app opens the store: appIdAndroid, here app.id, becomes the id of a market
        // details URI.
        Intent store = launched(from, "externalApp", "x");
        assertEquals("market://details?id=app.id", store.getDataString());
        // A webview click starts no activity, so the queue is empty and launched returns null.
        assertNull(launched(from, "webview", "x"));

        // This item points at the real page cms/page/films, because the screen it opens is run and
        // must load rows.
        Intent strata = launched(from, "strataList", "cms/page/films");
        assertEquals(LeanbackStrataListActivity.class.getName(), strata.getComponent().getClassName());
        Activity list = Start.run(strata, 20);
        // The texts are read from the decor view, so everything in the window is searched, not
        // only the rows.
        List<String> texts = Start.texts(list.getWindow().getDecorView(), new ArrayList<String>());
        // The screen must show the item's own title T, the row header Comédies and a film title
        // from the page. The whole list is printed on failure.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("T", "Comédies", "Le Mariage de Tante Ombeline")));
    }

    /**
     * Reads the header names of a fragment's rows while checking each row's shape. Row i must have
     * header id i, and only row 0's first item may use CarrouselPresenter; every later row uses
     * ImageRatioPresenter. With five rows, the ids run from 0 to 4.
     */
    private static List<String> titles(SpideoRowsFragment fragment) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < fragment.rows.size(); i++) {
            ListRow row = fragment.rows.get(i);
            // the header id is the row's index in strates
            assertEquals(i, row.getHeaderItem().getId());
            // get(0) is read, so every row must hold at least one item.
            assertEquals(i == 0 ? CarrouselPresenter.class : ImageRatioPresenter.class,
                    row.getAdapter().getPresenter(row.getAdapter().get(0)).getClass());
            titles.add(row.getHeaderItem().getName());
        }
        // Each row must match one entry of strates, so the two lists keep the same length.
        assertEquals(fragment.rows.size(), fragment.strates.size());
        return titles;
    }

    @Test
    public void rowsAreBuiltFromAPageOrFromEachChildPage() throws Exception {
        // The fragment is never attached. Its adapter and page are set by hand so the task can run
        // without a view.
        SpideoRowsFragment page = new SpideoRowsFragment();
        page.rowsAdapter = new android.support.v17.leanback.widget.ArrayObjectAdapter();
        page.page = item("strataList", "cms/page/films");
        // Calling doInBackground directly runs the load on the test thread, so the rows can be
        // read right after it returns.
        new RowsLoadTask(page).doInBackground();
        // the page's carousel first, untitled, then its content rows
        assertEquals(Arrays.asList("", "Comédies", "Drames", "Policiers et thrillers", "Aventure et science-fiction"), titles(page));

        SpideoRowsFragment parent = new SpideoRowsFragment();
        parent.rowsAdapter = new android.support.v17.leanback.widget.ArrayObjectAdapter();
        parent.page = item("strataList", "x");
        // The expected titles below show that this name becomes the header of the first, carousel
        // row.
        parent.page.displayName = "Accueil";
        // Two children: a strataList page that yields rows, and a webview page that must add none.
        parent.page.children = new ArrayList<Content>(Arrays.asList(item("strataList", "cms/page/kids"), item("webview", "help")));
        // Four rows are expected in all: Accueil, then three rows from cms/page/kids. Because
        // titles() allows a carousel only at row 0, the child's rows must all be plain image rows.
        new CategoryRowsTask(parent).doInBackground();
        // a child's rows are titled with its page name, its carousel with the parent's; a web page brings none
        assertEquals(Arrays.asList("Accueil", "Jeunesse, films d'animation", "Jeunesse, séries jeunesse", "Jeunesse, grandes aventures"), titles(parent));
    }
}
