/*
 * Keeps the item view with its image and selection views, each looked up once by id so an adapter
 * can bind them without searching again.
 */
package unnamed;

import com.sysavex.canalplay.prod.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

public final class ImageViewHolder extends RecyclerView.ViewHolder {

    /**
     * Shadows RecyclerView.ViewHolder's own itemView field and holds the same view.
     */
    public final View itemView;
    public final ImageView image;
    public final View selection;

	public ImageViewHolder(final View view) {
        super(view);

        itemView = view;
		image = (ImageView)itemView.findViewById(R.id.image);
		selection = itemView.findViewById(R.id.selection);
	}
	
}
