/*
 * Handles clicks on items in the detail screen's rows. Episode items start playback of that
 * episode in the selected season, and every other Content item, including one whose episode path
 * throws, goes to LeanbackHelper.launchItem. Clicks on anything that is not a Content, such as the
 * overview row, are ignored.
 */
package com.sysavex.canalplay.prod.fragmentsleanback;

import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;

import com.sysavex.canalplay.LeanbackScreenActivity;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackPlayerActivity;

import unnamed.LeanbackHelper;
import unnamed.Content;

final class LeanbackDetailFragment$5 implements OnItemViewClickedListener {
    final LeanbackDetailFragment fragment;

    LeanbackDetailFragment$5(LeanbackDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClicked(Presenter.ViewHolder viewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Any click counts as activity for LeanbackScreenActivity, whatever item was hit.
        LeanbackScreenActivity.idle = false;
        if (item instanceof Content) {
            Content content = (Content) item;
            try {
                // A null click or displayTemplate throws here and ends in the catch below, so such
                // an item is still launched the generic way.
                if (content.click.displayTemplate.equals("detailEpisode")) {
                    // Uses the season at selectedIndex together with the clicked item's own
                    // episodeNumber, not its position in the row.
                    LeanbackPlayerActivity.startEpisodePlayback(this.fragment.detailData.showDetail.allSeasons.get(this.fragment.detailData.selectedIndex).click.urlPage, content.episodeNumber, this.fragment.detailData.showDetail.json.toString(), this.fragment.getActivity());
                } else {
                    LeanbackHelper.launchItem(this.fragment.getActivity(), content, viewHolder, false);
                }
            } catch (Exception e) {
                LeanbackHelper.launchItem(this.fragment.getActivity(), content, viewHolder, false);
            }
        }
    }
}
