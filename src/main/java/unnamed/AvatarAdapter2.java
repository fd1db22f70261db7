/*
 * Shows a list of avatar image URLs in a RecyclerView, marking one as selected with a check view
 * and enlarging the focused item. onCreateViewHolder attaches one shared click listener and one
 * shared focus listener to each view, and those listeners find their holder through the view's
 * tag. onBindViewHolder shows the check only at selectedPosition and passes a possibly resized
 * image URL to App.imageLoader. A click moves selectedPosition, rebinds every item and then
 * reports the clicked URL to the OnAvatarClickListener. Callers fill the public items list
 * directly and must notify the adapter themselves.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

public final class AvatarAdapter2 extends RecyclerView.Adapter {

    private final OnAvatarClickListener listener;
    public final List<String> items = new ArrayList<String>();
    /**
     * -1 means no item is selected; each bound position is compared against this value.
     */
    public int selectedPosition = -1;

    public AvatarAdapter2(OnAvatarClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int pos) {
        try {
            if (selectedPosition != pos) {
                selectedPosition = pos;
                // Every item is rebound, not just the old and new positions, so the check view
                // moves; any exception from the notification is swallowed.
                notifyItemRangeChanged(0, getItemCount());
            }
        } catch (Exception ignored) {}
    }

    /**
     * Returns the index of the first item equal to url, or 0 when nothing matches; url must not be
     * null because equals is called on it.
     */
    public int indexOf(String url) {
        for(int i = 0; i < getItemCount(); i++) {
            if(url.equals(items.get(i)))
                return i;
        }
        return 0;
    }

    public interface OnAvatarClickListener extends EventListener {
        void onAvatarClick(String imageUrl);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View cardView = layoutInflater.inflate(R.layout.layout_adapter_leanback_avatar, null);
        ImageLayoutViewHolder cvh = new ImageLayoutViewHolder(cardView);
        // The holder is stored as the tag so the shared listeners below can recover it from the
        // clicked or focused view.
        cvh.imageLayout.setTag(cvh);
        cvh.imageLayout.setOnClickListener(clickListener);
        cvh.imageLayout.setOnFocusChangeListener(focusListener);
        return cvh;
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageLayoutViewHolder holder = (ImageLayoutViewHolder) v.getTag();
            // May be NO_POSITION (-1) while the layout is changing; the click is then ignored.
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;
            // The selection is updated before the listener runs, so the listener already sees the
            // new selectedPosition.
            setSelectedPosition(position);

            if (listener != null)
                listener.onAvatarClick(items.get(position));
        }
    };

    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            try {
                ImageLayoutViewHolder holder = (ImageLayoutViewHolder) v.getTag();

                // Gaining focus scales the image layout from 1 to 1.265, and losing focus scales
                // it back from 1.265 to 1.
                if(hasFocus)
                    ViewAnimator.scaleTo(holder.imageLayout, 1, 1.265F);
                else
                    ViewAnimator.scaleTo(holder.imageLayout, 1.265F, 1);
            } catch (Exception ignored) {}
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ImageLayoutViewHolder holder = (ImageLayoutViewHolder) viewHolder;

        if (position == selectedPosition)
            holder.check.setVisibility(View.VISIBLE);
        else
            holder.check.setVisibility(View.GONE);

        try {
            String imageUrl = items.get(position);
            // Requested thumbnail edge in pixels, used both in the URL template and in the
            // App.imageLoader call.
            int squareThumb = 400;

            if (!TextUtils.isEmpty(AppStartup.thumborUrl) && AppStartup.addThumborPrefix) {
                String dimensionUrl = AppStartup.thumborUrl.replace("{resolutionXY}", squareThumb + "x" + squareThumb);
                imageUrl = dimensionUrl + "/" + imageUrl.replace("http://", "");
            }

            Logger.error(imageUrl + " " + squareThumb + "x" + squareThumb);

            App.imageLoader
                    .a(imageUrl)
                    .a(squareThumb, squareThumb)
                    .a(new ColorDrawable(Color.TRANSPARENT))
                    .b(new ColorDrawable(Color.TRANSPARENT))
                    .a(new CircleTransformation())
                    .b()
                    .a(holder.image, null);
        } catch (Exception ignored) {
        } catch (OutOfMemoryError ignored) {
            // On running out of memory the image cache is cleared and this item is left without
            // its image.
            App.clearImageCache();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
