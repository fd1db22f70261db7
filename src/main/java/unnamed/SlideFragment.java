/*
 * Shows one slide of the startup slideshow: an image sized to the screen and, on demand, the
 * slide's caption and up to two action buttons. The owning slideshow sets the public slide field
 * before the view exists. onCreateView inflates and caches the layout and calls loadImage, which
 * pushes the widget area down by a computed top margin and requests a bitmap delivered to
 * imageCallback. bindSlide writes text and click handlers into views owned by
 * SplashScreenActivity, so every slide shares those widgets and they show the last slide bound.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sysavex.canalplay.SplashScreenActivity;
import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;

public final class SlideFragment extends Fragment{
	/**
	 * Holds the image URLs, the caption and the buttons list. If it is still null when the view is
	 * first created, marginLayout and slideImage are never looked up.
	 */
	public PageContent slide;

	private final String logTag = "LOG_SLIDE_FRAG";

    /**
     * Inflated once and reused, so a recreated view keeps the same tree and the same looked-up
     * children.
     */
    private View rootView;
    private ImageView slideImage;
    private FrameLayout marginLayout;

	@Nullable
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// On first creation loadImage runs inside this block and again below it.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.fragment_slide, container, false);
	        if (slide != null) {
	        	marginLayout = (FrameLayout) rootView.findViewById(R.id.marginLayout);
	        	slideImage = (ImageView) rootView.findViewById(android.support.design.R.id.image);
	        	loadImage();
	        } else {
	            Logger.error("== slide is null ==");
	        }
		}
		// Runs on every call, so a returning fragment requests its image again, using the URL for
		// the current orientation.
		loadImage();
        return rootView;
    }

	/**
	 * Called when this slide becomes the current page. With a null slide nothing changes.
	 */
	public final void bindSlide() {
        if (slide != null) {
        	ViewAnimator.fadeIn(SplashScreenActivity.getInstance().findViewById(R.id.slideWidgetsLayout), 300, 1300);

            // Visibility follows the button count: 0 hides both buttons, 1 shows only the first, 2
            // or more shows both. Buttons beyond the second are ignored, and failed view lookups
            // are swallowed.
            int nb = slide.buttons.size();
            try {
				if(nb == 0){
					getActivity().findViewById(R.id.button1).setVisibility(View.GONE);
					getActivity().findViewById(R.id.button2).setVisibility(View.GONE);
				} else if(nb == 1){
					getActivity().findViewById(R.id.button1).setVisibility(View.VISIBLE);
					getActivity().findViewById(R.id.button2).setVisibility(View.GONE);
				} else {
					getActivity().findViewById(R.id.button1).setVisibility(View.VISIBLE);
					getActivity().findViewById(R.id.button2).setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {}

            // With no first button, get(0) throws and the catch swallows it, so the shared button
            // gets null text and no listener.
            String label1 = null;
            View.OnClickListener label1Listener = null;
            try {
				label1 = slide.buttons.get(0).displayName;
	            label1Listener = new View.OnClickListener() {
	                @Override public final void onClick(final View v) {
	                    // The button is read from slide.buttons again at click time. A null
	                    // displayTemplate makes this String switch throw a NullPointerException.
	                    switch (slide.buttons.get(0).click.displayTemplate) {
	                        case "externalApp":
	                            // Acts only when appId is non-null. The dialog then gets
	                            // appIdAndroid if it is non-empty, else appId if it is non-empty,
	                            // else an id from a string resource.
	                            if (slide.buttons.get(0).click.appId != null) {
									if (!android.text.TextUtils.isEmpty(slide.buttons.get(0).click.appIdAndroid)) {
										AppInstallHelper.showStoreDialog(getActivity(), App.resources.getString(R.string.goToExternApp), slide.buttons.get(0).click.appIdAndroid);
									} else if (!android.text.TextUtils.isEmpty(slide.buttons.get(0).click.appId)) {
										AppInstallHelper.showStoreDialog(getActivity(), App.resources.getString(R.string.goToExternApp), slide.buttons.get(0).click.appId);
									} else {
										AppInstallHelper.showStoreDialog(getActivity(), App.resources.getString(R.string.goToExternApp), App.resources.getString(R.string.appIdCplayKids));
									}
	                            }
	                            break;
	                        case "authentication":
	                            PassSdkHelper.displayConnection();
	                            break;
	                        case "souscriptionIAP":
	                        	new SubscriptionDialog().show(getChildFragmentManager(), "souscriptionIAP");
	                        	break;
	                        // Any other template treats click.displayName as a URI and opens it
	                        // with ACTION_VIEW. If no app can handle it, the error is only logged.
	                        default:
	                            if (slide.buttons.get(0).click.displayName != null) {
	                                final Intent naviForward = new Intent(Intent.ACTION_VIEW, Uri.parse(slide.buttons.get(0).click.displayName));
	                                try {
	                                    getActivity().startActivity(naviForward);
	                                } catch (ActivityNotFoundException e) {
	                                    Logger.error("No activity to open link: " + slide.buttons.get(0).click.displayName);
	                                }
	                            }
	                            break;
	                    }
	                }
	            };
			} catch (Exception e) {}

            // Same handling for the second button. With fewer than two buttons, both variables
            // stay null.
            String label2 = null;
            View.OnClickListener label2Listener = null;
            try {
				label2 = slide.buttons.get(1).displayName;
	            label2Listener = new View.OnClickListener() {
	                @Override public final void onClick(final View v) {
	                    switch(slide.buttons.get(1).click.displayTemplate) {
	                        case "externalApp":
	                            if (slide.buttons.get(1).click.appId != null){
	                            	if (!android.text.TextUtils.isEmpty(slide.buttons.get(1).click.appIdAndroid)) {
										AppInstallHelper.showStoreDialog(getActivity(), App.resources.getString(R.string.goToExternApp), slide.buttons.get(1).click.appIdAndroid);
									} else if (!android.text.TextUtils.isEmpty(slide.buttons.get(1).click.appId)) {
										AppInstallHelper.showStoreDialog(getActivity(), App.resources.getString(R.string.goToExternApp), slide.buttons.get(1).click.appId);
									} else {
										AppInstallHelper.showStoreDialog(getActivity(), App.resources.getString(R.string.goToExternApp), App.resources.getString(R.string.appIdCplayKids));
									}
	                            }
	                            break;
	                        case "authentication": PassSdkHelper.displayConnection(); break;
	                        case "souscriptionIAP":
                            	new SubscriptionDialog().show(getChildFragmentManager(), "souscriptionIAP");
                            	break;
	                        default:
	                            if (slide.buttons.get(1).click.displayName != null) {
	                                final Intent naviForward = new Intent(Intent.ACTION_VIEW, Uri.parse(slide.buttons.get(1).click.displayName));
	                                try {
	                                    getActivity().startActivity(naviForward);
	                                } catch (ActivityNotFoundException e) {
	                                    Logger.error("No activity to open link: " + slide.buttons.get(1).click.displayName);
	                                }
	                            }
	                            break;
	                    }
	                }
	            };
			} catch (Exception e) {}

	    	// Runs after both try blocks, so a label or listener that failed to build is written
	    	// as null.
	    	SplashScreenActivity activity = SplashScreenActivity.getInstance();
	    	activity.startupText.setText(slide.contents.labelImage);
	    	activity.firstButton.setText(label1);
	    	activity.firstButton.setOnClickListener(label1Listener);
	    	activity.secondButton.setText(label2);
	    	activity.secondButton.setOnClickListener(label2Listener);
        }
    }

	/**
	 * Handles every image request from loadImage. Both outcomes paint the root black, and
	 * exceptions from views that were never looked up are swallowed.
	 */
	private final BitmapCallback imageCallback = new BitmapCallback() {
    	@Override public final void onBitmapFailed() {
            try {
            	rootView.setBackgroundColor(App.resources.getColor(android.R.color.black));
            } catch (Exception e) {}
        }
        // A null bitmap is ignored, so the image view stays as it was, which is hidden after a
        // configuration change.
        @Override public final void onBitmapLoaded(final Bitmap bitmap) {
        	if (bitmap != null) {
                try {
                	slideImage.setImageBitmap(bitmap);
                    ViewAnimator.fadeIn(slideImage, 200, 0);
                    rootView.setBackgroundColor(App.resources.getColor(android.R.color.black));
                } catch (Exception e) {}
            }
        }
    };

    private void loadImage() {
    	if (slide != null) {
			// Space left above the slide widgets once the bars and margins are taken off
			float marginTop = ( float ) ( DeviceUtils.getScreenHeight(App.appContext) 
							- DeviceUtils.getActionBarHeight(App.appContext)
							- App.resources.getDimensionPixelSize(R.dimen.paddingTabHeight)
							- DeviceUtils.getStatusBarHeight(App.appContext) 
							- DeviceUtils.getNavigationBarHeight(App.appContext) 
							- ((float) App.resources.getDimension(R.dimen.margin_small) 
							*(float) 3) );
    		// Example: height 1920, action bar 168, tab padding 100, status bar 72, navigation bar
    		// 144 and margin_small 16 give 1920 - 168 - 100 - 72 - 144 - 48 = 1388 px. The cast
    		// truncates any fraction.
    		int d = (int) marginTop;
    		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) marginLayout.getLayoutParams();
    		rl.setMargins(0, d, 0, 0);
    		marginLayout.setLayoutParams(rl);
    		
	    	// The base size comes from integer resources and is divided in up to two optional
	    	// steps before the final division by App.textScale.
	    	int imgWidth = App.resources.getInteger(R.integer.imgSlideW);
			int imgHight = App.resources.getInteger(R.integer.imgSlideH);
			// Divides and rounds up, e.g. 1280 / 1.5 = 853.33 becomes 854.
			if (DeviceUtils.resolutionType == 0) {
				imgWidth = (int)Math.ceil(imgWidth / App.textScaleMedium);
				imgHight = (int)Math.ceil(imgHight / App.textScaleMedium);
			}
			// Can apply after the step above, dividing the already reduced size a second time.
			if (DeviceUtils.lowMemory) {
				imgWidth = (int)Math.ceil(imgWidth / App.textScaleLarge);
				imgHight = (int)Math.ceil(imgHight / App.textScaleLarge);
			}
	        Logger.debug("== urlImage Land ==> " + slide.contents.urlImageLandscape);
	        Logger.debug("== urlImage Port ==> " + slide.contents.urlImagePortrait);
	        Logger.debug("== urlImage std  ==> " + slide.contents.urlImage);
	        try {
	        	
	        	// Truncates, e.g. 854 / 2.0 = 427. The result is both the resize target and the
	        	// size written into the URL template.
	        	int w = (int)(((float)imgWidth) / App.textScale);
	        	int h = (int)(((float)imgHight) / App.textScale);
				if(slideImage != null && slide != null) {
					// Starts from urlImage and switches to the landscape or portrait URL for the
					// current orientation when that URL is non-empty.
					String url = slide.contents.urlImage;
		            if (DeviceUtils.isLandscape(App.appContext)) {
		            	if (!TextUtils.isEmpty(slide.contents.urlImageLandscape)) {
							url = slide.contents.urlImageLandscape;
						}
					} else {
						if (!TextUtils.isEmpty(slide.contents.urlImagePortrait)) {
							url = slide.contents.urlImagePortrait;
						}
					}
		            if (AppStartup.thumborUrl != null && !TextUtils.isEmpty(AppStartup.thumborUrl) && AppStartup.addThumborPrefix) {
						url = AppStartup.thumborUrl.replace("{resolutionXY}", w + "x" + h) + "/" + url.replace("http://", "");
					}
					Logger.error(url + " " + w + "x" + h);
		            App.imageLoader.load(url).placeholder(new ColorDrawable(Color.TRANSPARENT)).error(new ColorDrawable(Color.TRANSPARENT)).resize(w, h).diskCachePolicy(DiskCachePolicy.NO_STORE).memoryCachePolicy(MemoryCachePolicy.NO_STORE).into(imageCallback);
				}
			} catch (OutOfMemoryError e) {
				// An OutOfMemoryError clears the image cache held by App, and no retry is made.
				App.clearImageCache();
			}
    	} else {
	        Logger.error("== slide is null ==");
	    }
    }

    /**
     * Blanks and hides the image, then reloads it so the orientation-specific URL and top margin
     * are recomputed. onBitmapLoaded fades the new image in.
     */
    @Override public final void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (slideImage != null) {
            slideImage.setImageResource(R.drawable.transparent);
            slideImage.setVisibility(View.GONE);
            loadImage();
        }
    }

    @Override
    public final void onLowMemory() {
    	super.onLowMemory();
    	App.clearImageCache();
    }
}
