/*
 * Dispatches the actions of the overview row built by LeanbackDetailFragment.inlineRefreshHeader,
 * whose Action ids serve as the switch keys: 0 plays, 1 plays the trailer, 2 toggles the playlist
 * and 3 opens the opinion panel. Play, playlist and opinion each first check the subscription. A
 * subscribed user goes ahead; an authenticated user without a subscription is sent to the in-app
 * subscription screen; anyone else gets a dialog whose connect and free-trial buttons are
 * LeanbackDetailFragment$10 and $11. The playlist and opinion branches only open an overlay and
 * send or prepare a request. The fragment's opinionListener then updates the header and posts the
 * task that closes the overlay.
 */
package com.sysavex.canalplay.prod.fragmentsleanback;

import android.content.Intent;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.OnActionClickedListener;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.sysavex.canalplay.LeanbackScreenActivity;
import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackPlayerActivity;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackSubscriptionInAppActivity;
import com.sysavex.canalplay.prod.application.App;

import fr.evrenex.cansso.sdkandroid.PassManager;

import android.support.v7.app.AlertDialog;

import com.sysavex.canalplay.prod.font.CPlayFont;

import unnamed.AuthManager;
import unnamed.LeanbackHelper;
import unnamed.Analytics;
import unnamed.PassSdkHelper;
import unnamed.RemoteConfiguration;
import unnamed.ViewAnimator;

final class LeanbackDetailFragment$16 implements OnActionClickedListener {
    final LeanbackDetailFragment fragment;

    LeanbackDetailFragment$16(LeanbackDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onActionClicked(Action action) {
        // Action ids are longs and are cast to int here. Any id other than 0 to 3 does nothing.
        switch ((int) action.getId()) {
            case 0:
                int size;
                // Not subscribed: the subscription screen when authenticated, otherwise the
                // connect-or-free-trial dialog.
                if (!PassSdkHelper.isSubscribed()) {
                    if (PassManager.isAuthenticated(App.appContext)) {
                        this.fragment.startActivity(new Intent(this.fragment.getActivity(), LeanbackSubscriptionInAppActivity.class));
                        return;
                    }
                    try {
                        // The dialog can be cancelled. Its neutral button leads to login and
                        // finishes this activity, while the positive button opens the free trial.
                        // If building the dialog fails, the stack trace is printed and nothing
                        // else happens.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getActivity(), R.style.AppThemeDialogLight);
                        builder.setCancelable(true);
                        builder.setTitle(CPlayFont.applyLightFont(RemoteConfiguration.getConnectOrFreeTrialTitle()));
                        builder.setMessage(RemoteConfiguration.getConnectOrFreeTrialMessage());
                        builder.setNeutralButton(CPlayFont.applyDefaultFont(RemoteConfiguration.getConnectOrFreeTrialConnectButton()), new LeanbackDetailFragment$10(this.fragment));
                        builder.setPositiveButton(CPlayFont.applyDefaultFont(RemoteConfiguration.getConnectOrFreeTrialFreeTrialButton()), new LeanbackDetailFragment$11(this.fragment));
                        builder.create().show();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else if (this.fragment.detailData.showDetail.episodes.size() > 0) {
                    size = this.fragment.detailData.showDetail.episodes.size();
                    int episodeIndex = 0;
                    // Finds the list position whose episodeNumber matches the resume episode.
                    // Example: with episodes numbered 1 to 8 and nextEpisodeNumber 5, it stops at
                    // index 4. With no match, for instance nextEpisodeNumber 0, it starts from
                    // index 0.
                    while (true) {
                        if (episodeIndex >= size) {
                            episodeIndex = 0;
                            break;
                        }
                        if (this.fragment.detailData.showDetail.episodes.get(episodeIndex).episodeNumber == this.fragment.detailData.browsing.nextEpisodeNumber) {
                            break;
                        }
                        episodeIndex++;
                    }
                    // The season URL comes from allSeasons at selectedIndex, which must therefore
                    // still point at the season whose episodes are loaded.
                    LeanbackPlayerActivity.startEpisodePlayback(this.fragment.detailData.showDetail.allSeasons.get(this.fragment.detailData.selectedIndex).click.urlPage, this.fragment.detailData.showDetail.episodes.get(episodeIndex).episodeNumber, this.fragment.detailData.showDetail.json.toString(), this.fragment.getActivity());
                    return;
                } else {
                    LeanbackPlayerActivity.startPlayback(this.fragment.detailData.showDetail.json.toString(), this.fragment.getActivity());
                    return;
                }
            // The trailer is not checked against the subscription. The action exists only when the
            // detail has no episodes and a non-empty trailer value.
            case 1:
                Analytics.trackEvent("event28");
                LeanbackPlayerActivity.startTrailer(this.fragment.detailData.showDetail.json.toString(), this.fragment.getActivity());
                return;
            case 2:
                try {
                    boolean nowInPlaylist;
                    Analytics.trackEvent("event31");
                    if (PassSdkHelper.isSubscribed()) {
                        // Hides the rows and shows the full-screen overlay with a copy of the
                        // current background, so the panel appears over a still image.
                        LeanbackHelper.hideFragment(this.fragment);
                        ViewCompat.animate(this.fragment.spideoContainer).cancel();
                        this.fragment.spideoImage.setImageDrawable(this.fragment.backgroundImage.getDrawable());
                        this.fragment.spideoContainer.setVisibility(View.VISIBLE);
                        // nowInPlaylist is the state after the toggle and sets the panel text; the request
                        // below reads inPlaylist before the change.
                        nowInPlaylist = !this.fragment.detailData.browsing.inPlaylist;
                        // The panel text shows the expected result straight away; the real state
                        // arrives later through onPlaylistUpdated.
                        if (nowInPlaylist) {
                            this.fragment.playlistIcon.setText(App.resources.getString(R.string.ic_playlist_add));
                            this.fragment.playlistText.setText(App.resources.getString(R.string.playlist_added));
                        } else {
                            this.fragment.playlistIcon.setText(App.resources.getString(R.string.ic_playlist_remove));
                            this.fragment.playlistText.setText(App.resources.getString(R.string.playlist_removed));
                        }
                        // overlayVisible marks the panel as open for LeanbackScreenActivity.
                        // revealPlaylistTask, posted by onPlaylistUpdated, closes the panel again,
                        // but only while it is visible.
                        ViewAnimator.revealFromBottom(this.fragment.playlistPanel, App.appContext, App.mediumAnimTime);
                        LeanbackScreenActivity.overlayVisible = true;
                        // When the item is already listed, removeFromPlaylist is called, and
                        // otherwise addToPlaylist, as the panel text says.
                        if (this.fragment.detailData.browsing.inPlaylist) {
                            this.fragment.opinionManager.removeFromPlaylist(this.fragment.detailData.showDetail.informations.mvsContentId, PassSdkHelper.getDefaultProfileEncodedToken(), AuthManager.token, 0);
                        } else {
                            this.fragment.opinionManager.addToPlaylist(this.fragment.detailData.showDetail.informations.mvsContentId, PassSdkHelper.getDefaultProfileEncodedToken(), AuthManager.token);
                        }
                    } else if (PassManager.isAuthenticated(App.appContext)) {
                        this.fragment.startActivity(new Intent(this.fragment.getActivity(), LeanbackSubscriptionInAppActivity.class));
                    } else {
                        try {
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(this.fragment.getActivity(), R.style.AppThemeDialogLight);
                            builder2.setCancelable(true);
                            builder2.setTitle(CPlayFont.applyLightFont(RemoteConfiguration.getConnectOrFreeTrialTitle()));
                            builder2.setMessage(RemoteConfiguration.getConnectOrFreeTrialMessage());
                            builder2.setNeutralButton(CPlayFont.applyDefaultFont(RemoteConfiguration.getConnectOrFreeTrialConnectButton()), new LeanbackDetailFragment$10(this.fragment));
                            builder2.setPositiveButton(CPlayFont.applyDefaultFont(RemoteConfiguration.getConnectOrFreeTrialFreeTrialButton()), new LeanbackDetailFragment$11(this.fragment));
                            builder2.create().show();
                            return;
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            return;
                        }
                    }
                    return;
                } catch (Exception e3) {
                    return;
                }
            case 3:
                try {
                    // Opening the opinion panel sends nothing by itself. The like, neutral and
                    // dislike labels send the rating through their click listeners, and onRating
                    // posts revealOpinionsTask to close the panel.
                    if (PassSdkHelper.isSubscribed()) {
                        LeanbackHelper.hideFragment(this.fragment);
                        ViewCompat.animate(this.fragment.spideoContainer).cancel();
                        this.fragment.spideoImage.setImageDrawable(this.fragment.backgroundImage.getDrawable());
                        this.fragment.spideoContainer.setVisibility(View.VISIBLE);
                        // actionInProgress is set while the panel is open and cleared by
                        // revealOpinionsTask.
                        this.fragment.actionInProgress = true;
                        // Preselects label and icon for the stored rating and focuses that label,
                        // so the remote starts there: -1 dislike, 0 neutral, 1 like. Any other
                        // value selects nothing and focuses neutral.
                        switch (this.fragment.detailData.browsing.userRating) {
                            case -1:
                                this.fragment.likeLabel.setSelected(false);
                                this.fragment.neutralLabel.setSelected(false);
                                this.fragment.dislikeLabel.setSelected(true);
                                this.fragment.likeIcon.setSelected(false);
                                this.fragment.neutralIcon.setSelected(false);
                                this.fragment.dislikeIcon.setSelected(true);
                                this.fragment.dislikeLabel.requestFocus();
                                break;
                            case 0:
                                this.fragment.likeLabel.setSelected(false);
                                this.fragment.neutralLabel.setSelected(true);
                                this.fragment.dislikeLabel.setSelected(false);
                                this.fragment.likeIcon.setSelected(false);
                                this.fragment.neutralIcon.setSelected(true);
                                this.fragment.dislikeIcon.setSelected(false);
                                this.fragment.neutralLabel.requestFocus();
                                break;
                            case 1:
                                this.fragment.likeLabel.setSelected(true);
                                this.fragment.neutralLabel.setSelected(false);
                                this.fragment.dislikeLabel.setSelected(false);
                                this.fragment.likeIcon.setSelected(true);
                                this.fragment.neutralIcon.setSelected(false);
                                this.fragment.dislikeIcon.setSelected(false);
                                this.fragment.likeLabel.requestFocus();
                                break;
                            default:
                                this.fragment.likeLabel.setSelected(false);
                                this.fragment.neutralLabel.setSelected(false);
                                this.fragment.dislikeLabel.setSelected(false);
                                this.fragment.likeIcon.setSelected(false);
                                this.fragment.neutralIcon.setSelected(false);
                                this.fragment.dislikeIcon.setSelected(false);
                                this.fragment.neutralLabel.requestFocus();
                                break;
                        }
                        // Same overlay flag as the playlist panel.
                        ViewAnimator.revealFromBottom(this.fragment.opinionsPanel, App.appContext, App.mediumAnimTime);
                        LeanbackScreenActivity.overlayVisible = true;
                        return;
                    } else if (PassManager.isAuthenticated(App.appContext)) {
                        this.fragment.startActivity(new Intent(this.fragment.getActivity(), LeanbackSubscriptionInAppActivity.class));
                        return;
                    } else {
                        try {
                            AlertDialog.Builder builder3 = new AlertDialog.Builder(this.fragment.getActivity(), R.style.AppThemeDialogLight);
                            builder3.setCancelable(true);
                            builder3.setTitle(CPlayFont.applyLightFont(RemoteConfiguration.getConnectOrFreeTrialTitle()));
                            builder3.setMessage(RemoteConfiguration.getConnectOrFreeTrialMessage());
                            builder3.setNeutralButton(CPlayFont.applyDefaultFont(RemoteConfiguration.getConnectOrFreeTrialConnectButton()), new LeanbackDetailFragment$10(this.fragment));
                            builder3.setPositiveButton(CPlayFont.applyDefaultFont(RemoteConfiguration.getConnectOrFreeTrialFreeTrialButton()), new LeanbackDetailFragment$11(this.fragment));
                            builder3.create().show();
                            return;
                        } catch (Exception e4) {
                            e4.printStackTrace();
                            return;
                        }
                    }
                } catch (Exception e5) {
                    return;
                }
            default:
                return;
        }
    }
}
