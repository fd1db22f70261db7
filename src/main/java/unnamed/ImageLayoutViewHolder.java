/*
 * Caches an image frame, an image and a check marker from one item view. The image id comes from
 * the support design library and the others from the app; any field is null when the layout lacks
 * its id.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sysavex.canalplay.prod.R;

public final class ImageLayoutViewHolder extends RecyclerView.ViewHolder {

    public final FrameLayout imageLayout;
    public final ImageView image;
    public final ImageView check;

    public ImageLayoutViewHolder(final View view) {
        super(view);

        imageLayout = (FrameLayout) view.findViewById(R.id.imageLayout);
        image = (ImageView) view.findViewById(android.support.design.R.id.image);
        check = (ImageView) view.findViewById(R.id.check);
    }

}
