/*
 * Shows one page as leanback rows and keeps them current as the user moves around. Once page is
 * set before onActivityCreated, loadRows starts RowsLoadTask or CategoryRowsTask; both fill the
 * shared rows and strates lists in the background and publish rows into rowsAdapter on the UI
 * thread. The selection listener drives header, logo and side menu visibility, loads a blurred
 * background for the selected item, and pages more items into a row when the selection nears its
 * end. onResume reloads or refreshes rows when the activity's refresh flag is set, and onDestroy
 * cancels the paging requester.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v17.leanback.app.RowsFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sysavex.canalplay.LeanbackScreenActivity;
import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SpideoRowsFragment extends RowsFragment {
    /**
     * Parsed strate for each row: index i describes rows.get(i) and, once published, rowsAdapter
     * position i, and the selection listener relies on that alignment.
     */
    public final ArrayList<RowData> strates = new ArrayList<>();
    public Content page;
    public VerticalGridView gridView;
    public ArrayObjectAdapter rowsAdapter;
    /**
     * Filled by the load tasks on a background thread and copied into rowsAdapter in their
     * onPostExecute.
     */
    final ArrayList<ListRow> rows = new ArrayList<>();
    ProgressBar progressBar;
    private ImageView backgroundImage;
    private ImageView backgroundImage2;
    private View headerView;
    private View logoContainer;
    /**
     * Header id of the last selected row; onResume also uses it as an index into strates.
     */
    private int selectedRowId = 0;
    /**
     * The running or last row load task, kept so a new load can cancel it and isLoaded can read
     * its status.
     */
    private AsyncTask<Void, Void, Void> rowsTask;
    private AsyncTask<Void, Void, Void> recommendationTask;
    /**
     * Used for the asynchronous paging requests; onDestroy calls its cancel.
     */
    private final HttpRequester requestManager = new HttpRequester();
    private SuggestCard sideMenu;
    /**
     * Receives the selected item's background bitmap and blurs it off the UI thread before showing
     * it.
     */
    private final BitmapCallback bitmapListener = new BitmapCallback() {
        @Override
        public final void onBitmapLoaded(final Bitmap source) {
            try {
                // stop a previous task
                if (bitmapTask != null) {
                    bitmapTask.cancel(true);
                    bitmapTask = null;
                }

                // Because a cancelled AsyncTask skips onPostExecute, the cancel above keeps an
                // older, slower blur from replacing the background of a newer selection.
                bitmapTask = new AsyncTask<Void, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Void... params) {
                        return BitmapBlurrer.blur(App.appContext, source, 8f);
                    }

                    // Back on the UI thread, the first image view is hidden while it takes the
                    // blurred bitmap and is then handed to ViewAnimator, and the second is shown
                    // and handed the same bitmap.
                    @Override
                    protected void onPostExecute(Bitmap output) {
                        backgroundImage2.setVisibility(View.VISIBLE);
                        backgroundImage.setVisibility(View.GONE);
                        backgroundImage.setImageBitmap(output);
                        ViewAnimator.fadeInTo(backgroundImage, 300, 0.12f);
                        ViewAnimator.fadeOutAndSetImage(backgroundImage2, output);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } catch (Exception e) {
            }
        }

        @Override
        public final void onBitmapFailed() {

        }
    };
    private AsyncTask bitmapTask;
    /**
     * True while a server paging request is in flight; only one runs at a time across all rows,
     * and either callback clears it.
     */
    private boolean loadingMore;
    /**
     * Same guard for the profile-row paging below, kept apart so both kinds can run at once.
     */
    private boolean loadingRecommendations;

    /**
     * Lowers the rows view's right margin by 270 dp converted to pixels. At a density of 2.0 that
     * is 540 px, so a right margin of 0 becomes -540. If the layout params are missing or of
     * another type, the exception is caught and the margin stays as it was.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        final int sideMenuWidth = 270;
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sideMenuWidth, getResources().getDisplayMetrics());
        try {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            marginLayoutParams.rightMargin -= width;
            view.setLayoutParams(marginLayoutParams);
        } catch (Exception e) {

        }
        return view;
    }

    /**
     * Finds the adapter position of the row whose id equals selectedRowId and answers true only
     * when that position is 0. An empty adapter, no match or a non-ListRow item gives false. For
     * example, the carousel built with id 0 at position 0 makes this true while it is selected.
     */
    public final boolean isFirstRowSelected() {
        try {
            int rowsCount = rowsAdapter.size();
            for (int i = 0; i < rowsCount; i++) {
                if (((ListRow) rowsAdapter.get(i)).getId() == selectedRowId) {
                    if (i == 0) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /** The page counts as loaded once its load is over, whether or not it gave rows. */
    public final boolean isLoaded() {
        // rows is filled in the background, so this is already true during a load once its first
        // row is built. With no rows, the current rowsTask must have reached FINISHED; before any
        // load, rowsTask is null and this is false.
        return rows.size() > 0 || (rowsTask != null && rowsTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    /**
     * Needs the activity to be a LeanbackScreenActivity for the grid view, header view and side
     * menu; the views found by id here are looked up in the activity, not in this fragment.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gridView = ((LeanbackScreenActivity) getActivity()).getGridView(this);
        gridView.setClipToPadding(false);
        Logger.debug("gridView: " + gridView);
        // Rows are shown through rowsAdapter with a ListRowPresenter; the load tasks fill it only
        // through the fragment's rows list.
        rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setAdapter(rowsAdapter);
        headerView = ((LeanbackScreenActivity) getActivity()).headerView;
        sideMenu = ((LeanbackScreenActivity) getActivity()).sideMenu;
        logoContainer = getActivity().findViewById(R.id.topRightLogoContainer);
        backgroundImage = (ImageView) getActivity().findViewById(R.id.imageBackground);
        backgroundImage2 = (ImageView) getActivity().findViewById(R.id.imageBackground2);
        progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBar);
        // pixels
        gridView.setPadding(DeviceUtils.dpToPx(getActivity(), -24),
                DeviceUtils.dpToPx(getActivity(), 128),
                DeviceUtils.dpToPx(getActivity(), 24),
                0);
        // page must be assigned before this point; without it no load starts here, and the only
        // other call to loadRows is in onResume.
        if (page != null) {
            loadRows();
        }
        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public final void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

                // A failed cast or a detached activity leaves backPressed false.
                boolean backPressed = false;
                try {
                    backPressed = ((LeanbackScreenActivity) getActivity()).backPressed;
                } catch (Exception e) {

                }

                // The selected row's header id is kept for isFirstRowSelected and onResume.
                selectedRowId = (int)row.getId();

                if (rowsAdapter.size() > 0) {
                    // On the first row, the header and logo fade back in if hidden. The side menu
                    // fades in only for a subscribed user who did not arrive by going back; after
                    // a back press it is hidden at once with its animation cancelled.
                    if (isFirstRowSelected()) {
                        if (headerView.getVisibility() == View.GONE) {
                            ViewAnimator.fadeIn(headerView, 120, 20);
                        }
                        if (logoContainer.getVisibility() == View.GONE) {
                            ViewAnimator.fadeIn(logoContainer, 120, 20);
                        }

                        if (!backPressed) {
                            if (PassSdkHelper.isSubscribed()) {
                                if (sideMenu.frame.getVisibility() == View.GONE) {
                                    ViewAnimator.fadeIn(sideMenu.frame, 120, 20);
                                }
                            }
                        } else {
                            ViewCompat.animate(sideMenu.frame).cancel();
                            sideMenu.frame.setVisibility(View.GONE);
                        }
                    } else {
                        // Leaving the first row fades the header out only when it is fully opaque,
                        // so a header still fading in is left alone; the logo and, for
                        // subscribers, the side menu fade out when visible.
                        if (headerView.getVisibility() == View.VISIBLE && headerView.getAlpha() >= 1.0F) {
                            ViewAnimator.fadeOut(headerView, 120, 0);
                        }
                        if (logoContainer.getVisibility() == View.VISIBLE) {
                            ViewAnimator.fadeOut(logoContainer, 120, 0);
                        }
                        if (PassSdkHelper.isSubscribed()) {
                            if (sideMenu.frame.getVisibility() == View.VISIBLE) {
                                ViewAnimator.fadeOut(sideMenu.frame, 120, 0);
                            }
                        }
                    }
                }

                if (item instanceof Content) {
                    final Content currentContent = (Content) item;

                    try {
                        App.imageLoader.a(backgroundImage);
                        // switch the image format codes in the url
                        String url = !TextUtils.isEmpty(currentContent.urlImageLandscape) ? currentContent.urlImageLandscape : currentContent.urlImage;
                        url = url.replace("/1242/", "/1217/").replace("1242.", "1217.").replace("/1244/", "/301/").replace("1244.", "301.");
                        try {
                            int maxScreenSize = DeviceUtils.getMaxScreenSize(App.appContext);
                            int minScreenSize = DeviceUtils.getMinScreenSize(App.appContext);
                            // The background is requested at a quarter of the screen size: with a
                            // largest side of 1920 and a smallest of 1080 that is 480 by 270.
                            int reqWidth = maxScreenSize / 4;
                            int reqHeight = minScreenSize / 4;
                            // Very large screens are cut down further. A largest side of 5760 and
                            // a smallest of 3240 give 1440 by 810; then 810 * 1280 / 1440 = 720,
                            // divided by 4 gives 180, so the request is 320 by 180.
                            if (reqWidth > 1280) {
                                reqHeight = reqHeight * 1280 / reqWidth;
                                reqWidth = 320;
                                reqHeight /= 4;
                            }

                            String thumborUrl = AppStartup.thumborUrl;
                            if (!TextUtils.isEmpty(thumborUrl) && AppStartup.addThumborPrefix) {

                                String resolution = reqWidth + "x" + reqHeight;

                                thumborUrl = thumborUrl.replace("{resolutionXY}", resolution);
                                thumborUrl += "/smart/";

                                url = url.replace("http://", "");

                                url = thumborUrl + url;
                            }
                            Logger.error(url + " " + reqWidth + "x" + reqHeight);

                            App.imageLoader.a(url).a(reqWidth, reqHeight)
                                    .a(new ColorDrawable(Color.TRANSPARENT))
                                    .b(new ColorDrawable(Color.TRANSPARENT))
                                    .a(DiskCachePolicy.NO_STORE)
                                    .a(bitmapListener);
                        } catch (OutOfMemoryError omex) {
                            // Running out of memory clears the image cache and skips this
                            // background change.
                            App.clearImageCache();
                        }
                    } catch (Exception e) {
                    }

                    // The row's header id is used as its position in both rowsAdapter and strates;
                    // when either lookup is out of range or not a ListRow, the catch below resets
                    // both paging flags.
                    final long rowId = row.getId();

                    try {

                        final ArrayObjectAdapter rowAdapter = (ArrayObjectAdapter) ((ListRow) rowsAdapter.get((int) rowId)).getAdapter();
                        final RowData rowData = strates.get((int) rowId);
                        Logger.debug(">> adapterSize: " + rowAdapter.size() + " - strate: " + rowData);
                        if (rowData != null) {

                            final Paging paging = rowData.paging;

                            // item position
                            final int itemPosition = LeanbackHelper.indexOfItem(rowAdapter, currentContent);
                            // Loading starts when the selection is within the last three items:
                            // with 20 items loadMorePosition is 17, so selecting position 17, 18
                            // or 19 triggers it.
                            final int loadMorePosition = rowAdapter.size() - 3;


                            Logger.debug("hiihii >> [" + paging.totalAvailableContents + " > 0] && [" + rowAdapter.size() + " < " + paging.totalAvailableContents + "] && [false?: " + loadingMore + "]   itemPosition: " + itemPosition + " - loadMorePosition: " + loadMorePosition + " - strate: " + rowData);

                            // Server paging runs only when the strate reports a positive total,
                            // the row holds fewer items than that total, and no other paging
                            // request is in flight.
                            if (paging.totalAvailableContents > 0 && rowAdapter.size() < paging.totalAvailableContents && !loadingMore) {
                                Logger.debug("rowId: " + row.getId() + " pos: " + itemPosition + " - " + loadMorePosition);
                                if (itemPosition >= loadMorePosition) {

                                    loadingMore = true;

                                    // add a loading item if missing
                                    if (!LeanbackHelper.hasLoadingItem(rowAdapter)) {
                                        // The placeholder is a Content with kind "loading" that
                                        // borrows the first item's image URL and goes at the end
                                        // of the row.
                                        final Content content = new Content();
                                        content.kind = "loading";
                                        final Content content1 = (Content) rowAdapter.get(0);
                                        content.urlImage = content1.urlImage;
                                        rowAdapter.add(content);
                                    }

                                    // "from" is the current row size, without the loading item at
                                    // its end, and "get" is the page size the server sent.
                                    String loadMoreUrl = paging.urlPage + "&from=" + (rowAdapter.size() - 1) + "&get=" + paging.nbContents;

                                    // For example, 20 items plus the placeholder give from=20; the
                                    // response's contents are merged into the row by
                                    // LeanbackHelper.addMissingItems.
                                    requestManager.request(true, loadMoreUrl, null, null, 1, new HttpRequester.ResponseCallback() {
                                        @Override
                                        public final void onSuccess(int statusCode, byte[] payload) {
                                            // The placeholder is removed before parsing, so a bad
                                            // response leaves the row without it and still clears
                                            // loadingMore for the next try.
                                            LeanbackHelper.removeLoadingItems(rowAdapter);

                                            try {
                                                ArrayList<Content> list = new ArrayList<>();
                                                String json = new String(payload);
                                                JSONObject jsonObject = new JSONObject(json);
                                                JSONArray jsonArray = jsonObject.getJSONArray("contents");

                                                Content.parseList(list, jsonArray);

                                                LeanbackHelper.addMissingItems(rowAdapter, list);

                                            } catch (Exception e) {

                                            }

                                            loadingMore = false;
                                        }

                                        @Override
                                        public final void onFailure(int statusCode, byte[] payload) {
                                            LeanbackHelper.removeLoadingItems(rowAdapter);
                                            loadingMore = false;
                                        }
                                    });
                                }
                            }


                            // A second, independent pager serves profile rows of type playlists,
                            // watches or like whose paging URL holds [uuid]; it can fire on the
                            // same selection as the one above.
                            if (!loadingRecommendations && !TextUtils.isEmpty(rowData.paging.urlPage) && rowData.paging.urlPage.contains("[uuid]") && !TextUtils.isEmpty(rowData.templateParameters.contentType) && (rowData.templateParameters.contentType.equals("playlists") || rowData.templateParameters.contentType.equals("watches") || rowData.templateParameters.contentType.contains("like"))) {

                                if (itemPosition >= loadMorePosition) {
                                    loadingRecommendations = true;

                                    // If the profile token cannot be read, the URL is used with
                                    // its [uuid] marker still in it.
                                    String loadMoreUrl = paging.urlPage;
                                    try {
                                        loadMoreUrl = paging.urlPage.replace("[uuid]", PassSdkHelper.getDefaultProfileEncodedToken());
                                    } catch (Exception e) {

                                    }
                                    // This pager always asks for 20 items starting at the row's
                                    // current size, and it adds no placeholder.
                                    loadMoreUrl += "?from=" + rowAdapter.size() + "&get=20";

                                    requestManager.request(true, loadMoreUrl, null, null, 1, new HttpRequester.ResponseCallback() {
                                        @Override
                                        public final void onSuccess(int statusCode, byte[] payload) {
                                            LeanbackHelper.removeLoadingItems(rowAdapter);

                                            try {
                                                ArrayList<Content> list = new ArrayList<>();
                                                String json = new String(payload);
                                                JSONObject jsonObject = new JSONObject(json);
                                                JSONArray jsonArray = jsonObject.getJSONArray("contents");

                                                Content.parseList(list, jsonArray);

                                                LeanbackHelper.addMissingItems(rowAdapter, list);

                                            } catch (Exception e) {

                                            }

                                            // Cleared on success and failure alike, as loadingMore
                                            // is above.
                                            loadingRecommendations = false;
                                        }

                                        @Override
                                        public final void onFailure(int statusCode, byte[] payload) {
                                            LeanbackHelper.removeLoadingItems(rowAdapter);
                                            loadingRecommendations = false;
                                        }
                                    });
                                }
                            }
                        }

                    } catch (Exception e) {
                        // Any exception in this block clears both guards, so paging can be retried
                        // on the next selection.
                        loadingMore = false;
                        loadingRecommendations = false;
                    }
                }
            }
        });

        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public final void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                // Only Content items are launched; anything else is ignored.
                if (item instanceof Content) {
                    final Content currentItem = (Content) item;
                    LeanbackHelper.launchItem(getActivity(), currentItem, itemViewHolder, true);
                }
            }
        });
    }

    /**
     * Shows the progress bar and starts the load task that fits the page: RowsLoadTask when it has
     * no children, CategoryRowsTask when it has some. A running task is cancelled and the adapter
     * emptied first; a cancelled AsyncTask skips onPostExecute, so the old task cannot publish its
     * rows over the new ones.
     */
    private void loadRows() {
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // A null children list is replaced by an empty one, so the page is then treated as having
        // no children.
        if (page.children == null) {
            page.children = new ArrayList<>();
        }
        if (page.children.size() <= 0) {
            if (rowsTask != null) {
                rowsTask.cancel(true);
                rowsTask = null;
                rowsAdapter.clear();
            }
            rowsTask = new RowsLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            if (rowsTask != null) {
                rowsTask.cancel(true);
                rowsTask = null;
                rowsAdapter.clear();
            }
            rowsTask = new CategoryRowsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Acts only once per setting of the activity's static refresh flag, which is cleared at once,
     * and only when strates have been parsed.
     */
    @Override
    public final void onResume() {
        super.onResume();
        Logger.debug("onResumue - resfreshSpideoRowsFragment: " + LeanbackScreenActivity.refreshSpideoRowsFragment);
        if (LeanbackScreenActivity.refreshSpideoRowsFragment) {
            LeanbackScreenActivity.refreshSpideoRowsFragment = false;
            if (strates.size() > 0) {
                try {
                    // selectedRowId is read as an index into strates. When that row is a
                    // playlists, watches or like row, every row is reloaded; otherwise only the
                    // recommendation rows are refreshed in place.
                    if (!TextUtils.isEmpty(strates.get(selectedRowId).templateParameters.contentType) && (strates.get(selectedRowId).templateParameters.contentType.equals("playlists") || strates.get(selectedRowId).templateParameters.contentType.equals("watches") || strates.get(selectedRowId).templateParameters.contentType.contains("like"))) {
                        loadRows();
                    } else {
                        final int strateSize = strates.size();
                        if (strateSize > 0) {
                            for (int i = 0; i < strateSize; i++) {
                                final RowData rowData = strates.get(i);
                                // Each strate with content type recommendation gets its own
                                // background task; starting one cancels the previous, so
                                // recommendationTask ends up holding the last one.
                                if (!TextUtils.isEmpty(strates.get(i).templateParameters.contentType) && strates.get(i).templateParameters.contentType.equals("recommendation")) {
                                    if (recommendationTask != null) {
                                        recommendationTask.cancel(true);
                                        recommendationTask = null;
                                    }
                                    final int finalI = i;
                                    recommendationTask = new AsyncTask<Void, Void, Void>() {
                                        @Override
                                        protected final Void doInBackground(Void... params) {
                                            try {

                                                String titleRow = "";
                                                // The strate's paging URL is fetched synchronously
                                                // for the default profile, with [uuid] replaced by
                                                // its encoded token.
                                                String loadMoreUrl = rowData.paging.urlPage;
                                                loadMoreUrl = loadMoreUrl.replace("[uuid]", PassSdkHelper.getDefaultProfileEncodedToken());
                                                byte[] requestResult = HttpRequester.request(false, loadMoreUrl, null, null, 1);
                                                String json = new String(requestResult);
                                                JSONObject jsonObject = new JSONObject(json);
                                                JSONArray jsonArray = jsonObject.getJSONArray("contents");

                                                ArrayList<Content> list = new ArrayList<>();
                                                Content.parseList(list, jsonArray);

                                                // With no contents and a type other than playlists
                                                // or watches, nothing is posted and the old row
                                                // stays.
                                                if (list.size() > 0 || (!TextUtils.isEmpty(rowData.templateParameters.contentType) && rowData.templateParameters.contentType.equals("playlists")) || (!TextUtils.isEmpty(rowData.templateParameters.contentType) && rowData.templateParameters.contentType.equals("watches"))) {

                                                    ImageRatioPresenter presenter;
                                                    if (rowData.templateParameters != null && !TextUtils.isEmpty(rowData.templateParameters.format)) {
                                                        switch (rowData.templateParameters.format) {
                                                            case "169":
                                                                presenter = new ImageRatioPresenter(0, false);
                                                                break;
                                                            case "section":
                                                                presenter = new ImageRatioPresenter(2, false);
                                                                break;
                                                            case "34": // no break
                                                            default:
                                                                presenter = new ImageRatioPresenter(1, false);
                                                                break;
                                                        }
                                                    } else {
                                                        presenter = new ImageRatioPresenter(1, false);
                                                    }

                                                    // The title is rebuilt from the raw strate title
                                                    // with the profile name filled in, and the header id
                                                    // is the strate's index; the strates entry itself is
                                                    // not replaced.
                                                    titleRow = rowData.title.replace("{profile}", PassSdkHelper.getDefaultProfileName());
                                                    HeaderItem headerItem = new HeaderItem(finalI, titleRow);
                                                    final ArrayObjectAdapter adapter = new ArrayObjectAdapter(presenter);
                                                    LeanbackHelper.addMissingItems(adapter, list);
                                                    final ListRow row = new ListRow(headerItem, adapter);
                                                    // The row at position finalI is swapped for the new
                                                    // one, on the UI thread; finalI is the index in
                                                    // strates, taken to equal the adapter position.
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            rowsAdapter.removeItems(finalI, 1);
                                                            rowsAdapter.add(finalI, row);
                                                        }
                                                    });

                                                }

                                            } catch (Exception e) {
                                                // A failed fetch, a parse error or a detached
                                                // activity only logs, and the existing row is kept.
                                                Logger.debug("doInBackground - resfreshSpideoRowsFragment: " + LeanbackScreenActivity.refreshSpideoRowsFragment);
                                            }
                                            return null;
                                        }
                                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.debug("onResumue - resfreshSpideoRowsFragment: " + LeanbackScreenActivity.refreshSpideoRowsFragment);
                }
            }
        }
    }

    /**
     * Calls cancel on the paging requester and clears the shared image cache before the base class
     * tears down.
     */
    @Override
    public final void onDestroy() {
        requestManager.cancel();
        App.clearImageCache();
        super.onDestroy();
    }


}
