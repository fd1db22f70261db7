/*
 * Drives one horizontal, snapping content row. It sizes the row for the screen, pages in more
 * items from a web service as the user scrolls to the end, and shows or hides the row and its
 * title depending on what arrived. Per-row state (URL, offset, limit, paging, the item adapter and
 * a busy flag named selected) lives in a map keyed by adapter position, and every step looks it up
 * again through getAdapterPosition. The scroll listener calls loadMore, which appends a "loading"
 * placeholder item and issues the request; loadCallback then removes the placeholder, appends the
 * parsed contents and clears the busy flags.
 */
package unnamed;

import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.activities.BaseMultiWindowActivity;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;
import com.sysavex.canalplay.prod.views.custom.SnappingRecyclerView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class ContentRowHolder2 extends RecyclerView.ViewHolder {
	private final String						logTag			= "LOG_STRATA_ROW";

	// Requesters
	public final HttpRequester					loader			= new HttpRequester();
	/**
	 * Both callbacks end by clearing the row's selected flag and the adapter-wide
	 * isOnRowViewSelected, which lets the next scroll to the end start another load.
	 */
	public final HttpRequester.ResponseCallback	loadCallback	= new HttpRequester.ResponseCallback() {

		@Override
		public void onFailure(final int errorCode, final byte[] errorMessage) {

			try {
				final ContentAdapter itemAdapter = rowStates.get(getAdapterPosition()).type;
				// Removes the "loading" placeholder
				for (int i = itemAdapter.getItemCount() - 1; i >= 0; i--) {
					try {
						if (itemAdapter.getItem(i).urlImage.equals("loading")) {
							itemAdapter.removeItem(i);
						}
					} catch (final Exception e) {
					}
				}
				// Hide title + carousel when nothing was loaded
				if (itemAdapter.getItemCount() <= 0) {
					titleView.setVisibility(View.GONE);
					recyclerView.setVisibility(View.GONE);
				}
			} catch (final Exception e) {
				// Any failure, such as no state entry for this position, hides the whole row.
				titleView.setVisibility(View.GONE);
				recyclerView.setVisibility(View.GONE);
			}

			// Update selected state
			try {
				rowStates.get(ContentRowHolder2.this.getAdapterPosition()).selected = false;
			} catch (final Exception e) {
			}

			// Deactivate related adapter selection
			rowListener.isOnRowViewSelected = false;
		}

		@Override
		public void onSuccess(final int responseCode, final byte[] response) {

			try {
				// new String(byte[]) decodes with the platform default charset; a malformed body
				// throws and jumps to the invalidate and flag reset below.
				final JSONObject jsonResponse = new JSONObject(new String(response));
				// Looked up by current adapter position: a rebind drops the answers of requests
				// made for the row shown before.
				final ContentSection contentStrata = rowStates.get(getAdapterPosition());
				if (contentStrata != null) {
					// Gets the current page
					final Vitrine currentPage = new Vitrine();
					Vitrine.parse(currentPage, jsonResponse.getJSONObject("currentPage"));

					final ArrayList<Content> cmsItemList = new ArrayList<Content>();
					Content.parseList(cmsItemList, jsonResponse.getJSONArray("contents"));

					// Update paging info
					if (contentStrata.paging == null) {
						contentStrata.paging = new Paging();
					}

					try {
						Paging.parse(contentStrata.paging, jsonResponse.getJSONObject("paging"));
						// A positive nbContents becomes the page size that later requests send as
						// get=; a JSONException on paging keeps the previous limit.
						if (contentStrata.paging.nbContents > 0) {
							contentStrata.limit = contentStrata.paging.nbContents;
						}
					} catch (final JSONException e) {
					}

					final ContentAdapter itemAdapter = contentStrata.type;
					final int itemCount = itemAdapter.getItemCount();
					// Update strata adapter
					for (int i = 0; i < itemCount; i++) {
						try {
							if (contentStrata.type.getItem(i).urlImage.equals("loading")) {
								contentStrata.type.removeItem(i);
							}
						} catch (final Exception e) {
						}
					}
					// Appends when the adapter holds fewer items than totalAvailableContents, or
					// when that total is zero or negative. For example, 20 shown of 50 available
					// appends, and 50 of 50 does not.
					if (contentStrata.type != null && contentStrata.type.getItemCount() < contentStrata.paging.totalAvailableContents || contentStrata.paging.totalAvailableContents <= 0) {
						contentStrata.type.addItems(contentStrata.type.getItemCount(), cmsItemList);
					}

					if (contentStrata.type.getItemCount() <= 0) {
						titleView.setVisibility(View.GONE);
						recyclerView.setVisibility(View.GONE);

						// Update title visibility
						if (rowListener.countContentRows() <= 1) {
							rowListener.hideTitle();
						}
					} else {
						ViewAnimator.fadeIn(titleView, 250, 0);
						ViewAnimator.fadeIn(recyclerView, 250, 0);

						// Update title visibility
						rowListener.showTitle();
					}

					// Get profile name
					final String firstName = PassSdkHelper.getDefaultProfileName();
					// Fills {profile} in the label with the profile name. When the name is null
					// the raw label is shown; when it is empty, neither branch runs and the title
					// keeps its previous text.
					if (!TextUtils.isEmpty(contentStrata.label) && !TextUtils.isEmpty(firstName)) {
						titleView.setText(contentStrata.label.replace("{profile}", firstName));
					}

					if (contentStrata.label != null && firstName == null) {
						titleView.setText(contentStrata.label);
					}
				}
			} catch (final Exception e) {
			}

			if (rootView != null) {
				rootView.invalidate();
			}

			// Update selected state
			try {
				rowStates.get(ContentRowHolder2.this.getAdapterPosition()).selected = false;
			} catch (final Exception e) {
			}

			// Deactivate related adapter selection
			rowListener.isOnRowViewSelected = false;
		}

	};
	public final TextView						titleView;
	public final BaseMultiWindowActivity		activity;
	public final View							rootView;

	public final SnappingRecyclerView			recyclerView;

	public final StrataAdapter					rowListener;
	public final ArrayMap<Integer, ContentSection>	rowStates;
	public LinearLayoutManager					layoutManager;
	public ContentAdapter					contentAdapter;

	public boolean							isLoading;
	// Set when the row title names the current profile
	public boolean							personalized;
	public RecyclerView.ItemDecoration			itemDecoration;

	public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
			try {
				final ContentSection contentStrata = rowStates.get(getAdapterPosition());
				// Stores the first visible position in the row state on every scroll event.
				contentStrata.count = layoutManager.findFirstVisibleItemPosition();

				final int totalItemCount = layoutManager.getItemCount();
				final int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
				if (contentStrata.paging == null) {
					contentStrata.paging = new Paging();
				}

				Logger.debug("scrolled: " + totalItemCount + " - " + lastVisibleItem);

				// A load starts only when the last item is visible and no load is pending.
				// selected stays true until loadCallback or one of loadMore's non-request branches
				// clears it, so repeated scroll events at the end start just one request.
				if (lastVisibleItem == totalItemCount - 1 && !contentStrata.selected) {
					// End has been reached
					contentStrata.selected = true;

					// offset
					if (contentStrata.paging.indexEnd == 0) {
						contentStrata.offset = contentStrata.type.getItemCount();
					} else {
						contentStrata.offset = contentStrata.paging.indexEnd;
					}

					loadMore();
				}
			} catch (final Exception e) {
			}
		}
	};

	/**
	 * Takes the shared row-state map and the StrataAdapter that receives title and selection
	 * updates. The title starts hidden and fades in only once a load puts items in the row.
	 */
	public ContentRowHolder2( final BaseMultiWindowActivity activity, final View view, final ArrayMap<Integer, ContentSection> rowStates, final StrataAdapter onRowViewSelectListener) {
		super(view);

		this.rootView = view;
		this.activity = activity;
		this.rowListener = onRowViewSelectListener;
		this.rowStates = rowStates;

		this.recyclerView = (SnappingRecyclerView) view.findViewById(R.id.recyclerViewRow);
		if (recyclerView != null) {
			// Config list
			layoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setSnapEnabled(true);
			recyclerView.setDecorationWidth(App.resources.getDimensionPixelSize(R.dimen.margin_content_row) / 2);

			// Performance
			recyclerView.setItemAnimator(null);
			layoutManager.setSmoothScrollbarEnabled(true);
			recyclerView.setNestedScrollingEnabled(false);
			recyclerView.setHasFixedSize(true);
		}

		// Define TextView Title
		titleView = (TextView) view.findViewById(R.id.titleRow);
		if (titleView != null) {
			titleView.setTypeface(CPlayFont.fontLight);
		}

		if (titleView != null) {
			titleView.setVisibility(View.GONE);
		}
	}

	/**
	 * Derives the row height from a column count. The count is 3 by default; in landscape it is 5
	 * for device type 1 and 6 for types 2 and 3; in portrait it is 4 for types 2 and 3. Add one
	 * while loading (except type 1) and one in landscape multi-window. Height is width / columns *
	 * 4 / 3 in integer steps, plus twice the row margin, then divided by 1.1 and rounded up for
	 * 3:4 vertical images. Example: 1080 px portrait, type 2, loading gives 5 columns, 1080/5=216,
	 * *4/3=288, plus margins.
	 */
	public final void updateRowHeight(final boolean isImage34Vertical, final boolean isLoading) {
		int columnNumber = 3;
		// Orientation constraints
		if (DeviceUtils.isLandscape(App.appContext)) {
			switch (DeviceUtils.deviceType) {
				case 1:
					columnNumber = 5;
					break;
				case 2:
				case 3:
					columnNumber = 6;
					break;
				default:
					break;
			}
		} else {
			switch (DeviceUtils.deviceType) {
				case 2:
				case 3:
					columnNumber = 4;
					break;
				default:
					break;
			}
		}

		if (DeviceUtils.deviceType != 1 && isLoading) {
			columnNumber += 1;
		}

		// Windows mode constraints
		boolean isInMultiWindows = false;
		// isInMultiWindowMode exists only from API 24, so older versions count as single-window.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			isInMultiWindows = activity.isInMultiWindowMode();
		}

		if (isInMultiWindows && DeviceUtils.isLandscape(App.appContext)) {
			columnNumber += 1;
		}

		int currentRowHeight = DeviceUtils.getScreenWidth(App.appContext) / columnNumber * 4 / 3;
		currentRowHeight += App.resources.getDimensionPixelSize(R.dimen.margin_content_row) * 2;

		if (isImage34Vertical) {
			currentRowHeight = (int) Math.ceil((double) currentRowHeight / 1.1);
		}

		// Update recycler height
		recyclerView.getLayoutParams().height = currentRowHeight;

		Logger.error("H: "+currentRowHeight+" mltW: "+isInMultiWindows);
	}

	/**
	 * Requires a state entry for the current adapter position; a missing one throws
	 * NullPointerException, which the scroll listener's catch swallows when the call comes from
	 * there.
	 */
	public final void loadMore() {
		final ContentSection contentStrata = rowStates.get(getAdapterPosition());

		if (NetworkUtils.isConnected(App.appContext)) {
			// Add loading
			final int currentSize = contentStrata.type.getItemCount();
			// The placeholder is added only to a non-empty row and only once. Its urlImage
			// "loading" is the marker that every callback looks for when removing it.
			if (currentSize > 0) {
				boolean loadingAdded = false;
				for (int i = 0; i < currentSize; i++) {
					try {
						if (contentStrata.type.getItem(i).urlImage.equals("loading")) {
							loadingAdded = true;
						}
					} catch (final Exception e) {
					}
				}
				if (!loadingAdded) {
					final Content loadingItem = new Content();
					loadingItem.urlImage = "loading";

					final ContentAdapter itemAdapter = contentStrata.type;
					try {
						if (!itemAdapter.containsItem(loadingItem)) {
							itemAdapter.items.add(loadingItem);
						}
						itemAdapter.notifyItemInserted(itemAdapter.getItemCount());
					} catch (final Exception e) {
					}

					// Scroll to "loading"
					if (contentStrata != null && contentStrata.type != null) {
						layoutManager.scrollToPositionWithOffset(contentStrata.type.getItemCount(), 0);
					}

					Logger.debug("Add loading");
				}
			}

			final String contentListUrl = contentStrata.url;

			if (!TextUtils.isEmpty(contentStrata.url)) {
				// Adapt web service request url: values and parameters
				String requestURL = "";
				// Adds from= as a new query or as an extra parameter; for example, "a?x=1" with
				// offset 20 becomes "a?x=1&from=20", and "a" becomes "a?from=20".
				if (contentListUrl.contains("?")) {
					requestURL = contentListUrl + "&from=" + contentStrata.offset;
				} else {
					requestURL = contentListUrl + "?from=" + contentStrata.offset;
				}

				// Add number of item limit
				if (contentStrata.limit > 0) {
					requestURL += "&get=" + contentStrata.limit;
				}

				// withoutTokens becomes false only when a profile token exists and the URL
				// contains a [uuid] slot; it is passed as the first argument of request.
				String encodedId;
				boolean withoutTokens = true;
				if (!TextUtils.isEmpty(encodedId = PassSdkHelper.getDefaultProfileEncodedToken())) {
					if (requestURL.contains("[uuid]")) {
						withoutTokens = false;
					}
					requestURL = requestURL.replace("[uuid]", encodedId);
				}
				Logger.debug("loadContentsRow: " + requestURL);

				if (withoutTokens) {
					loader.request(true, requestURL, null, null, 1, loadCallback);
				} else {
					loader.request(false, requestURL, null, null, 1, loadCallback);
				}
			} else {
				// With no URL, the row is filled from contents carried in the state, and selected
				// is cleared right away because no callback will come.
				final int itemCount = contentStrata.type.getItemCount();
				// Update strata adapter
				for (int i = 0; i < itemCount; i++) {
					try {
						if (contentStrata.type.getItem(i).urlImage.equals("loading")) {
							contentStrata.type.removeItem(i);
						}
					} catch (final Exception e) {
					}
				}

				if (contentStrata.contents != null && contentStrata.contents.size() > 0) {
					contentStrata.type.addItems(contentStrata.type.getItemCount(), contentStrata.contents);
					ViewAnimator.fadeIn(titleView, 250, 0);
					ViewAnimator.fadeIn(recyclerView, 250, 0);
				}
				// Update selected state
				contentStrata.selected = false;
			}
		} else {
			// When offline, contents carried in the state are shown; if there are none and the row
			// is empty, the row is hidden.
			if (contentStrata.contents != null && contentStrata.contents.size() > 0) {
				contentStrata.type.addItems(contentStrata.type.getItemCount(), contentStrata.contents);
				ViewAnimator.fadeIn(titleView, 250, 0);
				ViewAnimator.fadeIn(recyclerView, 250, 0);
			} else {
				Logger.error("== cmsItem is null or Network is null ==");
				if (contentStrata.type.getItemCount() <= 0) {
					titleView.setVisibility(View.GONE);
					recyclerView.setVisibility(View.GONE);
				}
			}
			// Update selected state
			contentStrata.selected = false;
		}
	}
}
