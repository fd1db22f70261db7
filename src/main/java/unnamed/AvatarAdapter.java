/*
 * Shows a list of avatar image URLs as a selectable strip of 200x200 thumbnails, with one entry
 * marked as selected. Every row shares one click listener. It finds the tapped row through the
 * holder stored as the view tag, moves the selection, rebinds all rows so only the selected one
 * shows its marker, scrolls that row to the start, and passes its URL to the AvatarSelectListener.
 * Callers fill avatarUrls directly, and selectedPosition starts at -1, so no row is marked until
 * one is chosen.
 */
package unnamed;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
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

public final class AvatarAdapter extends RecyclerView.Adapter {
    /**
     * The adapter never adds to this list itself; it is filled from outside.
     */
    public final List<String> avatarUrls;
    public int selectedPosition;
    private final AvatarSelectListener listener;
    private final LinearLayoutManager layoutManager;
    private final View.OnClickListener clickListener;

    public final void selectPosition(int position) {
        try {
            if(this.selectedPosition != position) {
                this.selectedPosition = position;
                // All rows are rebound, not just the old and new ones, because onBindViewHolder
                // decides each marker's visibility by comparing its position with
                // selectedPosition.
                this.notifyItemRangeChanged(0, this.getItemCount());
                // An offset of 0 places the chosen row at the start edge of the list.
                this.layoutManager.scrollToPositionWithOffset(position, 0);
            }
        } catch (Exception e) {
            ;
        }

    }

    public final int getItemCount() {
        return this.avatarUrls.size();
    }

    /**
     * Scans linearly with equals. A URL that matches no entry also returns 0, so a miss looks the
     * same as a match on the first entry. A null url throws if the list is not empty.
     */
    public final int indexOf(String url) {
        for(int i = 0; i < this.getItemCount(); ++i) {
            if(url.equals(this.avatarUrls.get(i))) {
                return i;
            }
        }

        return 0;
    }

    public AvatarAdapter(AvatarSelectListener listener, LinearLayoutManager layoutManager) {
        this.avatarUrls = new ArrayList<>();
        this.selectedPosition = -1;
        this.clickListener = new View.OnClickListener() {
            public final void onClick(View view) {
                // getAdapterPosition gives NO_POSITION while the row has no settled adapter
                // position, and the tap is then ignored.
                int position = ((ImageViewHolder)view.getTag()).getAdapterPosition();
                if(position == RecyclerView.NO_POSITION) {
                    return;
                }
                AvatarAdapter.this.selectPosition(position);
                if(AvatarAdapter.this.listener != null) {
                    AvatarAdapter.this.listener.onAvatarClick(AvatarAdapter.this.avatarUrls.get(position));
                }

            }
        };
        this.listener = listener;
        this.layoutManager = layoutManager;
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout root's params are not resolved against the
        // RecyclerView.
        View view = ((LayoutInflater)parent.getContext().getSystemService("layout_inflater")).inflate(R.layout.layout_adapter_avatar, (ViewGroup)null);
        ImageViewHolder holder = new ImageViewHolder(view);
        // Storing the holder as the tag lets the single shared click listener recover the tapped
        // position.
        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(this.clickListener);
        return holder;
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ImageViewHolder holder = (ImageViewHolder)viewHolder;
        if(position == this.selectedPosition) {
            holder.selection.setVisibility(View.VISIBLE);
        } else {
            holder.selection.setVisibility(View.GONE);
        }

        try {
            String url = this.avatarUrls.get(position);
            if(!TextUtils.isEmpty(AppStartup.thumborUrl) && AppStartup.addThumborPrefix) {
                url = AppStartup.thumborUrl.replace("{resolutionXY}", "200x200") + "/" + url.replace("http://", "");
            }

            Logger.error(url + " 200x200");
            // A ColorDrawable of 0 is fully transparent, so neither the placeholder nor the error
            // image shows anything. centerCrop fills the 200x200 box.
            App.imageLoader.load(url).resize(200, 200).placeholder(new ColorDrawable(0)).error(new ColorDrawable(0)).centerCrop().into(holder.image, null);
        } catch (Exception e) {
            ;
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the shared image cache is cleared, and this row keeps whatever
            // it showed before.
            App.clearImageCache();
        }

    }

    public interface AvatarSelectListener extends EventListener {
        void onAvatarClick(String url);
    }
}
