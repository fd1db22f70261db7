/*
 * Builds the rows of a page whose content lives in its child pages, working in the background for
 * SpideoRowsFragment. doInBackground fetches each qualifying child page's JSON. For each child it
 * adds at most one carousel row, then one row per contentRow or contentGrid strate, writing each
 * ListRow and its RowData into the fragment's parallel rows and strates lists. Strates tied to a
 * user profile are fetched with a second request instead of using their embedded items.
 * onPostExecute then runs on the UI thread and copies rows into the fragment's rowsAdapter.
 */
package unnamed;

import android.os.AsyncTask;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.text.TextUtils;
import android.view.View;

import com.sysavex.canalplay.prod.activitiesleanback.LeanbackSuggestActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-shot background task that holds the fragment it fills and reads the fragment's page, rows,
 * strates, rowsAdapter and progressBar directly.
 */
final class CategoryRowsTask extends AsyncTask<Void, Void, Void> {
    private final SpideoRowsFragment fragment;

    CategoryRowsTask(SpideoRowsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Any exception outside the per-strate user fetch, such as a missing currentPage or strates
     * key, ends the whole build at the outer catch; rows built up to that point stay in the lists
     * and are still published by onPostExecute.
     */
    @Override
    protected final Void doInBackground(Void... params) {
        try {

            int rowsCount = 0;
            // Both lists are reused across loads, so they are emptied first; rows and strates must
            // stay index-aligned, so every add below touches both.
            fragment.strates.clear();
            fragment.rows.clear();

            HeaderItem headerItem = null;
            CarrouselPresenter carrouselPresenter = null;
            ArrayObjectAdapter arrayObjectAdapter = null;
            ListRow carrouselRow = null;

            byte[] requestResult;
            String json;

            JSONObject jsonObject;
            JSONObject currentPage;
            JSONArray jsonArray;
            JSONObject jsonObjectStrate;

            boolean contentLoaded = false;


            ImageRatioPresenter presenter;
            ListRow row;
            HeaderItem contentHeaderItem;
            ArrayObjectAdapter contentArrayObjectAdapter;

            String strataTitle;

            // Children are visited in order, and rowsCount keeps counting across them, so header
            // ids run on from one child page to the next.
            for (int i = 0, size = fragment.page.children.size(); i < size; i++) {

                final String kind = fragment.page.children.get(i).click.displayTemplate;

                // Children with any other display template are skipped without a request.
                if (kind.equals("strataList") || kind.equals("contentRow") || kind.equals("contentGrid")) {
                    final String url = fragment.page.children.get(i).click.urlPage;
                    Logger.debug(url);
                    // The request is synchronous on this background thread, and new String decodes
                    // its bytes with the platform default charset.
                    requestResult = HttpRequester.request(true, url, null, null, 1);
                    json = new String(requestResult);
                    jsonObject = new JSONObject(json);

                    // The navbar is parsed only when the child at index 0 qualifies; it goes into
                    // the shared LeanbackSuggestActivity.currentContent, created here if absent,
                    // and a missing navbar is ignored so the child's rows still load.
                    if (i == 0) {
                        if (LeanbackSuggestActivity.currentContent == null)
                            LeanbackSuggestActivity.currentContent = new ClickHolder();
                        try {
                            json = new String(requestResult);
                            jsonObject = new JSONObject(json);
                            JSONObject navbar = jsonObject.getJSONObject("navbar");
                            ClickHolder.parse(LeanbackSuggestActivity.currentContent, navbar);
                        } catch (JSONException ignored) {
                        }
                    }

                    // pageName is the child page's own display name and becomes the base of every
                    // content row title below.
                    currentPage = jsonObject.getJSONObject("currentPage");
                    String pageName = currentPage.getString("displayName");

                    jsonArray = jsonObject.getJSONArray("strates");
                    final int NB_CHILDREN_FETCHED = jsonArray.length();
                    if (NB_CHILDREN_FETCHED > 0) {

                        // First pass: only the first strate typed carrousel, in any letter case,
                        // becomes a row, titled with the parent page's display name; the break
                        // stops the scan, so a child adds at most one carousel.
                        for (int j = 0; j < NB_CHILDREN_FETCHED; j++) {

                            JSONObject strateObject = jsonArray.getJSONObject(j);
                            RowData strate = new RowData();
                            RowData.parse(strate, strateObject);

                            if ("carrousel".equalsIgnoreCase(strate.type)) {
                                headerItem = new HeaderItem(rowsCount, fragment.page.displayName);
                                carrouselPresenter = new CarrouselPresenter();
                                arrayObjectAdapter = new ArrayObjectAdapter(carrouselPresenter);
                                arrayObjectAdapter.addAll(0, strate.items);
                                carrouselRow = new ListRow(headerItem, arrayObjectAdapter);
                                fragment.rows.add(carrouselRow);
                                fragment.strates.add(strate);
                                rowsCount++;
                                break;
                            }
                        }

                        // Second pass re-parses every strate; only contentRow and contentGrid
                        // types make rows, and a null type is mapped to an empty string so the
                        // switch matches nothing.
                        for (int j = 0; j < NB_CHILDREN_FETCHED; j++) {
                            jsonObjectStrate = jsonArray.getJSONObject(j);
                            RowData strate = new RowData();
                            RowData.parse(strate, jsonObjectStrate);

                            switch (strate.type == null ? "" : strate.type) {
                                case "contentRow":
                                case "contentGrid": {

                                    presenter = null;
                                    // The format string picks the ImageRatioPresenter mode: "169"
                                    // gives 0, "section" gives 2, and "34", any other value, an
                                    // empty format or missing templateParameters all give 1.
                                    if (strate.templateParameters != null && !TextUtils.isEmpty(strate.templateParameters.format)) {
                                        switch (strate.templateParameters.format) {
                                            case "34":
                                                presenter = new ImageRatioPresenter(1, false);
                                                break;
                                            case "169":
                                                presenter = new ImageRatioPresenter(0, false);
                                                break;
                                            case "section":
                                                presenter = new ImageRatioPresenter(2, false);
                                                break;
                                            default:
                                                presenter = new ImageRatioPresenter(1, false);
                                                break;
                                        }
                                    } else {
                                        presenter = new ImageRatioPresenter(1, false);
                                    }

                                    strataTitle = pageName;
                                    contentHeaderItem = null;
                                    contentArrayObjectAdapter = null;
                                    row = null;
                                    String titleRow = strataTitle;
                                    boolean needsUserData = false;

                                    // With more than one strate, a titled strate that differs from
                                    // the page name is shown as the page name plus the lowercased
                                    // strate title, then trimmed. For example, page "Séries" with
                                    // strate "Tous les contenus" becomes "Séries, tous les
                                    // contenus" and then "Séries", and "Les Tops" with "Top 10"
                                    // becomes "Les Tops, top 10" and then "Top 10".
                                    if (NB_CHILDREN_FETCHED > 1 && !TextUtils.isEmpty(strate.title) && !strate.title.equals(pageName)) {

                                        String strateName = strate.title.toLowerCase();
                                        strataTitle = pageName + ", " + strateName;
                                        strataTitle = strataTitle.replace(", tous les contenus", "");
                                        strataTitle = strataTitle.replace("Les Tops, top ", "Top ");
                                        strataTitle = strataTitle.replace("Les Tops, films ", "Films ");
                                        titleRow = strataTitle;
                                    }
                                    // A {profile} placeholder restarts the title from the raw
                                    // strate title with the default profile name put in, which
                                    // drops the page-name prefix, and marks the strate as
                                    // user-based.
                                    if (!TextUtils.isEmpty(titleRow) && titleRow.contains("{profile}")) {
                                        titleRow = strate.title.replace("{profile}", PassSdkHelper.getDefaultProfileName());
                                        needsUserData = true;
                                    }
                                    // A [uuid] marker in the paging URL also makes the strate
                                    // user-based, since that URL is filled with the profile token
                                    // below.
                                    if (!TextUtils.isEmpty(strate.paging.urlPage) && strate.paging.urlPage.contains("[uuid]")) {
                                        needsUserData = true;
                                    }
                                    // The match ignores case, so "Films Français" is relabelled
                                    // too.
                                    if (titleRow.equalsIgnoreCase("films français")) {
                                        titleRow = "Tous les films Français";
                                    }

                                    // User-based strates never fall through to the static row
                                    // below: the break at the end of this block leaves the switch
                                    // whether or not a fetch ran or gave a row.
                                    if (needsUserData) {
                                        // after the first user-based row, only playlists, watches and likes are fetched
                                        if (!contentLoaded || (!TextUtils.isEmpty(strate.templateParameters.contentType) && (strate.templateParameters.contentType.equals("playlists") || strate.templateParameters.contentType.equals("watches") || strate.templateParameters.contentType.contains("like")))) {
                                            Logger.debug("spideo: " + strate.paging.urlPage.replace("[uuid]", PassSdkHelper.getDefaultProfileEncodedToken()));
                                            try {

                                                String loadMoreUrl = strate.paging.urlPage;
                                                loadMoreUrl = loadMoreUrl.replace("[uuid]", PassSdkHelper.getDefaultProfileEncodedToken());
                                                // The [uuid] marker is replaced by the default
                                                // profile's encoded token before the synchronous
                                                // request.
                                                byte[] result = HttpRequester.request(false, loadMoreUrl, null, null, 1);

                                                String contentsJson = new String(result);
                                                JSONObject contentsObject = new JSONObject(contentsJson);

                                                // contentLoaded is set only after the response
                                                // parses as JSON, so a failed request leaves it
                                                // false and lets the next user-based strate be
                                                // tried.
                                                contentLoaded = true;

                                                ArrayList<Content> list = new ArrayList<>();
                                                Content.parseList(list, contentsObject.getJSONArray("contents"));

                                                // Empty results still make a row for playlists and
                                                // watches, so those rows show even when the profile
                                                // has nothing in them; other user-based strates with
                                                // no contents add no row.
                                                if (list.size() > 0 || (!TextUtils.isEmpty(strate.templateParameters.contentType) && strate.templateParameters.contentType.equals("playlists")) || (!TextUtils.isEmpty(strate.templateParameters.contentType) && strate.templateParameters.contentType.equals("watches"))) {

                                                    // Empty playlists or watches rows get a French
                                                    // suffix on their title saying nothing has been
                                                    // added or watched yet.
                                                    if (!TextUtils.isEmpty(strate.templateParameters.contentType) && strate.templateParameters.contentType.equals("playlists") && list.size() <= 0) {
                                                        titleRow += ", aucune vidéo ajoutée";
                                                    }
                                                    if (!TextUtils.isEmpty(strate.templateParameters.contentType) && strate.templateParameters.contentType.equals("watches") && list.size() <= 0) {
                                                        titleRow += ", aucune vidéo visionée";
                                                    }
                                                    if (!TextUtils.isEmpty(strate.templateParameters.contentType) && strate.templateParameters.contentType.contains("like") && list.size() <= 0) {
                                                        titleRow += ", vous n'avez pas encore donné votre opinion";
                                                    }

                                                    contentHeaderItem = new HeaderItem(rowsCount, titleRow);
                                                    contentArrayObjectAdapter = new ArrayObjectAdapter(presenter);
                                                    LeanbackHelper.addMissingItems(contentArrayObjectAdapter, list);
                                                    row = new ListRow(contentHeaderItem, contentArrayObjectAdapter);
                                                    // Playlists, watches and like rows are appended. Any
                                                    // other user-based row is inserted at index 0 of
                                                    // both lists, ahead of the carousel, while its
                                                    // header id is still the current rowsCount.
                                                    if (!TextUtils.isEmpty(strate.templateParameters.contentType) && (strate.templateParameters.contentType.equals("playlists") || strate.templateParameters.contentType.equals("watches") || strate.templateParameters.contentType.contains("like"))) {
                                                        fragment.rows.add(row);
                                                        fragment.strates.add(strate);
                                                    } else {
                                                        fragment.rows.add(0, row);
                                                        fragment.strates.add(0, strate);
                                                    }
                                                    rowsCount++;
                                                }
                                                contentLoaded = true;
                                            } catch (Exception e) {

                                            }
                                        }
                                        break;
                                    }
                                    // Static rows take their items straight from the strate JSON,
                                    // with no further request.
                                    contentHeaderItem = new HeaderItem(rowsCount, titleRow);
                                    contentArrayObjectAdapter = new ArrayObjectAdapter(presenter);
                                    contentArrayObjectAdapter.addAll(0, strate.items);
                                    row = new ListRow(contentHeaderItem, contentArrayObjectAdapter);
                                    fragment.rows.add(row);
                                    fragment.strates.add(strate);
                                    rowsCount++;

                                }
                                break;
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Runs on the UI thread once doInBackground returns, including after a caught failure, and
     * only if the task was not cancelled; it replaces the adapter's contents with the built rows
     * and hides the progress bar when the activity has one.
     */
    @Override
    protected final void onPostExecute(Void result) {
        fragment.rowsAdapter.clear();
        fragment.rowsAdapter.addAll(0, fragment.rows);
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.GONE);
        }
    }
}
