/*
 * Shows a list of Content items as image tiles and routes a tap on a tile by its
 * click.displayTemplate. Items come in through addItems or insertItem, and both skip any item
 * whose contentId is already listed. onCreateViewHolder works out the tile size from the fixed
 * viewType and scales it down on some devices. onBindViewHolder sets each tile's state from its
 * urlPage and urlImage and loads the image at that size divided by App.textScale. If the first
 * request throws, it retries once without resizing. The click listener uses context, which is only
 * set once the first holder has been created.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.activities.PopupActivity;
import com.sysavex.canalplay.prod.application.App;

import java.util.ArrayList;
import java.util.List;

public final class CollectionAdapter extends RecyclerView.Adapter
{
    public final List<Content> items;
    private int imageWidth;
    private int imageHeight;
    private Context context;
    private final Activity activity;
    private final int viewType;
    private final View.OnClickListener itemClickListener;
    private final String sectionId;
    public CollectionAdapter(Activity activity, String sectionId) {
        this.items = new ArrayList<>();
        // Templates detailPage, detailShow and detailSeason open ShowDetail screens with urlPage.
        // externalApp shows a store dialog with appIdAndroid, else appId, else the built-in
        // appIdCplayKids string. Any other template starts PopupActivity with the item's JSON as
        // the cmsItem extra.
        this.itemClickListener = new View.OnClickListener() {
            public final void onClick(View view) {
                ContentViewHolder holder = (ContentViewHolder)view.getTag();
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                Content content = CollectionAdapter.this.items.get(holder.getAdapterPosition());
                // A null item or one without a displayTemplate does nothing when tapped. A null
                // click object would throw here.
                if (content == null || content.click.displayTemplate == null) {
                    return;
                } else {
                    if (!content.click.displayTemplate.equals("externalApp")) {

                        switch (content.click.displayTemplate) {
                            case "detailPage":
                                ShowDetail.openDetailPage(activity, content.click.urlPage);
                                break;
                            case "detailShow":
                                ShowDetail.openDetailShow(activity, content.click.urlPage);
                                break;
                            case "detailSeason":
                                ShowDetail.openDetailSeason(activity, content.click.urlPage);
                                break;
                            default:
                                Intent intent = new Intent();
                                intent.setClass(App.appContext, PopupActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("cmsItem", content.json.toString());
                                // This is the context captured in onCreateViewHolder, so it exists
                                // by the time any tile can be tapped.
                                context.startActivity(intent);
                                break;
                        }
                    } else if (!TextUtils.isEmpty(content.click.appIdAndroid)) {
                        AppInstallHelper.showStoreDialog(activity, App.resources.getString(R.string.goToExternApp), content.click.appIdAndroid);
                    } else if (!TextUtils.isEmpty(content.click.appId)) {
                        AppInstallHelper.showStoreDialog(activity, App.resources.getString(R.string.goToExternApp), content.click.appId);
                    } else {
                        AppInstallHelper.showStoreDialog(activity, App.resources.getString(R.string.goToExternApp), App.resources.getString(R.string.appIdCplayKids));
                    }
                }
            }
        };
        this.activity = activity;
        this.viewType = -1;
        this.sectionId = sectionId;
    }

    /**
     * Skipped items are checked against the growing list, so duplicates inside newItems itself are
     * also dropped. Only the number actually added is notified, at positionStart. For example,
     * with 10 items and 5 new ones of which 2 repeat, 3 are appended at indices 10 to 12. The
     * notified range matches those rows only when positionStart equals the size before the call.
     */
    public final void addItems(int positionStart, ArrayList<Content> newItems) {
        try {
            int size = newItems.size();
            int added = 0;

            for(int i = 0; i < size; ++i) {
                if(!this.containsItem(newItems.get(i))) {
                    this.items.add(newItems.get(i));
                    ++added;
                }
            }

            this.notifyItemRangeInserted(positionStart, added);
        } catch (Exception e) {
            ;
        }

    }

    public final void insertItem(int position, Content content) {
        // Content whose contentId is already present is neither inserted nor notified.
        if(!this.containsItem(content)) {
            this.items.add(position, content);
            this.notifyItemInserted(position);
        }
    }

    /**
     * Matches by contentId with equals. If the given content has a null contentId, each comparison
     * throws and is caught, so it never matches and is always added.
     */
    private boolean containsItem(Content content) {
        int size = this.items.size();

        for(int i = 0; i < size; ++i) {
            try {
                if(content.contentId.equals(this.items.get(i).contentId)) {
                    return true;
                }
            } catch (Exception e) {
                ;
            }
        }

        return false;
    }

    public final Content getItem(int position) {
        return this.items.get(position);
    }

    public final int getItemCount() {
        return this.items.size();
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // This context is kept for the click listener's PopupActivity start.
        this.context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService("layout_inflater");
        View view = inflater.inflate(R.layout.layout_adapter_image_collection, (ViewGroup)null);
        // The constructor fixes viewType at -1, which selects the img34W and img34H integers.
        switch(this.viewType) {
            case 0:
                this.imageWidth = App.resources.getInteger(R.integer.img169W);
                this.imageHeight = App.resources.getInteger(R.integer.img169H);
                break;
            case 1:
            case -1:
                this.imageWidth = App.resources.getInteger(R.integer.img34W);
                this.imageHeight = App.resources.getInteger(R.integer.img34H);
                break;
            case 2:
                this.imageWidth = App.resources.getInteger(R.integer.imgSectionW);
                this.imageHeight = App.resources.getInteger(R.integer.imgSectionH);
        }

        // Each step divides and rounds up, and both can apply in turn. For example, a width of 300
        // with a scale of 1.5 becomes 200.
        if(DeviceUtils.resolutionType == 0) {
            this.imageWidth = (int)Math.ceil((double)((float)this.imageWidth / App.textScaleMedium));
            this.imageHeight = (int)Math.ceil((double)((float)this.imageHeight / App.textScaleMedium));
        }

        if(DeviceUtils.lowMemory) {
            this.imageWidth = (int)Math.ceil((double)((float)this.imageWidth / App.textScaleLarge));
            this.imageHeight = (int)Math.ceil((double)((float)this.imageHeight / App.textScaleLarge));
        }

        ContentViewHolder holder = new ContentViewHolder(view, this.viewType, this.sectionId);
        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(this.itemClickListener);
        return holder;
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ContentViewHolder holder = (ContentViewHolder)viewHolder;
        // Enabled state follows urlPage and clickability follows urlImage. Both are set on every
        // bind because holders are reused across items.
        if(this.items.get(position).click.urlPage == null) {
            holder.itemView.setEnabled(false);
        } else {
            holder.itemView.setEnabled(true);
        }

        // A null urlImage keeps the tile's space but hides it. The literal value "loading" shows
        // the progress bar in place of the image.
        if(this.items.get(position).urlImage == null) {
            holder.itemView.setClickable(false);
            holder.itemView.setVisibility(View.INVISIBLE);
            holder.image.setVisibility(View.GONE);
            holder.image.setImageResource(R.drawable.transparent);
        } else if(this.items.get(position).urlImage.equals("loading")) {
            holder.itemView.setClickable(false);
            holder.itemView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.INVISIBLE);
            holder.image.setImageResource(R.drawable.transparent);
        } else {
            holder.itemView.setClickable(true);
            holder.itemView.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            // This divides again at bind time and truncates, so 200 with a textScale of 1.25 gives
            // 160.
            int width = (int)((float)this.imageWidth / App.textScale);
            int height = (int)((float)this.imageHeight / App.textScale);
            String url = this.items.get(position).urlImage;
            if(!TextUtils.isEmpty(AppStartup.thumborUrl) && AppStartup.addThumborPrefix) {
                url = AppStartup.thumborUrl.replace("{resolutionXY}", width + "x" + height) + "/" + url.replace("http://", "");
            }

            Logger.error(url + " " + width + "x" + height);

            try {
                // The callback sets the tile's background once the image is ready.
                App.imageLoader.load(url).resize(width, height).placeholder(new ColorDrawable(0)).error(new ColorDrawable(0)).into(holder.image, new ItemBackgroundLoadCallback(this, holder));
            } catch (Exception e) {

                // Retry without resizing
                try {

                    // The second attempt drops the resize. If it also throws, the tile stays
                    // without an image.
                    App.imageLoader.load(url).placeholder(new ColorDrawable(0)).error(new ColorDrawable(0)).into(holder.image, new ItemBackgroundFallbackCallback(this, holder));

                } catch (Exception e1) {
                    ;
                } catch (OutOfMemoryError e1) {
                    App.clearImageCache();
                }
            } catch (OutOfMemoryError e) {
                // On OutOfMemoryError the shared image cache is cleared and no retry is made.
                App.clearImageCache();
            }

        }
    }
}
