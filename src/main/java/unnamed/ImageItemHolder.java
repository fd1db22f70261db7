/*
 * Holds the views of one image card for a leanback Presenter: the image, a loading bar, bottom and
 * remove labels and a progress pie. The optional labels are styled when present.
 */
package unnamed;

import android.support.design.R;
import android.support.v17.leanback.widget.Presenter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysavex.canalplay.prod.font.CPlayFont;
import com.sysavex.canalplay.prod.views.custom.ProgressPieView;

public final class ImageItemHolder extends Presenter.ViewHolder {
    public final TextView bottomText;
    public final ImageView image;
    public final ProgressBar loadingBar;
    public final FrameLayout rootView;
    public final ProgressPieView progressPie;
    public final TextView removeText;

    public ImageItemHolder(final View view) {
        super(view);

        // The item view itself must be a FrameLayout, or this cast throws ClassCastException.
        rootView = (FrameLayout) view;
        // This id comes from the design support library's R class, while the other views use the
        // app's own ids.
        image = (ImageView) view.findViewById(R.id.image);

        // Unlike the other image holders, this one leaves the loading bar's visibility as the
        // layout declares it.
        loadingBar = (ProgressBar) view.findViewById(com.sysavex.canalplay.prod.R.id.loadingProgressBar);
        bottomText = (TextView) view.findViewById(com.sysavex.canalplay.prod.R.id.bottomText);
        if (bottomText != null) {
            bottomText.setTypeface(CPlayFont.fontLight);
        }

        progressPie = (ProgressPieView) rootView.findViewById(com.sysavex.canalplay.prod.R.id.progressShow);

        removeText = (TextView) view.findViewById(com.sysavex.canalplay.prod.R.id.removeText);
        if (removeText != null) {
            removeText.setTypeface(CPlayFont.fontBold);
        }
    }
}
