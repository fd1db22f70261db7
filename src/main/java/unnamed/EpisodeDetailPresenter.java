/*
 * Binds a DetailPageState to the episode details card of a leanback details page. The card shows a
 * days-left badge, title, editorial line with pictograms, rating, guarantee text, casting links,
 * synopsis, an episode summary button and a horizontal season list. onCreateViewHolder wires the
 * summary button to EpisodeDetailCallback.onDetailsClick, and the same callback is passed to the
 * SeasonAdapter2 that each holder creates for its season list. Each bind reads the "epSumSwitch"
 * preference again to style the button, separately from the episodeSummaryEnabled value captured
 * at construction.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v17.leanback.widget.Presenter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

import java.util.EventListener;

public final class EpisodeDetailPresenter extends Presenter {

    public EpisodeDetailPresenter(EpisodeDetailCallback callback) {
        super();
        this.callback = callback;
        // Read once at construction; onBindViewHolder reads the preference again instead of using
        // this field.
        episodeSummaryEnabled = App.preferences.getBoolean("epSumSwitch", false);
    }

    private final EpisodeDetailCallback callback;
    public boolean episodeSummaryEnabled;

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View cardView = layoutInflater.inflate(R.layout.item_leanback_detail, null);
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        TvDetailHolder holder = new TvDetailHolder(cardView);

        holder.episodeSummaryButton.setTag(holder);
        // One listener instance serves all holders; it does not look at which button was clicked
        // and only notifies the callback.
        holder.episodeSummaryButton.setOnClickListener(clickListener);

        return holder;
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(callback != null)
                callback.onDetailsClick();
        }
    };

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        DetailPageState currentState = (DetailPageState) item;
        TvDetailHolder holder = (TvDetailHolder) viewHolder;
        EpisodeDetailCallback cb = callback;
        String text, text2;

        // Only 1 to 29 days show the badge; 0, negative values and 30 or more hide it.
        int daysLeft = DateUtils.getDaysLeft(currentState.showDetail.informations.availabilityEndDate);

        // days left
        if(daysLeft > 0 && daysLeft < 30) {
            TextView daysLeftText = (TextView) holder.daysLeftRoot.findViewById(R.id.daysLeftText);

            if(daysLeftText != null) {
                daysLeftText.setTypeface(CPlayFont.fontLight);
                daysLeftText.setText(daysLeft + "j");
            }

            ProgressBar daysLeftProgress = (ProgressBar) holder.daysLeftRoot.findViewById(R.id.daysLeftProgress);
            if(daysLeftProgress != null) {
                // Below 8 days the progress drawable is tinted with the warning color.
                if(daysLeft < 8) {
                    daysLeftProgress.getProgressDrawable().setColorFilter(
                            App.resources.getColor(R.color.progressDaysLeftWarning),
                            PorterDuff.Mode.SRC_IN);
                }
                daysLeftProgress.setMax(360);
                // Each day is 12 of the 360 units, so 10 days gives progress 120; the rotation is
                // minus that value minus 90, here -210.
                int trigo = (daysLeft * 360) / 30;
                daysLeftProgress.setProgress(trigo);
                daysLeftProgress.setRotation(-1 * trigo - 90);
            }

            holder.daysLeftRoot.setVisibility(View.VISIBLE);
        }
        else {
            holder.daysLeftRoot.setVisibility(View.GONE);
        }

        // title
        if(!TextUtils.isEmpty(currentState.showDetail.showInfo.title))
            holder.titleBar.setText(currentState.showDetail.showInfo.title);
        else
            holder.titleBar.setText(currentState.showDetail.informations.title);

        // Concatenating with "" turns a null editorialTitle into the text "null" instead of
        // throwing.
        text = "" + currentState.showDetail.informations.editorialTitle;
        try {
            // Tracks the part of the editorial title before the first comma, so "Drama, 2010"
            // gives "Drama"; with no comma, indexOf returns -1, substring throws and tracking is
            // skipped.
            Analytics.trackScreen("Programmes",
                    "Recurrent",
                    currentState.showDetail.showInfo.title,
                    text.substring(0, text.indexOf(",")));
        } catch (Exception ignored) {}

        // editorial text with fonts
        text2 = "";
        // The language pictogram is added only when the audio language contains both VOST and VF,
        // ignoring case.
        if(!TextUtils.isEmpty(currentState.showDetail.informations.audioLanguage) &&
                currentState.showDetail.informations.audioLanguage.toUpperCase().contains("VOST") &&
                currentState.showDetail.informations.audioLanguage.toUpperCase().contains("VF"))
            text2 += " " + App.resources.getString(R.string.ic_vost_vf);
        if(currentState.showDetail.informations.hd)
            text2 += " " + App.resources.getString(R.string.ic_hd);
        // CSA values 2 to 5 map to the 10, 12, 16 and 18 pictograms; any other value adds no
        // pictogram.
        switch (currentState.showDetail.informations.csa) {
            case 2:
                text2 += " " + App.resources.getString(R.string.picto_csa_10);
                break;
            case 3:
                text2 += " " + App.resources.getString(R.string.picto_csa_12);
                break;
            case 4:
                text2 += " " + App.resources.getString(R.string.picto_csa_16);
                break;
            case 5:
                text2 += " " + App.resources.getString(R.string.picto_csa_18);
                break;
            default:
                break;
        }

        // The editorial text and the pictogram string are combined into one span, using a regular
        // font and a bold font.
        SpannableString ss = CPlayFont.applyRegularBoldPair(text, text2);
        holder.editorialText.setText(ss);

        // allocine
        StarRatingBinder.bindRating(holder.allocineView,
                currentState.showDetail.informations.bestRating,
                currentState.showDetail.informations.bestRatingAuthor);

        // personal text
        if(currentState.browsing.guaranteeText != null) {
            holder.guaranteeText.setText(currentState.browsing.guaranteeText);
            holder.guaranteeText.setVisibility(View.VISIBLE);
        }
        else
            holder.guaranteeText.setVisibility(View.GONE);

        // other links
        holder.personalitiesText.setLinkTextColor(App.resources.getColor(R.color.cTextColorPrimaryInverse));
        // Casting HTML is converted to spans for the personalities view; when it is empty the view
        // is hidden.
        if(!TextUtils.isEmpty(currentState.showDetail.castingHtml)) {
            Spannable spans = (Spannable)Html.fromHtml(currentState.showDetail.castingHtml);
            holder.personalitiesText.setText(CPlayFont.removeUnderlineFromLinks(spans));
            holder.personalitiesText.setText(spans);
        }
        else {
            holder.personalitiesText.setVisibility(View.GONE);
        }

        // synopsis
        holder.summaryText.setText(currentState.showDetail.informations.summary);

        // themes
        holder.suggestThemesText.setVisibility(View.GONE);

        // button
        if(currentState.showDetail.episodes.size() > 0) {
            holder.episodeSummaryButton.setVisibility(View.VISIBLE);
            holder.episodeSummaryText.setVisibility(View.VISIBLE);
            // With the preference on, the button background depends on whether the button holds
            // focus at bind time; with it off, the default style is used.
            if(App.preferences.getBoolean("epSumSwitch", false)) {
                if(holder.episodeSummaryButton.isFocused()) {
                    holder.episodeSummaryButton.setBackground(App.resources.getDrawable(R.drawable.tv_btn));
                    holder.episodeSummaryButton.setTextColor(App.resources.getColorStateList(R.color.tv_button_white));
                }
                else {
                    holder.episodeSummaryButton.setBackground(App.resources.getDrawable(R.drawable.tv_btn_white));
                    holder.episodeSummaryButton.setTextColor(App.resources.getColorStateList(R.color.tv_button_white));
                }
            }
            else {
                holder.episodeSummaryButton.setBackground(App.resources.getDrawable(R.drawable.tv_btn));
                holder.episodeSummaryButton.setTextColor(App.resources.getColorStateList(R.color.tv_button));
            }
        }
        else {
            holder.episodeSummaryButton.setVisibility(View.GONE);
            holder.episodeSummaryText.setVisibility(View.GONE);
        }

        // seasons
        if(currentState.showDetail.seasons.size() > 0) {
            holder.seasonsLayout.setVisibility(View.VISIBLE);
            TextView appTitle = (TextView) holder.rootView.findViewById(R.id.textSeason);
            appTitle.setTypeface(CPlayFont.fontLight);

            RecyclerView recyclerView = (RecyclerView) holder.rootView.findViewById(R.id.recyclerViewSeason);
            // A new horizontal layout manager is created and attached on every bind.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(App.appContext, LinearLayoutManager.HORIZONTAL, false /** reverse order */);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(null);

            // The season adapter is built only on the first bind of this holder, with that bind's
            // state and callback; later binds reuse it and only call notifyDataSetChanged.
            if(holder.summaryPanel == null) {
                holder.summaryPanel = new SeasonAdapter2(currentState, cb);
                recyclerView.setAdapter(holder.summaryPanel);
            }
            holder.summaryPanel.notifyDataSetChanged();

            if(holder.seasonDecoration == null)
                holder.seasonDecoration = new RightSpacingDecoration(App.resources.getDimensionPixelSize(R.dimen.margin_small_tiny));
            try {
                // Removing the decoration before adding it keeps it from stacking when the same
                // holder is bound again.
                recyclerView.removeItemDecoration(holder.seasonDecoration);
            } catch (Exception ignored) {}
            recyclerView.addItemDecoration(holder.seasonDecoration);

            // scroll to selected position
            linearLayoutManager.scrollToPositionWithOffset(holder.summaryPanel.selectedPosition, 0);
        }

        // Fades the whole card in, passing the two 300 values to ViewAnimator.fadeIn.
        ViewAnimator.fadeIn(holder.rootView, 300, 300);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    /**
     * Callbacks definitions
     */
    public interface EpisodeDetailCallback extends EventListener {
        /**
         * Triggered when a user selects an episode
         * @param episodeIdx index of the selected episode
         */
        void onEpisodeClick(int episodeIdx);
        /**
         * Sent when the episode summary button on any card is clicked.
         */
        void onDetailsClick();
    }
}
