/*
 * Holds the views of one TV episode card. It sizes the episode image, sets the italic font on the
 * title and number, and starts the watched icon and progress pie hidden.
 */
package unnamed;

import android.support.v17.leanback.widget.Presenter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;
import com.sysavex.canalplay.prod.views.custom.ProgressPieView;

public final class TvEpisodeHolder extends Presenter.ViewHolder {
    public final int imageWidth;
    public final int imageHeight;
    public final ImageView episodeImage;
    public final TextView titleText;
    public final TextView numberText;
    public final ImageView watchedIcon;
    public final ProgressPieView progressPie;
    public final ProgressBar progressBar;

    public TvEpisodeHolder(View view) {
        super(view);
        // The 16:9 base integers are divided by 1.1 and rounded up: 320 / 1.1 = 290.9 gives 291.
        // The layout params below divide again by App.textScale and truncate, so a scale of 1.5
        // gives 194.
        imageWidth = (int) Math.ceil((App.resources.getInteger(R.integer.img169W) / 1.1f));
        imageHeight = (int) Math.ceil((App.resources.getInteger(R.integer.img169H) / 1.1f));
        episodeImage = view.findViewById(R.id.episodeImage);
        if (episodeImage != null) {
            episodeImage.setLayoutParams(new RelativeLayout.LayoutParams(
                    (int) (imageWidth / App.textScale), (int) (imageHeight / App.textScale)));
        }
        titleText = view.findViewById(R.id.titleEpisode);
        if (titleText != null) {
            titleText.setTypeface(CPlayFont.fontItalic);
        }

        numberText = view.findViewById(R.id.episodeNumber);
        if (numberText != null) {
            numberText.setTypeface(CPlayFont.fontItalic);
        }
        watchedIcon = view.findViewById(R.id.episodeWatched);
        progressPie = view.findViewById(R.id.progressShow);
        // Both markers start GONE, and neither is null-checked, so the layout must contain both
        // ids.
        watchedIcon.setVisibility(View.GONE);
        progressPie.setVisibility(View.GONE);
        progressBar = view.findViewById(R.id.progressBar);
    }
}
