/*
 * Holds the title and summary TextViews of a leanback presenter item and gives each the light
 * typeface; either field stays null when its view is missing from the layout.
 */
package unnamed;

import android.support.v17.leanback.widget.Presenter;
import android.view.View;
import android.widget.TextView;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.font.CPlayFont;

public final class TitleSummaryHolder extends Presenter.ViewHolder {
    public final TextView summary;
    public final TextView titleBar;

    public TitleSummaryHolder(View view) {
        super(view);

        titleBar = (TextView) view.findViewById(R.id.titleBar);
        if (titleBar != null) {
            titleBar.setTypeface(CPlayFont.fontLight);
        }

        summary = (TextView) view.findViewById(R.id.summary);
        if (summary != null) {
            summary.setTypeface(CPlayFont.fontLight);
        }
    }
}
