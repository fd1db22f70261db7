/*
 * Shows one collection as a paged grid under a sized header image, and reports the view to an
 * app-indexing client. handleIntent reads the title and page URL from the intent and starts the
 * indexing view. setupViews then sizes the header and resets the adapter, and loadPage requests
 * the first 100 items. responseCallback parses each JSON page, puts a full-width header row first,
 * appends contents and keeps a Paging object. scrollListener asks for the next page from
 * paging.indexEnd once the last row is visible, and onStop ends the indexing view that
 * handleIntent started.
 */
package com.sysavex.canalplay.prod.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;
import com.sysavex.canalplay.prod.views.plaid.widget.ElasticDragDismissFrameLayout;

import java.text.Normalizer;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Action;
import unnamed.Analytics;
import unnamed.AppIndex;
import unnamed.ContentAdapter;
import unnamed.Content;
import unnamed.DeviceUtils;
import unnamed.EmptyState;
import unnamed.FirstItemSpacingDecoration;
import unnamed.HttpRequester;
import unnamed.Logger;
import unnamed.MessageDialog;
import unnamed.Paging;
import unnamed.ShowDetail;
import unnamed.SmartLockApiClient;
import unnamed.PassSdkHelper;
import unnamed.ToastHelper;
import unnamed.ViewAnimator;
import unnamed.Vitrine;

/**
 * Collection activity
 */
public class CollectionActivity extends BaseNoCastActivity
{
    private final String logTag = "LOG_COLLECTION_ACT";
    /**
     * Base URIs for the indexing action; handleIntent and onStop each append the same indexingUrl
     * path, so the start and end calls describe one view.
     */
    private static final Uri siteUri = Uri.parse("http://www.vodstream.example/");
    private static final Uri appUri = Uri.parse("android-app://com.sysavex.canalplay.prod/http/www.vodstream.example/");

    private SmartLockApiClient googleApiClient;
    private String indexingUrl;
    private String collectionTitle;
    private String headerImageUrl;
    private String itemUrlPage;
    /**
     * Package-private because IndexEndCallback reads it when logging; holds the ASCII-only title
     * computed in handleIntent.
     */
    String collectionName;
    private ShowDetail collectionDetail;
    /**
     * Last parsed paging block. It is null until the first successful response and set back to
     * null when setupViews reuses the adapter, which loadPage treats as loading from the start.
     */
    private Paging paging;
    private Toolbar toolbar;
    private final HttpRequester httpClient = new HttpRequester();
    private RecyclerView recyclerView;
    private RelativeLayout headerLayout;
    private GridLayoutManager gridLayoutManager;
    private Handler handler = new Handler();
    private ContentAdapter adapter;
    /**
     * Grid column count; updateSpanCount changes it per device type and orientation, and
     * spanSizeLookup reads it so full-width rows follow the change.
     */
    private int spanCount = 2;
    private final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup()
    {
        @Override
        public int getSpanSize(int position) {
            // The header row and the "loading" placeholder fill a whole row, and every other
            // content takes one column. With spanCount 3, a header plus five items lays out as one
            // header row, then rows of 3 and 2.
            return adapter.getItem(position).kind.equals("header") ? spanCount : (adapter.getItem(position).urlImage.equals("loading") ? spanCount : 1);
        }
    };
    /**
     * Offset sent as the from parameter: 0 for the first page, then set to paging.indexEnd before
     * each further page.
     */
    private int pagingFrom = 0;
    /**
     * True while a request is in flight, so onScrolled does not start a second request for the
     * same page; every response path clears it.
     */
    private boolean isLoading;
    private ProgressBar progressBar;
    /**
     * Called by the adapter once the header row is bound. It hides the spinner and fades in the
     * list and header, which setupViews left invisible.
     */
    private final ContentAdapter.HeaderBoundListener headerImageListener = new ContentAdapter.HeaderBoundListener()
    {
        @Override
        public void onHeaderBound()
        {
            Logger.debug("== onHeaderImageLoaded ==");
            progressBar.setVisibility(View.GONE);
            ViewAnimator.fadeIn(recyclerView, 250, 350);
            ViewAnimator.fadeIn(headerLayout, 250, 350);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_collection);

        // ToolBar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null)
        {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(null);
        }

        // Drag
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // The drag-dismiss layout and its fader are created only on Lollipop and later;
            // onResume and onPause use the same version check before touching them.
            dragDismissLayout = (ElasticDragDismissFrameLayout) findViewById(R.id.draggableFrame);
            dragListener = new ElasticDragDismissFrameLayout.ChromeFader(this);
        }

        // Built once per activity; handleIntent connects it for each collection and onStop
        // disconnects it.
        googleApiClient = new SmartLockApiClient.ApiClientBuilder(this).addApi(AppIndex.API).build();

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A new intent reuses this instance, so handleIntent clears the old items and reloads for
        // the new collection.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent)
    {
        updateNavigationIcon(this, toolbar);

        if (intent != null)
        {
            // Non-null only on a repeated intent; clearing it keeps the previous collection's
            // items off screen while the new page loads.
            if (adapter != null)
            {
                adapter.clearItems();
            }
            if (progressBar != null)
            {
                progressBar.setVisibility(View.VISIBLE);
            }
            
            collectionTitle = intent.getStringExtra("INTENT_COLLECTION_TITLE");
            itemUrlPage = intent.getStringExtra("INTENT_ITEM_URLPAGE");

            // App indexing
            try
            {
                // Strip accents and keep only ASCII characters
                char[] asciiChars = new char[collectionTitle.length()];
                // NFD splits accented letters into a base letter plus combining marks. The loop
                // keeps chars up to U+007F, so "Été Noir" becomes "Ete Noir".
                String normalizedString = Normalizer.normalize(collectionTitle, Normalizer.Form.NFD);
                int asciiLength = 0;
                for (int i = 0; i < normalizedString.length(); i++)
                {
                    char c = normalizedString.charAt(i);
                    if (c <= '\u007f')
                    {
                        asciiChars[asciiLength++] = c;
                    }
                }
                String asciiTitle = new String(asciiChars, 0, asciiLength);

                // The kind is the last path segment without ".json", so ".../list.json" gives
                // "list".
                String kind = itemUrlPage.substring(itemUrlPage.lastIndexOf("/") + 1);
                kind = kind.replace(".json", "");

                // Example: kind "list" and title "Ete Noir" give "collections/list-ete-noir". A
                // title such as "A - B" first yields "a---b", which the next line collapses to
                // "a-b".
                String myIndexingUrl = "collections/" + kind + "-" + asciiTitle.toLowerCase().replace(" ", "-");
                myIndexingUrl = myIndexingUrl.replace("---", "-");
                collectionName = asciiTitle;
                indexingUrl = myIndexingUrl;

                Uri myAppUri = appUri.buildUpon().appendPath(myIndexingUrl).build();
                Uri mySiteUri = siteUri.buildUpon().appendPath(myIndexingUrl).build();

                googleApiClient.connect();

                Action viewAction = Action.newAction(Action.TYPE_VIEW, asciiTitle, mySiteUri, myAppUri);

                // IndexStartCallback only logs the result. A null title or page URL throws inside
                // this block; the broad catch skips indexing only, and the page URL is checked
                // again below.
                AppIndex.AppIndexApi.start(googleApiClient, viewAction).setResultCallback(new IndexStartCallback(this, asciiTitle));
            }
            catch (Exception ignore) {}

            // Without a page URL nothing can be loaded, so the activity shows an error toast and
            // finishes.
            if (!TextUtils.isEmpty(itemUrlPage))
            {
                Logger.debug("== URLPage ==> " + itemUrlPage);
                setupViews(false);
            }
            else
            {
                ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), Toast.LENGTH_SHORT);
                this.finish();
            }
        }
        else
        {
            ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), Toast.LENGTH_SHORT);
            this.finish();
        }
    }

    /**
     * Prepares the header and list for a fresh load. It runs on each intent and, with
     * isConfigChange true, after each configuration change. The views and layout manager are
     * created once; later calls only resize the header and reset paging state before calling
     * loadPage.
     */
    private void setupViews(boolean isConfigChange)
    {
        if (progressBar == null)
        {
            progressBar = (ProgressBar) findViewById(R.id.loadingProgressBar);
        }
        if (progressBar != null)
        {
            progressBar.setVisibility(View.VISIBLE);
        }

        // RecyclerView
        if (recyclerView == null)
        {
            recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

            gridLayoutManager = new GridLayoutManager(App.appContext, spanCount, GridLayoutManager.VERTICAL, false);
            gridLayoutManager.setSmoothScrollbarEnabled(true);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setVerticalScrollBarEnabled(true);
            recyclerView.setHasFixedSize(true);
            // Removing before adding keeps a single copy of the scroll listener attached.
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
            gridLayoutManager.setSpanSizeLookup(spanSizeLookup);

            // Manage first item
            int spacing = App.resources.getDimensionPixelSize(R.dimen.margin_content_row);
            FirstItemSpacingDecoration decoration = new FirstItemSpacingDecoration(spacing);
            recyclerView.addItemDecoration(decoration);
        }
        // Stays hidden until headerImageListener fades it in after the header row binds.
        recyclerView.setVisibility(View.INVISIBLE);

        // Header
        TextView titleText = (TextView) findViewById(R.id.titleBar);
        if (titleText != null)
        {
            titleText.setTypeface(CPlayFont.fontLight);
        }

        if (headerLayout == null)
        {
            headerLayout = (RelativeLayout) findViewById(R.id.headerLayout);
        }
        if (headerLayout != null)
        {
            headerLayout.setVisibility(View.INVISIBLE);
        }

        // Multi-window mode is only queried on N and later; older versions count as full screen.
        boolean isMultiWindowMode = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            isMultiWindowMode = isInMultiWindowMode();
        }
        int headerHeight = 0;
        // Header height is the screen width times an image aspect ratio, minus the pixel value
        // DeviceUtils.dpToPx gives for 25 on Lollipop and later. Example: width 1080 in portrait
        // gives 1080 * 360 / 640 = 607 before that subtraction (integer division).
        if (DeviceUtils.deviceType == 1)
        {
            if (DeviceUtils.isLandscape(App.appContext) && !isMultiWindowMode)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    if (isMultiWindowMode)
                    {
                        headerHeight = DeviceUtils.getScreenWidth(App.appContext) * 360 / 640 - DeviceUtils.dpToPx(App.appContext, 25.0F); // 640x360
                    }
                    else
                    {
                        headerHeight = DeviceUtils.getScreenWidth(App.appContext) * 528 / 2048 - DeviceUtils.dpToPx(App.appContext, 25.0F); // 2048x528
                    }
                }
                else
                {
                    headerHeight = DeviceUtils.getScreenWidth(App.appContext) * 528 / 2048; // 2048x528
                }

                // For device type 1 the title text is shown only in landscape outside
                // multi-window; in the other branch it is cleared and hidden.
                if (titleText != null)
                {
                    titleText.setText(collectionTitle);
                    titleText.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    headerHeight = DeviceUtils.getScreenWidth(App.appContext) * 360 / 640 - DeviceUtils.dpToPx(App.appContext, 25.0F); // 640x360
                }
                else
                {
                    headerHeight = DeviceUtils.getScreenWidth(App.appContext) * 360 / 640; // 640x360
                }

                if (titleText != null)
                {
                    titleText.setText(null);
                    titleText.setVisibility(View.GONE);
                }
            }
            Logger.debug("header PHONE/portrait");
        }
        else
        {
            // Other device types pick the ratio by orientation alone and show the title text in
            // both orientations.
            if (DeviceUtils.isLandscape(App.appContext))
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    headerHeight = DeviceUtils.getScreenWidth(App.appContext) * 528 / 2048 - DeviceUtils.dpToPx(App.appContext, 25.0F); // 2048x528
                }
                else
                {
                    headerHeight = DeviceUtils.getScreenWidth(App.appContext) * 528 / 2048; // 2048x528
                }
            }
            else
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    // Example: width 1536 in portrait gives 1536 * 220 / 640 = 528 before the
                    // subtraction.
                    headerHeight = DeviceUtils.getScreenWidth(App.appContext) * 220 / 640 - DeviceUtils.dpToPx(App.appContext, 25.0F); // 640x220
                }
                else
                {
                    headerHeight = DeviceUtils.getScreenWidth(App.appContext) * 220 / 640; // 640x220
                }
            }

            if (titleText != null)
            {
                titleText.setText(collectionTitle);
                titleText.setVisibility(View.VISIBLE);
            }
        }

        headerLayout.getLayoutParams().height = headerHeight;

        // Adapter
        if (adapter == null)
        {
            // useLargeImages is set once, when the adapter is created and before it is attached.
            adapter = new ContentAdapter(this, "contentGrid", headerImageListener);
            adapter.useLargeImages = true;
            recyclerView.setAdapter(adapter);
        }
        else
        {
            // Reuse path. scrollOffset and the header translation go back to 0 so the header lines
            // up with the top of the emptied list.
            adapter.clearItems();
            paging = null;
            pagingFrom = 0;
            scrollOffset = 0;
            ViewCompat.setTranslationY(headerLayout, 0);
        }

        // The adapter has just been cleared, so this request starts again from the first item.
        loadPage(isConfigChange);
        Analytics.trackEvent("event3");
    }

    /**
     * Picks the grid column count from device type and orientation, with multi-window counted as
     * portrait, and applies it to the layout manager. Within each case the last assignment is the
     * one kept. Type 1 gets 5 columns in landscape and 3 otherwise, type 2 gets 6 and 4, and type
     * 3 gets 6 and 4. Any other type keeps the current count.
     */
    private void updateSpanCount()
    {
        if (itemUrlPage != null)
        {
            boolean isMultiWindowMode = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                isMultiWindowMode = isInMultiWindowMode();
            }

            if (DeviceUtils.isLandscape(App.appContext) && !isMultiWindowMode)
            {
                switch (DeviceUtils.deviceType)
                {
                    case 1:
                        spanCount = 4;
                        spanCount = 5;
                        spanCount = 5;
                        break;

                    case 2:
                        spanCount = 4;
                        spanCount = 5;
                        spanCount = 6;
                        break;

                    case 3:
                        spanCount = 5;
                        spanCount = 6;
                        spanCount = 6;
                        break;
                }
            }
            else
            {
                switch (DeviceUtils.deviceType)
                {
                    case 1:
                        spanCount = 2;
                        spanCount = 3;
                        spanCount = 3;
                        break;

                    case 2:
                        spanCount = 4;
                        spanCount = 4;
                        spanCount = 4;
                        break;

                    case 3:
                        spanCount = 5;
                        spanCount = 4;
                        spanCount = 4;
                        break;
                }
            }
            gridLayoutManager.setSpanCount(spanCount);
        }
        else
        {
            Logger.error("== cmsItem is null ==");
        }
    }

    /**
     * Requests one page of up to 100 items starting at pagingFrom. Item counts subtract 1 for the
     * header row: with 41 items shown and 120 reported, 40 < 120, so another page is fetched.
     */
    private void loadPage(boolean isConfigChange)
    {
        // Loads when there is no paging yet, when fewer items are shown (the header aside) than the
        // server reports, or on a config change for subscribed users.
        if ((itemUrlPage != null && (adapter == null || (adapter != null && paging == null) || (paging != null && adapter != null && adapter.getItemCount() - 1 < paging.totalAvailableContents))) || (isConfigChange && PassSdkHelper.isSubscribed()))
        {
            // LoadMore
            if (paging != null && adapter != null)
            {
                // When paging exists this is a follow-up page, so a full-width "loading"
                // placeholder is appended; the response handler removes it.
                Content item = new Content();
                item.urlImage = "loading";
                adapter.insertItem(adapter.getItemCount(), item);
            }

            isLoading = true;

            // Example: "list.json" with pagingFrom 100 becomes "list.json?from=100&get=100"; a URL
            // that already has a query gets "&from=" instead.
            String temp = itemUrlPage;
            if (temp.contains("?"))
            {
                temp += "&from=" + pagingFrom + "&get=100";
            }
            else
            {
                temp += "?from=" + pagingFrom + "&get=100";
            }

            // The result arrives in responseCallback, which clears isLoading on each of its paths.
            httpClient.request(true, temp, null, null, 1, responseCallback);
        }
        else
        {
            Logger.error("== cmsItem is null or Network is null ==");
        }
    }

    /**
     * Handles one page of JSON. The currentPage block decides between the error path and normal
     * content; otherwise detail, contents and paging are read and the header row and items are
     * added to the adapter. Any exception while doing this shows the network error dialog with the
     * response code.
     */
    private final HttpRequester.ResponseCallback responseCallback = new HttpRequester.ResponseCallback()
    {
        @Override
        public void onSuccess(int responseCode, byte[] responseBody)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(new String(responseBody));

                Vitrine vitrine = new Vitrine();
                Vitrine.parse(vitrine, jsonObject.getJSONObject("currentPage"));

                // An error template ends this response. Codes containing "CAT-" or "cat-" show the
                // empty-state view, and others show a dialog with the server's title and text.
                if (vitrine.displayTemplate != null && vitrine.displayTemplate.equals("error"))
                {
                    MessageDialog messageDialog = new MessageDialog();
                    try
                    {
                        messageDialog.title = jsonObject.getString("title");
                    }
                    catch (JSONException ignore) {}
                    try
                    {
                        messageDialog.message = jsonObject.getString("text");
                    }
                    catch (JSONException ignore) {}
                    try
                    {
                        messageDialog.extra = jsonObject.getString("code");
                    }
                    catch (JSONException ignore) {}

                    if (messageDialog.extra.contains("CAT-") || messageDialog.extra.contains("cat-"))
                    {
                        EmptyState emptyState = new EmptyState(findViewById(R.id.emptyLayout), App.appContext);
                        emptyState.showLabyrinth(true);

                        if (progressBar != null)
                        {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        MessageDialog.showMessage(CollectionActivity.this, messageDialog.title, messageDialog.message);
                    }
                    // Placeholders are removed from the end backwards so that removing one does
                    // not shift the indices still to be checked.
                    for (int i = adapter.getItemCount() - 1; i >= 0; i--)
                    {
                        if ("loading".equals(adapter.getItem(i).urlImage))
                        {
                            adapter.removeItem(i);
                        }
                    }
                    isLoading = false;
                    return;
                }

                // Detail
                collectionDetail = new ShowDetail();
                ShowDetail.parse(collectionDetail, jsonObject.getJSONObject("detail"));

                // Contents
                ArrayList<Content> items = new ArrayList<>();
                Content.parseList(items, jsonObject.getJSONObject("detail").getJSONArray("contents"));

                // Paging
                if (paging == null)
                {
                    // Paging is created once and updated in place; a missing paging block leaves
                    // the previous values.
                    paging = new Paging();
                }

                try
                {
                    Paging.parse(paging, jsonObject.getJSONObject("paging"));
                }
                catch (JSONException ignore) {}

                // Remove the loading item
                int size = adapter.getItemCount();
                for (int i = 0; i < size; i++)
                {
                    Content item = adapter.getItem(i);
                    if ("loading".equals(item.urlImage))
                    {
                        adapter.removeItem(i);
                    }
                }
                Logger.debug("== tempItems.size() ==> " + items.size());

                // Header Image
                try
                {
                    // URLImageCollection is preferred and URLImage is the fallback; if neither is
                    // present, headerImageUrl keeps its previous value.
                    headerImageUrl = jsonObject.getJSONObject("detail").getJSONObject("informations").getString("URLImageCollection");
                }
                catch (JSONException ignore)
                {
                    try
                    {
                        headerImageUrl = jsonObject.getJSONObject("detail").getJSONObject("informations").getString("URLImage");
                    }
                    catch (JSONException ignore2) {}
                }

                boolean isMultiWindowMode = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    isMultiWindowMode = isInMultiWindowMode();
                }

                if (headerImageUrl != null)
                {
                    Logger.debug("== URLImage ==> ## ==> " + headerImageUrl);
                    // Path segments are rewritten to pick an image variant. Landscape maps "617"
                    // and "1226" to "303", and portrait on other device types maps "303" to "617".
                    // Type 1 is rewritten only in landscape outside multi-window; otherwise its
                    // URL stays as sent.
                    if (DeviceUtils.deviceType != 1)
                    {
                        if (DeviceUtils.isLandscape(App.appContext))
                        {
                            headerImageUrl = headerImageUrl.replace("/617/", "/303/");
                            headerImageUrl = headerImageUrl.replace("617.", "303.");

                            headerImageUrl = headerImageUrl.replace("/1226/", "/303/");
                            headerImageUrl = headerImageUrl.replace("1226.", "303.");
                        }
                        else
                        {
                            // Portrait
                            headerImageUrl = headerImageUrl.replace("/303/", "/617/");
                            headerImageUrl = headerImageUrl.replace("303.", "617.");
                        }
                    }
                    else
                    {
                        if (DeviceUtils.isLandscape(App.appContext) && !isMultiWindowMode)
                        {
                            // Landscape
                            headerImageUrl = headerImageUrl.replace("/617/", "/303/");
                            headerImageUrl = headerImageUrl.replace("617.", "303.");

                            headerImageUrl = headerImageUrl.replace("/1226/", "/303/");
                            headerImageUrl = headerImageUrl.replace("1226.", "303.");
                        }
                    }
                    Logger.debug("== URLImage ==> " + headerImageUrl);
                }

                // Header item
                if (adapter.getItemCount() == 0)
                {
                    ContentAdapter myAdapter = adapter;
                    String myHeaderImageUrl = headerImageUrl;
                    Content headerItem = new Content();
                    headerItem.kind = "header";
                    headerItem.urlImage = myHeaderImageUrl;
                    myAdapter.insertItem(0, headerItem);
                }

                // Items are appended while fewer are shown than reported, or when the reported
                // total is 0 or less. Example: 101 items shown (header plus 100) and 250 reported
                // gives 100 < 250, so the page is added.
                if (adapter.getItemCount() - 1 < paging.totalAvailableContents || paging.totalAvailableContents <= 0)
                {
                    adapter.addItems(adapter.getItemCount(), items);
                }

                // Recomputed after each page so the column count matches the current orientation.
                updateSpanCount();
            }
            catch (Exception ex)
            {
                try
                {
                    MessageDialog.showMessage(CollectionActivity.this, App.resources.getString(R.string.error), App.resources.getString(R.string.no_network_error) + "\n\nCode " + responseCode);
                }
                catch (Exception ignore) {}
            }
            isLoading = false;
        }

        @Override
        public void onFailure(int responseCode, byte[] errorResponse)
        {
            // Cleared first so a later scroll can retry from the same pagingFrom.
            isLoading = false;
            try
            {
                MessageDialog.showMessage(CollectionActivity.this, App.resources.getString(R.string.error), App.resources.getString(R.string.no_network_error) + "\n\nCode " + responseCode);
            }
            catch (Exception ignore) {}
        }
    };

    // ---------- SCROLL ---------- //

    private int scrollOffset = 0;
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            // Sub-paging event
            try
            {
                // This is the adapter's total item count (the header among them), not just the
                // visible ones. A new page is requested only when the last item is visible and more
                // are reported on the server.
                int visibleItemCount = gridLayoutManager.getItemCount();
                int lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();

                // Example: 101 items in the adapter, 250 reported and last visible position 100.
                // Not loading, 100 < 250 and 100 == 100, so the next page starts at
                // paging.indexEnd.
                if ((!isLoading && paging != null) && (visibleItemCount - 1 < paging.totalAvailableContents) && (lastVisibleItem == (visibleItemCount - 1)))
                {
                    pagingFrom = paging.indexEnd;
                    loadPage(false);
                }
            }
            catch (Exception ignore) {}

            // Move the header with the list
            scrollOffset += dy;
            // scrollOffset is the running sum of dy since the last reset in setupViews, so the
            // header moves up exactly as far as the list has scrolled.
            ViewCompat.setTranslationY(headerLayout, -scrollOffset);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            super.onScrollStateChanged(recyclerView, newState);
            // Fullscreen is re-applied on every scroll state change.
            DeviceUtils.enterFullscreen(CollectionActivity.this);

            // Clear the image cache when scrolling stops on low-memory devices
            if (DeviceUtils.isLowMemory() && newState == RecyclerView.SCROLL_STATE_IDLE)
            {
                Logger.debug("== MEM ==> " + DeviceUtils.getUsedMemoryMb() + "/" + DeviceUtils.getMaxMemoryMb() + " isTime: " + DeviceUtils.isLowMemory());
                App.clearImageCache();
            }
        }
    };

    // ---------- DRAG ---------- //

    private ElasticDragDismissFrameLayout dragDismissLayout;
    /**
     * Both stay null below Lollipop; each use is behind the same version check.
     */
    private ElasticDragDismissFrameLayout.ChromeFader dragListener;

    // ---------- OPTIONSMENU ---------- //

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Adds a single share action; any failure while building the item is swallowed and the
        // menu still shows.
        try
        {
            MenuItem item;

            item = menu.add(196608, R.id.shareMenu, 0, App.resources.getString(R.string.share));
            item.setIcon(App.resources.getDrawable(R.mipmap.ic_share));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        catch (Exception ignore) {}

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Logger.debug("itemId: " + item.getItemId() + " - 2131952303");
        switch (item.getItemId())
        {
            // Up navigation closes this activity.
            case android.R.id.home:
                this.finish();
                break;
            case R.id.shareMenu:
            {
                try
                {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    }
                    else
                    {
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    }
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Recommandé sur VODSTREAM");

                    // Builds the shared link from the parsed detail: contentId, a dash, then the
                    // lower-cased title with spaces turned into dashes. Example: title "Best Of -
                    // Drama" gives "best-of---drama", collapsed to "best-of-drama". Until a page
                    // has parsed, collectionDetail is null and the exception is swallowed, so
                    // nothing is shared.
                    String urlCollection = "http://www.vodstream.example/" + "collections/";
                    urlCollection += collectionDetail.informations.contentId + "-";
                    urlCollection += collectionDetail.informations.title.toLowerCase().replace(" ", "-");
                    urlCollection = urlCollection.replace("---", "-");
                    urlCollection = urlCollection.replace("--", "-");

                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Je vous recommande la collection \"" + collectionTitle + "\"" + "\n\n" + urlCollection + "\n\n" + "Envoyé depuis l'application VODSTREAM Android");
                    startActivity(Intent.createChooser(shareIntent, "Partager avec..."));
                }
                catch (Exception ex) {}
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Posted to the handler, so the rebuild runs on a later turn of the main loop, after the
        // superclass has handled the new configuration.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setupViews(true);
                updateSpanCount();
            }
        });
    }

    // ---------- OTHER ---------- //

    @Override
    protected void onResume()
    {
        super.onResume();

        // Recomputes the columns in case orientation or window mode changed while paused.
        updateSpanCount();
        updateNavigationIcon(this, toolbar);
        DeviceUtils.enterFullscreen(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Paired with the removal in onPause so the listener is attached only while the
            // activity is resumed.
            dragDismissLayout.addListener(dragListener);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            dragDismissLayout.removeListener(dragListener);
        }
    }

    @Override
    protected void onStop()
    {
        // Ends the indexing view with the same title and URIs used at start, then disconnects.
        // Failures in either step are ignored, so super.onStop still runs.
        try
        {
            Uri myAppUri = appUri.buildUpon().appendPath(indexingUrl).build();
            Uri mySiteUri = siteUri.buildUpon().appendPath(indexingUrl).build();

            Action viewAction = Action.newAction(Action.TYPE_VIEW, collectionName, mySiteUri, myAppUri);
            AppIndex.AppIndexApi.end(googleApiClient, viewAction).setResultCallback(new IndexEndCallback(this));
        }
        catch (Exception ignore) {}

        try
        {
            googleApiClient.disconnect();
        }
        catch (Exception ignore) {}

        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // Frees cached images when the activity is destroyed.
        App.clearImageCache();
        super.onDestroy();
    }
}
