/*
 * Leanback presenter holder that keeps the ImageView found by the id image in the imported support
 * R class.
 */
package unnamed;

import android.support.design.R;
import android.support.v17.leanback.widget.Presenter;
import android.view.View;
import android.widget.ImageView;

public final class ImageHolder extends Presenter.ViewHolder {

    public final ImageView image;

    public ImageHolder(View v) {
        super(v);
        image = v.findViewById(R.id.image);
    }
}
