/*
 * Builds the rows of the strata screen on a worker thread and shows them when done. loadRows
 * fetches sourceItem.click.urlPage and parses its "strates" array. It appends to the fragment's
 * strates and rows lists together, numbering header ids from 0 so each id matches its position. A
 * first pass adds only the first carrousel strate; a second adds each contentRow or contentGrid
 * strate and skips other types. onPostExecute then replaces the adapter's contents with rows,
 * shows the empty-result image if noResult was set, and hides the progress bar.
 */
package com.sysavex.canalplay.prod.fragmentsleanback;

import android.os.AsyncTask;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.text.TextUtils;
import android.view.View;

import com.sysavex.canalplay.prod.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.LeanbackHelper;
import unnamed.PassSdkHelper;
import unnamed.Content;
import unnamed.RowData;
import unnamed.CarrouselPresenter;
import unnamed.ImageRatioPresenter;
import unnamed.Logger;

/**
 * Uses a raw AsyncTask whose result is always null; all output passes through the fragment's
 * fields.
 */
final class StrataLoadTask extends AsyncTask
{
    final LeanbackStrataListFragment fragment;

    StrataLoadTask(LeanbackStrataListFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        return loadRows();
    }

    @Override
    protected void onPostExecute(Object o)
    {
        // Runs on the UI thread, so the adapter is changed only here. Clearing first drops rows
        // from any earlier load.
        fragment.rowsAdapter.clear();
        fragment.rowsAdapter.addAll(0, fragment.rows);
        Logger.error("## onPostExecute > " + fragment.rows.size());

        if (fragment.noResult)
        {
            fragment.noResultImage.setVisibility(View.VISIBLE);
            fragment.noResultImage.setImageResource(R.mipmap.data_empty);
        }

        if (null != fragment.progressBar)
        {
            fragment.progressBar.setVisibility(View.GONE);
        }
    }

    private Void loadRows()
    {
        // An exception anywhere ends building early; rows added so far stay in the list, and
        // onPostExecute still shows them.
        try
        {
            // Both lists are cleared together and only appended together below, which keeps index
            // i of strates matched to row i.
            fragment.strates.clear();
            fragment.rows.clear();;

            byte[] response = fragment.contentRequester.request(true, fragment.sourceItem.click.urlPage, null, null, 1);
            String strResp = new String(response);
            JSONObject jsonObject = new JSONObject(strResp);

            JSONArray jsonStrates = jsonObject.getJSONArray("strates");
            // With zero strates both passes are skipped, an empty row list is shown and noResult
            // stays as it was.
            int sc = jsonStrates.length();
            int idIndex = 0;
            if (sc > 0)
            {
                // #1 carrousel
                for (int uiIndex = 0; uiIndex < sc; uiIndex++)
                {
                    RowData strata = new RowData();
                    RowData.parse(strata, jsonStrates.getJSONObject(uiIndex));
                    // Only the first strate typed carrousel, in any letter case, becomes a row;
                    // the break after it ends this pass.
                    if ("carrousel".equalsIgnoreCase(strata.type))
                    {
                        int size = strata.items.size();
                        for (int j = 0; j < size; j++)
                        {
                            // One item whose landscape URL contains "search_no_result" marks the
                            // whole screen as having no result, and the break stops the scan.
                            if (!TextUtils.isEmpty(strata.items.get(j).urlImageLandscape))
                            {
                                if (strata.items.get(j).urlImageLandscape.contains("search_no_result"))
                                {
                                    fragment.noResult = true;
                                    break;
                                }
                            }
                        }

                        // The carrousel row is kept even then, with no items and a fixed header,
                        // so it still takes id 0 and stays aligned with its strate.
                        if (fragment.noResult)
                        {
                            HeaderItem header = new HeaderItem(idIndex, "Nous n'avons pas ce contenu mais nous avons");
                            ArrayObjectAdapter items = new ArrayObjectAdapter(new CarrouselPresenter());
                            items.addAll(0, new ArrayList<Content>());

                            fragment.rows.add(new ListRow(header, items));
                            fragment.strates.add(strata);

                            ++idIndex;
                        }
                        else
                        {
                            HeaderItem header = new HeaderItem(idIndex, fragment.sourceItem.displayName);
                            ArrayObjectAdapter items = new ArrayObjectAdapter(new CarrouselPresenter());
                            items.addAll(0, strata.items);

                            fragment.rows.add(new ListRow(header, items));
                            fragment.strates.add(strata);

                            ++idIndex;
                        }

                        break;
                    }
                }
                // #2 others
                for (int uiIndex = 0; uiIndex < sc; uiIndex++)
                {
                    RowData strata = new RowData();
                    RowData.parse(strata, jsonStrates.getJSONObject(uiIndex));
                    // A null type becomes the empty string, because switching on a null String
                    // throws.
                    switch (strata.type == null ? "" : strata.type)
                    {
                        case "contentRow":
                        case "contentGrid":
                            // presenter kind: 0 = 16/9, 1 = 3/4 (default), 2 = section
                            ImageRatioPresenter ratioPresenter = new ImageRatioPresenter(1, false);
                            // Format "169" maps to kind 0 and "section" to kind 2. "34" and any
                            // unknown format keep kind 1.
                            if (null != strata.templateParameters && !TextUtils.isEmpty(strata.templateParameters.format))
                            {
                                String ratio = strata.templateParameters.format;
                                switch (ratio)
                                {
                                    case "169":
                                        ratioPresenter = new ImageRatioPresenter(0, false);
                                        break;

                                    case "34":
                                        ratioPresenter = new ImageRatioPresenter(1, false);
                                        break;

                                    case "section":
                                        ratioPresenter = new ImageRatioPresenter(2, false);
                                        break;
                                }
                            }

                            // rows whose content must be fetched separately
                            boolean moreStrate = false;
                            // A {profile} placeholder in the title is filled with the default
                            // profile name and forces a separate fetch; a [uuid] placeholder in
                            // the paging URL forces one too.
                            if (!TextUtils.isEmpty(strata.title) && strata.title.contains("{profile}"))
                            {
                                String profileName = PassSdkHelper.getDefaultProfileName();
                                strata.title = strata.title.replace("{profile}", profileName);
                                moreStrate = true;
                            }

                            if (!TextUtils.isEmpty(strata.paging.urlPage) && strata.paging.urlPage.contains("[uuid]"))
                            {
                                moreStrate = true;
                            }
                            if (moreStrate)
                            {
                                try
                                {
                                    // [uuid] is replaced by the profile's encoded token; when only
                                    // the title had a placeholder, the URL is used as it is.
                                    String pagingUrl = strata.paging.urlPage.replace("[uuid]", PassSdkHelper.getDefaultProfileEncodedToken());
                                    byte[] listRespData = fragment.contentRequester.request(false, pagingUrl, null, null, 1);
                                    JSONObject jsonContent = new JSONObject(new String(listRespData));
                                    JSONArray jsonItems = jsonContent.getJSONArray("contents");
                                    ArrayList<Content> items = new ArrayList<Content>();
                                    Content.parseList(items, jsonItems);
                                    // A fetched row is added only if it returned items. On an
                                    // empty list or any error it is skipped without using an id,
                                    // so later ids stay contiguous.
                                    if (items.size() > 0)
                                    {
                                        HeaderItem cintentHeader = new HeaderItem(idIndex, strata.title);
                                        ArrayObjectAdapter adapter = new ArrayObjectAdapter(ratioPresenter);
                                        LeanbackHelper.addMissingItems(adapter, items);
                                        fragment.rows.add(new ListRow(cintentHeader, adapter));
                                        fragment.strates.add(strata);

                                        ++idIndex;

                                        Logger.error("#3 idIndex --> " + idIndex);
                                    }
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else
                            {
                                String strataTitle = strata.title;
                                // Inline rows are added even when empty: the title gets a suffix
                                // and noResult is set, which also stops background loading in the
                                // fragment.
                                if (strata.items.size() <= 0)
                                {
                                    strataTitle = strataTitle + " : aucun r\u00e9sultat.";
                                    fragment.noResult = true;
                                }
                                HeaderItem cintentHeader = new HeaderItem(idIndex, strataTitle);
                                ArrayObjectAdapter adapter = new ArrayObjectAdapter(ratioPresenter);
                                adapter.addAll(0, strata.items);
                                fragment.rows.add(new ListRow(cintentHeader, adapter));
                                fragment.strates.add(strata);

                                ++idIndex;
                            }
                            break;
                        default:

                            break;
                    }
                }
            }
        }
        catch (Exception e)
        {
        }

        return null;
    }
}
