/*
 * Response callback for one extra page of episodes, asked for by LeanbackDetailFragment$6. On
 * success it parses detail.episodes and adds the new items both to the episodes row adapter and to
 * showDetail.episodes, so later clicks and play actions can find them. Both outcomes remove the
 * loading placeholder and clear episodesLoading, and that is what allows the next page request.
 */
package com.sysavex.canalplay.prod.fragmentsleanback;

import android.support.v17.leanback.widget.ArrayObjectAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.LeanbackHelper;
import unnamed.Content;
import unnamed.HttpRequester;

final class LeanbackDetailFragment$6$1 implements HttpRequester.ResponseCallback {
    final ArrayObjectAdapter adapter;
    final LeanbackDetailFragment$6 selectionListener;

    LeanbackDetailFragment$6$1(LeanbackDetailFragment$6 selectionListener, ArrayObjectAdapter adapter) {
        this.selectionListener = selectionListener;
        this.adapter = adapter;
    }

    @Override
    public final void onSuccess(int statusCode, byte[] response) {
        // The placeholder comes out before the new items go in, so the adapter size no longer
        // counts it.
        LeanbackHelper.removeLoadingItems(this.adapter);
        try {
            ArrayList<Content> episodes = new ArrayList<>();
            Content.parseList(episodes, new JSONObject(new String(response)).getJSONObject("detail").getJSONArray("episodes"));
            LeanbackHelper.addMissingItems(this.adapter, episodes);
            // The fragment's episode list is kept in step with the row, since play and paging read
            // showDetail.episodes.
            LeanbackHelper.addMissingToList(this.selectionListener.fragment.detailData.showDetail.episodes, episodes);
        } catch (Exception e) {
        }
        // The flag is cleared even when parsing failed and was swallowed, so a later selection
        // near the end can try again.
        this.selectionListener.fragment.episodesLoading = false;
    }

    @Override
    public final void onFailure(int statusCode, byte[] response) {
        LeanbackHelper.removeLoadingItems(this.adapter);
        this.selectionListener.fragment.episodesLoading = false;
    }
}
