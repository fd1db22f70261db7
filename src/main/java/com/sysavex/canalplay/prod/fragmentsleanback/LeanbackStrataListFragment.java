/*
 * Shows a Leanback browse screen of horizontal content rows for sourceItem. The background follows
 * the selected item, and rows page in more content as the user nears their end. onActivityCreated
 * sets up the adapter and views, then starts StrataLoadTask, which fills the shared strates and
 * rows lists off the UI thread and copies rows into rowsAdapter. The selection listener reads
 * those lists by row id, so row ids, positions in rowsAdapter and indexes in strates must stay
 * equal. Selecting an item sends its image to bitmapCallback, whose blur task swaps the
 * background; clicking an item hands it to LeanbackHelper.launchItem.
 */
package com.sysavex.canalplay.prod.fragmentsleanback;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v17.leanback.app.BrowseFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.DiskCachePolicy;
import unnamed.BitmapCallback;
import unnamed.ViewAnimator;
import unnamed.BitmapBlurrer;
import unnamed.LeanbackHelper;
import unnamed.Content;
import unnamed.Paging;
import unnamed.RowData;
import unnamed.Logger;
import unnamed.HttpRequester;

public class LeanbackStrataListFragment extends android.support.v17.leanback.app.BrowseFragment
{
    private final String logTag = "LEAN_STRATA";

    /**
     * Must be set before onActivityCreated runs: its title names the screen and its click.urlPage
     * is the address StrataLoadTask fetches.
     */
    public Content sourceItem;

    ArrayObjectAdapter rowsAdapter;

    private ImageView backgroundImage;
    private ImageView blurredBackgroundImage;
    ImageView noResultImage;
    ProgressBar progressBar;

    /**
     * True while a paging request is in flight. It is one flag for all rows, so only one row pages
     * at a time. It is reset in both HTTP callbacks and when the selection handler throws.
     */
    private boolean loadingMore;

    /**
     * Parsed strate data, index-aligned with rows: entry i holds the paging info for the row whose
     * header id is i. StrataLoadTask fills both lists on a worker thread.
     */
    final ArrayList<RowData> strates = new ArrayList<>();
    final ArrayList<ListRow> rows = new ArrayList<>();

    final HttpRequester contentRequester = new HttpRequester();

    /**
     * Set by StrataLoadTask when the carrousel signals no result or an inline row has no items.
     * While true, selecting an item no longer loads a background, and the empty-result image is
     * shown after loading.
     */
    boolean noResult = false;
    private AsyncTask<Void, Void, Void> dataLoadTask;
    private AsyncTask blurTask;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        setHeadersState(BrowseFragment.HEADERS_DISABLED);

        setTitle(sourceItem.title);
        rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setAdapter(rowsAdapter);

        backgroundImage = (ImageView) getActivity().findViewById(R.id.imageBackground);
        blurredBackgroundImage = (ImageView) getActivity().findViewById(R.id.imageBackground2);
        noResultImage = (ImageView) getActivity().findViewById(R.id.imageBackgroundNoResult);
        progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBar);
        // The progress bar comes from the activity layout and may be absent; StrataLoadTask hides
        // it again when loading ends.
        if (null != progressBar && progressBar.getVisibility() != View.VISIBLE)
        {
            progressBar.setVisibility(View.VISIBLE);
        }

        // A load left from an earlier call is cancelled, so its onPostExecute does not run and
        // cannot overwrite the rows of the new load.
        if (null != dataLoadTask)
        {
            dataLoadTask.cancel(true);
            dataLoadTask = null;
        }
        // Runs on the thread pool rather than the default serial executor, so it does not queue
        // behind other AsyncTasks.
        dataLoadTask = new StrataLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        setOnItemViewSelectedListener(new android.support.v17.leanback.widget.OnItemViewSelectedListener()
        {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row)
            {
                Logger.debug("idx row: " + row.getId());
                if (item instanceof Content)
                {
                    // 1) Load background image
                    final Content cmsItem = (Content) item;
                    try
                    {
                        App.imageLoader.cancel(backgroundImage);

                        // Prefers the landscape image and falls back to urlImage. If the chosen
                        // URL is null, the replace below throws, the outer catch skips the
                        // background change, and paging below still runs.
                        String bgImageUrl = !TextUtils.isEmpty(cmsItem.urlImageLandscape) ? cmsItem.urlImageLandscape : cmsItem.urlImage;
                        // All four replacements run in order, so a URL such as /1242/1242.jpg has
                        // both its path segment and its file name rewritten.
                        String newUrlImage = bgImageUrl.replace("/1242/", "/1217/").replace("/1244/", "/301/").replace("1242.", "1217.").replace("1244.", "301.");
                        if (!noResult)
                        {
                            try
                            {
                                // The result goes to bitmapCallback rather than straight into a
                                // view, so it can be blurred first; NO_STORE keeps these images
                                // out of the disk cache.
                                App.imageLoader.
                                        load(newUrlImage).
                                        placeholder(new ColorDrawable(Color.TRANSPARENT)).
                                        error(new ColorDrawable(Color.TRANSPARENT)).
                                        cachePolicy(DiskCachePolicy.NO_STORE).
                                        into(bitmapCallback);
                            }
                            catch (OutOfMemoryError outOfMemoryError)
                            {
                                // On memory exhaustion the shared image cache is emptied and this
                                // background is skipped.
                                App.clearImageCache();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                    }

                    // 2) Load more items in this row if necessary
                    int rowId = (int) row.getId();
                    try
                    {
                        // The row id doubles as the index into rowsAdapter and strates. This holds
                        // because StrataLoadTask gives header ids 0, 1, 2 in the order rows are
                        // added.
                        ListRow listRow = (ListRow) rowsAdapter.get(rowId);
                        final ArrayObjectAdapter adapter = (ArrayObjectAdapter) listRow.getAdapter();

                        RowData strata = strates.get(rowId);
                        Logger.debug(">> adapterSize: " + adapter.size() + " - strate: " + strata);
                        if (null != strata)
                        {
                            final Paging paging = strata.paging;

                            // Paging starts when the selected item is within the last three
                            // positions. For example, with 10 items lastItemPosition is 7, so
                            // selecting index 7, 8 or 9 triggers it.
                            int itemPosition = LeanbackHelper.indexOfItem(adapter, cmsItem);
                            int lastItemPosition = adapter.size() - 3;

                            Logger.debug(
                                    "hiihii >> [" + paging.totalAvailableContents + " > 0] && [" + adapter.size() + " < " + paging.totalAvailableContents + "]" +
                                            " && [false?: " + loadingMore + "]" +
                                            " " + "  itemPosition: " + itemPosition + ""
                                            + " - loadMorePosition: " + lastItemPosition + ""
                                            + " - strate: " + strata);
                            // Pages only while the server reports more contents than the row holds
                            // and no other request is pending; a row with totalAvailableContents 0
                            // never pages.
                            if (paging.totalAvailableContents > 0
                                    && adapter.size() < paging.totalAvailableContents
                                    && !loadingMore)
                            {
                                Logger.debug("rowId: " + row.getId() + " pos: " + itemPosition + " - " + lastItemPosition);
                                if (itemPosition >= lastItemPosition)
                                {
                                    // Set before the request so that repeated selections near the
                                    // end do not send duplicate requests.
                                    loadingMore = true;
                                    // Add "LOADING..." item
                                    if (!LeanbackHelper.hasLoadingItem(adapter))
                                    {
                                        // The placeholder is a Content with kind "loading" that
                                        // borrows the first item's image URL.
                                        Content moreItem = new Content();
                                        moreItem.kind = "loading";
                                        moreItem.urlImage = ((Content) adapter.get(0)).urlImage;

                                        adapter.add(moreItem);
                                    }

                                    // The "LOADING..." item at the end is not counted in the offset.
                                    String pagingUrl = paging.urlPage + "&from=" + (adapter.size() - 1) + "&get=" + paging.nbContents;
                                    // With 10 items plus the placeholder the size is 11, so from
                                    // is 10 and the next nbContents items are requested.
                                    contentRequester.request(true, pagingUrl, null, null, 1, new HttpRequester.ResponseCallback()
                                    {
                                        @Override
                                        public void onSuccess(int statusCode, byte[] response)
                                        {
                                            // remove "LOADING..." item
                                            LeanbackHelper.removeLoadingItems(adapter);

                                            try
                                            {
                                                String strResp = new String(response);
                                                JSONObject jsonContent = new JSONObject(strResp);
                                                JSONArray jsonItems = jsonContent.getJSONArray("contents");
                                                ArrayList<Content> items = new ArrayList<Content>();
                                                Content.parseList(items, jsonItems);

                                                // addMissingItems merges the parsed page into the
                                                // row. A parse error leaves the row as it was once
                                                // the placeholder was removed.
                                                LeanbackHelper.addMissingItems(adapter, items);
                                            }
                                            catch (Exception e)
                                            {
                                            }

                                            // Cleared after both success and parse failure, so the
                                            // next selection near the end can page again.
                                            loadingMore = false;
                                        }


                                        @Override
                                        public void onFailure(int statusCode, byte[] response)
                                        {
                                            // remove "LOADING..." item
                                            LeanbackHelper.removeLoadingItems(adapter);

                                            loadingMore = false;
                                        }
                                    });
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Any exception here, such as a row id beyond the end of strates, also
                        // clears the flag so later paging is not blocked.
                        loadingMore = false;
                    }
                }
            }
        });

        setOnItemViewClickedListener(new OnItemViewClickedListener()
        {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row)
            {
                // The loading placeholder is also a Content, so clicks on it reach launchItem too.
                if (item instanceof Content)
                {
                    Content cmsItem = (Content) item;
                    LeanbackHelper.launchItem(getActivity(), cmsItem, itemViewHolder, true);
                }
            }
        });
    }

    /**
     * Receives the background bitmap, blurs it on a worker thread and hands the result to both
     * background views.
     */
    private final BitmapCallback bitmapCallback = new BitmapCallback()
    {
        @Override
        public void onLoaded(final Bitmap bitmap)
        {
            try
            {
                // Only the latest selection's blur should be shown, so a running blur is
                // cancelled; a cancelled AsyncTask skips onPostExecute.
                if (null != blurTask)
                {
                    blurTask.cancel(true);
                    blurTask = null;
                }

                blurTask = new AsyncTask()
                {
                    @Override
                    protected Object doInBackground(Object[] params)
                    {
                        // Blurs with radius 25f, passing the application context rather than the
                        // activity.
                        return BitmapBlurrer.blur(App.appContext, bitmap, 25f);
                    }

                    @Override
                    protected void onPostExecute(Object o)
                    {
                        final Bitmap blurredBitmap = (Bitmap) o;

                        // Both views end up with the blurred bitmap. backgroundImage is hidden
                        // before its image changes and then brought back by fadeInTo, while
                        // blurredBackgroundImage, made visible first, takes the bitmap through
                        // fadeOutAndSetImage.
                        blurredBackgroundImage.setVisibility(View.VISIBLE);
                        backgroundImage.setVisibility(View.GONE);
                        backgroundImage.setImageBitmap(blurredBitmap);
                        ViewAnimator.fadeInTo(backgroundImage, 300, 0.12f);
                        ViewAnimator.fadeOutAndSetImage(blurredBackgroundImage, blurredBitmap);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            catch (Exception e)
            {
            }
        }

        // A failed load leaves the current background unchanged.
        @Override
        public void onFailed()
        {
        }
    };
}
