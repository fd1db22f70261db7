/*
 * Holds one carousel row's ViewPager and page indicator, and keeps the row's current page in a
 * per-position state map passed in by the caller. A runnable that reschedules itself on a Handler
 * bound to the constructing thread's looper advances the pager every five seconds and wraps to the
 * first page. The page-change listener writes each newly selected page back into the state, so
 * automatic and manual paging continue from the same place. On Lollipop and later the ink
 * indicator is used; on older versions a LinearLayout of dots is updated through the adapter
 * field.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.views.plaid.widget.InkPageIndicator;

public final class CarouselHolder extends RecyclerView.ViewHolder {
	public PageIndicator						adapter;

	/**
	 * State of the row this holder shows; while it is null, the auto-scroll tick only reschedules
	 * itself.
	 */
	public CarouselState						currentSlide;
	public LinearLayout							dotLayout;

	public InkPageIndicator						indicator;
	public final Handler						autoScrollHandler	= new Handler();
	public final Runnable						autoScrollRunnable	= new Runnable() {
		@Override
		public void run() {
			if (currentSlide != null) {
				// Wraps to the first page once position reaches the last index.
				if (currentSlide.currentPage >= currentSlide.adapter.getCount() - 1) {
					// currentPage is not reset here; onPageSelected writes 0 back once the pager
					// lands on the first page. With 4 pages and currentPage 3, this tick shows
					// page 0.
					viewPager.setCurrentItem(0, true);
				} else {
					// Pre-increment: it advances and then shows the new position, so each
					// tick moves one page.
					viewPager.setCurrentItem(++currentSlide.currentPage, true);
				}
			}
			// Reposts on every run, even while currentSlide is null, so the loop keeps going until
			// the runnable is removed from autoScrollHandler.
			autoScrollHandler.postDelayed(this, 5000L);
		}
	};
	public final FragmentActivity				activity;
	public final ArrayMap<Integer, CarouselState>	slides;
	public final ViewPager						viewPager;

	public final ViewPager.OnPageChangeListener	pageListener		= new ViewPager.OnPageChangeListener() {
																		@Override
																		public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
																		}

																		@Override
																		public void onPageSelected(final int position) {
																			// Use indicators for old devices
																			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
																				try {
																					// Clears every dot before the new one is selected,
																					// so only the selected position stays highlighted.
																					for (int p = 0; p < dotLayout.getChildCount(); p++) {
																						adapter.deselectIndicator(p);
																					}

																					adapter.selectIndicator(position);
																					if (dotLayout.getChildCount() > position) {
																						adapter.selectIndicator(position);
																					}
																				} catch (final Exception e) {
																				}
																			}

																			try {
																				// The state is read again by adapter position, so
																				// after a rebind the page is stored for the row now
																				// shown.
																				currentSlide = slides.get(getAdapterPosition());
																				currentSlide.currentPage = position;
																			} catch (final Exception e) {
																			}
																		}

																		@Override
																		public void onPageScrollStateChanged(final int state) {

																		}
																	};

	public CarouselHolder(final FragmentActivity act, final View view, final ArrayMap<Integer, CarouselState> states) {
		super(view);

		activity = act;
		slides = states;

		viewPager = (ViewPager) view.findViewById(R.id.viewPagerCarrousel);
		// Only one of indicator and dotLayout is looked up; the other stays null, which is why the
		// dot code in onPageSelected runs only below Lollipop.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			indicator = (InkPageIndicator) view.findViewById(R.id.indicator);
		} else {
			dotLayout = (LinearLayout) view.findViewById(R.id.dotlayout);
		}
	}
}
