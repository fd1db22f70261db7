/*
 * Caches a season item's number text and loading bar from the inflated view. It sets the medium
 * font on the number when the layout has it; either field is null when its id is missing.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.font.CPlayFont;

public final class SeasonViewHolder extends RecyclerView.ViewHolder {

    public final View itemView;
    public final TextView seasonNumber;
    public final ProgressBar loadingProgressBar;

    public SeasonViewHolder(final View view) {
        super(view);

        itemView = view;

        seasonNumber = (TextView) view.findViewById(R.id.seasonNumber);
        if (seasonNumber != null) {
            seasonNumber.setTypeface(CPlayFont.fontMedium);
        }

        loadingProgressBar = (ProgressBar) view.findViewById(R.id.loadingProgressBar);
    }

}
