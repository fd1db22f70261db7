/*
 * Binds a list of Content items into RecyclerView rows whose layout and base image size come from
 * the layoutType and layoutStyle fixed at construction. onCreateViewHolder inflates the row, sets
 * imageWidth and imageHeight, and tags each row with its holder. That tag lets one shared click
 * listener find the item by adapter position and then show a store dialog, open a ShowDetail
 * screen, or start PopupActivity with the item's JSON. onBindViewHolder draws an item with an
 * empty urlImage as a hidden placeholder, one whose urlImage is "loading" as a spinner row, and
 * any other item as an image row loaded through App.imageLoader, optionally through a configured
 * resizing prefix URL. imageWidth and imageHeight are adapter-wide state shared between create and
 * bind, and the add and insert helpers skip items whose contentId is already in the list.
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
import java.util.EventListener;
import java.util.List;

public final class ContentAdapter extends RecyclerView.Adapter {

    /**
     * Called when a "header" row's image request ends, on success or on error, so the host learns
     * the header has been drawn either way.
     */
    public static interface HeaderBoundListener extends EventListener {
        public void onHeaderBound();
    }

    /**
     * Adapter positions are indexes into this list; changing it directly skips the notify calls
     * that the helper methods below make.
     */
    public final List<Content> items = new ArrayList<Content>();
    
    private final Activity activity;
    /**
     * Values used by the code: -1 no-image layout (forced by the listener constructor), 0 the 16/9
     * layouts, 1 the 3/4 layouts, 2 the section layout; only 1 shows the progress pie and rewrites
     * image URLs.
     */
    private final int layoutType;
    private final String layoutStyle;
    /**
     * Base image size shared by every row: onCreateViewHolder sets it per layout, and
     * onBindViewHolder overwrites it when useLargeImages is on, so a bind uses whatever the latest
     * create or large-image bind left here.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * When true, position 0 is bound with a zero image size and the primary colour, and every
     * other row with the 3/4 size.
     */
    public boolean useLargeImages;
    /**
     * Captured from the parent in onCreateViewHolder; the click listener's default branch starts
     * its activity with it, so it is null until the first holder exists.
     */
    private Context context;
    HeaderBoundListener headerListener;

    /**
     * A stale click where getAdapterPosition returns -1 makes items.get throw, and the catch below
     * turns that, like any other failure, into a click that does nothing.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            try {
                //unpack content object from holder
                final ContentViewHolder holder = (ContentViewHolder) v.getTag();
                final Content content = items.get(holder.getAdapterPosition());
                
                if (content != null && content.click.displayTemplate != null) {
                	// For "externalApp" the store dialog uses appId, then appIdAndroid if appId is
                	// empty, then the fallback id from resources when both are empty.
                	if (content.click.displayTemplate.equals("externalApp")) {
                        if (!TextUtils.isEmpty(content.click.appId)) {
                            AppInstallHelper.showStoreDialog(activity, App.resources.getString(R.string.goToExternApp), content.click.appId);
                        } else if (!TextUtils.isEmpty(content.click.appIdAndroid)) {
                            AppInstallHelper.showStoreDialog(activity, App.resources.getString(R.string.goToExternApp), content.click.appIdAndroid);
                        } else {
                            AppInstallHelper.showStoreDialog(activity, App.resources.getString(R.string.goToExternApp), App.resources.getString(R.string.appIdCplayKids));
                        }

                	} else {
	                	// A template with no case here, the default branch, opens PopupActivity
	                	// with the item's whole JSON as the "cmsItem" extra; "collection" is the
	                	// only case that also passes the title.
	                	switch (content.click.displayTemplate) {
	                        case "collection":
	                        	ShowDetail.openCollection(activity, content.title, content.click.urlPage);
	                            break;
	                        case "detailShow":
	                        	ShowDetail.openDetailShow(activity, content.click.urlPage);
	                            break;
	                        case "detailSeason":
	                        	ShowDetail.openDetailSeason(activity, content.click.urlPage);
	                            break;
	                        case "detailPage":
	                        	ShowDetail.openDetailPage(activity, content.click.urlPage);
	                            break;
	                        default:
	                            final Intent intent = new Intent();
	                            intent.setClass(App.appContext, PopupActivity.class);
	                            // The intent is built against the application context;
	                            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the
	                            // starting context is not an Activity.
	                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                            intent.putExtra("cmsItem", content.json.toString());
	                            context.startActivity(intent);
	                            break;
	                    }
            		
            	}
            }
        } catch (Exception ignored) {
        }
        }
    };

    /**
     * Three row kinds are decided from urlImage alone, and every branch resets all the views it
     * touches, because a recycled holder still carries the state of its previous row.
     */
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ContentViewHolder contentViewHolder = (ContentViewHolder) holder;

        // TextUtils.isEmpty also catches a null urlImage; INVISIBLE rather than GONE on the row
        // keeps its space in the grid while hiding it.
        if (TextUtils.isEmpty(items.get(position).urlImage)) {//fake
            contentViewHolder.itemView.setClickable(false);
            contentViewHolder.itemView.setVisibility(View.INVISIBLE);
            contentViewHolder.image.setVisibility(View.GONE);
            // The transparent drawable replaces any bitmap left from the row this holder showed
            // before.
            contentViewHolder.image.setImageResource(R.drawable.transparent);
            contentViewHolder.bottomText.setVisibility(View.GONE);
        } else if (items.get(position).urlImage.equals("loading")) {//loader
            try {
                contentViewHolder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                contentViewHolder.itemView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } catch (Exception ignored) {
            }
            contentViewHolder.itemView.setClickable(false);
            contentViewHolder.itemView.setVisibility(View.VISIBLE);
            contentViewHolder.itemView.setBackgroundColor(App.resources.getColor(android.R.color.transparent));
            contentViewHolder.progressBar.setVisibility(View.VISIBLE);
            contentViewHolder.image.setVisibility(View.INVISIBLE);
            contentViewHolder.image.setImageResource(R.drawable.transparent);
            contentViewHolder.bottomText.setVisibility(View.GONE);
            contentViewHolder.progressPie.setVisibility(View.GONE);
        } else {//normal
            try {
                contentViewHolder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } catch (Exception ignored) {}
            
            // The size is recomputed from resources on every bind before the downscaling below, so
            // repeated binds do not shrink it again and again.
            if (useLargeImages) {
            	if (position == 0) {
            		imageWidth = 0;
                    imageHeight = 0;
            		contentViewHolder.itemView.setBackgroundColor(App.resources.getColor(R.color.cPrimary));
            	} else {
	             	imageWidth = App.resources.getInteger(R.integer.img34W);
	                imageHeight = App.resources.getInteger(R.integer.img34H);
	                contentViewHolder.itemView.setBackgroundColor(App.resources.getColor(R.color.itemBackground));            		
            	} 
            	
            	// Same downscaling as in onCreateViewHolder: divide by the medium scale for
            	// resolution type 0, then again by the large scale on low-memory devices, rounding
            	// up each time; both can apply in turn.
            	if (DeviceUtils.resolutionType == 0) {
                    imageWidth = (int) Math.ceil(imageWidth / App.textScaleMedium);
                    imageHeight = (int) Math.ceil(imageHeight / App.textScaleMedium);
                }
            	
                if (DeviceUtils.lowMemory) {
                    imageWidth = (int) Math.ceil(imageWidth / App.textScaleLarge);
                    imageHeight = (int) Math.ceil(imageHeight / App.textScaleLarge);
                }
            	
            } else {
            	contentViewHolder.itemView.setBackgroundColor(App.resources.getColor(R.color.itemBackground));
            }
            
            // kind must be non-null here: equals on a null kind throws out of the bind, since no
            // try wraps it. Header rows stay unclickable.
            if (items.get(position).kind.equals("header")) {
            	contentViewHolder.itemView.setClickable(false);
            } else {
            	contentViewHolder.itemView.setClickable(true);
            }
            contentViewHolder.image.setVisibility(View.VISIBLE);
            contentViewHolder.itemView.setVisibility(View.VISIBLE);
            contentViewHolder.progressBar.setVisibility(View.GONE);
            
            // userProgress is rounded up and used as a percentage of a 100 maximum; anything from
            // 1 to 9 is raised to 10, for example 3.2 becomes 4 and then 10.
            int watchPercentage = (int) Math.ceil(items.get(position).userProgress);

            if (watchPercentage > 0 && layoutType == 1) {
            	contentViewHolder.progressPie.setVisibility(View.VISIBLE);
            	contentViewHolder.progressPie.setMax(100);
                if (watchPercentage < 10) {
                	watchPercentage = 10;
                }
                contentViewHolder.progressPie.setProgress(watchPercentage);
            } else {
                contentViewHolder.progressPie.setVisibility(View.GONE);
            }
            
            // For the 3/4 layout the URL's path segments and file-name parts are rewritten from
            // 1224 to 1223 and from 1214 to 1213; the result is stored back on the item, so a
            // later bind finds nothing left to replace.
            if (!TextUtils.isEmpty(items.get(position).urlImage) && layoutType == 1) {
                items.get(position).urlImage = items.get(position).urlImage.replace("/1224/", "/1223/");
                items.get(position).urlImage = items.get(position).urlImage.replace("/1214/", "/1213/");
                items.get(position).urlImage = items.get(position).urlImage.replace("1224.", "1223.");
                items.get(position).urlImage = items.get(position).urlImage.replace("1214.", "1213.");
            }

            // The bitmap size is the image size divided by App.textScale and truncated by the int
            // cast; a zero image size for large-image row 0 gives 0x0.
            final int bitmapWidth = (int) (imageWidth / App.textScale);
            final int bitmapHeight = (int) (imageHeight / App.textScale);
            String uri = items.get(position).urlImage;
            
            if (!TextUtils.isEmpty(AppStartup.thumborUrl)) {
            	if (AppStartup.addThumborPrefix) {
            		String resolution = bitmapWidth+"x"+bitmapHeight;
            		String thumbor = AppStartup.thumborUrl;
            		thumbor = thumbor.replace("{resolutionXY}", resolution);
            		uri = thumbor +"/"+ uri.replace("http://", "");
            	}
            }
            Logger.error(uri+" "+bitmapWidth+"x"+bitmapHeight);
            try {
	            // Both callbacks notify headerListener for a header row, so the host hears about
	            // the header whether or not its image loaded; failures inside them are ignored.
	            App.imageLoader.a(uri)
	            .a(bitmapWidth, bitmapHeight)
	            .a(new ColorDrawable(0))
	            .b(new ColorDrawable(0))
	            .a(contentViewHolder.image, new ImageLoadCallback() {
					@Override
					public void onSuccess() {
						try {
							if (items.get(position).kind.equals("header") && headerListener != null) {
								headerListener.onHeaderBound();
							}
						} catch (Exception ignored) {}
					}
					@Override
					public void onError() {
						try {
							if (items.get(position).kind.equals("header") && headerListener != null) {
								headerListener.onHeaderBound();
							}
						} catch (Exception ignored) {}
					}
	            });
            } catch (OutOfMemoryError ex) {
            	App.clearImageCache();
            } catch (Exception ex2) {
            	try {
            		App.imageLoader.a(uri)
    	            .a(new ColorDrawable(0))
    	            .b(new ColorDrawable(0))
    	            .a(contentViewHolder.image, new ImageLoadCallback() {
    					@Override
    					public void onSuccess() {
    						try {
    							if (items.get(position).kind.equals("header") && headerListener != null) {
    								headerListener.onHeaderBound();
    							}
    						} catch (Exception ignored) {}
    					}
    					@Override
    					public void onError() {
    						try {
    							if (items.get(position).kind.equals("header") && headerListener != null) {
    								headerListener.onHeaderBound();
    							}
    						} catch (Exception ignored) {}
    					}
    	            });
	            } catch (OutOfMemoryError ex_error) {
	            	App.clearImageCache();
	            } catch (Exception ex_exception) {}
            }

            // Only "personnality" items show the bottom text, and only when they have a non-empty
            // title.
            if (items.get(position).kind.equals("personnality")) {
            	contentViewHolder.bottomText.setVisibility(View.VISIBLE);
            	if (!TextUtils.isEmpty(items.get(position).title)) {
                    contentViewHolder.bottomText.setText(items.get(position).title);
            	} else {
            		contentViewHolder.bottomText.setVisibility(View.GONE);
            	}
            } else {
            	contentViewHolder.bottomText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * viewType is ignored: every holder comes from layoutType and layoutStyle. A null layoutStyle
     * inflates the same vertical layout as "contentGrid".
     */
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = null;
        View view = null;

        context = parent.getContext();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch (layoutType) {
            // The no-image layout leaves imageWidth and imageHeight at their previous values, zero
            // on a new adapter.
            case -1:
                view = inflater.inflate(R.layout.layout_adapter_image_none, null);
                break;
            case 0://16/9
                if (layoutStyle == null) {
                    view = inflater.inflate(R.layout.layout_adapter_image_169_vertical, null);
                } else if (layoutStyle.equals("contentGrid")) {
                    view = inflater.inflate(R.layout.layout_adapter_image_169_vertical, null);
                } else if (layoutStyle.equals("contentRow")) {
                    view = inflater.inflate(R.layout.layout_adapter_image_169_horizontal, null);
                }
                imageWidth = App.resources.getInteger(R.integer.img169W);
                imageHeight = App.resources.getInteger(R.integer.img169H);
                break;
            case 1://3/4
                if (layoutStyle == null) {
                    view = inflater.inflate(R.layout.layout_adapter_image_34_vertical, null);
                } else if (layoutStyle.equals("contentGrid")) {
                    view = inflater.inflate(R.layout.layout_adapter_image_34_vertical, null);
                } else if (layoutStyle.equals("contentRow")) {
                    view = inflater.inflate(R.layout.layout_adapter_image_34_horizontal, null);
                }
                imageWidth = App.resources.getInteger(R.integer.img34W);
                imageHeight = App.resources.getInteger(R.integer.img34H);
                break;
            case 2: //section
                view = inflater.inflate(R.layout.layout_adapter_image_section, null);
                imageWidth = App.resources.getInteger(R.integer.imgSectionW);
                imageHeight = App.resources.getInteger(R.integer.imgSectionH);
                break;
        }

        // Applied after every fresh size from the switch, the same chain of divisions that
        // onBindViewHolder uses for large images.
        if (DeviceUtils.resolutionType == 0) {
            imageWidth = (int) Math.ceil(imageWidth / App.textScaleMedium);
            imageHeight = (int) Math.ceil(imageHeight / App.textScaleMedium);
        }

        if (DeviceUtils.lowMemory) {
            imageWidth = (int) Math.ceil(imageWidth / App.textScaleLarge);
            imageHeight = (int) Math.ceil(imageHeight / App.textScaleLarge);
        }

        final ContentViewHolder contentViewHolder = new ContentViewHolder(view, layoutType, layoutStyle);
        // The holder tag is what the shared itemClickListener reads back to find the adapter
        // position.
        contentViewHolder.itemView.setTag(contentViewHolder);
        contentViewHolder.itemView.setOnClickListener(itemClickListener);
        return contentViewHolder;
    }

    /**
     * Leaves headerListener null, so header rows notify no one.
     */
    public ContentAdapter(Activity activity, int layoutType, String layoutStyle) {
        this.activity = activity;
        this.layoutType = layoutType;
        this.layoutStyle = layoutStyle;
    }
    
    /**
     * Forces the no-image layout type -1 and keeps the listener for header rows.
     */
    public ContentAdapter(Activity activity, String layoutStyle, HeaderBoundListener listener) {
        this.activity = activity;
        this.layoutType = -1;
        this.layoutStyle = layoutStyle;
        this.headerListener = listener;
    }

    /**
     * The size is read before clearing so the removed range covers every old row.
     */
    public final void clearItems() {
        final int size = items.size();
        items.clear();
        notifyItemRangeRemoved(0, size);
    }

    /**
     * Each item is checked against the growing list, so duplicates inside the batch are skipped
     * too; cpt counts only the items added, which is the length of the notified range. Any
     * exception, such as a null list, is swallowed with nothing notified.
     */
    public final void addItems(final int startPosition, final ArrayList<Content> items) {
        try {
            final int size = items.size();
            int cpt = 0;
            for (int i = 0; i < size; i++) {
                if (!containsItem(items.get(i))) {
                    this.items.add(items.get(i));
                    cpt++;
                }
            }
            notifyItemRangeInserted(startPosition, cpt);
        } catch (Exception ignored) {
        }
    }

    /**
     * An out-of-range position makes add throw before anything is notified, and the exception is
     * swallowed.
     */
    public final void insertItem(final int position, final Content item) {
        try {
            if (!containsItem(item)) {
                items.add(position, item);
                notifyItemInserted(position);
            }
        } catch (Exception ignored) {
        }
    }

    public final Content getItem(final int position) {
        return items.get(position);
    }

    /**
     * An invalid position throws from remove, so notifyItemRemoved is skipped and nothing changes.
     */
    public final void removeItem(final int position) {
        try {
            items.remove(position);
            notifyItemRemoved(position);
        } catch (Exception ignored) {
        }
    }

    /**
     * Items match only when their contentIds are equal; a candidate with a null contentId throws
     * at each comparison, which is ignored, so it never matches and can be added repeatedly.
     */
    public final boolean containsItem(final Content item) {
        final int size = items.size();
        for (int i = 0; i < size; i++) {
            try {
                if (item.contentId.equals(items.get(i).contentId)) {
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * items is final and set at construction, so the null branch never applies and the count is
     * always the list size.
     */
    public final int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

}
