/*
 * Shows a vertically scrolling, paged grid of content items fetched over HTTP, with a full-width
 * header item at position 0 and a full-width "loading" placeholder while a later page is in
 * flight. onCreateView builds the grid, span lookup and adapter once per kept rootView.
 * onViewCreated (when needsLoad is set) or a posted loadRunnable calls loadContents, which adds
 * from/get parameters to cmsItem's page URL and sends the request. responseCallback parses the
 * JSON, updates the shared paging, appends items and re-applies the column count. Scrolling to the
 * last position moves pageOffset to paging.indexEnd and loads again. isLoading, paging and
 * pageOffset are shared by the scroll listener, loadContents and the callbacks.
 */
package unnamed;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.sysavex.canalplay.SplashScreenActivity;
import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class CollectionFragment extends Fragment {

    private final String logTag = "LOG_COLLEC_FRAG";
    /**
     * Must be set before the view is created: without it no grid or adapter is built and
     * loadContents refuses to run. Its click.urlPage is the base request URL and
     * click.displayTemplate picks the column table.
     */
    public Content cmsItem;
    /**
     * Read once in onViewCreated and cleared there, so a later onViewCreated on the kept rootView
     * does not start a second first load.
     */
    public boolean needsLoad;
    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    public CollectionAdapter adapter;
    public ClickHolder navBar;
    /**
     * The starting value only sizes the first GridLayoutManager; updateSpanCount replaces it. It
     * also rounds the requested page size in loadContents.
     */
    int spanCount = 2;
    /**
     * Stays null until the first successful response. While null, the scroll listener never loads
     * and loadContents skips its item-count check.
     */
    private Paging paging;
    private FirstItemSpacingDecoration spaceDecoration;
    /**
     * Set just before each request and cleared on every callback path, including parse failures,
     * so at most one scroll-triggered load runs at a time.
     */
    private boolean isLoading;
    private ProgressBar progressBar;
    private View rootView;
    private final HttpRequester apiClient = new HttpRequester();
    /**
     * Sent as the from= parameter. It starts at 0 and is advanced only by the scroll listener, to
     * the paging.indexEnd of the last response.
     */
    private int pageOffset = 0;
    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * fragment. onDestroyView drops every pending message, including a posted loadRunnable.
     */
    public final Handler handler = new Handler();
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            try {
                int numItems = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Triggers the next page only when idle, more items remain (the header aside), and
                // the last visible position equals the final index; the pre-decrement turns the
                // count into that index, e.g. 20 items means position 19.
                if (!isLoading && paging != null && numItems - 1 < paging.totalAvailableContents && lastVisibleItem == --numItems) {
                    // The next request starts where the previous page ended, as reported by the
                    // server.
                    pageOffset = paging.indexEnd;
                    loadContents();
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Clears the shared image cache only when scrolling has stopped and memory is reported
            // low, so caching goes on during a fling.
            if (DeviceUtils.isLowMemory() && newState == RecyclerView.SCROLL_STATE_IDLE) {
                Logger.debug("== MEM ==> " + DeviceUtils.getUsedMemoryMb() + "/" + DeviceUtils.getMaxMemoryMb() + " isTime: " + DeviceUtils.isLowMemory());

                App.clearImageCache();
            }
        }
    };
    /**
     * Lets the owner post the first load to handler instead of setting needsLoad; it is cancelled
     * if the view is destroyed first.
     */
    public final Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            loadContents();
        }
    };
    private final HttpRequester.ResponseCallback responseCallback = new HttpRequester.ResponseCallback() {
        @Override
        public void onSuccess(int statusCode, byte[] responseBody) {
            try {
                // new String(byte[]) decodes with the platform default charset.
                final JSONObject jsonResults = new JSONObject(new String(responseBody));

                // The navbar is parsed only once and only under the splash host. A missing
                // "navbar" key still leaves a non-null empty holder, so later pages do not retry.
                if (navBar == null && getActivity() instanceof SplashScreenActivity) {
                    navBar = new ClickHolder();
                    try {
                        ClickHolder.parse(navBar, jsonResults.getJSONObject("navbar"));
                    } catch (JSONException ignore) {
                    }
                    SplashScreenActivity.getInstance();
                    SplashScreenActivity.updateSuggestButton(CollectionFragment.this);
                }

                // parse vitrine info
                final Vitrine vitrine = new Vitrine();
                // If "currentPage" is missing this throws to the outer catch; no items are added,
                // but loading state is still cleared below.
                Vitrine.parse(vitrine, jsonResults.getJSONObject("currentPage"));

                // An "error" template clears the loading state, reveals the app and ends processing
                // here; no items are added.
                if (vitrine.displayTemplate != null && vitrine.displayTemplate.equals("error")) {
                    final MessageDialog messageDialog = new MessageDialog();
                    try {
                        // Each field is read in its own try, so a missing key leaves only that
                        // field at its existing value.
                        messageDialog.title = jsonResults.getString("title");
                    } catch (JSONException ignore) {
                    }
                    try {
                        messageDialog.message = jsonResults.getString("text");
                    } catch (JSONException ignore) {
                    }
                    try {
                        messageDialog.extra = jsonResults.getString("code");
                    } catch (JSONException ignore) {
                    }

                    // The codes CAT-8 and CAT-2 show the empty-state illustration in place; any
                    // other code pops a dialog with the server's title and text.
                    if (messageDialog.extra.equalsIgnoreCase("CAT-8") || messageDialog.extra.equalsIgnoreCase("CAT-2"))
                        new EmptyState(rootView.findViewById(R.id.emptyLayout), App.appContext).showLabyrinth(false);
                    else
                        MessageDialog.showMessage(getActivity(), messageDialog.title, messageDialog.message);
                    isLoading = false;
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    try {
                        SplashScreenActivity.getInstance().revealApp();
                    } catch (Exception ignored) {
                    }
                    return;
                }

                // parse items info
                ArrayList<Content> tempItems = new ArrayList<>();
                // Items are read from detail.contents; if either key is missing, the outer catch
                // skips all adapter updates.
                Content.parseList(tempItems, jsonResults.getJSONObject("detail").getJSONArray("contents"));

                if (paging == null)
                    paging = new Paging();
                try {
                    // A missing or malformed "paging" object leaves the previous page's values in
                    // place.
                    Paging.parse(paging, jsonResults.getJSONObject("paging"));
                } catch (JSONException ignore) {
                }

                // remove loading item
                if (pageOffset > paging.nbContents) {
                    // The placeholder exists only when loadContents saw pageOffset > nbContents,
                    // so the same test decides whether to look for it here.
                    final int adapterSize = adapter.getItemCount();
                    for (int i = 0; i < adapterSize; i++) {
                        if ("loading".equals(adapter.getItem(i).urlImage)) {
                            adapter.items.remove(i);
                            adapter.notifyItemRemoved(i);
                        }
                    }
                }

                Logger.debug("== tempItems.size() ==> " + tempItems.size());


                // update adapter dataset
                try {
                    // add informations object
                    final Content informationContent = new Content();
                    // The header is inserted at position 0, on the first page only, when the
                    // response carries "informations"; the span lookup gives position 0 the full
                    // row.
                    Content.parse(informationContent, jsonResults.getJSONObject("detail").getJSONObject("informations"));
                    // The count is zero only before the first page, so later pages never insert a
                    // second header.
                    if (adapter.getItemCount() == 0)
                        adapter.insertItem(0, informationContent);
                } catch (JSONException ignore) {
                }

                // The header aside; a totalAvailableContents of zero or less is taken as unknown, so
                // the items are appended anyway.
                if (adapter.getItemCount() - 1 < paging.totalAvailableContents || paging.totalAvailableContents <= 0)
                    adapter.addItems(adapter.getItemCount(), tempItems);

                // Re-run after the data changes so the column count and spacing match the current
                // template and orientation.
                updateSpanCount();
            } catch (Exception ignore) {
            }

            // Reached after a normal page and after any exception in the try above, so loading
            // always ends here.
            isLoading = false;

            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
                progressBar.setVisibility(View.GONE);

            // Only a response that left the grid with no header and no items shows the no-data
            // state.
            if (adapter.getItemCount() <= 0)
                new EmptyState(rootView.findViewById(R.id.emptyLayout), App.appContext).showNoData();

            try {
                // Lets the splash host show the app once the first answer arrives; any exception
                // from this is swallowed.
                SplashScreenActivity.getInstance().revealApp();
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            // The failure path clears loading state and hides the bar like the success path, then
            // shows a network error with the HTTP status appended.
            isLoading = false;

            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
                progressBar.setVisibility(View.GONE);

            try {
                MessageDialog.showMessage(getActivity(), App.resources.getString(R.string.error),
                        App.resources.getString(R.string.no_network_error) + "\n\nCode " + statusCode);
            } catch (Exception ignored) {
            }

            try {
                SplashScreenActivity.getInstance().revealApp();
            } catch (Exception ignored) {
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept, so a recreated view reuses it. Only the first call builds the grid;
        // later calls just re-add the scroll listener that onDestroyView removed.
        if (rootView == null) {
            // An earlier adapter is emptied, with its removal notified, before a new one replaces
            // it below.
            if (adapter != null) {
                int size = adapter.items.size();
                adapter.items.clear();
                adapter.notifyItemRangeRemoved(0, size);
            }

            rootView = inflater.inflate(R.layout.fragment_collection, container, false);

            if (cmsItem != null) {
                // init recyclerView and layoutManager
                recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
                // Created with the default span count; updateSpanCount sets the real value a few
                // lines on.
                layoutManager = new GridLayoutManager(App.appContext, spanCount, GridLayoutManager.VERTICAL, false);
                layoutManager.setSmoothScrollbarEnabled(true);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setVerticalScrollBarEnabled(true);
                recyclerView.setHasFixedSize(true);

                recyclerView.addOnScrollListener(scrollListener);

                progressBar = (ProgressBar) rootView.findViewById(R.id.loadingProgressBar);

                // Runs before the adapter exists. Only the span count and the spacing decoration
                // are set here; no span sizes are asked for yet.
                updateSpanCount();

                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // The header at 0 and the loading placeholder take the whole row; every
                        // other item takes one cell. Example: with spanCount 3, the header is 3
                        // cells wide.
                        if (position == 0) {
                            return spanCount;
                        } else {
                            if (adapter.getItem(position).urlImage.equals("loading")) {
                                return spanCount;
                            } else {
                                return 1;
                            }
                        }
                    }
                });

                // create and assign adapter
                adapter = new CollectionAdapter(getActivity(), "contentGrid");
                recyclerView.setAdapter(adapter);
            } else {
                Logger.error("== cmsItem is null ==");
            }

            // The compatibility shadow view is hidden from API 21 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                rootView.findViewById(R.id.compat_shadow_toolbar).setVisibility(View.GONE);
        } else if (recyclerView != null) {
            // A reused rootView keeps its grid and adapter; the listener has to be re-added
            // because onDestroyView removed it.
            recyclerView.addOnScrollListener(scrollListener);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first load starts only when the owner flagged needsLoad, once; otherwise loadRunnable
        // can be posted to start it later.
        if (needsLoad) {
            needsLoad = false;
            loadContents();
        }
    }

    /**
     * Picks the column count from three inputs: landscape without multi-window, template null or
     * "34" versus any other, and device type 1, 2 or 3. Any other device type keeps the current
     * value. Example: portrait, template "169", type 2 gives 2 columns.
     */
    public void updateSpanCount() {
        if (cmsItem != null) {
            boolean isMultiWindowMode;
            // isInMultiWindowMode exists only from API 24; older devices are treated as never in
            // multi-window.
            if (Build.VERSION.SDK_INT >= 24)
                isMultiWindowMode = getActivity().isInMultiWindowMode();
            else isMultiWindowMode = false;

            if (DeviceUtils.isLandscape(App.appContext) && !isMultiWindowMode) {
                if (cmsItem.click.displayTemplate == null || cmsItem.click.displayTemplate.equals("34")) {
                    switch (DeviceUtils.deviceType) {
                        case 1:
                            spanCount = 3;
                            break;
                        case 2:
                            spanCount = 5;
                            break;
                        case 3:
                            spanCount = 5;
                            break;
                    }
                } else {
                    switch (DeviceUtils.deviceType) {
                        case 1:
                            spanCount = 2;
                            break;
                        case 2:
                            spanCount = 3;
                            break;
                        case 3:
                            spanCount = 3;
                            break;
                    }
                }
            } else {
                if (cmsItem.click.displayTemplate == null || cmsItem.click.displayTemplate.equals("34")) {
                    switch (DeviceUtils.deviceType) {
                        case 1:
                            spanCount = 2;
                            break;
                        case 2:
                            spanCount = 4;
                            break;
                        case 3:
                            spanCount = 4;
                            break;
                    }
                } else {
                    switch (DeviceUtils.deviceType) {
                        case 1:
                            spanCount = 1;
                            break;
                        case 2:
                            spanCount = 2;
                            break;
                        case 3:
                            spanCount = 2;
                            break;
                    }
                }
            }

            // Applying the count before replacing the decoration lets the new decoration work from
            // the new column layout.
            layoutManager.setSpanCount(spanCount);

            try {
                // The old decoration is removed first so spacing does not stack on each call. Any
                // exception from removing it, such as on the first call, is ignored.
                recyclerView.removeItemDecoration(spaceDecoration);
            } catch (Exception ignore) {
            }
            spaceDecoration = new FirstItemSpacingDecoration(App.resources.getDimensionPixelSize(R.dimen.decorationSpace));
            recyclerView.addItemDecoration(spaceDecoration);
            // Forces item offsets to be recomputed for the new column count.
            recyclerView.invalidateItemDecorations();
        } else {
            Logger.error("== cmsItem is null ==");
        }
    }

    // LOAD CMS ITEMS FROM API AND UPDATE THE ADAPTER
    private void loadContents() {
        // Loads only while the adapter is not known to hold every available item (the header
        // aside) and the network is up.
        if (cmsItem != null && (adapter == null || paging == null || adapter.getItemCount() - 1 < paging.totalAvailableContents) && NetworkUtils.isConnected(App.appContext)) {
            // hide emptyState view
            rootView.findViewById(R.id.emptyLayout).setVisibility(View.GONE);

            // Only a later page whose offset exceeds nbContents gets a trailing full-width
            // placeholder; the first load relies on the progress bar alone.
            if (paging != null && adapter != null && pageOffset > paging.nbContents) {
                // add loading item
                final Content loadingItem = new Content();
                loadingItem.urlImage = "loading";
                adapter.insertItem(adapter.getItemCount(), loadingItem);
            }

            // Set before the request so a scroll during the wait cannot start another load.
            isLoading = true;

            // Example: a base URL without "?" becomes "…?from=0&get=N". N is pageSizeLarge rounded
            // down to a multiple of spanCount, so a value of 40 with 3 columns asks for 39 and
            // pages fill whole rows.
            String url = cmsItem.click.urlPage;

            // set offset start param
            if (url.contains("?"))
                url += "&from=" + pageOffset;
            else
                url += "?from=" + pageOffset;

            // set client custom page size
            url += "&get=" + ((App.pageSizeLarge / spanCount) * spanCount);

            // The callbacks hide the bar only while it is VISIBLE, so it must end in that state
            // here.
            progressBar.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            apiClient.request(true, url, null, null, 1, responseCallback);
        } else {
            Logger.error("== cmsItem is null or Network is null ==");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The column update is posted to the handler, so it runs in a later message rather than
        // inside this callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateSpanCount();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Removes the listener that onCreateView re-adds on a reused rootView, so it is never
        // attached twice, and drops pending posts such as loadRunnable.
        if (recyclerView != null)
            recyclerView.removeOnScrollListener(scrollListener);
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The shared image cache is cleared when the fragment itself is destroyed, not just its
        // view.
        App.clearImageCache();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Frees cached images when the system reports low memory.
        App.clearImageCache();
    }
}
