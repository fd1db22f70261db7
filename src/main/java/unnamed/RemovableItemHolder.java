/*
 * Holds the views of a removable image tile. It paints the item background, styles the remove
 * label and prepares a hidden loading bar with a maximum of 100.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

public final class RemovableItemHolder extends RecyclerView.ViewHolder {
    public final TextView bottomText;
    public final ImageView image;
    public final ProgressBar loadingBar;
    public final View rootView;
    public final TextView removeText;

    public RemovableItemHolder(final View view) {
        super(view);

        rootView = view;
        rootView.setBackgroundColor(App.resources.getColor(R.color.itemBackground));

        // removeText and loadingBar are used without null checks, so the layout must contain both.
        removeText = (TextView) rootView.findViewById(R.id.removeText);
        removeText.setTypeface(CPlayFont.fontBold);

        image = (ImageView) rootView.findViewById(android.support.design.R.id.image);

        loadingBar = (ProgressBar) rootView.findViewById(R.id.d2gProgressBar);
        loadingBar.setVisibility(View.GONE);
        // A maximum of 100 makes the bar's progress values percentages.
        loadingBar.setMax(100);
        bottomText = (TextView) rootView.findViewById(R.id.bottomText);
        if (bottomText != null) {
            bottomText.setTypeface(CPlayFont.fontItalic);
        }
    }
}
