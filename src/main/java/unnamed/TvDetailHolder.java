/*
 * Holds the views of the TV detail panel for a Leanback presenter. The constructor looks them up,
 * sets the italic font on text views and the bold font on the episode summary button, and hides
 * the root, the days-left group and the guarantee text at first. It also attaches a focus listener
 * that styles the summary button. summaryPanel and seasonDecoration are left null by the
 * constructor.
 */
package unnamed;

import android.support.v17.leanback.widget.Presenter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

public final class TvDetailHolder extends Presenter.ViewHolder {
    public final TextView titleBar;
    public final TextView editorialText;
    public final TextView guaranteeText;
    public final TextView summaryText;
    public final TextView personalitiesText;
    public final TextView suggestThemesText;
    public final Button episodeSummaryButton;
    public final TextView episodeSummaryText;
    public final View rootView;
    public SeasonAdapter2 summaryPanel;
    public RightSpacingDecoration seasonDecoration;
    public final View daysLeftRoot;
    public final View seasonsLayout;
    public final View allocineView;

    public TvDetailHolder(View view) {
        super(view);
        rootView = view;
        // INVISIBLE keeps the panel's layout space while it is not drawn.
        rootView.setVisibility(View.INVISIBLE);

        daysLeftRoot = view.findViewById(R.id.rootViewDaysLeft);
        if (daysLeftRoot != null) {
            daysLeftRoot.setVisibility(View.GONE);
        }

        titleBar = view.findViewById(R.id.titleBar);
        if (titleBar != null) {
            titleBar.setTypeface(CPlayFont.fontItalic);
        }

        editorialText = view.findViewById(R.id.editorialTitle);
        if (editorialText != null) {
            editorialText.setTypeface(CPlayFont.fontItalic);
        }

        guaranteeText = view.findViewById(R.id.garantee);
        // The guarantee is INVISIBLE rather than GONE, so it keeps its place in the layout.
        guaranteeText.setVisibility(View.INVISIBLE);
        if (guaranteeText != null) {
            guaranteeText.setTypeface(CPlayFont.fontItalic);
        }

        allocineView = view.findViewById(R.id.allocine);

        summaryText = view.findViewById(R.id.summary);
        if (summaryText != null) {
            summaryText.setTypeface(CPlayFont.fontItalic);
        }

        personalitiesText = view.findViewById(R.id.personalities);
        if (personalitiesText != null) {
            personalitiesText.setTypeface(CPlayFont.fontItalic);
        }

        suggestThemesText = view.findViewById(R.id.suggestThemes);
        if (suggestThemesText != null) {
            suggestThemesText.setTypeface(CPlayFont.fontItalic);
        }

        episodeSummaryButton = view.findViewById(R.id.btnEpisodeSummary);
        if (episodeSummaryButton != null) {
            episodeSummaryButton.setTypeface(CPlayFont.fontBold);
            // Gaining focus scales the button from 1.0 to 1.05, and losing it scales it back. When
            // unfocused, the epSumSwitch preference (default false) picks the look: tv_btn_white
            // with tv_button_white text when on, and tv_btn with tv_button text when off. When
            // focused the background is tv_btn either way and only the text color follows the
            // preference. Exceptions from preferences or resources are swallowed, so a focus
            // change never throws.
            episodeSummaryButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public final void onFocusChange(View v, boolean hasFocus) {
                    try {
                        boolean showEnabled = App.preferences.getBoolean("epSumSwitch", false);

                        if (hasFocus) {
                            ViewAnimator.scaleTo(v, 1.0f, 1.05f);
                            // Only this button gets restyled; any other view passed in is just
                            // scaled.
                            if (v == episodeSummaryButton) {
                                if (showEnabled) {
                                    episodeSummaryButton.setBackground(App.resources.getDrawable(R.drawable.tv_btn));
                                    episodeSummaryButton.setTextColor(App.resources.getColorStateList(R.color.tv_button_white));
                                    return;
                                }
                                episodeSummaryButton
                                        .setBackground(App.resources.getDrawable(R.drawable.tv_btn));
                                episodeSummaryButton.setTextColor(App.resources.getColorStateList(R.color.tv_button));
                                return;
                            }
                            return;
                        }

                        ViewAnimator.scaleTo(v, 1.05f, 1.0f);
                        if (v == episodeSummaryButton) {
                            if (showEnabled) {
                                episodeSummaryButton
                                        .setBackground(App.resources.getDrawable(R.drawable.tv_btn_white));
                                episodeSummaryButton
                                        .setTextColor(App.resources.getColorStateList(R.color.tv_button_white));
                                return;
                            }
                            episodeSummaryButton
                                    .setBackground(App.resources.getDrawable(R.drawable.tv_btn));
                            episodeSummaryButton.setTextColor(App.resources.getColorStateList(R.color.tv_button));
                        }
                    } catch (Exception ignored) {

                    }

                }
            });
        }

        episodeSummaryText = view.findViewById(R.id.txtEpisodeSummary);
        if (episodeSummaryText != null) {
            episodeSummaryText.setTypeface(CPlayFont.fontItalic);
        }

        seasonsLayout = view.findViewById(R.id.seasonsLayout);

        TextView txtSeason = view.findViewById(R.id.textSeason);
        if (txtSeason != null) {
            txtSeason.setTypeface(CPlayFont.fontItalic);
        }
    }
}
