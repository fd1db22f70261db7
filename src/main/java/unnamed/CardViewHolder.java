/*
 * Caches the views of one card item (an image frame, a title, an image, and the kids and check
 * image views), so an adapter can bind them without searching the view tree again.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.font.CPlayFont;

public final class CardViewHolder extends RecyclerView.ViewHolder {

    public final FrameLayout imageLayout;
    public final TextView title;
    public final ImageView image;
    public final ImageView kids;
    public final ImageView check;

    public CardViewHolder(final View view) {
        super(view);

        imageLayout = (FrameLayout) view.findViewById(R.id.imageLayout);
        // The title and image ids come from the support design library's R class, not the app's.
        // Any field is null when the inflated layout lacks that id, and only the title is guarded
        // because a typeface is set on it.
        title = (TextView) view.findViewById(android.support.design.R.id.title);
        if (title != null) {
            title.setTypeface(CPlayFont.fontLight);
        }
        image = (ImageView) view.findViewById(android.support.design.R.id.image);
        kids = (ImageView) view.findViewById(R.id.kids);
        check = (ImageView) view.findViewById(R.id.check);
    }

}
