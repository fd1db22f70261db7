/*
 * Caches a content tile's views and picks which image view to look up from the layout type and the
 * kind string the adapter passes. Type -1 looks up imageNone, 0 image169, 1 image34 and 2
 * imageSection. For types 0 and 1, kind also decides whether the view is cast to the vertical or
 * the horizontal ratio class. The progress bar, bottom text and progress pie are looked up the
 * same way for every type.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.font.CPlayFont;
import com.sysavex.canalplay.prod.views.custom.ImageViewRatio169_Horizontal;
import com.sysavex.canalplay.prod.views.custom.ImageViewRatio169_Vertical;
import com.sysavex.canalplay.prod.views.custom.ImageViewRatio34_Horizontal;
import com.sysavex.canalplay.prod.views.custom.ImageViewRatio34_Vertical;
import com.sysavex.canalplay.prod.views.custom.ImageViewRatioSection;
import com.sysavex.canalplay.prod.views.custom.ProgressPieView;

public final class ContentViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Shadows RecyclerView.ViewHolder's own itemView field and holds the same view.
	 */
	public final View itemView;
	public ImageView image;
	public final ProgressBar progressBar;
	public final TextView bottomText;
	public final ProgressPieView progressPie;

	public ContentViewHolder(final View view, final int type, final String kind) {
        super(view);

        itemView = view;

		// image is left null for any type other than -1, 0, 1 or 2, and for types 0 and 1 when
		// kind is neither null, contentGrid nor contentRow.
		switch (type) {
		case -1:
			image = (ImageView) itemView.findViewById(R.id.imageNone);
			break;
		case 0:
			// A null kind is treated like contentGrid. Testing for null first keeps kind.equals
			// from throwing.
			if (null == kind) {
                image = (ImageViewRatio169_Vertical) itemView.findViewById(R.id.image169);
            } else if (kind.equals("contentGrid")) {
                image = (ImageViewRatio169_Vertical) itemView.findViewById(R.id.image169);
            } else if (kind.equals("contentRow")) {
                // Both branches look up the same id, so the cast must match the class declared in
                // the layout; a mismatch throws ClassCastException while the holder is being
                // built.
                image = (ImageViewRatio169_Horizontal) itemView.findViewById(R.id.image169);
            }
			break;
		case 1:
			if (null == kind) {
                image = (ImageViewRatio34_Vertical) itemView.findViewById(R.id.image34);
            } else if (kind.equals("contentGrid")) {
                image = (ImageViewRatio34_Vertical) itemView.findViewById(R.id.image34);
            } else if (kind.equals("contentRow")) {
                image = (ImageViewRatio34_Horizontal) itemView.findViewById(R.id.image34);
            }
			break;
		case 2:
			image = (ImageViewRatioSection) itemView.findViewById(R.id.imageSection);
			break;
		}

		// These three views may be null when the layout lacks their ids; only bottomText is
		// checked, because it gets the light font.
		progressBar = (ProgressBar) itemView.findViewById(R.id.loadingProgressBar);
		bottomText = (TextView) itemView.findViewById(R.id.bottomText);

		if (bottomText != null) {
            bottomText.setTypeface(CPlayFont.fontLight);
        }

        progressPie = (ProgressPieView) itemView.findViewById(R.id.progressShow);
	}

}
