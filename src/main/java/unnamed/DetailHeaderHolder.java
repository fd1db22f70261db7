/*
 * Fills the header of a show's detail list from a ShowDetail: title, an editorial line with badge
 * pictograms, cast links, summary, episode controls and a season picker. The constructor binds all
 * the text once. bindEpisode later passes the matching StreamRecord to the DownloadButtonHolder
 * built over the action buttons and keeps the position it returns. bindSeasons turns allSeasons
 * into the horizontal row that showSeasonsRow draws. guaranteeCycle runs on the holder's Handler
 * and swaps allocineRoot with guaranteeText, and it keeps going only while timerActive and
 * timerEnabled are both true.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

import java.util.ArrayList;

public final class DetailHeaderHolder extends RecyclerView.ViewHolder {
    public final Context context;
    private final View details;
    public final FrameLayout headerSpace;
    private final View itemView;
    private final ShowDetail showDetail;
    public TextView suggestThemesText;
    public View allocineRoot;
    public TextView guaranteeText;
    /**
     * Holds the position that DownloadButtonHolder returned from reset or updateState during the
     * last bindEpisode.
     */
    public int selectedEpisodePosition;
    public final DownloadButtonHolder buttonHolder;
    public final TextView critiqueText;
    public final View allocineGaranteeRoot;
    public final View buttonRoot;
    public TextView episodeSummarySw;
    public SwitchCompat episodeSwitchView;
    private SeasonAdapter seasonAdapter;
    private RightSpacingDecoration seasonDecoration;
    /**
     * A Handler built with no looper argument is bound to the looper of the thread that constructs
     * the holder, so guaranteeCycle runs on that thread.
     */
    public final Handler handler = new Handler();
    /**
     * Clearing either timerActive or timerEnabled ends the cycle at its next run, because the
     * runnable checks both flags before doing anything.
     */
    public boolean timerActive;
    public boolean timerEnabled;
    public final Runnable guaranteeCycle = new Runnable() {
        @Override
        public final void run() {
            // Alternates the allocine block and the guarantee text every 6 seconds while both flags are set
            if (!timerActive || !timerEnabled) {
                // Removes any other pending post of this runnable, so a stopped cycle leaves
                // nothing queued.
                handler.removeCallbacks(guaranteeCycle);
                return;
            }

            // There are three states. If both views are visible, allocineRoot is hidden with no
            // fade. If the guarantee is showing and allocineRoot is gone, allocineRoot fades in.
            // Any other combination fades the guarantee in and allocineRoot out.
            if (allocineRoot.getVisibility() == View.VISIBLE && guaranteeText.getVisibility() == View.VISIBLE) {
                allocineRoot.setVisibility(View.GONE);
            } else if (guaranteeText.getVisibility() == View.VISIBLE && allocineRoot.getVisibility() == View.GONE) {
                ViewAnimator.fadeIn(allocineRoot, 1000, 0);
                ViewAnimator.fadeOut(guaranteeText, 1000, 0);
            } else {
                ViewAnimator.fadeIn(guaranteeText, 1000, 0);
                ViewAnimator.fadeOut(allocineRoot, 1000, 0);
            }

            // The cycle repeats only because the runnable posts itself again.
            handler.postDelayed(this, 6000);
        }
    };

    public DetailHeaderHolder(View itemView, ShowDetail showDetail) {
        super(itemView);
        context = itemView.getContext();
        this.showDetail = showDetail;
        this.itemView = itemView;

        headerSpace = (FrameLayout) itemView.findViewById(R.id.headerSpace);
        details = itemView.findViewById(R.id.details);

        // With no details view or no ShowDetail, all text binding is skipped and only the lookups
        // after this block run.
        if (details != null && showDetail != null) {
            TextView titleTxt = ((TextView) this.itemView.findViewById(R.id.titleBar));
            titleTxt.setTypeface(CPlayFont.fontLight);
            // showInfo.title is used when it is not empty, and informations.title otherwise.
            if (!TextUtils.isEmpty(this.showDetail.showInfo.title)) {
                titleTxt.setText(this.showDetail.showInfo.title);
            } else {
                titleTxt.setText(this.showDetail.informations.title);
            }

            suggestThemesText = ((TextView) this.itemView.findViewById(R.id.suggestThemes));
            suggestThemesText.setMovementMethod(LinkMovementMethod.getInstance());
            suggestThemesText.setLinkTextColor(App.resources.getColor(R.color.cTextColorPrimaryInverse));
            suggestThemesText.setTypeface(CPlayFont.fontLight);
            // In portrait or on deviceType 1 the view is GONE. Otherwise it is INVISIBLE, which
            // keeps its layout space without drawing it.
            if (!DeviceUtils.isLandscape(context) || DeviceUtils.deviceType == 1) {
                suggestThemesText.setVisibility(View.GONE);
            } else {
                suggestThemesText.setVisibility(View.INVISIBLE);
            }

            TextView editorialTxt = ((TextView) this.itemView.findViewById(R.id.editorialTitle));

            String textToWrite = "" + this.showDetail.informations.editorialTitle;

            // vost collects badge pictograms, each with a leading space. An audio language of
            // "vost/vf" with hd true and csa 3 gives " " + ic_vost_vf + " " + ic_hd + " " +
            // picto_csa_12.
            String vost = "";
            // The VOST/VF badge is added only when the uppercased audio language contains both markers.
            if (!TextUtils.isEmpty(this.showDetail.informations.audioLanguage)
                    && this.showDetail.informations.audioLanguage.toUpperCase().contains("VOST")
                    && this.showDetail.informations.audioLanguage.toUpperCase().contains("VF")) {
                vost = " " + App.resources.getString(R.string.ic_vost_vf);
            }
            if (this.showDetail.informations.hd) {
                vost = vost + " " + App.resources.getString(R.string.ic_hd);
            }

            // csa values outside 2 to 5 add no age pictogram.
            switch (this.showDetail.informations.csa) {
                case 2:
                    vost = vost + " " + App.resources.getString(R.string.picto_csa_10);
                    break;
                case 3:
                    vost = vost + " " + App.resources.getString(R.string.picto_csa_12);
                    break;
                case 4:
                    vost = vost + " " + App.resources.getString(R.string.picto_csa_16);
                    break;
                case 5:
                    vost = vost + " " + App.resources.getString(R.string.picto_csa_18);
                    break;
            }

            // The editorial title goes in the first half of the regular/bold pair, and the badge string,
            // possibly empty, in the second.
            editorialTxt.setText(CPlayFont.applyRegularBoldPair(textToWrite, vost));

            TextView personalitiesTxt = ((TextView) this.itemView.findViewById(R.id.personalities));
            if (personalitiesTxt != null) {
                personalitiesTxt.setMovementMethod(LinkMovementMethod.getInstance());
                personalitiesTxt.setLinkTextColor(App.resources.getColor(R.color.cTextColorPrimaryInverse));
                personalitiesTxt.setTypeface(CPlayFont.fontLight);

                // The cast relies on the Spanned from Html.fromHtml also being Spannable. A null
                // or empty castingHtml hides the cast line instead.
                if (!TextUtils.isEmpty(this.showDetail.castingHtml)) {
                    Spannable s = (Spannable) Html.fromHtml(this.showDetail.castingHtml);
                    personalitiesTxt.setText(CPlayFont.removeUnderlineFromLinks(s));
                    personalitiesTxt.setText(s);
                } else {
                    personalitiesTxt.setVisibility(View.GONE);
                }
            }

            TextView txtTmp = ((TextView) this.itemView.findViewById(R.id.summary));
            if (txtTmp != null) {
                txtTmp.setTypeface(CPlayFont.fontLight);
                txtTmp.setText(this.showDetail.informations.summary);
            }

            // allocineRoot starts GONE and guaranteeText INVISIBLE. From this state, the first
            // guaranteeCycle run takes its last branch and fades the guarantee in.
            allocineRoot = this.itemView.findViewById(R.id.allocine);
            allocineRoot.setVisibility(View.GONE);

            guaranteeText = ((TextView) this.itemView.findViewById(R.id.garantee));
            guaranteeText.setVisibility(View.INVISIBLE);
            if (guaranteeText != null) {
                guaranteeText.setTypeface(CPlayFont.fontLight);
            }

            TextView episodesSeasonTitle = ((TextView) this.itemView.findViewById(R.id.episodesHeader));
            episodesSeasonTitle.setTypeface(CPlayFont.fontLight);

            episodeSwitchView = ((SwitchCompat) this.itemView.findViewById(R.id.episodeSwitch));
            episodeSummarySw = ((TextView) this.itemView.findViewById(R.id.episodesSummaryBtn));
            episodeSummarySw.setTypeface(CPlayFont.fontItalic);
            episodeSummarySw.setText(App.resources.getString(R.string.ic_summary));
            episodeSummarySw.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (float) App.resources.getDimension(R.dimen.textSizeMedium));

            // The episode header, summary toggle and switch appear only for a positive
            // seasonNumber; seasonNumber 2 shows the episodes_of_season text followed by " 2".
            if (this.showDetail.informations.seasonNumber > 0) {
                episodesSeasonTitle.setText(this.context.getString(R.string.episodes_of_season) + " "
                        + this.showDetail.informations.seasonNumber);
                episodesSeasonTitle.setVisibility(View.VISIBLE);
                episodeSummarySw.setVisibility(View.VISIBLE);
                episodeSwitchView.setVisibility(View.VISIBLE);
            } else {
                episodesSeasonTitle.setVisibility(View.GONE);
                episodeSummarySw.setVisibility(View.GONE);
                episodeSwitchView.setVisibility(View.GONE);
            }
            // deviceType 1 uses the smaller textSizeNormal size for the episode header.
            if (DeviceUtils.deviceType == 1) {
                episodesSeasonTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (float) App.resources.getDimension(R.dimen.textSizeNormal));
            }

            details.setVisibility(View.VISIBLE);
        }

        // These views are looked up whether or not the details block ran. The allocine-guarantee
        // group and the critique start hidden.
        allocineGaranteeRoot = itemView.findViewById(R.id.alloGarantee);
        allocineGaranteeRoot.setVisibility(View.GONE);
        allocineRoot.setVisibility(View.GONE);
        critiqueText = (TextView) itemView.findViewById(R.id.critique);
        critiqueText.setVisibility(View.GONE);

        buttonRoot = itemView.findViewById(R.id.actionButtons);
        // bindEpisode uses this DownloadButtonHolder, which wraps the action-button area, to set
        // the button state.
        buttonHolder = new DownloadButtonHolder(buttonRoot);
    }

    /**
     * The button state is reset first, so with an empty streamRecords list selectedEpisodePosition
     * is whatever reset returns.
     */
    public final void bindEpisode(String episodeContentID, ArrayList<StreamRecord> streamRecords,
                                  StreamRecord currentPOJOinfo, int touchedPos) {
        selectedEpisodePosition = buttonHolder.reset();
        int size = streamRecords.size();
        if (size > 0) {
            // A current record for this episode takes priority and is passed with true. Otherwise
            // each matching record in the list is passed with false, and the last match sets the
            // position.
            if (currentPOJOinfo != null && currentPOJOinfo.productId.equals(episodeContentID)) {
                selectedEpisodePosition = buttonHolder.updateState(currentPOJOinfo, true, touchedPos);
            } else {
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        if (streamRecords.get(i).productId.equals(episodeContentID)) {
                            selectedEpisodePosition = buttonHolder.updateState(streamRecords.get(i), false, touchedPos);
                        }
                    }
                }
            }
        }
    }

    /**
     * Season numbers are collected in allSeasons order; seasons 1, 2, 3 with seasonNumber 2 select
     * position 1. An empty allSeasons hides the row.
     */
    public final void bindSeasons(DetailAdapter mAdapter) {
        // The selected season is the one whose number equals informations.seasonNumber; with no match it
        // falls back to index 0.
        if (showDetail.allSeasons.size() > 0) {
            ArrayList<Integer> seasons = new ArrayList<>();
            int selectedPosition = 0;
            for (int i = 0, j = showDetail.allSeasons.size(); i < j; i++) {
                seasons.add(showDetail.allSeasons.get(i).seasonNumber);
                if (showDetail.informations.seasonNumber == showDetail.allSeasons.get(i).seasonNumber) {
                    selectedPosition = i;
                }
            }
            showSeasonsRow(selectedPosition, seasons, mAdapter);
        } else {
            showSeasonsRow(0, null, null);
        }
    }

    /**
     * A null or empty list hides the row. Otherwise the row is shown and gets a new horizontal
     * layout manager on every call.
     */
    private void showSeasonsRow(int selectedSeason, ArrayList<Integer> seasons, DetailAdapter mAdapter) {
        View seasonsRowView = itemView.findViewById(R.id.seasonsLayout);
        if (seasons == null || seasons.size() <= 0) {
            seasonsRowView.setVisibility(View.GONE);
            return;
        }

        seasonsRowView.setVisibility(View.VISIBLE);
        (((TextView) itemView.findViewById(R.id.textSeason))).setTypeface(CPlayFont.fontLight);
        RecyclerView seasonsView = (RecyclerView) itemView.findViewById(R.id.recyclerViewSeason);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        seasonsView.setLayoutManager(mLayoutManager);
        // With no item animator, adapter refreshes redraw without change animations.
        seasonsView.setItemAnimator(null);
        // The adapter is built on the first call only. Later calls keep its items and selection,
        // ignore selectedSeason and seasons, and just refresh it.
        if (seasonAdapter == null) {
            seasonAdapter = new SeasonAdapter(selectedSeason, mAdapter);
            // If seeding the items throws, the error is swallowed and the adapter is still
            // attached.
            try {
                seasonAdapter.items.addAll(0, seasons);
                seasonAdapter.notifyItemRangeInserted(0, seasons.size());
            } catch (Exception ignored) {
                //NOP
            }
            seasonsView.setAdapter(seasonAdapter);
        }
        seasonAdapter.notifyDataSetChanged();

        if (seasonDecoration == null) {
            seasonDecoration = new RightSpacingDecoration(
                    App.resources.getDimensionPixelSize(R.dimen.margin_normal));
        }

        // Removing the decoration before adding it stops repeated calls from stacking it and
        // doubling the spacing.
        try {
            seasonsView.removeItemDecoration(seasonDecoration);
        } catch (Exception ignored) {
            //NOP
        }
        seasonsView.addItemDecoration(seasonDecoration);

        // Scrolls so the adapter's selected season sits at the start edge of the row.
        mLayoutManager.scrollToPositionWithOffset(seasonAdapter.selectedPosition, 0);
    }

}
