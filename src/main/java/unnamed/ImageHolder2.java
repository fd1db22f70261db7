/*
 * Holds the views of one image tile. It casts the image view to the ratio class chosen by the type
 * code and sets typefaces on the optional bottom and remove labels when they are present.
 */
package unnamed;

import com.sysavex.canalplay.prod.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysavex.canalplay.prod.font.CPlayFont;
import com.sysavex.canalplay.prod.views.custom.ImageViewRatio169_Vertical;
import com.sysavex.canalplay.prod.views.custom.ImageViewRatio34_Vertical;
import com.sysavex.canalplay.prod.views.custom.ImageViewRatioSection;

public final class ImageHolder2 extends RecyclerView.ViewHolder {
	public ImageView			image;
	public final ProgressBar	loadingBar;
	public final TextView		bottomText;
	public final View			rootView;
	public final TextView		removeText;

	public ImageHolder2(final View view, final int type) {
		super(view);

		this.rootView = view;

		// Gets a reference to the views we'll use later on
		switch (type) {
			// Codes 0, 1 and 2 require the image view to be of the matching ratio class, or the
			// cast throws ClassCastException. Any code other than these and -1 leaves image null.
			case 0:
				image = (ImageViewRatio169_Vertical) rootView.findViewById(R.id.image);
				break;
			case 1:
				image = (ImageViewRatio34_Vertical) rootView.findViewById(R.id.image);
				break;
			case 2:
				image = (ImageViewRatioSection) rootView.findViewById(R.id.image);
				break;
			case -1:
				image = (ImageView) rootView.findViewById(R.id.image);
				break;
			default:
				break;
		}

		// loadingBar is used without a null check, so the layout must contain it; it starts
		// hidden.
		loadingBar = (ProgressBar) rootView.findViewById(com.sysavex.canalplay.prod.R.id.loadingProgressBar);
		loadingBar.setVisibility(View.GONE);
		bottomText = (TextView) rootView.findViewById(com.sysavex.canalplay.prod.R.id.bottomText);
		if (bottomText != null) {
			bottomText.setTypeface(CPlayFont.fontItalic);
		}

		this.removeText = (TextView) rootView.findViewById(com.sysavex.canalplay.prod.R.id.removeText);
		if (removeText != null) {
			removeText.setTypeface(CPlayFont.fontBold);
		}
	}
}
