/*
 * Loads further pages of episodes as the user moves through the episodes row. Each selection
 * change checks whether the item sits among the last three of the row while more content is
 * available and no page is already loading. If so, it adds a loading placeholder, sets
 * episodesLoading and sends an async request built from pageUrl, which LeanbackDetailFragment$6$1
 * handles.
 */
package com.sysavex.canalplay.prod.fragmentsleanback;

import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;

import com.sysavex.canalplay.LeanbackScreenActivity;

import unnamed.LeanbackHelper;
import unnamed.Content;
import unnamed.Paging;

final class LeanbackDetailFragment$6 implements OnItemViewSelectedListener {
    final LeanbackDetailFragment fragment;

    LeanbackDetailFragment$6(LeanbackDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(Presenter.ViewHolder viewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        int size;
        LeanbackScreenActivity.idle = false;
        // Only the episodes row is created with header id 0, and strate rows get ids of 1 or more,
        // so row id 0 limits paging to episodes. The row is read from rowsAdapter position 1,
        // where both row builders put it.
        if (this.fragment.detailData.showDetail.episodes.size() > 0 && row.getId() == 0) {
            ArrayObjectAdapter arrayObjectAdapter = (ArrayObjectAdapter) ((ListRow) this.fragment.rowsAdapter.get(1)).getAdapter();
            final Paging paging = this.fragment.detailData.showDetail.paging;
            try {
                // The cast fails for anything that is not a Content, and the catch below then
                // skips paging for that selection.
                int indexOfItem = LeanbackHelper.indexOfItem(arrayObjectAdapter, (Content) item);
                // Paging starts within the last three items. With 10 items in the row, selecting
                // index 7, 8 or 9 triggers it.
                size = arrayObjectAdapter.size() - 3;
                // Loads the next page of episodes once the selection nears the end of the row
                if (paging.totalAvailableContents > 0 && arrayObjectAdapter.size() < paging.totalAvailableContents && !this.fragment.episodesLoading && indexOfItem >= size) {
                    // Only one placeholder is kept. It reuses the first item's image URL so its
                    // card has a picture.
                    if (!LeanbackHelper.hasLoadingItem(arrayObjectAdapter)) {
                        Content content = new Content();
                        content.kind = "loading";
                        content.urlImage = ((Content) arrayObjectAdapter.get(0)).urlImage;
                        arrayObjectAdapter.add(content);
                    }
                    // The offset leaves out the placeholder: 10 episodes plus the placeholder
                    // request from=10.
                    size = arrayObjectAdapter.size() - 1;
                    this.fragment.episodesLoading = true;
                    // Each request asks for nbContents items from pageUrl, the base URL of the
                    // last page loaded, which the detail and season loads set.
                    this.fragment.httpClient.request(true, this.fragment.pageUrl + ("?" + "from=" + size + "&" + "get=" + paging.nbContents), null, null, 1, new LeanbackDetailFragment$6$1(this, arrayObjectAdapter));
                }
            } catch (Exception e) {
            }
        }
    }
}
