/*
 * Runs the collection screens under Robolectric against the test backend, whose request lines a
 * rule captures, and checks both what each screen shows and which paged requests it made. Each
 * test fills the backend's collections and starts a screen: from the home, directly, or inside a
 * popup. It then scrolls the list to the end with scrollToEnd and compares item counts with the
 * request log. The page size differs by screen: 100 for the collection page, and 50 for the popup
 * and the home's grid tab. So a 101-item collection takes two or three requests, and a 74-item
 * list takes two.
 */
package com.sysavex.canalplay.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import com.sysavex.canalplay.SplashScreenActivity;
import com.sysavex.canalplay.prod.activities.CollectionActivity;
import com.sysavex.canalplay.prod.activities.DetailPageActivity;
import com.sysavex.canalplay.prod.activities.PopupActivity;
import unnamed.CollectionAdapter;
import unnamed.Content;
import unnamed.ContentAdapter;
import unnamed.ContentGridFragment;
import unnamed.ContentViewHolder;
import unnamed.TabPagerAdapter;
import unnamed.WebViewFragment;

/**
 * Collections and grids: a collection opened from the home or in a page of its own, the grid and web tabs of the home, and
 * the paging they rest on (the next page from the last one's indexEnd, no request past the last).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostRevealShadow.class)
public class CollectionTest {

    /** The backend stand-in, started with its -Dlog lines caught: the requests (GET or POST) it answers. */
    public static class Backend extends ExternalResource {
        /**
         * Every line printed while the rule is active lands here, because before() points
         * System.out at this buffer.
         */
        private final ByteArrayOutputStream log = new ByteArrayOutputStream();
        /**
         * The console and the log property as they were before the test, put back by after().
         */
        private final PrintStream out = System.out;
        private final String logSwitch = System.getProperty("log", "false");

        @Override
        protected void before() throws Throwable {
            // The property and the redirect are set before start(), so the server starts with both
            // already in place.
            System.setProperty("log", "true");
            System.setOut(new PrintStream(log, true));
            BackendServer.start();
        }

        @Override
        protected void after() {
            // Undone in reverse order: the server stops first, then the console and the property
            // are restored.
            BackendServer.stop();
            System.setOut(out);
            System.setProperty("log", logSwitch);
        }

        public List<String> requests(String prefix) {
            List<String> found = new ArrayList<String>();
            for (String line : log.toString().split("\n")) {
                // "backend: " is 9 characters, so the first space from index 9 ends the method and
                // the rest is the path. For example, "backend: GET /cms/list/tout?from=0&get=50"
                // gives "/cms/list/tout?from=0&get=50". A line with no such space gives indexOf
                // -1, hence the whole line, which the two checks below then judge.
                String request = line.substring(line.indexOf(' ', 9) + 1).trim();
                if (line.startsWith("backend: ") && request.startsWith(prefix)) found.add(request);
            }
            return found;
        }
    }

    @Rule
    public final Backend server = new Backend();

    private static void scrollToEnd(RecyclerView list) throws Exception {
        // Thirty scrolls of 3000 px, each followed by a settle, so a page requested near the end
        // is loaded before the next scroll. A list needing more than about 90000 px to reach its
        // end would stop short.
        for (int i = 0; i < 30; i++) {
            list.scrollBy(0, 3000);
            Start.settle();
        }
    }

    /** The card of the home whose item opens a collection. */
    private static View collectionCard(View view) {
        // Depth-first: a view tagged with a ContentViewHolder is matched on its item's click
        // template, and every view is also searched through its children in order. The first
        // collection card in layout order wins.
        if (view.getTag() instanceof ContentViewHolder) {
            ContentViewHolder holder = (ContentViewHolder) view.getTag();
            // The holder's adapter position picks the item in the parent list's ContentAdapter.
            Content item = ((ContentAdapter) ((RecyclerView) view.getParent()).getAdapter()).getItem(holder.getAdapterPosition());
            if ("collection".equals(item.click.displayTemplate)) return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View card = collectionCard(((ViewGroup) view).getChildAt(i));
            if (card != null) return card;
        }
        return null;
    }

    @Test
    public void homeOpensACollectionWithItsHeaderAndItsItemsOpenTheirDetail() throws Exception {
        // a collection longer than a page: 27 more items, then the 74 of "Tout le catalogue"
        JSONArray items = new JSONArray();
        // Items 0 to 26 are objects x0 to x26. Items 27 to 86 are the strings f01 to f60 (27 - 26
        // = 1), and 87 to 100 are s01 to s14. So the last item is s14, the id the detail URL is
        // checked against below.
        for (int i = 0; i < 101; i++) items.put(i < 27 ? new JSONObject().put("contentID", "x" + i).put("URLImage", "") : String.format(i < 87 ? "f%02d" : "s%02d", i < 87 ? i - 26 : i - 86));
        BackendServer.put("collections", new JSONObject().put("tout", new JSONObject().put("title", "Tout le catalogue").put("format", "34").put("img", "teal").put("items", items)));
        // Forty settles take the splash screen through to the home with its rows loaded.
        Activity home = Start.run(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class), 40);
        scrollToEnd((RecyclerView) home.findViewById(R.id.recyclerView));
        collectionCard(home.getWindow().getDecorView()).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CollectionActivity.class.getName(), opened.getComponent().getClassName());

        Activity collection = Start.run(opened, 10);
        RecyclerView grid = (RecyclerView) collection.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(1 + 100, grid.getAdapter().getItemCount()); // the header, then the collection's first page
        scrollToEnd(grid);
        // The 101st item comes from the second request, from=100, since the collection page asks
        // 100 at a time.
        assertEquals(1 + 101, grid.getAdapter().getItemCount());
        assertEquals(Arrays.asList("/cms/collection/tout?from=0&get=100", "/cms/collection/tout?from=100&get=100"), server.requests("/cms/collection/"));

        // The last adapter position holds s14, the collection's last item.
        grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView.performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailPageActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(BackendServer.BASE + "cms/detail/s14", detail.getStringExtra("URLPage"));
    }

    @Test
    public void aCollectionDeliveredAgainToTheOpenScreenStartsFromItsFirstItem() throws Exception {
        JSONArray items = new JSONArray();
        for (int i = 0; i < 101; i++) items.put(new JSONObject().put("contentID", "x" + i).put("URLImage", ""));
        BackendServer.put("collections", new JSONObject().put("tout", new JSONObject().put("title", "Tout le catalogue").put("format", "34").put("img", "teal").put("items", items)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectionActivity.class)
                .putExtra("INTENT_COLLECTION_TITLE", "Tout le catalogue")
                .putExtra("INTENT_ITEM_URLPAGE", BackendServer.BASE + "cms/collection/tout");
        ActivityController<CollectionActivity> controller = Robolectric.buildActivity(CollectionActivity.class, intent).setup();
        // Ten settles let the first page load before scrolling.
        for (int i = 0; i < 10; i++) Start.settle();
        RecyclerView grid = (RecyclerView) controller.get().findViewById(R.id.recyclerView);
        scrollToEnd(grid);

        controller.newIntent(intent); // singleTop: the open screen gets the collection again
        for (int i = 0; i < 10; i++) Start.settle();
        // Only the first three requests are compared. After the two pages, the redelivered intent
        // starts again from 0 rather than from the last page's end.
        assertEquals(Arrays.asList("/cms/collection/tout?from=0&get=100", "/cms/collection/tout?from=100&get=100", "/cms/collection/tout?from=0&get=100"),
                server.requests("/cms/collection/").subList(0, 3));
        // Position 1, just after the header, holds x0 again, so the list was replaced and not
        // appended to.
        assertEquals("x0", ((ContentAdapter) grid.getAdapter()).getItem(1).contentId);
    }

    @Test
    public void aCollectionInAPageOfItsOwnPagesToItsEndUnderItsOneHeader() throws Exception {
        JSONArray items = new JSONArray();
        for (int i = 0; i < 101; i++) items.put(new JSONObject().put("contentID", "x" + i).put("URLImage", ""));
        BackendServer.put("collections", new JSONObject().put("tout", new JSONObject().put("title", "Tout le catalogue").put("format", "34").put("img", "teal").put("items", items)));
        JSONObject item = new JSONObject().put("title", "Tout le catalogue")
                .put("onClick", new JSONObject().put("displayTemplate", "collection").put("URLPage", BackendServer.BASE + "cms/collection/tout"));
        Activity popup = Start.run(new Intent(RuntimeEnvironment.getApplication(), PopupActivity.class).putExtra("cmsItem", item.toString()), 10);
        RecyclerView grid = (RecyclerView) popup.findViewById(R.id.recyclerView);
        scrollToEnd(grid);
        // In the popup the page is 50, so 101 items take pages from 0, 50 and 100, and no fourth
        // request appears.
        assertEquals(Arrays.asList("/cms/collection/tout?from=0&get=50", "/cms/collection/tout?from=50&get=50", "/cms/collection/tout?from=100&get=50"),
                server.requests("/cms/collection/"));
        // The last child's position plus one is the count reached on screen: one header and 101
        // items.
        assertEquals(1 + 101, grid.getChildAdapterPosition(grid.getChildAt(grid.getChildCount() - 1)) + 1);
        assertEquals("x100", ((CollectionAdapter) grid.getAdapter()).getItem(101).contentId);
    }

    @Test
    public void anEmptyCollectionShowsTheEmptyState() throws Exception {
        // This test puts no collection in the backend and opens the collection vide directly.
        Activity collection = Start.run(new Intent(RuntimeEnvironment.getApplication(), CollectionActivity.class)
                .putExtra("INTENT_COLLECTION_TITLE", "Bientôt disponible")
                .putExtra("INTENT_ITEM_URLPAGE", BackendServer.BASE + "cms/collection/vide"), 10);
        List<String> texts = Start.texts(collection.findViewById(R.id.emptyLayout), new ArrayList<String>());
        // The empty layout must hold exactly one text, the labyrinth string, and nothing else.
        assertEquals(Arrays.asList(collection.getString(R.string.labyrinth)), texts);
    }

    @Test
    public void theGridTabPagesToItsEndAndTheWebTabLoadsItsUrl() throws Exception {
        Activity home = Start.run(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class), 40);
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
        TabPagerAdapter tabs = (TabPagerAdapter) pager.getAdapter();
        // Tab 4 is the grid over /cms/list/tout and tab 5 the web page, as the assertions below
        // check.
        pager.setCurrentItem(4);
        for (int i = 0; i < 10; i++) Start.settle();
        ContentGridFragment grid = (ContentGridFragment) tabs.getItem(4);
        // The grid pages 50 at a time: 50 items before scrolling, then 74 after a second request
        // from 50. The log shows no third request.
        assertEquals(50, grid.adapter.getItemCount());
        scrollToEnd(grid.recyclerView);
        assertEquals(74, grid.adapter.getItemCount());
        assertEquals(Arrays.asList("/cms/list/tout?from=0&get=50", "/cms/list/tout?from=50&get=50"), server.requests("/cms/list/tout"));

        pager.setCurrentItem(5);
        for (int i = 0; i < 10; i++) Start.settle();
        // The web tab's WebView was asked for the help page under the backend's base URL.
        assertEquals(BackendServer.BASE + "help", shadowOf(((WebViewFragment) tabs.getItem(5)).webView).getLastLoadedUrl());
    }
}
