/*
 * Shows downloads in a RecyclerView as up to two sections, with records whose downloadProgress is
 * below 1.0 first and finished ones after, each section led by a Content header row. setItems
 * builds one flat items list, and getItemViewType, onBindViewHolder and both click listeners all
 * read it by adapter position. Header rows use titleDelegate's view type 0 and records use
 * itemDelegate's type 1. The stored selection changes how the matching row looks, and the listener
 * is told of row taps and taps on the remove text.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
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

public final class DownloadAdapter extends RecyclerView.Adapter {

	/**
	 * onItemClick fires from a tap on a row's root view; onDownloadClick fires from a tap on its
	 * removeText view.
	 */
	public interface ItemActionListener extends EventListener {
		public abstract void onItemClick(StreamRecord item);

		public abstract void onDownloadClick(StreamRecord item);

	}

	private final ItemActionListener listener;

	/**
	 * Set to true only while onBindViewHolder runs.
	 */
	private boolean binding;

	private final TitleDelegate titleDelegate;

	private final ItemDelegate itemDelegate;

	/**
	 * Matched against rows by productId; selectedState picks one branch of the switch in
	 * onBindViewHolder.
	 */
	private StreamRecord selectedItem;
	private int selectedState;

	/**
	 * Mixes Content headers and StreamRecord rows, so every index into it is an adapter position.
	 */
	private final List<Object> items = new ArrayList<Object>();

	/**
	 * Created on the first setItems call and cleared and refilled on each later call.
	 */
	private ArrayList<StreamRecord> pendingItems;
	private ArrayList<StreamRecord> finishedItems;

	/**
	 * Create an adapter
	 * 
	 * @param listdownload
	 *            The initial downloads
	 * @param item
	 *            The selected item
	 * @param state
	 *            The state of the selected item
	 * @param listener
	 *            The listener notified of item actions
	 */
	public DownloadAdapter(ArrayList<StreamRecord> listdownload, StreamRecord item, int state,
			ItemActionListener listener) {
		setHasStableIds(true);
		this.listener = listener;
		selectedItem = item;
		selectedState = state;

		// Math.ceil rounds each scaled size up, so w = 100 with a scale of 1.5 gives 67.
		int w = App.resources.getInteger(R.integer.img34W);
		int h = App.resources.getInteger(R.integer.img34H);
		itemDelegate = new ItemDelegate();
		titleDelegate = new TitleDelegate(0);

		if (DeviceUtils.resolutionType == 0) {
			w = (int) Math.ceil(w / App.textScaleMedium);
			h = (int) Math.ceil(h / App.textScaleMedium);
		}

		if (DeviceUtils.lowMemory) {
			w = (int) Math.ceil(w / App.textScaleLarge);
			h = (int) Math.ceil(h / App.textScaleLarge);
		}

		// Fills items before the first notifyDataSetChanged, so the list first draws with both
		// sections in place.
		setItems(listdownload);

		notifyDataSetChanged();
	}

	/**
	 * Each record goes into one section by progress, keeping input order within it. For progress
	 * 0.4, 1.0 and 0.9 the result is [header, 0.4, 0.9, header, 1.0], which is five rows. An empty
	 * input leaves items empty, with no header rows.
	 */
	public final void setItems(ArrayList<StreamRecord> listdownload) {
		if (finishedItems == null) {
			finishedItems = new ArrayList<StreamRecord>();
		} else {
			finishedItems.clear();
		}
		if (pendingItems == null) {
			pendingItems = new ArrayList<StreamRecord>();
		} else {
			pendingItems.clear();
		}
		items.clear();
		int len = listdownload.size();
		for (int i = 0; i < len; i++) {
			if (listdownload.get(i).downloadProgress >= 1.0f) {
				finishedItems.add(listdownload.get(i));
			} else {
				pendingItems.add(listdownload.get(i));
			}
		}
		if (pendingItems.size() > 0) {
			Content c = new Content();
			c.title = "En cours";
			// getItemCount() equals items.size() here, so inserting at that index appends to the
			// end.
			items.add(this.getItemCount(), c);
			items.addAll(this.getItemCount(), pendingItems);
		}
		if (finishedItems.size() > 0) {
			Content c = new Content();
			c.title = "Terminés";
			items.add(this.getItemCount(), c);
			items.addAll(this.getItemCount(), finishedItems);
		}
		Logger.debug("size= " + items.size() + " " + listdownload.size() + " "
				+ finishedItems.size() + " " + pendingItems.size());
	}

	/**
	 * Only stores the values; the caller must notify the adapter for rows to redraw.
	 */
	public final void setSelection(StreamRecord item, int state) {
		selectedItem = item;
		selectedState = state;
	}

	/**
	 * The holder comes from the view tag set in onCreateViewHolder, and the position is read at
	 * click time. If the position is -1 or out of range, or a cast fails, the exception is
	 * swallowed and the click does nothing.
	 */
	private final View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			try {
				RemovableItemHolder holder = (RemovableItemHolder) v.getTag();
				int position = holder.getAdapterPosition();
				StreamRecord item = (StreamRecord) items.get(position);

				if (DownloadAdapter.this.listener != null) {
					DownloadAdapter.this.listener.onItemClick(item);
				}
			} catch (Exception e) {
			}
		}
	};

	private final View.OnClickListener downloadClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			try {
				RemovableItemHolder holder = (RemovableItemHolder) v.getTag();
				int position = holder.getAdapterPosition();
				StreamRecord item = (StreamRecord) items.get(position);

				if (DownloadAdapter.this.listener != null) {
					DownloadAdapter.this.listener.onDownloadClick(item);
				}

			} catch (Exception e) {
			}

		}
	};

	/**
	 * Any element that is neither a Content nor a StreamRecord throws.
	 */
	@Override
	public final int getItemViewType(int position) {
		if (items.get(position) instanceof Content) {
			return this.titleDelegate.viewType;
		}
		else if (items.get(position) instanceof StreamRecord) {
			return this.itemDelegate.viewType;
		}
		throw new IllegalArgumentException("No delegate found");
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		if (viewType == this.titleDelegate.viewType) {
			holder = TitleDelegate.createViewHolder(parent);
		} else if (viewType == this.itemDelegate.viewType) {

			LayoutInflater inflater = ((LayoutInflater) parent.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE));
			final View item = inflater.inflate(R.layout.delegate_strata_itemgrid_34_d2g, null);
			// Tags and listeners are set once per holder, so a recycled holder needs no rebinding
			// of listeners.
			holder = new RemovableItemHolder(item);
			((RemovableItemHolder) holder).rootView.setTag(holder);
			((RemovableItemHolder) holder).rootView.setOnClickListener(this.itemClickListener);
			((RemovableItemHolder) holder).removeText.setTag(holder);
			((RemovableItemHolder) holder).removeText.setOnClickListener(this.downloadClickListener);
		} else {
			throw new IllegalArgumentException("No delegate found");
		}
		return holder;

	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		int viewType = holder.getItemViewType();
		binding = true;
		if ((viewType == titleDelegate.viewType)) {

			GridTitleHolder h = (GridTitleHolder) holder;
			Content content = ((Content) items.get(position));
			// A null or empty title hides the header text instead of showing a blank line.
			if (!TextUtils.isEmpty(content.title)) {
				h.titleGrid.setText(content.title);
				h.titleGrid.setVisibility(View.VISIBLE);
			} else {
				h.titleGrid.setText(null);
				h.titleGrid.setVisibility(View.GONE);
			}

		} else if ((viewType == itemDelegate.viewType)) {

			RemovableItemHolder h = (RemovableItemHolder) holder;
			StreamRecord i = (StreamRecord) items.get(position);
			boolean isItemSelected = false;

			// If selectedItem or its productId is null, the exception is caught and the row counts
			// as unselected.
			try {
				isItemSelected = i.productId.equals(selectedItem.productId);
			} catch (Exception e) {
			}

			int state = selectedState;
			Logger.debug("setD2g " + i.title + " " + isItemSelected + " " + state);
			// The title text is shown only when episode is above zero.
			if (i.episode > 0) {
				h.bottomText.setVisibility(View.VISIBLE);
				h.bottomText.setText(i.title);

			} else {
				h.bottomText.setVisibility(View.GONE);
			}
			h.image.setVisibility(View.VISIBLE);
			try {

				// The image is decoded again from bitmap34 on every bind. On OutOfMemoryError the
				// app image cache is cleared and the image is left as it was; any other failure
				// also leaves it unchanged.
				h.image.setImageBitmap(BitmapFactory.decodeByteArray(i.bitmap34, 0,
						i.bitmap34.length));
			} catch (OutOfMemoryError e) {

				App.clearImageCache();

			} catch (Exception e) {
			}
			// Progress from 0.0 to 1.0 becomes 0 to 100, truncated: 0.456 gives 45.
			final int loadingProgress = (int) (i.downloadProgress * 100.0f);
			h.loadingBar.setProgress(loadingProgress);
			h.loadingBar.setIndeterminate(false);

			if ((i != null) && (isItemSelected)) {

				// States 0 and 5 give full opacity and hide the bar. States 1, 3 and 4 give half
				// opacity with an indeterminate bar. States 6 and 7 give half opacity with a
				// determinate bar. State 2 and any other value give full opacity with a
				// determinate bar showing.
				switch (state) {

				case 0:
					h.image.setAlpha(1.0f);
					h.loadingBar.setAlpha(1.0f);
					h.bottomText.setAlpha(1.0f);
					h.loadingBar.setVisibility(View.GONE);
					h.loadingBar.setIndeterminate(false);
					break;

				case 1:
					h.image.setAlpha(0.5f);
					h.loadingBar.setAlpha(0.5f);
					h.bottomText.setAlpha(0.5f);
					h.loadingBar.setVisibility(View.VISIBLE);
					h.loadingBar.setIndeterminate(true);
					break;

				case 2:
					h.image.setAlpha(1.0f);
					h.loadingBar.setAlpha(1.0f);
					h.bottomText.setAlpha(1.0f);
					h.loadingBar.setVisibility(View.VISIBLE);
					h.loadingBar.setIndeterminate(false);
					break;

				case 3:
					h.image.setAlpha(0.5f);
					h.loadingBar.setAlpha(0.5f);
					h.bottomText.setAlpha(0.5f);
					h.loadingBar.setVisibility(View.VISIBLE);
					h.loadingBar.setIndeterminate(true);
					break;

				case 4:
					h.image.setAlpha(0.5f);
					h.loadingBar.setAlpha(0.5f);
					h.bottomText.setAlpha(0.5f);
					h.loadingBar.setVisibility(View.VISIBLE);
					h.loadingBar.setIndeterminate(true);
					break;

				case 5:
					h.image.setAlpha(1.0f);
					h.loadingBar.setAlpha(1.0f);
					h.bottomText.setAlpha(1.0f);
					h.loadingBar.setVisibility(View.GONE);
					h.loadingBar.setIndeterminate(false);
					break;

				case 6:
					h.image.setAlpha(0.5f);
					h.loadingBar.setAlpha(0.5f);
					h.bottomText.setAlpha(0.5f);
					h.loadingBar.setVisibility(View.VISIBLE);
					h.loadingBar.setIndeterminate(false);
					break;

				case 7:
					h.image.setAlpha(0.5f);
					h.loadingBar.setAlpha(0.5f);
					h.bottomText.setAlpha(0.5f);
					h.loadingBar.setVisibility(View.VISIBLE);
					h.loadingBar.setIndeterminate(false);
					break;

				default:
					h.image.setAlpha(1.0f);
					h.loadingBar.setAlpha(1.0f);
					h.bottomText.setAlpha(1.0f);
					h.loadingBar.setVisibility(View.VISIBLE);
					h.loadingBar.setIndeterminate(false);
					break;

				}

			}

			else {
				if (i != null) {

					// A row that is not selected is dimmed with its bar shown only while progress
					// is in [0, 1). Finished rows, and negative progress, show at full opacity
					// with the bar hidden.
					if ((i.downloadProgress >= 0.0f) && (i.downloadProgress < 1.0f)) {
						h.image.setAlpha(0.5f);
						h.loadingBar.setAlpha(0.5f);
						h.bottomText.setAlpha(0.5f);
						h.loadingBar.setVisibility(View.VISIBLE);
					} else {
						h.image.setAlpha(1.0f);
						h.loadingBar.setAlpha(1.0f);
						h.bottomText.setAlpha(1.0f);
						h.loadingBar.setVisibility(View.GONE);
					}

				} else {

					h.image.setAlpha(0.5f);
					h.loadingBar.setAlpha(0.5f);
					h.bottomText.setAlpha(0.5f);
					h.loadingBar.setVisibility(View.VISIBLE);

				}
			}

		}
		binding = false;
	}

	/**
	 * Get the item at the given position
	 * 
	 * @param index
	 *            The position of the item within the adapter's data set
	 * @return The item, or null if there is none
	 */
	public final Object getItem(int index) {
		// Any failed lookup, such as an index out of range, returns null instead of throwing.
		try {
			return items.get(index);
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public final int getItemCount() {
		return (items == null) ? 0 : items.size();
	}

	@Override
	public final long getItemId(int position) {
		// The id is the position, so it follows the slot in the list rather than the record.
		return position;
	}
}
