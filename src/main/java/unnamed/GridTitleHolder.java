/*
 * Holds the title TextView of a grid header and gives it the light typeface; the field stays null
 * when the layout lacks that view.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.font.CPlayFont;

public final class GridTitleHolder extends RecyclerView.ViewHolder {
    public final TextView titleGrid;

    public GridTitleHolder(View view) {
        super(view);
        titleGrid = (TextView) view.findViewById(R.id.titleGrid);
        if (titleGrid != null) {
            titleGrid.setTypeface(CPlayFont.fontLight);
        }
    }
}
