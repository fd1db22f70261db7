/*
 * Binds one episode tile. It finds the title, number, play icon, image and watch indicators when
 * the layout contains the episode container. It sizes images from two integer resources and
 * shrinks them depending on device flags. updateWatchProgress then shows a progress pie, a watched
 * icon or neither for a given content, using two parallel lists of ids and progress values.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;
import com.sysavex.canalplay.prod.views.custom.ProgressPieView;

import java.util.ArrayList;

public final class EpisodeHolder2 extends RecyclerView.ViewHolder {

	public TextView		titleEpisode;
	public TextView		episodeNumber;
	public TextView		playPicto;
	public FrameLayout	episodeBtn;
	/**
	 * Both sizes can shrink twice: first divided by textScaleMedium when resolutionType is 0, then
	 * by textScaleLarge when lowMemory is set, rounding up each time.
	 */
	public int			imageWidth	= App.resources.getInteger(com.sysavex.canalplay.prod.R.integer.img169W);
	public int			imageHeight	= App.resources.getInteger(com.sysavex.canalplay.prod.R.integer.img169H);

	// View
	private final View	rowView;
	public ImageView	episodeImage;
	private ImageView	watchedIcon;

	private ProgressPieView	progressPie;

	public EpisodeHolder2(View view) {
		super(view);

		// Reduce image dimensions for resolution type 0
		if (DeviceUtils.resolutionType == 0) {
			imageWidth = (int) Math.ceil(imageWidth / App.textScaleMedium);
			imageHeight = (int) Math.ceil(imageHeight / App.textScaleMedium);
		}

		// Reduce image dimensions if low memory
		if (DeviceUtils.lowMemory) {
			imageWidth = (int) Math.ceil(imageWidth / App.textScaleLarge);
			imageHeight = (int) Math.ceil(imageHeight / App.textScaleLarge);
		}

		// Gets a reference to the views we'll use later on
		this.rowView = view;

		// Views are looked up only when the episode container exists; otherwise every view field
		// stays null.
		if (rowView.findViewById(com.sysavex.canalplay.prod.R.id.episode) != null) {
			watchedIcon = (ImageView) rowView.findViewById(com.sysavex.canalplay.prod.R.id.episodeWatched);
			episodeImage = (ImageView) rowView.findViewById(com.sysavex.canalplay.prod.R.id.episodeImage);
			titleEpisode = (TextView) rowView.findViewById(com.sysavex.canalplay.prod.R.id.titleEpisode);
			if (titleEpisode != null) {
				titleEpisode.setTypeface(CPlayFont.fontLight);
			}
			episodeNumber = (TextView) rowView.findViewById(com.sysavex.canalplay.prod.R.id.episodeNumber);
			if (episodeNumber != null) {
				episodeNumber.setTypeface(CPlayFont.fontLight);
			}
			episodeBtn = (FrameLayout) rowView.findViewById(com.sysavex.canalplay.prod.R.id.episodeBtn);

			playPicto = (TextView) rowView.findViewById(com.sysavex.canalplay.prod.R.id.playPicto);
			if (playPicto != null) {
				playPicto.setTypeface(CPlayFont.fontBold);
			}

			progressPie = (ProgressPieView) rowView.findViewById(com.sysavex.canalplay.prod.R.id.progressShow);
		}
	}

	/**
	 * idList and progressList are parallel: the progress of idList.get(i) is progressList.get(i),
	 * on a scale of 100. A match with progress above 0 shows the pie with the value rounded up
	 * (42.3 gives 43). A match with 0 or less shows the watched icon. No match hides both.
	 */
	public final void updateWatchProgress(final Content cmsItem, final ArrayList<String> idList, final ArrayList<Float> progressList) {
		try {
			final int storeSize = idList.size();
			boolean containsItem = false;
			int i;
			for (i = 0; i < storeSize; i++) {
				if (cmsItem.mvsContentId.equals(idList.get(i))) {
					containsItem = true;
					break;
				}
			}

			if (containsItem) {
				if (progressList.get(i) > 0) {
					progressPie.setProgress((int) Math.ceil(progressList.get(i)));
					progressPie.setMax(100);
					ViewAnimator.fadeIn(progressPie, 250, 0);
					watchedIcon.setVisibility(View.GONE);
				} else {
					ViewAnimator.fadeIn(watchedIcon, 250, 0);
					progressPie.setVisibility(View.GONE);
				}
			} else if (watchedIcon.getVisibility() == View.VISIBLE || progressPie.getVisibility() == View.VISIBLE) {
				watchedIcon.setVisibility(View.GONE);
				progressPie.setVisibility(View.GONE);
			}
		} catch (final Exception e) {
			// Any failure, such as a null list, a null content id or a shorter progressList, hides
			// both indicators.
			if (watchedIcon.getVisibility() == View.VISIBLE || progressPie.getVisibility() == View.VISIBLE) {
				watchedIcon.setVisibility(View.GONE);
				progressPie.setVisibility(View.GONE);
			}
		}
	}
}
