/*
 * Holds one theme label and gives it the light typeface; the field stays null when the layout
 * lacks the theme view.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.font.CPlayFont;

public final class ThemeHolder extends RecyclerView.ViewHolder {
    public final TextView theme;

    public ThemeHolder(View view) {
        super(view);
        theme = (TextView) view.findViewById(R.id.theme);
        if (theme != null) {
            theme.setTypeface(CPlayFont.fontLight);
        }
    }
}
