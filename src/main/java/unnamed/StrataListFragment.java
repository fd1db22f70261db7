/*
 * Shows one CMS page as a grid of strata (carousels, content rows and a paged content grid) in a
 * RecyclerView backed by a StrataAdapter. loadContents fetches the page JSON, or reuses JSON that
 * preloadCallback stored, and hands it to updateLayoutWithJSONObject, which builds the adapter
 * items and then calls loadGridPage for the first grid page. Later grid pages are requested from
 * the scroll listener, and each reply goes through pageCallback, which appends items and updates
 * paging and loadedCount. The flags isLoading and isLoadingMore keep only one page request and one
 * grid request in flight. updateSpanCount sets the number of grid columns from the device type,
 * orientation and grid format.
 */
package unnamed;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysavex.canalplay.SplashScreenActivity;
import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.activities.BaseMultiWindowActivity;
import com.sysavex.canalplay.prod.application.App;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StrataListFragment extends Fragment {

    /**
     * Paging info from the latest grid page reply; it stays null until the first page arrives and
     * is reset to null when the layout is rebuilt on an existing adapter.
     */
    private Paging paging;

    private ProgressBar progressBar;
    private View rootView;
    /**
     * Set when a content grid strata came with preloaded items, so the grid is shown right after
     * the layout is built instead of waiting for the first page.
     */
    private boolean hasContent;

    /**
     * The CMS item this fragment shows; onCreateView only sets up the grid when it is set, and
     * loadContents does nothing without it.
     */
    public Content cmsItem;
    /**
     * JSON stored by preloadCallback; loadContents builds from it instead of making a request, but
     * only while useCache is true.
     */
    private JSONObject preloadedJson;

    private final String logTag = "LOG_STRATA_NEW";
    /**
     * Guards loadContents against a second page request; every callback that finishes a page
     * request clears it.
     */
    public boolean isLoading;

    /**
     * Sends every request made here, both for the page JSON and for each grid page.
     */
    public final HttpRequester dataLoader = new HttpRequester();

    /**
     * Template parameters of the last content grid strata; updateSpanCount does nothing while it
     * is null.
     */
    private TemplateParameters layoutConfig;
    /**
     * Paging URL of the content grid, with the [uuid] placeholder already replaced; an empty value
     * stops loadGridPage from requesting.
     */
    private String contentUrl;

    /**
     * Set while a grid page request is pending, so the scroll listener does not start a second
     * one; pageCallback clears it when a reply has been handled.
     */
    private boolean isLoadingMore;
    /**
     * Built once from the "navbar" object of the first page loaded while the host is
     * SplashScreenActivity.
     */
    public ClickHolder navBar;
    public static boolean debugFlag;

    // GRID SYSTEM parameters
    private int lastSpanCount = 0;
    public GridLayoutManager gridLayoutManager;
    public RecyclerView recyclerView;
    /**
     * Column count of the grid; title, row and loading items take all columns, so this also sets
     * their span.
     */
    private int spanCount = 2;
    /**
     * Created on the first span change and then only invalidated, so one decoration is added to
     * the RecyclerView.
     */
    private TitleSpacingDecoration itemDecoration;
    public StrataAdapter adapter;
    /**
     * Passed to every request; onResume turns it off for the seven personal list pages and back on
     * for other pages.
     */
    public boolean useCache = true;

    /**
     * When either flag is set before the view exists, onViewCreated starts loading; loadPendingC
     * is also handed to the adapter constructor.
     */
    public boolean loadPending;
    public boolean loadPendingC;

    /**
     * Runs the posted configuration update and any other posted runnable; onDestroy clears
     * everything pending on it.
     */
    public final Handler handler = new Handler();

    /**
     * Asks onResume to refresh the list once: a full reload for personal list pages, or a content
     * row refresh for other pages.
     */
    public boolean animateOnResume;
    /**
     * Parsed "currentPage" object of the page; updateLayoutWithJSONObject parses it only if a
     * preload or a grid page has not set it yet.
     */
    private Vitrine currentPage;

    /**
     * GridLayout item SpanSize
     */
    private final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public final int getSpanSize(int position) {
            // Title, content row and loading items and every RowData (carousel) span the whole
            // row; other items take one column. With spanCount 3, a title spans 3 and each grid
            // tile spans 1.
            if (adapter.getItem(position) instanceof Content) {

                if (((Content) adapter.getItem(position)).kind.equals("title") || ((Content) adapter.getItem(position)).kind.equals("contentRow") || ((Content) adapter.getItem(position)).kind.equals("loading"))
                    return spanCount;
                else
                    return 1;

            } else if (adapter.getItem(position) instanceof RowData) {
                return spanCount;
            } else

                return 1;
        }
    };

    /*
     * Scroll listener
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        // Belongs to this single listener instance, so the screen is tracked once per fragment, on
        // the first downward scroll.
        boolean analyticsTracked = false;

        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            try {

                // While paging is still null, building this message throws and the catch below
                // takes it, so scrolling starts no grid request until a first page has set paging.
                Logger.debug("loadingGrid ==> " + isLoadingMore + " - " + loadedCount + " / " + paging.totalAvailableContents);

                if (!isLoadingMore) {

                    // Last line logic ( PAGING )
                    if (paging != null && loadedCount < paging.totalAvailableContents) {

                        // The next request starts at the end index given by the last page, and -1
                        // means no loading placeholder unless paging exists, which it does here.
                        isLoadingMore = true;
                        fromIndex = paging.indexEnd;
                        loadGridPage(-1);

                    }

                }

            } catch (Exception e) {
                Logger.error("== onScrollListener ==");
            }

            try {

                // A dy above 1 means a real downward scroll; the screen is reported with the
                // action bar title and the selected tab's text.
                if (dy > 1 && !analyticsTracked) {

                    analyticsTracked = true;
                    TabLayout tabLayout = (TabLayout) getActivity().findViewById(R.id.tabs);

                    TextView tvTabTitle = (TextView) getActivity().findViewById(R.id.actionBarTitle);

                    if (tabLayout != null && tabLayout.getTabCount() > 0) {

                        if (tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText() != null)
                    Analytics.trackScreen(tvTabTitle.getText().toString(), tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText().toString(), null, null);


                    }

                }

            } catch (Exception e) {
            }

        }

        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Only at rest and only when memory is low, so image memory is not dropped while the
            // list is still moving.
            if (DeviceUtils.isLowMemory() && newState == RecyclerView.SCROLL_STATE_IDLE) {
                Logger.debug("== MEM ==> " + DeviceUtils.getUsedMemoryMb() + "/" + DeviceUtils.getMaxMemoryMb() + " isTime: " + DeviceUtils.isLowMemory());
                App.clearImageCache();
            }
        }
    };

    /**
     * Runnable object to load new contents
     */
    public final Runnable loadRunnable = new Runnable() {
        // Wraps loadContents so it can be posted to a Handler.
        @Override
        public final void run() {
            loadContents();
        }
    };

    /**
     * Preload Contents only
     */
    public final HttpRequester.ResponseCallback preloadCallback = new HttpRequester.ResponseCallback() {
        @Override
        public final void onSuccess(int statusCode, byte[] data) {

            // The parsed result is stored even if it is null; loadContents only uses preloadedJson
            // when it is not null. If "currentPage" is missing, currentPage is still set to a
            // fresh, unparsed Vitrine.
            preloadedJson = parseJson(data);
            // A missing "currentPage" throws here and is ignored, leaving a blank Vitrine;
            // isLoading is still cleared so a later loadContents can run.
            try {
                currentPage = new Vitrine();
                Vitrine.parse(currentPage, preloadedJson.getJSONObject("currentPage"));
            } catch (Exception e) {
                // NOP
            }
            isLoading = false;
        }

        @Override
        public final void onFailure(int statusCode, byte[] data) {

            preloadedJson = null;
            isLoading = false;

        }
    };

    /**
     * Value sent as the "from" query parameter; updateLayoutWithJSONObject resets it to 0 or 1
     * before the first grid page, and the scroll listener moves it to paging.indexEnd.
     */
    private int fromIndex = 1;
    /**
     * Count of grid items received from page replies; compared with paging.totalAvailableContents
     * to know whether more pages exist.
     */
    private int loadedCount = 0;

    /**
     * Page loader
     * <p/>
     * Use it as callback to retrieve data from CMS server
     */
    private final HttpRequester.ResponseCallback loadCallback = new HttpRequester.ResponseCallback() {
        @Override
        public final void onSuccess(int statusCode, byte[] data) {

            // parseJson returns null on bad data, so updateLayoutWithJSONObject then throws and
            // the error path below shows the network dialog with the status code.
            try {
                JSONObject jsonObject = parseJson(data);

                updateLayoutWithJSONObject(jsonObject);
                isLoading = false;
            } catch (Exception e) {

                // Cleared before the dialog so a failed build does not block a later loadContents.
                isLoading = false;

                try {
                    MessageDialog.showMessage(getActivity(), App.resources.getString(R.string.error), App.resources.getString(R.string.no_network_error) + "\n\nCode " + statusCode);
                } catch (Exception ex) {
                }

                try {
                    SplashScreenActivity.getInstance().revealApp();
                } catch (Exception e1) {
                }

            }

            // Hidden after both success and failure, since either way the page request is over.
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
                progressBar.setVisibility(View.GONE);
        }

        @Override
        public final void onFailure(int statusCode, byte[] dataError) {

            // A failed page request shows the network error with its status code and still reveals
            // the app behind the splash screen, so startup can go on.
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
                progressBar.setVisibility(View.GONE);

            try {
                MessageDialog.showMessage(getActivity(), App.resources.getString(R.string.error), App.resources.getString(R.string.no_network_error) + "\n\nCode " + statusCode);
            } catch (Exception e) {
                // Do nothing
            }

            isLoading = false;

            try {
                SplashScreenActivity.getInstance().revealApp();
            } catch (Exception e) {
            }

        }
    };

    private final HttpRequester.ResponseCallback pageCallback = new HttpRequester.ResponseCallback() {
        @Override
        public final void onSuccess(int statusCode, byte[] data) {
            // Any error while parsing this reply, including a null JSON, goes to the catch at the
            // end, which shows the network error and then falls through to the empty state checks.
            try {
                JSONObject jsonObject = parseJson(data);
                currentPage = new Vitrine();
                Vitrine.parse(currentPage, jsonObject.getJSONObject("currentPage"));
                if (currentPage.displayTemplate == null || !currentPage.displayTemplate.equals("error")) {
                    ArrayList<Content> contentItems = new ArrayList<>();
                    Content.parseList(contentItems, jsonObject.getJSONArray("contents"));
                    if (paging == null)
                        paging = new Paging();
                    try {
                        Paging.parse(paging, jsonObject.getJSONObject("paging"));
                    } catch (JSONException e) {
                    }

                    // Removes the loading placeholder that loadGridPage appended before sending
                    // this request.
                    int atC = adapter.getItemCount();
                    for (int j = 0; j < atC; j++) {
                        if (adapter.getItem(j) instanceof Content) {
                            if (((Content) adapter.getItem(j)).kind != null && ((Content) adapter.getItem(j)).kind.equals("loading"))
                                adapter.removeItem(j);
                        }
                    }

                    // Items are appended only while fewer than the total have arrived, or when the
                    // total is 0 or less and so gives no bound. With a total of 40 and 40 loaded,
                    // a late reply adds nothing.
                    if (loadedCount < paging.totalAvailableContents || paging.totalAvailableContents <= 0) {
                        adapter.insertItems(adapter.getItemCount(), contentItems);
                        // loadedCount counts only the grid items received from paged requests, so
                        // the check against paging.total ignores the title and row items above.
                        loadedCount += contentItems.size();
                    }

                    // Recomputed because a page may arrive after the layout config or orientation
                    // has changed.
                    updateSpanCount();

                } else {

                    // An error template reply is shown as a dialog built from the "title", "text"
                    // and "code" fields of the reply.
                    MessageDialog dialogBox = new MessageDialog();
                    try {
                        dialogBox.title = jsonObject.getString("title");
                    } catch (JSONException e) {
                        // Do Nothing
                    }

                    try {
                        dialogBox.message = jsonObject.getString("text");
                    } catch (JSONException e) {
                        // Do Nothing
                    }

                    try {
                        dialogBox.extra = jsonObject.getString("code");
                    } catch (JSONException e) {
                        // Do Nothing
                    }

                    // For the codes "CAT-8" and "CAT-2" the empty state is shown instead of a
                    // dialog. Both branches return here, so the progress bar, grid visibility and
                    // isLoadingMore are left as they were.
                    if (!dialogBox.extra.equalsIgnoreCase("CAT-8") && !dialogBox.extra.equalsIgnoreCase("CAT-2")) {
                        MessageDialog.showMessage(getActivity(), dialogBox.title, dialogBox.message);
                        return;
                    }
                    else
                    {
                        EmptyState emptyState = new EmptyState(rootView.findViewById(R.id.emptyLayout), App.appContext);
                        emptyState.showLabyrinth(false);
                        return;
                    }
                }
            } catch (Exception e) {
                try {
                    MessageDialog.showMessage(getActivity(), App.resources.getString(R.string.error), App.resources.getString(R.string.no_network_error));
                } catch (Exception ex) {
                }
            }
            // No items at all after this reply: the empty state matches the adapter's mode,
            // checked in the order dislikes, likes, playlist, watches, then the plain no data
            // view.
            if (adapter.getItemCount() <= 0) {

                EmptyState emptyState = new EmptyState(rootView.findViewById(R.id.emptyLayout), App.appContext);
                if (adapter.dislikesMode)
                    emptyState.showEmptyDislikes();
                else if (adapter.likesMode)
                    emptyState.showEmptyLikes();
                else if (adapter.playlistMode)
                    emptyState.showEmptyPlaylist();
                else if (adapter.watchesMode)
                    emptyState.showEmptyWatches();
                else
                    emptyState.showNoData();
            } else if (adapter.getItemCount() == 1) {

                // A lone title item means a grid with no contents, so it is removed and the same
                // empty state as above is shown.
                try {
                    if (((Content) adapter.getItem(0)).kind.equals("title")) {

                        int size = adapter.items.size();
                        adapter.items.clear();
                        if (!adapter.updating)
                            adapter.notifyItemRangeRemoved(0, size);

                        EmptyState emptyState = new EmptyState(rootView.findViewById(R.id.emptyLayout), App.appContext);
                        if (adapter.dislikesMode)
                            emptyState.showEmptyDislikes();
                        else if (adapter.likesMode)
                            emptyState.showEmptyLikes();
                        else if (adapter.playlistMode)
                            emptyState.showEmptyPlaylist();
                        else if (adapter.watchesMode)
                            emptyState.showEmptyWatches();
                        else
                            emptyState.showNoData();

                    }
                } catch (Exception e) {

                }
            }

            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
                progressBar.setVisibility(View.GONE);

            if (recyclerView != null && recyclerView.getVisibility() == View.GONE)
                recyclerView.setVisibility(View.VISIBLE);

            // Cleared last so the scroll listener can ask for the next page.
            isLoadingMore = false;

        }

        @Override
        public final void onFailure(int i, byte[] bytes) {

            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
                progressBar.setVisibility(View.GONE);

            try {
                MessageDialog.showMessage(getActivity(), App.resources.getString(R.string.error), App.resources.getString(R.string.no_network_error) + "\n\nCode " + i);
            } catch (Exception e) {
                // Do nothing
            }

            // Cleared on failure too, so the next scroll event requests the same page again.
            isLoadingMore = false;

        }
    };

    /**
     * Empty Constructor
     */
    public StrataListFragment() {
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Do we need to inflate view?
        if (rootView == null) {
            // The inflated view is kept in rootView and returned again on later calls, so the
            // grid, adapter and scroll state survive view recreation.
            rootView = inflater.inflate(R.layout.fragment_stratalist, container, false);

            // The grid is only set up when cmsItem is set; without it, recyclerView and
            // gridLayoutManager stay null and the other methods that use them will fail.
            if (cmsItem != null) {

                recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
                recyclerView.setHasFixedSize(true);

                gridLayoutManager = new GridLayoutManager(App.appContext, spanCount, GridLayoutManager.VERTICAL, false);

                gridLayoutManager.setSmoothScrollbarEnabled(true);

                recyclerView.setLayoutManager(gridLayoutManager);
                recyclerView.setVerticalScrollBarEnabled(true);

                progressBar = (ProgressBar) rootView.findViewById(R.id.loadingProgressBar);

                // Always hide on new page
                recyclerView.setVisibility(View.GONE);

                // Clears any listener left from before so scrolling does not run the paging logic
                // twice.
                recyclerView.clearOnScrollListeners();
                recyclerView.addOnScrollListener(scrollListener);

                gridLayoutManager.setSpanSizeLookup(spanSizeLookup);


            } else {
                Logger.error("== cmsItem is null ==");
            }

            if (android.os.Build.VERSION.SDK_INT >= 21)
                rootView.findViewById(R.id.compat_shadow_toolbar).setVisibility(View.GONE);

        }

        return rootView;

    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Logger.debug("== onViewCreated == " + loadPending + " - " + loadPendingC);

        // Loading starts here only when the caller has set one of the pending flags; otherwise the
        // caller is expected to start it.
        if (loadPending || loadPendingC) {

            // Offline, the progress bar is hidden and the labyrinth empty state is shown instead
            // of loading.
            if (NetworkUtils.isConnected(App.appContext))
                loadContents();
            else {

                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
                    progressBar.setVisibility(View.GONE);

                try {

                    EmptyState emptyState = new EmptyState(rootView.findViewById(R.id.emptyLayout), App.appContext);
                    emptyState.showLabyrinth(false);

                } catch (Exception e) {
                }

            }

        }

    }

    @Override
    public final void onResume() {
        super.onResume();
        Logger.debug("== onResume ==");

        try {

            // Seven personal list names turn the cache off and put the adapter into the matching
            // mode. If cmsItem or its click is null, the exception is swallowed and onResume does
            // nothing.
            if (cmsItem.click.displayName.equalsIgnoreCase("Playlist") || cmsItem.click.displayName.equalsIgnoreCase("Vu récemment") || cmsItem.click.displayName.equalsIgnoreCase("Vus récemment") || cmsItem.click.displayName.equalsIgnoreCase("Les programmes que j'aime") || cmsItem.click.displayName.equalsIgnoreCase("Les films que j'aime") || cmsItem.click.displayName.equalsIgnoreCase("Les programmes que je n'aime pas") || cmsItem.click.displayName.equalsIgnoreCase("Les films que je n'aime pas")) {
                useCache = false;

                if (adapter != null) {

                    try {

                        if (cmsItem.click.displayName.equalsIgnoreCase("Playlist")) {

                            adapter.enablePlaylist();
                        }

                        if (cmsItem.click.displayName.equalsIgnoreCase("Vu récemment") || cmsItem.click.displayName.equalsIgnoreCase("Vus récemment"))
                            adapter.enableWatches();

                        if (cmsItem.click.displayName.equalsIgnoreCase("Les programmes que j'aime") || cmsItem.click.displayName.equalsIgnoreCase("Les films que j'aime"))
                            adapter.enableLikes();

                        if (cmsItem.click.displayName.equalsIgnoreCase("Les programmes que je n'aime pas") || cmsItem.click.displayName.equalsIgnoreCase("Les films que je n'aime pas"))
                            adapter.enableDislikes();

                    } catch (Exception e) {
                        // OK
                    }

                    // The list is emptied and fetched again without cache;
                    // updateLayoutWithJSONObject then sets fromIndex again before the first grid
                    // page.
                    if (animateOnResume) {

                        adapter.items.clear();
                        adapter.notifyDataSetChanged();
                        fromIndex = 0;
                        loadContents();

                        animateOnResume = false;

                    }

                }

            } else {

                // An adapter with no items means an earlier load gave nothing, so the page is
                // fetched again. Before the first load the adapter is null, and neither branch
                // starts a load.
                if (adapter != null && adapter.getItemCount() <= 0) {

                    fromIndex = 1;
                    loadContents();

                    Logger.debug("== onResume == No items, so we try to reload content");

                } else {

                    // Other pages go back to cached requests; the refresh below runs only if
                    // animateOnResume was set.
                    useCache = true;
                    if (adapter != null && animateOnResume) {

                        // Update
                        recyclerView.setItemAnimator(null);
                        // The item animator is removed during the refresh so the rows change
                        // without animation, then a default animator is put back.
                        StrataAdapter adapter = this.adapter;
                        adapter.loading = true;
                        if (!adapter.updating) {
                            adapter.notifyContentRowsChanged();
                        }
                        recyclerView.setItemAnimator(new DefaultItemAnimator());

                        animateOnResume = false;

                    }

                }

            }

        } catch (Exception e) {
        }

    }

    /**
     * Try to compute span count base on device/orientation/etc.
     */
    public final void updateSpanCount() {

        if (layoutConfig != null) {

            // Multi-window mode is only checked on API 24 and up, and it picks the phone column
            // counts even on a tablet.
            boolean isMultiWindowActive = Build.VERSION.SDK_INT >= 24 ? getActivity().isInMultiWindowMode() : false;

            // Phones
            if (!DeviceUtils.isTablet(App.appContext) || isMultiWindowActive) {

                // A format other than "34" picks the first table; "34" or a null format picks the
                // poster table. On a phone with orientation value 2 and format "169", this gives 2
                // columns.
                if (layoutConfig.format != null && !layoutConfig.format.equals("34")) {

                    // Landscape
                    switch (DeviceUtils.getOrientation(App.appContext)) {

                        // An orientation value other than 1, 2 or 3 matches no case and keeps the
                        // previous spanCount.
                        case 1:
                            spanCount = 1;
                            break;
                        case 2:
                        case 3:
                            spanCount = 2;
                            break;

                    }

                } else {

                    // Poster
                    switch (DeviceUtils.getOrientation(App.appContext)) {

                        case 1:
                            spanCount = 3;
                            break;
                        case 2:
                        case 3:
                            spanCount = 4;
                            break;

                    }

                }

            }
            // Tablets
            else {

                // Tablets use more columns: 2 or 3 for non-poster formats, 5 or 6 for posters,
                // chosen by the orientation value as above.
                if (layoutConfig.format != null && !layoutConfig.format.equals("34")) {

                    // Landscape
                    switch (DeviceUtils.getOrientation(App.appContext)) {

                        case 1:
                            spanCount = 2;
                            break;
                        case 2:
                        case 3:
                            spanCount = 3;
                            break;

                    }

                } else {

                    // Poster
                    switch (DeviceUtils.getOrientation(App.appContext)) {

                        case 1:
                            spanCount = 5;
                            break;
                        case 2:
                        case 3:
                            spanCount = 6;
                            break;

                    }

                }

            }

            // Only on change
            if (spanCount != lastSpanCount) {

                // lastSpanCount starts at 0, so the first call always applies the count to the
                // layout manager.
                lastSpanCount = spanCount;
                gridLayoutManager.setSpanCount(spanCount);

                // Content offset
                if (itemDecoration == null) {
                    // The decoration gets the adapter so it can tell items apart; later span
                    // changes only invalidate it.
                    itemDecoration = new TitleSpacingDecoration(App.resources.getDimensionPixelSize(R.dimen.margin_content_row), adapter);
                    recyclerView.addItemDecoration(itemDecoration);
                } else
                    recyclerView.invalidateItemDecorations();

            }

        }
    }

    /**
     * Fetch remote JSON
     */
    private void loadContents() {

        // Runs only with a CMS item, a network connection and no page load in flight.
        if (cmsItem != null && NetworkUtils.isConnected(App.appContext) && !isLoading) {

            if (progressBar != null && progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }

            if (rootView != null)
                rootView.findViewById(R.id.emptyLayout).setVisibility(View.GONE);

            // Set before either path below, so a second call during the request falls into the
            // else branch.
            isLoading = true;
            // With no preloaded JSON, the page URL is requested and handled by loadCallback.
            if (preloadedJson == null) {

                Logger.debug("NOPRELOAD == loadContents ==> " + cmsItem.click.urlPage + " --> cache is " + useCache);
                dataLoader.request(useCache, cmsItem.click.urlPage, null, null, 1, loadCallback);

            } else {

                try {

                    // With the cache off the preloaded JSON is ignored and the page is fetched
                    // again.
                    if (!useCache) {
                        Logger.debug("NOPRELOAD == loadContents ==> " + cmsItem.click.urlPage + " --> cache is " + useCache);
                        dataLoader.request(useCache, cmsItem.click.urlPage, null, null, 1, loadCallback);

                    } else {

                        updateLayoutWithJSONObject(preloadedJson);
                        Logger.debug("PRELOAD == updateLayoutWithJSONObject ==");

                    }

                } catch (Exception e) {
                    // If building from the preloaded JSON throws, the page is fetched from the
                    // network as a fallback.
                    dataLoader.request(useCache, cmsItem.click.urlPage, null, null, 1, loadCallback);
                    Logger.debug("NOPRELOAD but Exception on JSON == loadContents ==> " + cmsItem.click.urlPage + " --> cache is " + useCache);
                }

            }

        } else {

            // This branch also runs when a load is already in flight, and it clears isLoading.
            Logger.error("== cmsItem is null or no Internet ==");
            isLoading = false;

            // Only the offline case shows the labyrinth empty state and reveals the app behind the
            // splash screen.
            if (!NetworkUtils.isConnected(App.appContext)) {
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
                    progressBar.setVisibility(View.GONE);

                try {

                    EmptyState emptyState = new EmptyState(rootView.findViewById(R.id.emptyLayout), App.appContext);
                    emptyState.showLabyrinth(false);

                } catch (Exception e) {
                }

                try {
                    SplashScreenActivity.getInstance().revealApp();
                } catch (Exception e) {
                }
            }

        }

    }

    private static JSONObject parseJson(byte[] dataBytes) {
        JSONObject jsonObject = null;
        try {
            // Bytes are decoded with the default charset; null bytes or invalid JSON give null
            // rather than an exception.
            jsonObject = new JSONObject(new String(dataBytes));
        } catch (Exception jsonException) {
            // No-op
        }
        return jsonObject;
    }

    /**
     * Build Layout base on JSON config
     *
     * @param jsonObject in JSONObject model
     * @throws JSONException
     */
    private void updateLayoutWithJSONObject(JSONObject jsonObject) throws JSONException {

        // The navbar is parsed only once and only while the host is SplashScreenActivity; a
        // missing "navbar" leaves an empty ClickHolder.
        if (navBar == null && getActivity() instanceof SplashScreenActivity) {

            navBar = new ClickHolder();
            JSONObject navbarJsonObject;
            try {
                navbarJsonObject = jsonObject.getJSONObject("navbar");
                ClickHolder.parse(navBar, navbarJsonObject);
            } catch (JSONException e) {
            }

            SplashScreenActivity.getInstance();

            // Build startNavigation?
            SplashScreenActivity.updateSuggestButton(this);

        }

        // Reuses the page parsed by preloadCallback or pageCallback if there is one; otherwise a
        // missing "currentPage" throws to the caller.
        if (currentPage == null) {

            currentPage = new Vitrine();
            Vitrine.parse(currentPage, jsonObject.getJSONObject("currentPage"));

        }

        // Process Error
        if (currentPage.displayTemplate != null && currentPage.displayTemplate.equals("error")) {

            // An error template shows a dialog and builds no items, but skips the splash reveal at
            // the end of the other branch.
            MessageDialog dialogBox = new MessageDialog();
            try {
                dialogBox.title = jsonObject.getString("title");
            } catch (JSONException e) {
                // Do Nothing
            }

            try {
                dialogBox.message = jsonObject.getString("text");
            } catch (JSONException e) {
                // Do Nothing
            }

            try {
                dialogBox.extra = jsonObject.getString("code");
            } catch (JSONException e) {
                // Do Nothing
            }

            MessageDialog.showMessage(getActivity(), dialogBox.title, dialogBox.message);

        } else {

            int strataStartIndex = -1;

            // Create object to hold ContentGrid data
            ArrayList<Object> contentItems = new ArrayList<>();

            // A missing "strates" array throws JSONException to the caller, which in loadCallback
            // shows the network error dialog.
            JSONArray jsonArray = jsonObject.getJSONArray("strates");
            int size = jsonArray.length();

            if (size > 0) {

                for (int j = 0; j < size; j++) {

                    RowData templateItem = new RowData();
                    JSONObject itemJson = jsonArray.getJSONObject(j);
                    RowData.parse(templateItem, itemJson);

                    // Read for each strata; when not empty it replaces the [uuid] placeholder in
                    // grid paging URLs.
                    String pinCodeZone = PassSdkHelper.getDefaultProfileEncodedToken();

                    // Strata types other than carrousel, contentRow and contentGrid add nothing.
                    switch (templateItem.type == null ? "" : templateItem.type) {

                        case "carrousel":

                            // Create objet to hold Carrousel data
                            contentItems.add(templateItem);

                            // Content offset
                            recyclerView.setPadding(0, 0, 0, App.resources.getDimensionPixelSize(R.dimen.margin_small));
                            break;

                        case "contentRow":

                            addContentRow(templateItem, contentItems);
                            break;

                        case "contentGrid":

                            // When the CMS item asks for grids as rows, the grid strata is added
                            // as a row, like a contentRow.
                            if (!cmsItem.gridAsRows) {

                                Content contentItem;

                                contentItem = new Content();
                                contentItem.kind = "title";
                                contentItem.title = templateItem.title;
                                // The title item is added only when the strata has a title.
                                if (!TextUtils.isEmpty(contentItem.title))
                                    contentItems.add(contentItem);

                                // Save template
                                layoutConfig = templateItem.templateParameters;

                                // A paging URL makes this the paged grid: its URL is saved,
                                // preloaded items are added, and the first page is requested after
                                // the loop.
                                if (!TextUtils.isEmpty(templateItem.paging.urlPage)) {

                                    contentUrl = templateItem.paging.urlPage;

                                    if (!TextUtils.isEmpty(pinCodeZone))
                                        contentUrl = contentUrl.replace("[uuid]", pinCodeZone);

                                    if (templateItem.items == null)
                                        templateItem.items = new ArrayList<>();

                                    if (templateItem.items.size() > 0) {

                                        // Indicate we have PRELOADED contents
                                        contentItems.addAll(templateItem.items);
                                        hasContent = true;

                                    }

                                    // Save start index
                                    strataStartIndex = contentItems.size();
                                    // strataStartIndex now points after the last preloaded item;
                                    // loadGridPage uses a value above 0 to add a loading
                                    // placeholder.
                                    break;

                                } else {

                                    if (templateItem.items == null)
                                        templateItem.items = new ArrayList<>();

                                    // Without a paging URL, only the strata's own items are shown.
                                    // Clearing the title when there are no items also changes the
                                    // title item already added, since it is the same object.
                                    Logger.debug("== empty? ==> " + templateItem.items.size());

                                    // Is empty
                                    if (templateItem.items.size() <= 0) {

                                        // Show empty state
                                        contentItem.title = "";
                                        new EmptyState(rootView.findViewById(R.id.emptyLayout), App.appContext).showNoData();

                                    }

                                    // Without template parameters the grid falls back to the
                                    // poster format "34", so updateSpanCount has a config to work
                                    // with.
                                    if (layoutConfig == null) {

                                        // Default
                                        layoutConfig = new TemplateParameters();
                                        layoutConfig.format = "34";

                                        updateSpanCount();

                                    }

                                    if (templateItem.items.size() > 0) {

                                        // Indicate we have PRELOADED contents
                                        contentItems.addAll(templateItem.items);
                                        hasContent = true;

                                    }

                                }

                            } else {

                                // Or add it for all at the end
                                addContentRow(templateItem, contentItems);

                            }
                            break;

                    }

                }

            /*
             * Adapter
             */
                if (cmsItem.click.displayName.equalsIgnoreCase("Playlist") || cmsItem.click.displayName.equalsIgnoreCase("Les programmes que je n'aime pas") || cmsItem.click.displayName.equalsIgnoreCase("Les programmes que j'aime") || cmsItem.click.displayName.equalsIgnoreCase("Vu récemment") || cmsItem.click.displayName.equalsIgnoreCase("Vus récemment")) {
                    // These five names start paging at 0 and every other page at 1; the two film
                    // list names are not among them, so they start at 1.
                    fromIndex = 0;
                } else
                    fromIndex = 1;

                // The adapter is built once; its display mode comes from the grid format, with 0
                // for "169", 2 for "section" and 1 for "34", any other value or no config.
                if (adapter == null) {

                    // layoutConfig here is the one saved from the last content grid strata in this
                    // reply, or from an earlier build.
                    if (layoutConfig != null && layoutConfig.format != null) {
                        switch (layoutConfig.format) {

                            case "169":
                                adapter = new StrataAdapter((BaseMultiWindowActivity) getActivity(), 0, loadPendingC, cmsItem.gridAsRows);
                                break;

                            case "34":
                                adapter = new StrataAdapter((BaseMultiWindowActivity) getActivity(), 1, loadPendingC, cmsItem.gridAsRows);
                                break;

                            case "section":
                                adapter = new StrataAdapter((BaseMultiWindowActivity) getActivity(), 2, loadPendingC, cmsItem.gridAsRows);
                                break;

                            default:
                                adapter = new StrataAdapter((BaseMultiWindowActivity) getActivity(), 1, loadPendingC, cmsItem.gridAsRows);
                                break;
                        }

                    } else {
                        adapter = new StrataAdapter((BaseMultiWindowActivity) getActivity(), 1, loadPendingC, cmsItem.gridAsRows);
                    }

                    try {

                        if (cmsItem.click.displayName.equalsIgnoreCase("Playlist")) {

                            adapter.enablePlaylist();
                        }

                        if (cmsItem.click.displayName.equalsIgnoreCase("Vu récemment") || cmsItem.click.displayName.equalsIgnoreCase("Vus récemment"))
                            adapter.enableWatches();

                        if (cmsItem.click.displayName.equalsIgnoreCase("Les programmes que j'aime") || cmsItem.click.displayName.equalsIgnoreCase("Les films que j'aime"))
                            adapter.enableLikes();

                        if (cmsItem.click.displayName.equalsIgnoreCase("Les programmes que je n'aime pas") || cmsItem.click.displayName.equalsIgnoreCase("Les films que je n'aime pas"))
                            adapter.enableDislikes();

                    } catch (Exception e) {
                        // OK
                    }

                    // The personal list modes are set before the adapter is attached, the same way
                    // onResume sets them.
                    recyclerView.setAdapter(adapter);

                } else {

                    // For next loading
                    paging = null;
                    // On a rebuild, paging restarts so the first grid page is requested again and
                    // counted from zero.
                    loadedCount = 0;
                    isLoadingMore = false;

                }

                // Run before the items are inserted, so the lookup uses the current column count.
                updateSpanCount();
                try {
                    // The strata items go in at the front, ahead of any grid items that are
                    // already there.
                    adapter.items.addAll(0, contentItems);
                    adapter.notifyItemRangeInserted(0, contentItems.size());
                } catch (Exception e) {
                }

                // Requests the first grid page; with strataStartIndex -1 and no paging yet, no
                // loading placeholder is added.
                loadGridPage(strataStartIndex);

            /*
             * Show grid if has contents on loading
             */
                if (hasContent) {

                    // Only if there is some items in it, remove the loader
                    if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
                        progressBar.setVisibility(View.GONE);

                    // Add Content Grid
                    recyclerView.setVisibility(View.VISIBLE);

                }

            } else {

                // An empty "strates" array shows the no data state instead of building items.
                new EmptyState(rootView.findViewById(R.id.emptyLayout), App.appContext).showNoData();

                // Remove the loader
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
                    progressBar.setVisibility(View.GONE);

            }

            try {
                // Reveals the app behind the splash screen once the layout is built or found
                // empty.
                SplashScreenActivity.getInstance().revealApp();
            } catch (Exception e) {
            }

        }

    }

    /**
     * Adds a content row for the given strata
     */
    private void addContentRow(RowData strate, ArrayList<Object> contentItems) {
        // Create object to hold Row
        Content rowItem = new Content();
        // Row items span the whole grid through spanSizeLookup and carry the strata's items as
        // children.
        rowItem.kind = "contentRow";
        rowItem.title = strate.title;

        if (rowItem.click == null)
            rowItem.click = new ClickAction();

        // The strata's template parameters object is shared, so the format change below also
        // changes it on the strata.
        rowItem.click.templateParameters = strate.templateParameters;

        if (strate.items == null)
            strate.items = new ArrayList<>();

        // Indicate we have PRELOADED contents
        if (strate.items.size() > 0) {

            if (rowItem.children == null)
                rowItem.children = new ArrayList<>();

            rowItem.children.addAll(strate.items);

        }

        // Portrait phones use the 3:4 format on Accueil
        try {
            // On the "Accueil" page, on a phone with orientation value 1, the row uses format
            // "34"; a null name or null parameters are ignored by the catch.
            if (cmsItem.displayName.equalsIgnoreCase("Accueil") && !DeviceUtils.isTablet(App.appContext) && DeviceUtils.getOrientation(App.appContext) == 1) {

                rowItem.click.templateParameters.format = "34";

            }
        } catch (Exception e) {
        }

        Logger.debug("row contents size> " + strate.items.size());

        // All done, add it to adapter
        try {

            // The strata's paging URL becomes the row's click URL.
            String paging = strate.paging.urlPage;

            if (rowItem.click == null)
                rowItem.click = new ClickAction();

            rowItem.click.urlPage = paging;

            // Recommended strate
            if (!TextUtils.isEmpty(strate.templateParameters.contentType) && strate.templateParameters.contentType.equalsIgnoreCase("recommendation")) {

                // Recommendation rows are added only when the session allows recommendations. If
                // strate.paging or strate.templateParameters is null, the exception handler adds the row
                // anyway.
                if (PassSdkHelper.isDefaultProfileReco())
                    contentItems.add(rowItem);

            } else {

                // All other types of row
                contentItems.add(rowItem);
            }

        } catch (Exception e) {
            // If strate.paging or templateParameters is null, the row is added without the
            // recommendation check.
            contentItems.add(rowItem);
        }
    }

    /**
     * Loads the next page of the content grid
     */
    private void loadGridPage(int gridIndex) {

        Logger.debug(">> gridIndex: " + gridIndex);

        // No grid URL, everything loaded, or offline: no request is made, and the grid is shown as
        // it is with isLoadingMore cleared.
        if (TextUtils.isEmpty(contentUrl) || (paging != null && loadedCount >= paging.totalAvailableContents) || !NetworkUtils.isConnected(App.appContext)) {

            Logger.error("== cmsItem is null or Network is null ==");
            updateSpanCount();

            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            recyclerView.setVisibility(View.VISIBLE);

            isLoadingMore = false;
            return;

        }

        // Set here as well, so the first page requested from updateLayoutWithJSONObject also
        // blocks the scroll listener.
        isLoadingMore = true;

        // A loading placeholder is appended for later pages, or for the first page when preloaded
        // strata items come before it; pageCallback removes it again.
        if (paging != null || gridIndex > 0) {
            Content temp = new Content();
            temp.kind = "loading";
            int itemCount = adapter.getItemCount();
            try {
                adapter.items.add(itemCount, temp);
                if (!adapter.updating)
                    adapter.notifyItemInserted(itemCount);
            } catch (Exception e) {
            }
        }

        // Build URL
        String url = contentUrl;

        // The query starts with "?" or continues with "&" depending on whether the URL already has
        // parameters.
        if (!url.contains("?"))
            url += "?from=" + fromIndex;
        else
            url += "&from=" + fromIndex;

        // The page size is rounded down to a whole number of rows; if App.pageSizeLarge were 50
        // with spanCount 3, get would be 48.
        url += "&get=" + (App.pageSizeLarge/spanCount) * (spanCount);

        String pinCodeZone = PassSdkHelper.getDefaultProfileEncodedToken();

        // Replace the placeholder in the URL
        if (!TextUtils.isEmpty(pinCodeZone)) {
            // Replaces the placeholder again in case contentUrl still has it.
            url = url.replace("[uuid]", pinCodeZone);
        }

        // The reply goes to pageCallback, which appends the items and advances paging.
        dataLoader.request(useCache, url, null, null, 1, pageCallback);

    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Queued on handler so the span count and content rows are updated after this callback
        // returns; onDestroy removes it if it is still pending.
        handler.post(new Runnable() {
            @Override
            public void run() {

                // Grid
                updateSpanCount();

                // Update
                if (adapter != null)
                    adapter.notifyContentRowsChanged();

            }
        });

    }

    @Override
    public final void onDestroy() {

        Logger.debug("== onDestroy ==");
        // Drops any posted runnables so none run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);

        try {
            finalize();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // Image memory is freed on destroy, as on low memory.
        App.clearImageCache();
        super.onDestroy();
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        // Frees cached images when the system reports low memory.
        App.clearImageCache();
    }

}
