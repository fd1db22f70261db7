/*
 * Shows one carousel image for a content item and opens the item's target when it is tapped.
 * onCreateView inflates the layout once per fragment instance and keeps it. loadImage then picks a
 * URL and computes a pixel size from device type, orientation and memory flags. It may wrap the
 * URL in a resizing prefix, hands it to App.imageLoader and fades the image in on success. cmsItem
 * must be assigned before the first onCreateView, because the image view and the click listener
 * are wired only during that first inflation.
 */
package unnamed;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.activities.PopupActivity;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.views.custom.ImageViewRatioCarrousel;

public final class CarrouselImageFragment extends Fragment {

    /**
     * Stays null when cmsItem was null at first inflation; loadImage then skips every view update
     * and the image load.
     */
    private ImageViewRatioCarrousel carrouselImage;

    private final String logTag = "LOG_CARR_IMG_FRAG";

    /**
     * Public so the creator can set it after construction; read by both loadImage and the click
     * listener.
     */
    public Content cmsItem;

    private View rootView;

    /**
     * Carries the delayed background change posted after a successful load; all its pending
     * callbacks are cleared in onDestroy.
     */
    private final Handler handler = new Handler();

    public CarrouselImageFragment() {
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        // Later calls reuse the cached view, so the lookups and the listener below run only once
        // per instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_image_carrousel, container, false);
            if (this.cmsItem != null) {
                carrouselImage = (ImageViewRatioCarrousel) rootView.findViewById(R.id.image);
                rootView.setOnClickListener(clickListener);

            } else {
                Logger.error("== cmsItem is null ==");
            }
        }

        // Runs on every onCreateView, including reuse of the cached view, so the image is
        // requested again each time the view is recreated.
        loadImage();
        return rootView;
    }

    /**
     * Charge l'image du carrousel selon l'orientation, le type d'appareil et la mémoire disponible.
     */
    private void loadImage() {
        if (cmsItem != null) {
            String imageUrl;

            Logger.debug("loadImageCarrousel URLImagePortrait : "
                    + cmsItem.urlImagePortrait);
            Logger.debug("loadImageCarrousel URLImageLandscape : "
                    + cmsItem.urlImageLandscape);
            Logger.debug("loadImageCarrousel URLImage : " + cmsItem.urlImage);
            // Source order is portrait, then landscape, then the generic URL, which is taken even
            // when it is empty.
            if (!TextUtils.isEmpty(cmsItem.urlImagePortrait))
                imageUrl = cmsItem.urlImagePortrait;
            else if (!TextUtils.isEmpty(cmsItem.urlImageLandscape))
                imageUrl = cmsItem.urlImageLandscape;
            else imageUrl = cmsItem.urlImage;

            boolean multiWindowMode = false;
            // isInMultiWindowMode exists only from API 24, so older devices are always treated as
            // full screen.
            if (Build.VERSION.SDK_INT >= 24) {
                multiWindowMode = getActivity().isInMultiWindowMode();
            }

            if (carrouselImage != null) {
                // In multi-window mode the image is hidden, and the landscape-specific URL and
                // size below are skipped.
                if (!multiWindowMode) {
                    carrouselImage.setVisibility(View.VISIBLE);
                }
                else {
                    carrouselImage.setVisibility(View.GONE);
                }
            }

            // For device type 1 in full-screen landscape, a URL under the 640x284 path is
            // rewritten to the 1536x396 path with its numeric file name decreased by one, so
            // ".../640x284/12.jpg" becomes ".../1536x396/11.jpg". A remainder that is not a plain
            // number, or a null URL, throws, and the catch keeps the URL chosen above.
            if (DeviceUtils.deviceType == 1 && DeviceUtils.isLandscape(App.appContext) && !multiWindowMode) {
                try {
                    String imageNumber = imageUrl.replace("http://media.example/media_app/free/infinity/images/640x284/", "");
                    imageNumber = imageNumber.replace(".jpg", "");
                    imageUrl = "http://media.example/media_app/free/infinity/images/1536x396/" + (Integer.valueOf(imageNumber) - 1) + ".jpg";
                } catch (Exception e) {
                    // Stay with portrait format if jpg string does not have is awaited format
                }
            }

            // Base target size from resources; the rules below adjust it in sequence, each working
            // on the previous result.
            int w = App.resources.getInteger(R.integer.imgCarrouselW);
            int h = App.resources.getInteger(R.integer.imgCarrouselH);

            // With textScaleMedium 2, device type 1 in full-screen landscape gives 768x198, while
            // other orientations halve the resource size.
            if (DeviceUtils.deviceType == 1) {
                if (DeviceUtils.isLandscape(App.appContext) && !multiWindowMode) {
                    w = (int) Math.ceil(1536 / App.textScaleMedium);
                    h = (int) Math.ceil(396 / App.textScaleMedium);
                } else {
                    w = (int) Math.ceil(w / App.textScaleMedium);
                    h = (int) Math.ceil(h / App.textScaleMedium);
                }
            }

            // For devices other than type 1 at resolution type 0, the size restarts from the
            // resource values divided by textScaleMedium.
            if (DeviceUtils.resolutionType == 0 && DeviceUtils.deviceType != 1) {
                w = (int) Math.ceil(App.resources.getInteger(R.integer.imgCarrouselW) / App.textScaleMedium);
                h = (int) Math.ceil(App.resources.getInteger(R.integer.imgCarrouselH) / App.textScaleMedium);
            }
            // Low-memory devices shrink the size again: with textScaleLarge 2, 768x198 becomes
            // 384x99.
            if (DeviceUtils.lowMemory) {
                w = (int) Math.ceil(w / App.textScaleLarge);
                h = (int) Math.ceil(h / App.textScaleLarge);
            }

            if (carrouselImage != null) {
                carrouselImage.setIsMultiwindowed(multiWindowMode);
                carrouselImage.setBackgroundColor(App.resources.getColor(R.color.itemBackground));

                // Final request size; with textScale 2 the 384x99 example becomes 192x49, the cast
                // dropping the fraction.
                int _w = (int) (w / App.textScale);
                int _h = (int) (h / App.textScale);

                String imageUrlThumbor = imageUrl;
                if (!TextUtils.isEmpty(AppStartup.thumborUrl) && AppStartup.addThumborPrefix)
                    imageUrlThumbor = AppStartup.thumborUrl.replace("{resolutionXY}", _w + "x" + _h) + "/" + imageUrl.replace("http://", "");

                Logger.error(imageUrlThumbor + " " + _w + "x" + _h);
                try {
                    // Both placeholder drawables are transparent, so the item background color
                    // shows until the image arrives.
                    App.imageLoader.a(imageUrlThumbor).a(_w, _h)
                            .a(new ColorDrawable(Color.TRANSPARENT))
                            .b(new ColorDrawable(Color.TRANSPARENT))
                            .a(carrouselImage, new ImageLoadCallback() {
                                @Override
                                public void a() {
                                    try {
                                        // The 150 ms delay matches the fade duration, so the
                                        // background switches to cPrimary once the fade is done.
                                        // Exceptions here are swallowed, leaving the image as the
                                        // loader set it.
                                        ViewAnimator.fadeIn(carrouselImage, 150, 0);
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                carrouselImage.setBackgroundColor(App.resources.getColor(R.color.cPrimary));
                                                carrouselImage.setVisibility(View.VISIBLE);
                                            }
                                        }, 150);
                                    } catch (Exception e) {
                                    }
                                }

                                @Override
                                public final void b() {

                                }
                            });
                } catch (OutOfMemoryError e) {
                    // Running out of memory while starting the load clears the shared image cache;
                    // no image is shown for this call.
                    App.clearImageCache();
                }
            }
        } else {
            Logger.error("== cmsItem is null ==");
        }
    }

    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation and multi-window state both feed the URL and size choices, so the image is
        // reloaded for the new configuration.
        loadImage();
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        App.clearImageCache();
    }

    /**
     * Routes a tap on the root view by displayTemplate; nothing happens when cmsItem or its
     * template is null.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (cmsItem != null && cmsItem.click.displayTemplate != null) {
                // The null check above is needed because a switch on a null String throws;
                // "externalApp" is handled separately in the else branch.
                if (!cmsItem.click.displayTemplate.equals("externalApp")) {
                    switch (cmsItem.click.displayTemplate) {

                        case "collection":
                            ShowDetail.openCollection(getActivity(), cmsItem.title, cmsItem.click.urlPage);
                            break;

                        case "souscriptionIAP":
                            try {
                                SubscriptionDialog fragmentDialog = new SubscriptionDialog();
                                fragmentDialog.show(getChildFragmentManager(), "souscriptionIAP");
                            } catch (Exception e) {
                                ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), Toast.LENGTH_SHORT);
                            }
                            break;

                        case "detailSeason":
                            ShowDetail.openDetailSeason(getActivity(), cmsItem.click.urlPage);
                            break;

                        case "detailShow":
                            ShowDetail.openDetailShow(getActivity(), cmsItem.click.urlPage);
                            break;

                        case "detailPage":
                            ShowDetail.openDetailPage(getActivity(), cmsItem.click.urlPage);
                            break;

                        // Any other template opens PopupActivity with the item's JSON serialized
                        // as a string extra.
                        default:
                            Intent popup = new Intent();
                            popup.setClass(App.appContext, PopupActivity.class);
                            popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            popup.putExtra("cmsItem", cmsItem.json.toString());
                            startActivity(popup);

                            break;
                    }
                } else {
                    // The store dialog's target id falls back from appIdAndroid to appId, and then
                    // to a fixed id from resources.
                    if (!TextUtils.isEmpty(cmsItem.click.appIdAndroid)) {
                        AppInstallHelper.showStoreDialog(getActivity(), App.resources.getString(R.string.goToExternApp), cmsItem.click.appIdAndroid);
                    } else if (!TextUtils.isEmpty(cmsItem.click.appId)) {
                        AppInstallHelper.showStoreDialog(getActivity(), App.resources.getString(R.string.goToExternApp), cmsItem.click.appId);
                    } else {
                        // Par défaut, l'application Kids
                        AppInstallHelper.showStoreDialog(getActivity(), App.resources.getString(R.string.goToExternApp), App.resources.getString(R.string.appIdCplayKids));
                    }
                }
            }
        }
    };

    @Override
    public final void onDestroy() {
        // A null token removes every pending callback, so the delayed background change cannot run
        // on a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
        App.clearImageCache();
        super.onDestroy();
    }
}
