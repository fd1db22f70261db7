/*
 * Shows a vertically scrolling, paged grid of content items fetched over HTTP, with no header; the
 * adapter style is chosen from the item's display template. onCreateView builds the grid and
 * adapter on first use, resetting the offset and clearing any older adapter. onViewCreated
 * (whenever needsLoad is set) or a posted loadRunnable calls loadContents, which adds a full-width
 * "loading" placeholder on every load after the first and sends the request. responseCallback
 * removes placeholders, updates paging and appends items. Scrolling to the last position moves
 * pageOffset to paging.indexEnd and loads again. isLoading, paging and pageOffset are shared by
 * the listener, loader and callbacks.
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

public final class ContentGridFragment extends Fragment {

    private final String logTag = "LOG_CONT_GRID_FRAG";
    /**
     * Must be set before the view is created; its click.displayTemplate picks both the adapter
     * style and the column table, and click.urlPage is the base request URL.
     */
    public Content cmsItem;
    public boolean needsLoad;
    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    public ContentAdapter adapter;
    public ClickHolder navBar;
    private Paging paging;
    private UniformSpacingDecoration spaceDecoration;
    private boolean isLoading;
    private ProgressBar progressBar;
    private View rootView;
    /**
     * The starting value only sizes the first GridLayoutManager; updateSpanCount replaces it and
     * loadContents uses it to round the page size.
     */
    private int spanCount = 2;
    private final HttpRequester apiClient = new HttpRequester();
    /**
     * Sent as from=; it is reset to 0 when the view is first built and advanced to paging.indexEnd
     * by the scroll listener.
     */
    private int pageOffset = 0;
    public final Handler handler = new Handler();
    /**
     * Shared by every layout manager this fragment builds: a loading placeholder fills the row,
     * and any other item takes one cell.
     */
    private final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            if (adapter.getItem(position).urlImage.equals("loading")) {
                return spanCount;
            } else {
                return 1;
            }
        }
    };
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int numItems = layoutManager.getItemCount();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            // There is no header here, so the raw count is compared with the total. Example: 20
            // items, 50 available and last visible position 19 (the pre-decremented count) start a
            // load.
            if (!isLoading && paging != null && numItems < paging.totalAvailableContents && lastVisibleItem == --numItems) {
                pageOffset = paging.indexEnd;

                loadContents();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (DeviceUtils.isLowMemory() && newState == RecyclerView.SCROLL_STATE_IDLE) {
                Logger.debug("== MEM ==> " + DeviceUtils.getUsedMemoryMb() + "/" + DeviceUtils.getMaxMemoryMb() + " isTime: " + DeviceUtils.isLowMemory());

                // Clears the shared image cache only when scrolling has stopped and memory is
                // reported low.
                App.clearImageCache();
            }
        }
    };
    /**
     * Lets the owner post a load to handler; onDestroyView cancels it if still pending.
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

                // Parsed once, only under the splash host; a missing "navbar" still leaves a
                // non-null holder, so it is not retried.
                if (navBar == null && getActivity() instanceof SplashScreenActivity) {
                    navBar = new ClickHolder();
                    try {
                        ClickHolder.parse(navBar, jsonResults.getJSONObject("navbar"));
                    } catch (JSONException ignore) {
                    }
                    SplashScreenActivity.getInstance();
                    SplashScreenActivity.updateSuggestButton(ContentGridFragment.this);
                }

                // parse vitrine info
                final Vitrine vitrine = new Vitrine();
                // A missing "currentPage" throws to the outer catch, skipping all adapter updates
                // while loading state is still cleared below.
                Vitrine.parse(vitrine, jsonResults.getJSONObject("currentPage"));

                // An "error" template clears the loading state, reveals the app and returns early.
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

                    // The codes CAT-8 and CAT-2 show the empty-state illustration; any other code
                    // shows a dialog with the server's title and text.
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
                // Items are read from a top-level "contents" array.
                Content.parseList(tempItems, jsonResults.getJSONArray("contents"));

                if (paging == null)
                    paging = new Paging();
                try {
                    // A missing or malformed "paging" object keeps the previous page's values.
                    Paging.parse(paging, jsonResults.getJSONObject("paging"));
                } catch (JSONException ignore) {
                }

                // update adapter dataset
                final int adapterSize = adapter.getItemCount();
                for (int i = 0; i < adapterSize; i++) {
                    if (adapter.getItem(i).urlImage.equals("loading"))
                        adapter.removeItem(i);
                }

                // Example: 20 items and 50 available gives 20 < 50, so the page is appended; a
                // total of 0 or less is treated as unknown and also appends.
                if (adapter.getItemCount() < paging.totalAvailableContents || paging.totalAvailableContents <= 0)
                    adapter.addItems(adapter.getItemCount(), tempItems);

                // Re-applies the column count and spacing after the data changes.
                updateSpanCount();
            } catch (Exception ignore) {
            }

            // Reached after a normal page and after any parse exception, so loading always ends
            // here.
            isLoading = false;

            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
                progressBar.setVisibility(View.GONE);

            // The no-data state appears only when the grid is left completely empty.
            if (adapter.getItemCount() <= 0)
                new EmptyState(rootView.findViewById(R.id.emptyLayout), App.appContext).showNoData();

            try {
                SplashScreenActivity.getInstance().revealApp();
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            // Clears loading state, hides the bar, then reports a network error with the HTTP
            // status appended; any exception from the dialog is swallowed.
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
        // rootView is kept across view recreation; only this first build resets the offset, clears
        // any older adapter and creates a new grid.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_contentgrid, container, false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                rootView.findViewById(R.id.compat_shadow_toolbar).setVisibility(View.GONE);

            pageOffset = 0;
            if (adapter != null)
                adapter.clearItems();

            if (cmsItem != null) {
                // init recyclerView and layoutManager
                recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
                layoutManager = new GridLayoutManager(App.appContext, spanCount, GridLayoutManager.VERTICAL, false);
                layoutManager.setSmoothScrollbarEnabled(true);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setVerticalScrollBarEnabled(true);
                recyclerView.setHasFixedSize(true);
                // Below API 21, when no immediate load was requested, the list gets right padding
                // and bottom padding equal to the shared tab height.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !needsLoad)
                    recyclerView.setPadding(0, 0, App.resources.getDimensionPixelSize(R.dimen.margin_small_half), SplashScreenActivity.tabHeightState);

                recyclerView.addOnScrollListener(scrollListener);

                progressBar = (ProgressBar) rootView.findViewById(R.id.loadingProgressBar);

                // Runs before the adapter exists, so only the column count and spacing are set; no
                // span sizes are asked for yet.
                updateSpanCount();

                // create and assign adapter
                if (cmsItem.click.displayTemplate == null)
                    adapter = new ContentAdapter(getActivity(), 1, "contentGrid");
                else {
                    switch (cmsItem.click.displayTemplate) {
                        case "169":
                            adapter = new ContentAdapter(getActivity(), 0, "contentGrid");
                            break;
                        case "section":
                            adapter = new ContentAdapter(getActivity(), 2, "contentGrid");
                            break;
                        case "34":
                        default:
                            adapter = new ContentAdapter(getActivity(), 1, "contentGrid");
                    }
                }

                // The lookup reads the adapter field at call time, so attaching it after the
                // adapter is created is required only before layout starts.
                layoutManager.setSpanSizeLookup(spanSizeLookup);

                recyclerView.setAdapter(adapter);
            } else {
                Logger.error("== cmsItem is null ==");
            }
        } else if (recyclerView != null) {
            // A reused rootView keeps its grid; only the listener removed in onDestroyView is
            // re-added.
            recyclerView.addOnScrollListener(scrollListener);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // needsLoad is not cleared here, so each onViewCreated with the flag set loads again from
        // the current pageOffset.
        if (needsLoad) {
            loadContents();
        }
    }

    /**
     * Same three inputs as the column choice elsewhere: landscape without multi-window, template
     * null or "34" versus any other, and device type 1–3. Any other device type keeps the current
     * count. Example: landscape, template "34", type 1 gives 5 columns.
     */
    public void updateSpanCount() {
        if (cmsItem != null) {
            boolean isMultiWindowMode;
            if (Build.VERSION.SDK_INT >= 24)
                isMultiWindowMode = getActivity().isInMultiWindowMode();
            else isMultiWindowMode = false;

            if (DeviceUtils.isLandscape(App.appContext) && !isMultiWindowMode) {
                if (cmsItem.click.displayTemplate == null || cmsItem.click.displayTemplate.equals("34")) {
                    switch (DeviceUtils.deviceType) {
                        case 1:
                            spanCount = 5;
                            break;
                        case 2:
                            spanCount = 6;
                            break;
                        case 3:
                            spanCount = 6;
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
                            spanCount = 3;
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
            try {
                // The previous decoration is removed first so spacing does not stack; any
                // exception, such as on the first call, is ignored.
                recyclerView.removeItemDecoration(spaceDecoration);
            } catch (Exception ignore) {
            }
            spaceDecoration = new UniformSpacingDecoration(App.resources.getDimensionPixelSize(R.dimen.decorationSpace));
            recyclerView.addItemDecoration(spaceDecoration);
            // The span count is applied after the decoration is swapped.
            layoutManager.setSpanCount(spanCount);
        } else {
            Logger.error("== cmsItem is null ==");
        }
    }

    // LOAD CMS ITEMS FROM API AND UPDATE THE ADAPTER
    private void loadContents() {
        // Loads only while the item count, placeholder included, is below the known total; with no
        // paging or adapter yet, it always tries, network permitting.
        if (cmsItem != null && (adapter == null || paging == null || adapter.getItemCount() < paging.totalAvailableContents) && NetworkUtils.isConnected(App.appContext)) {
            // hide emptyState view
            rootView.findViewById(R.id.emptyLayout).setVisibility(View.GONE);

            // Once a page has arrived, every further load appends a trailing placeholder, which
            // the next onSuccess removes.
            if (paging != null && adapter != null) {
                // add loading item
                final Content loadingItem = new Content();
                loadingItem.urlImage = "loading";
                adapter.insertItem(adapter.getItemCount(), loadingItem);
            }

            isLoading = true;

            // Example: a base URL that already has "?" becomes "…&from=20&get=N", with N being
            // pageSizeLarge rounded down to a multiple of spanCount so pages fill whole rows.
            String url = cmsItem.click.urlPage;

            // set offset start param
            if (url.contains("?"))
                url += "&from=" + pageOffset;
            else
                url += "?from=" + pageOffset;

            // set client custom page size
            url += "&get=" + ((App.pageSizeLarge / spanCount) * spanCount);

            Logger.debug("== loadContents ==> " + url);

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

        // Posted to the handler so the column update runs in a later message, not inside this
        // callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateSpanCount();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Drops pending posts such as loadRunnable or column updates, and removes the listener
        // that onCreateView re-adds on reuse.
        handler.removeCallbacksAndMessages(null);
        if (recyclerView != null)
            recyclerView.removeOnScrollListener(scrollListener);
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Frees cached images when the system reports low memory.
        App.clearImageCache();
    }
}
