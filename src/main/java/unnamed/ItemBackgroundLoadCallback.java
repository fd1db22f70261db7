/*
 * Callback for CollectionAdapter's first, resized image load. When the image is ready it paints
 * the tile with the itemBackground color; a load error leaves the tile unchanged.
 */
package unnamed;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;

final class ItemBackgroundLoadCallback implements ImageLoadCallback {
    final CollectionAdapter adapter;
    final ContentViewHolder holder;

    ItemBackgroundLoadCallback(CollectionAdapter adapter, ContentViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    public final void onImageReady() {
        this.holder.itemView.setBackgroundColor(App.resources.getColor(R.color.itemBackground));
    }

    public final void onImageError() {
    }
}
