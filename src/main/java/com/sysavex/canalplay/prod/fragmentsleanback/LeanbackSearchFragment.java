/*
 * Runs a TV search screen: each text change or submit calls search, which clears the result rows
 * and the parallel strates list, cancels pending requests and, for queries of three or more
 * characters, fetches JSON and builds one ListRow per strate. Selecting a content item does two
 * things: it loads the item's image into blurCallback, which blurs it on a background AsyncTask
 * and swaps it into two activity ImageViews, and, near the end of a row, it fetches the next page
 * using that row's paging data, guarded by the shared loading flag. Clicking an item launches it.
 * Without RECORD_AUDIO permission, voice input goes through an external recognizer whose answer
 * comes back in onActivityResult. rows and strates stay index-aligned, and each row header's id is
 * that index.
 */
package com.sysavex.canalplay.prod.fragmentsleanback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v17.leanback.app.SearchFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.SpeechRecognitionCallback;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AuthManager;
import unnamed.BitmapBlurrer;
import unnamed.BitmapCallback;
import unnamed.Content;
import unnamed.DiskCachePolicy;
import unnamed.HttpRequester;
import unnamed.ImageRatioPresenter;
import unnamed.LeanbackHelper;
import unnamed.Logger;
import unnamed.Analytics;
import unnamed.Paging;
import unnamed.RowData;
import unnamed.ViewAnimator;

public class LeanbackSearchFragment
        extends SearchFragment
        implements SearchFragment.SearchResultProvider
{

    /**
     * Looked up from the host activity in onActivityCreated, so it can be null before then or if
     * the layout lacks the view; each use checks for null.
     */
    ProgressBar progressBar;
    /**
     * True while a next-page request is in flight; it blocks further page fetches until onSuccess,
     * onFailure, the listener's catch or a new search clears it.
     */
    private boolean loading;

    private final String logTag = "LOG_LEAN_SEARCH";

    /**
     * One requester serves both search and page requests, so requester.cancel() in search stops
     * both kinds.
     */
    private final HttpRequester requester = new HttpRequester();
    /**
     * Parsed RowData for each result row, at the same index as its ListRow in rows; the selection
     * listener reads paging data from here by row id.
     */
    final ArrayList<RowData> strates = new ArrayList<RowData>();
    /**
     * Handed to the SearchFragment by getResultsAdapter; created once in onCreate, then cleared
     * and refilled by search.
     */
    public ArrayObjectAdapter rows;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Created before registering the provider so getResultsAdapter never returns null.
        rows = new ArrayObjectAdapter( new ListRowPresenter());

        setSearchResultProvider(this);

        final Activity activity = getActivity();
        final PackageManager manager = activity.getPackageManager();
        // Compares the app's own grant of RECORD_AUDIO through PackageManager.
        boolean hasRecorder = manager.checkPermission(android.Manifest.permission.RECORD_AUDIO, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED;

        if (!hasRecorder)
        {
            // Without audio permission, delegate speech input to an external recognizer activity
            setSpeechRecognitionCallback(new SpeechRecognitionCallback()
            {
                @Override public void recognizeSpeech()
                {
                    Logger.debug("recognizeSpeech");

                    try
                    {
                        // Request code 16 is matched in onActivityResult. If no recognizer
                        // activity exists, the exception is swallowed and voice input does
                        // nothing.
                        startActivityForResult(getRecognizerIntent(), 16);
                    }
                    catch (ActivityNotFoundException e)
                    {
                    }
                }
            });
        }
    }


    @Override public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // These views belong to the activity layout rather than this fragment, so they are found
        // through getActivity once the activity exists.
        progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBar);



        backgroundImage = (ImageView) getActivity().findViewById(R.id.imageBackground);
        blurredBackgroundImage = (ImageView) getActivity().findViewById(R.id.imageBackground2);


        setOnItemViewSelectedListener(new OnItemViewSelectedListener()
        {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row)
            {
                Logger.debug("idx row: " + row.getId());

                if (item instanceof Content) {

                    Content clickedContent = (Content) item;
                    {
                        try
                        {
                            // Cancels any image request tied to backgroundImage before a new load
                            // starts.
                            App.imageLoader.cancel(backgroundImage);

                            String pictureToLoad = clickedContent.urlImageLandscape;
                            // Falls back to urlImage when the landscape url is null or empty; if
                            // urlImage is null as well, the replace calls throw and the outer
                            // catch skips the background update.
                            if (TextUtils.isEmpty(pictureToLoad)) pictureToLoad = clickedContent.urlImage;

                            // Swap the image format ids in the url
                            pictureToLoad = pictureToLoad.replace("/1242/", "/1217/").replace("/1244/", "/301/").replace("1242.", "1217.").replace("1244.", "301.");

                            try
                            {
                                // Loads into blurCallback instead of an ImageView, with
                                // transparent placeholder and error drawables and no disk storage,
                                // so the bitmap goes straight to the blur step.
                                App.imageLoader
                                        .load(pictureToLoad)
                                        .placeholder(new ColorDrawable(Color.TRANSPARENT))
                                        .error(new ColorDrawable(Color.TRANSPARENT))
                                        .diskCachePolicy(DiskCachePolicy.NO_STORE)
                                        .into(blurCallback);
                            } catch (OutOfMemoryError ignored) {

                                // On OutOfMemoryError the image cache is cleared and this
                                // selection gets no new background.
                                App.clearImageCache();

                            }
                        }
                        catch (Exception ignored) { }
                    }



                    // search set each header id to the row's position, so this index reads the
                    // matching entries of rows and strates.
                    int rowIndex = (int) row.getId();
                    try
                    {
                        ArrayObjectAdapter rowAdapter = (ArrayObjectAdapter) ((ListRow) rows.get(rowIndex)).getAdapter();
                        RowData layout = strates.get(rowIndex);

                        try
                        {
                            // Analytics errors are swallowed so paging below still runs.
                            Analytics.trackProperty("prop2", String.valueOf(rowAdapter.size()));
                            Analytics.trackEvent("event1");
                        }
                        catch (Exception ignored) { }

                        if (layout != null)
                        {
                            Paging paging = layout.paging;
                            int contentIndex = LeanbackHelper.indexOfItem(rowAdapter, clickedContent);
                            int marginCount = 3;
                            // Example: with 15 items loaded, from = 12, so selecting index 12, 13
                            // or 14 starts a fetch when totalAvailableContents is above 15 and no
                            // fetch is running.
                            int from = rowAdapter.size() - marginCount;
                            if ((paging.totalAvailableContents > 0) && (rowAdapter.size() < paging.totalAvailableContents) && (from <= contentIndex) && !loading)
                            {
                                // Set before the request starts so selections made while it runs
                                // do not send duplicate page requests.
                                loading = true;
                                int loadedCount = rowAdapter.size();

                                if (!LeanbackHelper.hasLoadingItem(rowAdapter))
                                {
                                    Content content = new Content();
                                    content.kind = "loading";
                                    // get(0) needs at least one item in the row; on an empty row
                                    // it throws and the outer catch resets loading.
                                    content.urlImage = ((Content) rowAdapter.get(0)).urlImage;
                                    rowAdapter.add(content);
                                }

                                // The offset is taken before the loading placeholder is added, so
                                // it counts only the real items. addMissingItems is relied on to skip duplicates.
                                String url = paging.urlPage + "&from=" + loadedCount + "&get=" + paging.nbContents;

                                requester.request(true, url, null, null, 1, new HttpRequester.ResponseCallback()
                                {
                                    @Override
                                    public void onSuccess(int statusCode, byte[] bytes)
                                    {
                                        // The placeholder is removed before parsing, so it goes
                                        // away even when the body cannot be parsed.
                                        LeanbackHelper.removeLoadingItems(rowAdapter);

                                        try
                                        {
                                            String spideoResponse = new String(bytes);
                                            JSONObject jsonObject = new JSONObject(spideoResponse);
                                            JSONArray contents = jsonObject.getJSONArray("contents");
                                            ArrayList<Content> remainingItems = new ArrayList<Content>();
                                            Content.parseList(remainingItems, contents);
                                            LeanbackHelper.addMissingItems(rowAdapter, remainingItems);
                                        }
                                        catch (Exception ignored) { }

                                        // Cleared after both a parsed and an unparsable reply,
                                        // letting the next selection near the end fetch again.
                                        loading = false;
                                    }


                                    @Override
                                    public void onFailure(int statusCode, byte[] bytes)
                                    {
                                        LeanbackHelper.removeLoadingItems(rowAdapter);
                                        loading = false;
                                    }
                                });
                            }
                        }
                    }
                    catch (Exception ignored)
                    {
                        // Reset when the lookup, casts or request setup throw, so one failure does
                        // not stop paging for good.
                        loading = false;
                    }
                }
            }
        });




        //lancement au clic sur la vignette
        setOnItemViewClickedListener(new OnItemViewClickedListener()
        {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row)
            {
                if (item instanceof Content)
                {
                    Content content = (Content) item;
                    // Any Content, including a loading placeholder, is passed on to
                    // LeanbackHelper.launchItem.
                    LeanbackHelper.launchItem(getActivity(), content, itemViewHolder, true);
                }
            }
        });

    }

    private ImageView backgroundImage;
    private ImageView blurredBackgroundImage;
    /**
     * Holds only the latest blur task; each new bitmap cancels the previous task before starting
     * its own.
     */
    private AsyncTask blurTask;

    private final BitmapCallback blurCallback = new BitmapCallback()
    {

        @Override
        public void onBitmapLoaded(final Bitmap backgroundBitmap)
        {

            try
            {
                if (blurTask != null)
                {
                    // A cancelled AsyncTask does not run onPostExecute, so an older blur cannot
                    // overwrite the background of a newer selection.
                    blurTask.cancel(true);
                    blurTask = null;
                }

                blurTask = new AsyncTask()
                {
                    @Override
                    protected Object doInBackground(Object[] objects)
                    {
                        // Blurs with radius 25 off the main thread; the result reaches
                        // onPostExecute on the main thread.
                        return BitmapBlurrer.blur(App.appContext, backgroundBitmap, 25.f);
                    }


                    @Override
                    protected void onPostExecute(Object o)
                    {
                        Bitmap blurred = (Bitmap)o;

                        blurredBackgroundImage.setVisibility(View.VISIBLE);
                        // backgroundImage is hidden before its bitmap changes so the swap is not
                        // seen; the ViewAnimator calls then fade backgroundImage in over 300 ms to
                        // 0.12 and move the blurred bitmap onto the other view.
                        backgroundImage.setVisibility(View.GONE);
                        backgroundImage.setImageBitmap(blurred);

                        ViewAnimator.fadeInTo(backgroundImage, 300, 0.12f);
                        ViewAnimator.fadeOutAndSetImage(blurredBackgroundImage, blurred);

                    }
                };

                // The thread pool executor lets a blur run beside other AsyncTasks instead of
                // queuing behind them on the serial default executor.
                blurTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            catch (Exception e)
            {
            }
        }


        @Override
        public void onError()
        {

        }
    };



    public final boolean hasResults()
    {
        // Counts rows, so a row with no items (titled with " : aucun.") still counts as a result.
        return rows.size() > 0;
    }

    @Override public ObjectAdapter getResultsAdapter()
    {
        // Hides the progress bar whenever the framework asks for the results adapter.
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        return rows;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger.debug("onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);

        switch (requestCode) {
            case 16: {
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        // Passes the recognizer's result intent to the SearchFragment with submit
                        // set, so the spoken text becomes the query and is submitted.
                        setSearchQuery(data, true);
                        break;
                    }

                    case Activity.RESULT_CANCELED: {

                        // When speech input is cancelled and no rows are shown, the back press is
                        // forwarded to the activity.
                        if (!hasResults()) {
                            Logger.debug("Delegating BACK press from recognizer");
                            try {
                                getActivity().onBackPressed();
                            } catch (Exception ignored) {

                            }
                        }

                        break;
                    }
                }
            }
        }
    }




    private void search(String query)
    {
        // Clearing happens on every call, even for short queries, so deleting text below three
        // characters empties the results.
        rows.clear();
        strates.clear();

        // Cancels any pending search so a reply to an earlier query can't add rows after
        // this one. A cancelled page request never answers, so its loading flag is cleared here.
        requester.cancel();
        // Without this reset, a cancelled page request would leave loading true and block paging
        // in the new results.
        loading = false;

        // Example: "ab" clears the results and returns without a request; "abc" goes on to fetch.
        if (TextUtils.isEmpty(query) || (query.length() < 3)) return;

        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(query) && (query.length() >= 3))
        {
            // Spaces become "+" before URL encoding; for "star wars" this gives "star+wars", which
            // URLEncoder turns into "star%2Bwars". If encoding throws, the unencoded query is
            // used.
            query = query.replace(" ", "+");

            try
            {
                query = URLEncoder.encode(query, "UTF-8");
            }
            catch (Exception ignored) { }

            // Path is the base url, two string resources, the auth token and the query, asking for
            // the first 15 contents from offset 0.
            String searchUrl = App.baseUrl + App.resources.getString(R.string.spideo_path) + App.resources.getString(R.string.spideo_search) + AuthManager.token+"/"+query+"?get=15&from=0";

            Logger.debug("== searchUrl ==> " + searchUrl);

            requester.request(true, searchUrl, null, null, 1, new HttpRequester.ResponseCallback()
            {
                @Override
                public void onSuccess(int statusCode, byte[] response)
                {
                    // A null or empty body returns early, adding no rows.
                    if ((response == null) || (response.length <= 0)) return;

                    try
                    {
                        JSONObject spideoResponse = new JSONObject(new String(response));
                        // This local name hides the field, which is why the field is reached
                        // through LeanbackSearchFragment.this below.
                        JSONArray strates = spideoResponse.getJSONArray("strates");
                        int rowCount = strates.length();
                        if (rowCount > 1) Logger.debug("== searchUrl ==> ###!! " + rowCount + " strates in search result !!###");
                        for (int i = 0; i < rowCount; i++)
                        {
                            RowData layout = new RowData();
                            RowData.parse(layout, strates.getJSONObject(i));

                            final ImageRatioPresenter presenter;
                            // The format string picks the presenter argument: "169" gives 0, "34"
                            // gives 1, anything else -1.
                            switch (layout.templateParameters.format)
                            {
                                case "169":
                                    presenter = new ImageRatioPresenter(0, true);
                                    break;
                                case "34":
                                    presenter = new ImageRatioPresenter(1, true);
                                    break;
                                default:
                                    presenter = new ImageRatioPresenter(-1, true);
                                    break;
                            }
                            final ArrayObjectAdapter rowAdapter = new ArrayObjectAdapter(presenter);

                            JSONArray contents = strates.getJSONObject(i).getJSONArray("contents");
                            int contentCount = contents.length();
                            int index = 0;
                            for (int j = 0; j < contentCount; j++)
                            {
                                Content content = new Content();
                                Content.parse(content, contents.getJSONObject(j));

                                if (!TextUtils.isEmpty(content.title))
                                {
                                    // Removes every "null " substring from the title.
                                    content.title = content.title.replace("null ", "");
                                }

                                // Disabled contents are skipped, and index counts only kept items,
                                // so the row holds them contiguously.
                                if (content.disabled) continue;

                                rowAdapter.add(index++, content);
                            }

                            String title = layout.title;
                            if (!TextUtils.isEmpty(title)) title = title.replace("+", " ");
                            // An empty row is still added, with " : aucun." appended to its
                            // header.
                            if (rowAdapter.size() <= 0) title += " : aucun.";
                            // The header id i equals the row's position in rows because rows was
                            // cleared in search and rows are appended in order.
                            HeaderItem headerItem = new HeaderItem(i, title);
                            rows.add(new ListRow(headerItem, rowAdapter));

                            // Appended in the same order as rows, keeping the two lists aligned
                            // for the selection listener.
                            LeanbackSearchFragment.this.strates.add(layout);

                        }
                    }
                    catch (JSONException ignored) { }

                    if (progressBar != null) progressBar.setVisibility(View.GONE);
                }



                @Override
                public void onFailure(int statusCode, byte[] response)
                {
                    if (progressBar != null) progressBar.setVisibility(View.GONE);
                }
            });
        }
    }


    @Override public boolean onQueryTextChange(String newQuery)
    {
        // Every text change runs a full search, cancelling requests for the previous text.
        search(newQuery);
        return true;
    }


    @Override
    public boolean onQueryTextSubmit(String query)
    {
        Logger.info(String.format("Search Query Text Submit %s", query));
        // Submit runs the same search as a text change.
        search(query);
        return true;
    }
}
