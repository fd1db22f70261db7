/*
 * Builds the rows of a page that has no child pages from that page's own JSON, working in the
 * background for SpideoRowsFragment. onPreExecute clears the visible adapter. doInBackground
 * fetches the page once, parses its navbar and strates, and fills the fragment's parallel rows and
 * strates lists with at most one carousel row followed by one row per contentRow or contentGrid
 * strate. onPostExecute then publishes the rows, hides the progress bar and may move focus.
 */
package unnamed;

import android.os.AsyncTask;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.text.TextUtils;
import android.view.View;

import com.sysavex.canalplay.LeanbackScreenActivity;
import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackSuggestActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Same shape as CategoryRowsTask, but with a single request, no page-name titles and no front
 * insertion, so rows keep the strates' order.
 */
final class RowsLoadTask extends AsyncTask<Void, Void, Void> {
    final SpideoRowsFragment fragment;

    RowsLoadTask(SpideoRowsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final void onPreExecute() {
        fragment.rowsAdapter.clear();
    }

    /**
     * Any exception outside the per-strate user fetch, such as a failed page request or a missing
     * strates key, is caught at the end and leaves the rows built so far.
     */
    @Override
    protected final Void doInBackground(Void... params) {
        try {

            int rowsCount = 0;
            // The adapter is cleared in onPreExecute on the UI thread; the rows are only published in
            // onPostExecute.
            fragment.strates.clear();
            fragment.rows.clear();

            // The page URL comes from the fragment's page itself, and the request runs
            // synchronously on this background thread.
            byte[] requestResult = HttpRequester.request(true, fragment.page.click.urlPage, null, null, 1);

            // The navbar is parsed into the shared LeanbackSuggestActivity.currentContent, created
            // here if absent; a missing navbar only skips this step.
            if (LeanbackSuggestActivity.currentContent == null)
                LeanbackSuggestActivity.currentContent = new ClickHolder();
            try {
                String json = new String(requestResult);
                JSONObject jsonObject = new JSONObject(json);
                JSONObject navbar = jsonObject.getJSONObject("navbar");
                ClickHolder.parse(LeanbackSuggestActivity.currentContent, navbar);
            } catch (JSONException ignored) {
            }

            // The same bytes are parsed again for the strates, so a page without a navbar still
            // builds its rows.
            String json = new String(requestResult);
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("strates");

            int size = jsonArray.length();

            if (size > 0) {

                for (int i = 0; i < size; i++) {

                    JSONObject strateObject = jsonArray.getJSONObject(i);
                    RowData strate = new RowData();
                    RowData.parse(strate, strateObject);

                    // Only the first carousel strate, in any letter case, becomes a row, with
                    // header id 0 and an empty title; the break keeps it to one.
                    if ("carrousel".equalsIgnoreCase(strate.type)) {
                        final HeaderItem headerItem0 = new HeaderItem(0, "");
                        final CarrouselPresenter carrouselPresenter = new CarrouselPresenter();
                        final ArrayObjectAdapter arrayObjectAdapter = new ArrayObjectAdapter(carrouselPresenter);
                        arrayObjectAdapter.addAll(0, strate.items);
                        final ListRow carrouselRow = new ListRow(headerItem0, arrayObjectAdapter);
                        fragment.rows.add(carrouselRow);
                        fragment.strates.add(strate);
                        rowsCount++;
                        break;
                    }
                }

                boolean contentLoaded = false;

                // Second pass over every strate; other types, and a null type mapped to an empty
                // string, match no case and add no row.
                for (int i = 0; i < size; i++) {
                    JSONObject strateObject = jsonArray.getJSONObject(i);
                    RowData strate = new RowData();
                    RowData.parse(strate, strateObject);

                    switch (strate.type == null ? "" : strate.type) {
                        case "contentRow":
                        case "contentGrid": {

                            ImageRatioPresenter presenter;
                            // Format "169" gives presenter mode 0, "section" gives 2, and
                            // everything else, including a missing format, gives 1.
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

                            String titleRow = null;
                            String profileName = null;
                            boolean needsUserData = false;

                            // The title is the strate's own. A {profile} placeholder is filled
                            // with the default profile name and marks the strate as user-based,
                            // and a strate with no title leaves titleRow null.
                            if (!TextUtils.isEmpty(strate.title)) {
                                if (strate.title.contains("{profile}")) {
                                    titleRow = strate.title;
                                    needsUserData = true;
                                    if (titleRow.contains("{profile}")) {
                                        profileName = PassSdkHelper.getDefaultProfileName();
                                        titleRow = titleRow.replace("{profile}", profileName);
                                    }
                                } else {
                                    titleRow = strate.title;
                                }
                            }
                            // A [uuid] marker in the paging URL marks the strate as user-based as
                            // well.
                            if (!TextUtils.isEmpty(strate.paging.urlPage) && strate.paging.urlPage.contains("[uuid]")) {
                                needsUserData = true;
                            }

                            // A user-based strate never gets the static row; the break after this
                            // block leaves the switch even when no fetch ran.
                            if (needsUserData) {

                                // only the first user-based row is fetched
                                if (!contentLoaded) {
                                    try {

                                        String userUrl = strate.paging.urlPage;
                                        // The [uuid] marker is replaced by the default profile's
                                        // encoded token.
                                        String loadMoreUrl = userUrl.replace("[uuid]", PassSdkHelper.getDefaultProfileEncodedToken());
                                        byte[] result = HttpRequester.request(false, loadMoreUrl, null, null, 1);

                                        String contentsJson = new String(result);
                                        JSONObject contentsObject = new JSONObject(contentsJson);

                                        // Set only once the response parses, so a failed fetch
                                        // lets the next user-based strate try; an empty but valid
                                        // response still counts as loaded.
                                        contentLoaded = true;

                                        ArrayList<Content> list = new ArrayList<>();
                                        Content.parseList(list, contentsObject.getJSONArray("contents"));
                                        // Unlike CategoryRowsTask, an empty result adds no row,
                                        // whatever the strate's content type.
                                        if (list.size() > 0) {
                                            final HeaderItem headerItem = new HeaderItem(rowsCount, titleRow);
                                            final ArrayObjectAdapter adapter = new ArrayObjectAdapter(presenter);
                                            LeanbackHelper.addMissingItems(adapter, list);
                                            final ListRow row = new ListRow(headerItem, adapter);
                                            fragment.rows.add(row);
                                            fragment.strates.add(strate);
                                            rowsCount++;
                                        }

                                    } catch (Exception e) {

                                    }
                                }
                                break;
                            }
                            // Static rows use the items embedded in the strate JSON and get the
                            // next rowsCount as header id, which here matches their position in
                            // rows.
                            final HeaderItem headerItem = new HeaderItem(rowsCount, titleRow);
                            final ArrayObjectAdapter adapter = new ArrayObjectAdapter(presenter);
                            adapter.addAll(0, strate.items);
                            final ListRow row = new ListRow(headerItem, adapter);
                            fragment.rows.add(row);
                            fragment.strates.add(strate);
                            rowsCount++;
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Adds onto the adapter that onPreExecute emptied; it does not run if the task was cancelled.
     */
    @Override
    protected final void onPostExecute(Void result) {
        fragment.rowsAdapter.addAll(0, fragment.rows);
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.GONE);
        }
        try {
            // Focus is moved to the rows only when the screen was not reached by going back.
            // The sign-in panel, when it shows over the page, takes it in place of the page's empty rows.
            if (!((LeanbackScreenActivity) fragment.getActivity()).backPressed) {
                // A failed cast, a missing activity or a missing panel view throws into the empty
                // catch, which only skips the focus move.
                View panel = fragment.getActivity().findViewById(R.id.connectionFragmentContainer);
                (panel.getVisibility() == View.VISIBLE ? panel : fragment.getView()).requestFocus();
            }
        } catch (Exception e) {

        }
    }

}
