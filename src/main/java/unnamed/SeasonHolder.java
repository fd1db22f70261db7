/*
 * Holds a season label, styled with the medium typeface when present, and a loading bar that is
 * looked up but left as the layout declares it.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.font.CPlayFont;

public final class SeasonHolder extends RecyclerView.ViewHolder {
    public final ProgressBar loadingBar;
    public final TextView seasonNumber;

    public SeasonHolder(View view) {
        super(view);
        seasonNumber = (TextView) view.findViewById(R.id.seasonNumber);
        if (seasonNumber != null) {
            seasonNumber.setTypeface(CPlayFont.fontMedium);
        }
        loadingBar = (ProgressBar) view.findViewById(R.id.loadingProgressBar);
    }
}
