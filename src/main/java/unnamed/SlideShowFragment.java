/*
 * Loads the startup slideshow: a request to cmsItem.click.urlPage returns JSON whose currentPage
 * is parsed into a Vitrine and whose slides become SlideFragments in a ViewPager. Loading starts
 * in onViewCreated when autoLoad is true, or whenever loadRunnable runs. Either way it needs
 * cmsItem and the views found in onCreateView. Each page selection calls bindSlide on the selected
 * fragment, so the splash activity's shared caption and buttons follow the visible slide. Success
 * and failure both end by calling revealApp, except on an error page.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sysavex.canalplay.SplashScreenActivity;
import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.views.plaid.widget.InkPageIndicator;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SlideShowFragment extends Fragment {

	private final String logTag = "LOG_SLIDE_SHOW_FRAG";

	/**
	 * When null, onCreateView looks up none of the views.
	 */
	public Content cmsItem;
	/**
	 * When false, nothing here starts loading; loadRunnable is the public entry point.
	 */
	public boolean autoLoad;

	private final Vitrine currentPage = new Vitrine();

	private ViewPager slideViewPager;
	private ProgressBar loadingProgressBar;
	private LinearLayout dotLayout;
	private PageIndicator dotIndicator;
	/**
	 * Handed to TabPagerAdapter. Pager indexes are used to read fragments back from this list for
	 * bindSlide.
	 */
	private final Vector<Fragment> slides = new Vector<Fragment> ();
	public TabPagerAdapter slideAdapter;
    private HttpRequester contentRequest = new HttpRequester();

    public final Handler handler = new Handler();

    private InkPageIndicator inkIndicator;

    private View rootView;

    @Override
    @Nullable
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    	if(rootView == null){
	        rootView = inflater.inflate(R.layout.fragment_slideshow, container, false);
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        	rootView.findViewById(R.id.compat_shadow_toolbar).setVisibility(View.GONE);
	        }
	        if (cmsItem != null) {
	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		        	// Both indicators start hidden and are shown only after the pager reaches its
		        	// start page.
		        	inkIndicator = (InkPageIndicator)getActivity().findViewById(R.id.indicator);
		        	if(inkIndicator != null){
		        		inkIndicator.setVisibility(View.GONE);
		        	}
	        	} else {
		            dotLayout = (LinearLayout)getActivity().findViewById(R.id.dotlayout);
		            dotLayout.setVisibility(View.GONE);
	        	}
	            loadingProgressBar = (ProgressBar)rootView.findViewById(R.id.loadingProgressBar);
	            slideViewPager = (ViewPager)rootView.findViewById(R.id.slideShowViewPager);
	            // Stays hidden until onSuccess finishes stepping the pager.
	            slideViewPager.setVisibility(View.GONE);
	        } else {
	            Logger.error("== cmsItem is null ==");
	        }
    	}
        return rootView;
    }

    @Override
    public final void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (autoLoad) {
            loadSlideShow();
        }
    }

    /**
     * Each run sends a new request, which rebuilds the slides on success.
     */
    public final Runnable loadRunnable = new Runnable() {
	    @Override
	    public final void run() {
	    	loadSlideShow();
	    }
	};

    /**
     * Recreates the requester if it is null, then requests the page. The response arrives in
     * responseCallback.
     */
    private void loadSlideShow() {
        if (contentRequest == null) {
            contentRequest = new HttpRequester();
        }
        contentRequest.request(true, cmsItem.click.urlPage, null, null, 1, responseCallback);
    }
    private final HttpRequester.ResponseCallback responseCallback = new HttpRequester.ResponseCallback() {
        @Override
        public final void onSuccess(final int statusCode, final byte[] content) {
            try {
            	// The body is decoded with the platform default charset. A parse error jumps to
            	// the outer catch, after which the progress bar is still hidden and the app
            	// revealed.
            	String contents = new String(content);
                JSONObject json = new JSONObject(contents);
                Vitrine.parse(currentPage, json.getJSONObject("currentPage"));

                // An "error" template shows the response's title, text and code instead of slides.
                // Each missing field is skipped on its own.
                if (currentPage.displayTemplate != null && currentPage.displayTemplate.equals("error")) {
                    final MessageDialog messageDialog = new MessageDialog();
                    try {
						messageDialog.title = json.getString("title");
					} catch (JSONException e) {}
                    try {
						messageDialog.message = json.getString("text");
					} catch (JSONException e) {}
                    try {
						messageDialog.extra = json.getString("code");
					} catch (JSONException e) {}

                    // These two codes show the empty-state view; any other code opens a message
                    // dialog.
                    if (messageDialog.extra.equalsIgnoreCase("CAT-8") || messageDialog.extra.equalsIgnoreCase("CAT-2")) {
                        new EmptyState(rootView.findViewById(R.id.emptyLayout), App.appContext).showLabyrinth(false);
                    } else {
                        MessageDialog.showMessage(getActivity(), messageDialog.title, messageDialog.message);
                    }
                    // Returns before the progress bar is hidden and before revealApp is called.
                    return;
                }

                // Clearing lets a repeated load replace the slides instead of appending to them.
                slides.clear();
				slideAdapter = new TabPagerAdapter(getActivity().getSupportFragmentManager(), slides);
				JSONArray slidez = json.getJSONArray("slides");
				int size = 0;
				size = slidez.length();

				// From three slides up, each slide gets one fragment titled by its index, and a
				// slide that fails to parse is skipped. With zero slides, getJSONObject(0) throws
				// on every pass below, so no fragment is added.
				if (size >= 3) {
					for (int i = 0; i < size; i++) {
						try {
							PageContent slide = new PageContent();
							PageContent.parse(slide, slidez.getJSONObject(i));

							SlideFragment newFragment = new SlideFragment();
							newFragment.slide = slide;

							slideAdapter.addTab(newFragment, String.valueOf(i));
						} catch (Exception e) {}
					}
				} else {
					// Fewer than three slides: the first one is repeated four times
					for (int i = 0; i < 4; i++) {
						try {
							PageContent slide = new PageContent();
							PageContent.parse(slide, slidez.getJSONObject(0));

							SlideFragment newFragment = new SlideFragment();
							newFragment.slide = slide;

							slideAdapter.addTab(newFragment, String.valueOf(i));
						} catch (Exception e) {}
					}
				}

				// Clearing first keeps a repeated load from adding the listener twice.
				slideViewPager.clearOnPageChangeListeners();
				slideViewPager.addOnPageChangeListener(pageChangeListener);
				slideViewPager.setAdapter(slideAdapter);

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					dotIndicator = new PageIndicator(App.appContext, dotLayout);

					// Runs only when fragments were added. The dot count follows the adapter, e.g.
					// 4 for a one-slide response.
					if (slides.size() > 0) {
						dotIndicator.setPageCount(slideAdapter.getCount());
					}
				} else {
					if(inkIndicator != null){
						inkIndicator.setViewPager(slideViewPager);
					}
				}
				slideAdapter.notifyDataSetChanged();

				// On a fresh adapter the pager is at page 0, and ViewPager clamps the request for
				// page -3 to 0. The three 150 ms steps then land on page 3, or on the last page if
				// there are fewer. The pager appears after about 450 ms and the slide is bound
				// about 150 ms later.
				if (slideAdapter.getCount() >= 3) {
					// Steps the pager forward one page at a time, then shows it and binds the current slide
					slideViewPager.setCurrentItem(slideViewPager.getCurrentItem() - 3);
					new Handler().postDelayed(new Runnable() {
						@Override public void run() {
							slideViewPager.setCurrentItem(slideViewPager.getCurrentItem() + 1);
							new Handler().postDelayed(new Runnable() {
								@Override public void run() {
									slideViewPager.setCurrentItem(slideViewPager.getCurrentItem() + 1);
									new Handler().postDelayed(new Runnable() {
										@Override public void run() {
											slideViewPager.setCurrentItem(slideViewPager.getCurrentItem() + 1);
											slideViewPager.setVisibility(View.VISIBLE);

											if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
												if(inkIndicator != null) {
													inkIndicator.setVisibility(View.VISIBLE);
												}
											} else {
												dotLayout.setVisibility(View.VISIBLE);
											}

											new Handler().postDelayed(new Runnable() {
												@Override public void run() {
													try {
														((SlideFragment) slides.get(slideViewPager.getCurrentItem())).bindSlide();
													} catch (Exception e) {}
												}
											}, 150);
										}
									}, 150);
								}
							}, 150);
						}
					}, 150);
				} else {
					// With fewer than three pages the pager goes to page 0 but stays hidden, no
					// indicator is shown and no slide is bound.
					slideViewPager.setCurrentItem(0);
				}
            } catch (Exception e) {}
            if (loadingProgressBar != null) {
                loadingProgressBar.setVisibility(View.GONE);
            }
            try {
            	SplashScreenActivity.getInstance().revealApp();
			} catch (Exception e) {}
        }
        // The dialog's message ends with the status code, e.g. "Code 500". The app is revealed
        // even after a failure.
        @Override
        public final void onFailure(final int statusCode, final byte[] content) {
            if (content != null) {
            	new StringBuilder("onFailed: ").append(statusCode).append(" - ").append(new String(content));
			}
            if (loadingProgressBar != null) {
                loadingProgressBar.setVisibility(View.GONE);
            }
            try {
				MessageDialog.showMessage(getActivity(), App.resources.getString(R.string.error), App.resources.getString(R.string.no_network_error) + "\n\nCode " + statusCode);
			} catch (Exception e) {}
            try {
            	SplashScreenActivity.getInstance().revealApp();
			} catch (Exception e) {}
        }
    };

    @Override
    public final void onDestroyView() {
        try {
			// A pager that was never looked up throws here, and the catch swallows it.
			slideViewPager.removeOnPageChangeListener(pageChangeListener);
		} catch (Exception e) {}
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
    	// Clears only this fragment's handler. The delayed steps in onSuccess run on their own
    	// Handler instances.
    	handler.removeCallbacksAndMessages(null);
    	App.clearImageCache();
        super.onDestroy();
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override public final void onPageScrollStateChanged(final int arg0) {}

        @Override public final void onPageScrolled(final int arg0, final float arg1, final int arg2) {}

        @Override
        public final void onPageSelected(final int index) {
        	// Before Lollipop the dots are updated by hand: every dot is deselected, then the dot
        	// at index is selected. Later versions rely on the InkPageIndicator bound to the
        	// pager.
        	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
	            try {
	                for(int i = 0; i < dotLayout.getChildCount(); i++) {
	                	dotIndicator.deselectIndicator(i);
	                }
	                dotIndicator.selectIndicator(index);

	                if(dotLayout.getChildCount() > index) {
	                	dotIndicator.selectIndicator(index);
	                }
	            } catch (Exception e) {}
        	}
        	// Keeps the shared caption and buttons in step with the visible page. A failed cast or
        	// an out-of-range index is swallowed.
        	try {
        		((SlideFragment) slides.get(index)).bindSlide();
			} catch (Exception e) {}
        	Logger.debug("real: " + index);

        	if(DeviceUtils.isLowMemory()){
            	Logger.debug("== MEM ==> CRITICAL !! " + DeviceUtils.getUsedMemoryMb() + "/" + DeviceUtils.getMaxMemoryMb() + " isTime: " + DeviceUtils.isLowMemory());
                App.clearImageCache();
            }
        }
    };

    @Override
    public final void onLowMemory() {
    	super.onLowMemory();
    	App.clearImageCache();
    }
}
