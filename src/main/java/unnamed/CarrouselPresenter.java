/*
 * Binds Content items to landscape carrousel image cards in a leanback row. onCreateViewHolder
 * inflates a focusable card and reads the carrousel width and height from integer resources into
 * fields. onBindViewHolder uses those fields, so a bind depends on an earlier create on this
 * presenter. Each bind sizes the image view and requests the landscape image at that size,
 * optionally through the resized-URL template.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v17.leanback.widget.Presenter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;

/**
 * A {@link Presenter} for carrousel thumbnails
 */
public final class CarrouselPresenter extends Presenter {

    private int carrouselWidth, carrouselHeight;

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View cardView = layoutInflater.inflate(R.layout.item_leanback_carrousel, null);

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // Read again on every view creation; the values are shared by all holders of this
        // presenter.
        carrouselWidth = App.resources.getInteger(R.integer.imgCarrouselW);
        carrouselHeight = App.resources.getInteger(R.integer.imgCarrouselH);

        ImageHolder holder = new ImageHolder(cardView);
        return holder;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        ImageHolder holder = (ImageHolder) viewHolder;

        Content media = (Content) item;
        String newKind = "carrousel";
        // Marks the bound item itself as a carrousel content, which changes the shared Content
        // object.
        media.kind = newKind;

        // Sizes are divided by App.textScale, so a width of 600 at a scale of 1.5 gives 400
        // pixels.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(carrouselWidth / App.textScale), (int)(carrouselHeight / App.textScale));
        holder.image.setLayoutParams(params);

        try {
            int imageW = (int)(carrouselWidth / App.textScale);
            int imageH = (int)(carrouselHeight / App.textScale);

            String imageUrl = media.urlImageLandscape;

            if (!TextUtils.isEmpty(AppStartup.thumborUrl) && AppStartup.addThumborPrefix) {
                String dimensionUrl = AppStartup.thumborUrl.replace("{resolutionXY}", imageW + "x" + imageH);
                imageUrl = dimensionUrl + "/" + imageUrl.replace("http://", "");
            }

            Logger.error(imageUrl + " " + imageW + "x" + imageH);

            App.imageLoader
                    .a(imageUrl)
                    .a(imageW, imageH)
                    .a(new ColorDrawable(App.resources.getColor(R.color.ivPresenterBackground)))
                    .a(new ColorDrawable(App.resources.getColor(R.color.ivPresenterBackground)))
                    .a(holder.image, null);
        } catch (java.lang.OutOfMemoryError e) {
            // Only OutOfMemoryError is caught here; the cache is cleared and the card keeps no
            // image.
            App.clearImageCache();
        }
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {}
}
