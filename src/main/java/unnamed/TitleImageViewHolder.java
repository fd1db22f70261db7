/*
 * Caches the item view with its title, image and kids image views, and gives the title the light
 * font when it is present. Unlike CardViewHolder, the title and image ids come from the app's own
 * R class.
 */
package unnamed;

import com.sysavex.canalplay.prod.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysavex.canalplay.prod.font.CPlayFont;

public final class TitleImageViewHolder extends RecyclerView.ViewHolder {

    /**
     * Shadows RecyclerView.ViewHolder's own itemView field and holds the same view.
     */
    public final View itemView;
	public final TextView title;
	
	public final ImageView image;
    public final ImageView kids;

	public TitleImageViewHolder(final View view) {
        super(view);

        itemView = view;

		title = (TextView)itemView.findViewById(R.id.title);
        if (title != null) {
            title.setTypeface(CPlayFont.fontLight);
        }

		image = (ImageView)itemView.findViewById(R.id.image);
        kids = (ImageView)itemView.findViewById(com.sysavex.canalplay.prod.R.id.kids);
	}
	
}
