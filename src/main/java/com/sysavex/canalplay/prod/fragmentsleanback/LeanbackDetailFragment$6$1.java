package com.sysavex.canalplay.prod.fragmentsleanback;

import android.support.v17.leanback.widget.ArrayObjectAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.LeanbackHelper;
import unnamed.Content;
import unnamed.HttpRequester;

/**
 * Result of an episode page request: removes the loading placeholder, adds only episodes not
 * already present and clears the loading flag.
 */
final class LeanbackDetailFragment$6$1 implements HttpRequester.ResponseCallback {
    final ArrayObjectAdapter adapter;
    final LeanbackDetailFragment$6 selectionListener;

    LeanbackDetailFragment$6$1(LeanbackDetailFragment$6 leanbackDetailFragment_6, ArrayObjectAdapter arrayObjectAdapter) {
        this.selectionListener = leanbackDetailFragment_6;
        this.adapter = arrayObjectAdapter;
    }

    @Override
    public final void onSuccess(int i, byte[] bArr) {
        LeanbackHelper.removeLoadingItems(this.adapter);
        try {
            ArrayList<Content> arrayList = new ArrayList<>();
            Content.parseList(arrayList, new JSONObject(new String(bArr)).getJSONObject("detail").getJSONArray("episodes"));
            LeanbackHelper.addMissingItems(this.adapter, arrayList);
            // Also kept in detailData, so later rebuilds of the row include the loaded pages.
            LeanbackHelper.addMissingToList(this.selectionListener.fragment.detailData.showDetail.episodes, arrayList);
        } catch (Exception e) {
        }
        // Cleared on success and on error alike, so a failure never blocks later page loads.
        this.selectionListener.fragment.episodesLoading = false;
    }

    @Override
    public final void onFailure(int i, byte[] bArr) {
        LeanbackHelper.removeLoadingItems(this.adapter);
        this.selectionListener.fragment.episodesLoading = false;
    }
}
