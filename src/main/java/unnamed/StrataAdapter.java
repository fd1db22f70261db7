/*
 * Adapts a mixed list of RowData and Content objects to a RecyclerView, showing each entry as one
 * of four row kinds: a paged carousel, a horizontal content row, a section title or an image grid
 * cell. getItemViewType maps each entry to a delegate's view type by its class and its kind
 * string; onCreateViewHolder inflates the matching layout and onBindViewHolder fills it. Carousel
 * and content-row state is cached per adapter position in maps held by the holders, so rebinding
 * restores pages, loaded items and scroll offsets. The updating flag is raised during each bind,
 * and the list-changing methods skip their notify calls while it is set. The playlist, watches,
 * likes and dislikes modes show a remove button on grid cells; confirming removal sends requests
 * through one shared PlaylistManager, whose callback removes the item.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sysavex.canalplay.SplashScreenActivity;
import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.activities.BaseMultiWindowActivity;
import com.sysavex.canalplay.prod.activities.PopupActivity;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public final class StrataAdapter extends RecyclerView.Adapter {
	// functionnalities
	public boolean playlistMode;
	public boolean watchesMode;
	public boolean likesMode;
	public boolean dislikesMode;

	/**
	 * Created lazily by the first enable method called, then shared by all four modes.
	 */
	private PlaylistManager spideoController;
	/**
	 * Built once by initSpideoListener; each callback that reports a position removes that item
	 * from this adapter.
	 */
	private PlaylistManager.PlaylistCallback spideoListener;

	private final String logTag = "LOG_STRATA_ADAPTER_NEW";
	/**
	 * Carousel delegate holding the activity and the fragment-state map handed to every
	 * CarouselHolder.
	 */
	private final FragmentDelegate carouselDelegate;
	/**
	 * Content-row delegate built with carouselStates and this adapter; each ContentRowHolder2 gets
	 * its holders map and controller.
	 */
	private final MultiWindowDelegate contentRowDelegate;
	public final List<Object> items = new ArrayList<>();
	private final BaseMultiWindowActivity activity;
	/**
	 * Grid delegate whose index (the layoutType) picks which grid-cell layout is inflated.
	 */
	private final LoaderDelegate itemGridDelegate;
	private final TitleDelegate titleDelegate;
	/**
	 * Requested image size in pixels, chosen from layoutType in the constructor and later divided
	 * by App.textScale when binding.
	 */
	private int imageWidth;
	private int imageHeight;
	/**
	 * While true, binding a content row whose URL contains "[uuid]" clears it and requests it
	 * again with the profile token.
	 */
	public boolean loading;
	/**
	 * True only while onBindViewHolder runs; insertItems, removeItem, hideTitle and showTitle skip
	 * their notify calls while it is set.
	 */
	public boolean updating;
	// Cleared once a content row has loaded its page
	public boolean isOnRowViewSelected;
	/**
	 * Set by hideTitle and cleared by showTitle; a title row is shown only while this is false.
	 */
	private boolean titleHidden;
	/**
	 * Passed to updateRowHeight for every content row.
	 */
	private final boolean compact;
	/**
	 * When false, grid cells never show their bottom title text.
	 */
	private final boolean showSubtitles;
	/**
	 * Content-row sections keyed by position; handed to contentRowDelegate and read by
	 * hasCarouselItems.
	 */
	private final ArrayMap<Integer, ContentSection> carouselStates = new ArrayMap<>();

	public StrataAdapter(final BaseMultiWindowActivity activity, final int layoutType, final boolean showSubtitles,
	                     final boolean compact) {
		this.activity = activity;
		this.showSubtitles = showSubtitles;
		this.compact = compact;

		this.titleHidden = false;
		// Item ids are the positions themselves (see getItemId).
		this.setHasStableIds(true);

		final ArrayMap<Integer, CarouselState> fragmentMap = new ArrayMap<>();

		carouselDelegate = new FragmentDelegate(this.activity, fragmentMap);
		contentRowDelegate = new MultiWindowDelegate(this.activity, carouselStates, this);
		itemGridDelegate = new LoaderDelegate(layoutType);
		titleDelegate = new TitleDelegate(1);

		// layoutType 0, 1 and 2 select the 16:9, 3:4 and section image sizes; any other value
		// leaves both sizes at 0. The same value later picks the grid-cell layout.
		switch (layoutType) {
		case 0:
			imageWidth = App.resources.getInteger(R.integer.img169W);
			imageHeight = App.resources.getInteger(R.integer.img169H);
			break;
		case 1:
			imageWidth = App.resources.getInteger(R.integer.img34W);
			imageHeight = App.resources.getInteger(R.integer.img34H);
			break;
		case 2:
			imageWidth = App.resources.getInteger(R.integer.imgSectionW);
			imageHeight = App.resources.getInteger(R.integer.imgSectionH);
		default:
			break;
		}

		// reduce the requested image size
		if (DeviceUtils.resolutionType == 0) {
			imageWidth = (int) Math.ceil(imageWidth / App.textScaleMedium);
			imageHeight = (int) Math.ceil(imageHeight / App.textScaleMedium);
		}
		if (DeviceUtils.lowMemory) {
			imageWidth = (int) Math.ceil(imageWidth / App.textScaleLarge);
			imageHeight = (int) Math.ceil(imageHeight / App.textScaleLarge);
		}
	}

	@Override
	public final int getItemViewType(final int position) {

		if (items.get(position) instanceof RowData) {
			return carouselDelegate.viewType;

		} else if (items.get(position) instanceof Content) {
			final Content content = (Content) items.get(position);
			switch (content.kind) {

			case "contentRow":
				return contentRowDelegate.viewType;

			case "title":
				return titleDelegate.viewType;

			default:
				return itemGridDelegate.viewType;
			}

		} else {
			throw new IllegalArgumentException("No delegate found");
		}
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		RecyclerView.ViewHolder holder = null;

		if (viewType == carouselDelegate.viewType) {
			final View view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.delegate_strata_carrousel, null);
			holder = new CarouselHolder(carouselDelegate.activity, view, carouselDelegate.fragmentMap);

		} else if (viewType == titleDelegate.viewType) {
			holder = TitleDelegate.createViewHolder(parent);

		} else if (viewType == contentRowDelegate.viewType) {
			final View view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.delegate_strata_content_row, null);
			holder = new ContentRowHolder2(contentRowDelegate.activity, view, contentRowDelegate.holders,
					contentRowDelegate.controller);

		} else if (viewType == itemGridDelegate.viewType) {
			final LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view;
			switch (itemGridDelegate.index) {
			case 0:
				view = inflater.inflate(R.layout.delegate_strata_itemgrid_169, null);
				break;
			case 1:
				view = inflater.inflate(R.layout.delegate_strata_itemgrid_34, null);
				break;
			case 2:
				view = inflater.inflate(R.layout.delegate_strata_itemgrid_section, null);
				break;
			default:
				view = inflater.inflate(R.layout.delegate_strata_itemgrid_none, null);
				break;
			}
			final ImageHolder2 imageHolder = new ImageHolder2(view, itemGridDelegate.index);
			holder = imageHolder;
			// The holder is stored as the view's tag so the click listeners can get the clicked
			// adapter position back.
			imageHolder.rootView.setTag(holder);
			imageHolder.rootView.setOnClickListener(this.itemClickListener);
			imageHolder.removeText.setTag(holder);
			imageHolder.removeText.setOnClickListener(this.menuClickListener);

		} else {
			throw new IllegalArgumentException("No delegate found");
		}

		return holder;
	}

	@Override
	public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

		try {
			final int key = holder.getItemViewType();
			updating = true;
			if (key == carouselDelegate.viewType) {
				final CarouselHolder carouselHolder = (CarouselHolder) holder;
				final RowData rowData = (RowData) items.get(position);
				final int adapterPosition = carouselHolder.getAdapterPosition();
				final CarouselState state;

				// A saved CarouselState for this adapter position is reused. It gets a new pager
				// adapter filled with fresh fragments that copy each saved fragment's cmsItem, so
				// the same slides come back in the same order.
				if (carouselHolder.slides.size() > 0 && carouselHolder.slides.get(adapterPosition) != null) {
					state = carouselHolder.slides.get(adapterPosition);
					final Vector<Fragment> fragments = new Vector<>();
					final TabPagerAdapter pagerAdapter = state.adapter = new TabPagerAdapter(
							carouselHolder.activity.getSupportFragmentManager(), fragments);
					final int size = state.fragments.size();
					for (int i = 0; i < size; i++) {
						final CarrouselImageFragment fragment = new CarrouselImageFragment();
						fragment.cmsItem = ((CarrouselImageFragment) state.fragments.get(i)).cmsItem;
						pagerAdapter.addTab(fragment, String.valueOf(i));
						// A carousel with exactly one slide is flagged so its page indicator is
						// hidden below.
						if (size == 1) {
							state.singlePage = true;
						}
					}
					Logger.debug("We already have one carrousel for " + adapterPosition);

				} else {
					// First bind for this position: one CarrouselImageFragment is made per RowData
					// item. The state is then stored under the position so later binds take the
					// branch above.
					state = new CarouselState();
					state.fragments = new Vector<>();
					Logger.debug("new carrousel for " + adapterPosition);
					final TabPagerAdapter pagerAdapter = state.adapter = new TabPagerAdapter(
							carouselHolder.activity.getSupportFragmentManager(), state.fragments);
					if (state.fragments == null) {
						state.fragments = new Vector<>();
					}
					final int size = rowData.items.size();
					state.fragments.clear();
					for (int i = 0; i < size; i++) {
						final CarrouselImageFragment fragment = new CarrouselImageFragment();
						fragment.cmsItem = rowData.items.get(i);
						pagerAdapter.addTab(fragment, String.valueOf(i));
						if (size == 1) {
							state.singlePage = true;
						}
					}
					carouselHolder.slides.put(adapterPosition, state);
				}

				// The offscreen limit equals the slide count, so every slide is kept alive.
				// Listeners are cleared before one is added so rebinding does not stack
				// duplicates.
				carouselHolder.viewPager.setOffscreenPageLimit(state.fragments.size());
				carouselHolder.viewPager.clearOnPageChangeListeners();
				carouselHolder.viewPager.addOnPageChangeListener(carouselHolder.pageListener);
				carouselHolder.viewPager.setAdapter(state.adapter);
				carouselHolder.viewPager.setCurrentItem(0, false);
				carouselHolder.viewPager.setVisibility(View.VISIBLE);

				// Before Lollipop a PageIndicator draws dots into dotLayout; from Lollipop on the
				// holder's indicator is attached to the ViewPager. Either one is hidden for a
				// single slide.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					carouselHolder.adapter = new PageIndicator(App.appContext, carouselHolder.dotLayout);
					if (state.fragments.size() > 0) {
						carouselHolder.adapter.setPageCount(state.fragments.size());
					}
					if (state.singlePage) {
						carouselHolder.adapter.setVisible(false);
					} else {
						carouselHolder.adapter.setVisible(true);
					}
				} else {
					carouselHolder.indicator.setViewPager(carouselHolder.viewPager);
					if (state.singlePage) {
						carouselHolder.indicator.setVisibility(View.GONE);
					} else {
						carouselHolder.indicator.setVisibility(View.VISIBLE);
					}
				}

				carouselHolder.currentSlide = state;
				// Pending auto-scroll posts are dropped before one new post 5000 ms later, so each
				// holder runs one timer. The saved currentPage is restored first.
				carouselHolder.autoScrollHandler.removeCallbacksAndMessages(null);
				carouselHolder.viewPager.setCurrentItem(carouselHolder.currentSlide.currentPage, false);
				carouselHolder.autoScrollHandler.postDelayed(carouselHolder.autoScrollRunnable, 5000L);

			} else if (key == titleDelegate.viewType) {
				final GridTitleHolder titleHolder = (GridTitleHolder) holder;
				final Content content = (Content) items.get(position);

				// The title text is set here, but the check below sets the final visibility.
				if (!TextUtils.isEmpty(content.title)) {
					titleHolder.titleGrid.setText(content.title);
					titleHolder.titleGrid.setVisibility(View.VISIBLE);
				} else {
					titleHolder.titleGrid.setText(null);
					titleHolder.titleGrid.setVisibility(View.GONE);
				}

				// The title is visible only when the list has a content row, the title is not
				// hidden and some section in carouselStates holds items.
				if (hasContentRow() && !this.titleHidden && hasCarouselItems()) {
					titleHolder.titleGrid.setVisibility(View.VISIBLE);

				} else {
					titleHolder.titleGrid.setVisibility(View.GONE);
				}

			} else if (key == contentRowDelegate.viewType) {
				final ContentRowHolder2 rowHolder = (ContentRowHolder2) holder;
				final Content content = (Content) items.get(position);
				final int adapterPosition = rowHolder.getAdapterPosition();
				// Section reused from rowStates or newly built for this row; it supplies the
				// adapter, cached items, offset and scroll count used below.
				final ContentSection section;
				// A page still on its way for the row this holder showed before is dropped, so it
				// can't land in the row bound now; that row asks for it again once shown.
				rowHolder.loader.cancel();

				// A content-row section is built once per adapter position and then reused while it
				// still points at the same page, so its adapter, cached items and scroll position
				// survive recycling.
				if (rowHolder.rowStates.size() > 0 && rowHolder.rowStates.get(adapterPosition) != null
						&& TextUtils.equals(rowHolder.rowStates.get(adapterPosition).url, content.click.urlPage)) {
					section = rowHolder.rowStates.get(adapterPosition);
					section.selected = false;
				} else {
					section = new ContentSection();
					section.paging = null;
					section.offset = 0;
					section.label = content.title;
					section.url = content.click.urlPage;
					if (content.children == null) {
						content.children = new ArrayList<>();
					}
					section.contents = content.children;
					// The format string maps to a ContentAdapter layout. "34" gives 1 and "169"
					// gives 0, matching the constructor's size indices. "section" gives 2; any
					// other or missing format gives -1.
					if (content.click.templateParameters != null && content.click.templateParameters.format != null) {
						int format = 0;
						switch (content.click.templateParameters.format) {
						case "34":
							break;
						case "169":
							format = 1;
							break;
						case "section":
							format = 2;
							break;
						default:
							format = -1;
							break;
						}
						switch (format) {
						case 0:
							section.type = new ContentAdapter(rowHolder.activity, 1, "contentRow");
							break;
						case 1:
							section.type = new ContentAdapter(rowHolder.activity, 0, "contentRow");
							break;
						case 2:
							section.type = new ContentAdapter(rowHolder.activity, 2, "contentRow");
							break;
						default:
							section.type = new ContentAdapter(rowHolder.activity, -1, "contentRow");
							break;
						}
					} else {
						section.type = new ContentAdapter(rowHolder.activity, -1, "contentRow");
					}
					rowHolder.rowStates.put(adapterPosition, section);
				}

				// The scroll listener is removed before it is added, so repeated binds leave one
				// listener.
				rowHolder.recyclerView.removeOnScrollListener(rowHolder.scrollListener);
				rowHolder.recyclerView.addOnScrollListener(rowHolder.scrollListener);
				rowHolder.titleView.setVisibility(View.GONE);
				rowHolder.recyclerView.setAdapter(section.type);
				// The old decoration, if any, is removed and a new margin decoration is added, so
				// margins do not build up across rebinds.
				try {
					rowHolder.recyclerView.removeItemDecoration(rowHolder.itemDecoration);
				} catch (Exception e) {
				}
				rowHolder.itemDecoration = new MarginItemDecoration(
						App.resources.getDimensionPixelSize(R.dimen.margin_content_row));
				rowHolder.recyclerView.addItemDecoration(rowHolder.itemDecoration);
				rowHolder.personalized = false;

				// A non-empty label with a non-empty profile name has "{profile}" replaced by that
				// name, and the row is marked personalized. With no profile name at all, the raw
				// label is shown.
				final String profileName = PassSdkHelper.getDefaultProfileName();
				if (!TextUtils.isEmpty(section.label) && !TextUtils.isEmpty(profileName)) {
					rowHolder.titleView.setText(section.label.replace("{profile}", profileName));
					rowHolder.personalized = true;
				}
				if (section.label != null && profileName == null) {
					rowHolder.titleView.setText(section.label);
				}

				// An empty adapter is seeded with the cached children. The offset is set to their
				// count, so with 12 children the next page starts at 12. loadMore then fetches
				// further items while the title stays hidden.
				if (section.type.getItemCount() <= 0) {
					if (section.contents.size() > 0) {
						section.type.addItems(0, section.contents);
						section.offset = section.contents.size();
					}
					rowHolder.titleView.setVisibility(View.GONE);
					rowHolder.loadMore();
				} else {
					ViewAnimator.fadeIn(rowHolder.titleView, 0, 0);
					ViewAnimator.fadeIn(rowHolder.recyclerView, 0, 0);
				}
				// Restores the row's horizontal scroll to the saved section.count. The row's root
				// view is kept disabled.
				rowHolder.layoutManager.scrollToPositionWithOffset(section.count, 0);
				rowHolder.rootView.setEnabled(false);

				// reload the rows that depend on the current profile
				if (loading) {
					try {
						final ContentSection current = rowHolder.rowStates.get(rowHolder.getAdapterPosition());
						// Only URLs holding the "[uuid]" placeholder are reloaded. For base/[uuid]
						// with offset 8 and limit 20, the request is base/[uuid]?from=8&get=20,
						// and then the placeholder is replaced by the profile token when one
						// exists.
						if (current.url.contains("[uuid]")) {
							final String baseUrl = current.url;
							String requestUrl;
							if (baseUrl.contains("?")) {
								requestUrl = baseUrl + "&from=" + current.offset;
							} else {
								requestUrl = baseUrl + "?from=" + current.offset;
							}
							if (current.limit > 0) {
								requestUrl = requestUrl + "&get=" + current.limit;
							}
							final String profileToken = PassSdkHelper.getDefaultProfileEncodedToken();
							if (!TextUtils.isEmpty(profileToken)) {
								requestUrl = requestUrl.replace("[uuid]", profileToken);
							}
							// Existing items are cleared so the reloaded page replaces them rather
							// than adding to them.
							if (current.type != null && current.type.getItemCount() > 0) {
								current.type.clearItems();
							}
							rowHolder.personalized = true;
							rowHolder.loader.request(false, requestUrl, null, null, 1, rowHolder.loadCallback);
						}
					} catch (Exception e) {
						// A failure while building or sending the reload resets the holder's
						// loading flag so later loads are not blocked.
						rowHolder.isLoading = false;
					}
				}

				// As in the block above, the template parameters are checked for null before use.
				if (content.click.templateParameters != null
						&& !TextUtils.isEmpty(content.click.templateParameters.format)
						&& content.click.templateParameters.format.equals("169")) {
					rowHolder.updateRowHeight(true, compact);
				} else {
					rowHolder.updateRowHeight(false, compact);
				}

			} else if (key == this.itemGridDelegate.viewType) {

				final Content content = (Content) items.get(position);
				final ImageHolder2 imageHolder = (ImageHolder2) holder;

				// Disabled items are drawn at half opacity but stay clickable.
				if (content.disabled) {
					imageHolder.rootView.setAlpha(0.5f);

				} else {
					imageHolder.rootView.setAlpha(1.0f);
				}

				// An item whose urlImage is "loading" is shown as a spinner cell half as tall as a
				// content row, with the image, texts and remove button hidden.
				if (content.urlImage.equals("loading")) {
					imageHolder.rootView.setBackgroundColor(Color.TRANSPARENT);
					imageHolder.loadingBar.setVisibility(View.VISIBLE);
					imageHolder.removeText.setVisibility(View.GONE);
					imageHolder.image.setVisibility(View.GONE);
					imageHolder.bottomText.setVisibility(View.GONE);
					try {
						imageHolder.rootView.getLayoutParams().height = App.resources
								.getDimensionPixelSize(R.dimen.contentRowHeight) / 2;
					} catch (Exception e) {

						// If setting the height throws, the same change is retried after the
						// view's pending work runs, and the item is re-bound.
						imageHolder.rootView.post(new Runnable() {

							@Override
							public void run() {
								try {
									imageHolder.rootView.getLayoutParams().height = App.resources
											.getDimensionPixelSize(R.dimen.contentRowHeight) / 2;
									StrataAdapter.this.notifyItemChanged(position);

								} catch (Exception e) {}
							}
						});
					}
				} else {
					try {
						imageHolder.rootView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
					} catch (Exception e) {
					}
					if (this.playlistMode || this.watchesMode || this.likesMode || this.dislikesMode) {
						imageHolder.removeText.setVisibility(View.VISIBLE);

					} else {
						imageHolder.removeText.setVisibility(View.GONE);
					}
					imageHolder.rootView.setBackgroundColor(App.resources.getColor(R.color.itemBackground));
					imageHolder.loadingBar.setVisibility(View.GONE);
					imageHolder.image.setVisibility(View.VISIBLE);

					try {
						// The image is requested at the constructor size divided by App.textScale.
						int width = (int) (imageWidth / App.textScale);
						int height = (int) (imageHeight / App.textScale);
						String linkUrl = content.urlImage;
						if (!TextUtils.isEmpty(AppStartup.thumborUrl) && AppStartup.addThumborPrefix) {
							linkUrl = AppStartup.thumborUrl.replace("{resolutionXY}", width + "x" + height) + "/"
									+ linkUrl.replace("http://", "");
						}
						Logger.error(linkUrl + " " + width + "x" + height);
						App.imageLoader
								.a(linkUrl)
								.a(width, height)
								.a(new ColorDrawable(Color.TRANSPARENT))
								.b(new ColorDrawable(Color.TRANSPARENT)).a(imageHolder.image, null);

					} catch (OutOfMemoryError error) {
						// Running out of memory while loading an image clears the image cache
						// instead of crashing the bind.
						App.clearImageCache();
					}

					// The bottom text appears only when subtitles are enabled and the item has a
					// non-empty title.
					if (this.showSubtitles) {
						imageHolder.bottomText.setVisibility(View.VISIBLE);
						if (!TextUtils.isEmpty(content.title)) {
							imageHolder.bottomText.setText(content.title);

						} else {
							imageHolder.bottomText.setVisibility(View.GONE);
						}
					} else {
						imageHolder.bottomText.setVisibility(View.GONE);
					}
				}
				imageHolder.rootView.setEnabled(true);
			}
			// updating is reset here, and also by the catch below if binding throws.
			updating = false;
		} catch (Exception e) {
			updating = false;
			Logger.error("onBindViewHolder failed: " + e);
		}
	}

	/**
	 * Turns on playlist mode and creates the shared PlaylistManager and its listener if this is
	 * the first mode enabled.
	 */
	public final void enablePlaylist() {
		this.playlistMode = true;

		if (this.spideoController == null) {
			this.spideoController = new PlaylistManager();
			initSpideoListener();
		}
	}

	/**
	 * Turns on watches mode; the shared manager and listener are created only if no mode has done
	 * so before.
	 */
	public final void enableWatches() {
		this.watchesMode = true;
		if (this.spideoController == null) {
			this.spideoController = new PlaylistManager();
			initSpideoListener();
		}
	}

	/**
	 * Turns on dislikes mode; the shared manager and listener are created only if no mode has done
	 * so before.
	 */
	public final void enableDislikes() {
		this.dislikesMode = true;
		if (this.spideoController == null) {
			this.spideoController = new PlaylistManager();
			initSpideoListener();
		}
	}

	/**
	 * Turns on likes mode; the shared manager and listener are created only if no mode has done so
	 * before.
	 */
	public final void enableLikes() {
		this.likesMode = true;
		if (this.spideoController == null) {
			this.spideoController = new PlaylistManager();
			initSpideoListener();
		}
	}

	/**
	 * Opens the tapped grid item based on click.displayTemplate. Any exception, including a
	 * missing tag or a stale position, is swallowed so the tap does nothing.
	 */
	private final View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public final void onClick(final View view) {

			try {
				final ImageHolder2 holder = (ImageHolder2) view.getTag();
				if (items.get(holder.getAdapterPosition()) instanceof Content) {
					final Content content = (Content) items.get(holder.getAdapterPosition());
					if (content != null && content.click.displayTemplate != null) {
						// The four known templates open their detail or collection screens with
						// the item's page URL. Any other template opens PopupActivity with the
						// item's JSON.
						if (!content.click.displayTemplate.equals("externalApp")) {
							switch (content.click.displayTemplate) {
							case "detailShow":
								ShowDetail.openDetailShow(activity, content.click.urlPage);
								break;
							case "detailPage":
								ShowDetail.openDetailPage(activity, content.click.urlPage);
								break;
							case "collection":
								ShowDetail.openCollection(activity, content.title, content.click.urlPage);
								break;
							case "detailSeason":
								ShowDetail.openDetailSeason(activity, content.click.urlPage);
								break;
							default:
								// show the item in a popup
								final Intent intent = new Intent();
								intent.setClass(App.appContext, PopupActivity.class);
								// The popup is started from the application context, which is why
								// the new-task flag is added.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("cmsItem", content.json.toString());
								App.appContext.startActivity(intent);
								break;
							}
						} else {
							// For external apps, appId is tried before appIdAndroid. The store app
							// is opened through a market URI; if starting that activity throws,
							// the web store page is opened instead.
							if (!TextUtils.isEmpty(content.click.appId)) {
								try {
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									intent.setData(Uri.parse("market://details?id=" + content.click.appId));
									App.appContext.startActivity(intent);
								} catch (Exception e) {
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
											+ content.click.appId));
									App.appContext.startActivity(intent);
								}
							} else if (!TextUtils.isEmpty(content.click.appIdAndroid)) {
								try {
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									intent.setData(Uri.parse("market://details?id=" + content.click.appIdAndroid));
									App.appContext.startActivity(intent);
								} catch (Exception e) {
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
											+ content.click.appIdAndroid));
									App.appContext.startActivity(intent);
								}
							}
						}
					}
				}
			} catch (Exception ex) {
			}
		}
	};

	/**
	 * Returns true once any ContentSection in carouselStates has an adapter with at least one
	 * item. An empty map gives false.
	 */
	private boolean hasCarouselItems() {

		final int hasCarouselSize = carouselStates.size();

		for (int i = 0; i < hasCarouselSize; ++i) {

			if (carouselStates.valueAt(i).type.getItemCount() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Asks for confirmation before removing the tapped item from the active list. The dialog title
	 * follows the enabled modes, and a later check overrides an earlier one, so watches mode wins
	 * when several are on.
	 */
	private final View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View view) {
			try {
				final ImageHolder2 holder = (ImageHolder2) view.getTag();
				final Content content = (Content) items.get(holder.getAdapterPosition());

				final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppThemeAlertDialogLight);
				builder.setCancelable(true);

				String title = null;
				if (playlistMode) {
					title = "Ma playlist";
				}
				if (likesMode) {
					title = "Les programmes que j'aime";
				}
				if (dislikesMode) {
					title = "Les programmes que je n'aime pas";
				}
				if (watchesMode) {
					title = "Vus récemment";
				}
				builder.setTitle(CPlayFont.applyLightFont(title));
				builder.setMessage("Supprimer " + content.title + " ?");

				builder.setNegativeButton(CPlayFont.applyDefaultFont(App.resources.getString(android.R.string.cancel)),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.dismiss();
							}
						});

				builder.setPositiveButton(CPlayFont.applyDefaultFont("Supprimer"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int id) {

								// Marks that a refresh is needed on the splash screen before any
								// removal is sent.
								SplashScreenActivity.refreshNeeded = true;

								// Each enabled mode sends its own removal, so several modes can
								// each send a request for one tap.
								if (playlistMode) {
									spideoController
											.removeFromPlaylist(content.mvsContentId,
													PassSdkHelper.getDefaultProfileEncodedToken(), AuthManager.token,
													holder.getAdapterPosition());
								}
								if (likesMode) {
									final PlaylistManager manager = spideoController;
									final String contentId = content.mvsContentId;
									final String profileToken = PassSdkHelper.getDefaultProfileEncodedToken();
									final String token = AuthManager.token;
									// The position is stored on the manager before the request, so
									// its likes listener can report which row to remove.
									manager.likePosition = holder.getAdapterPosition();
									try {
										final String url = App.baseUrl
												+ App.resources.getString(R.string.spideo_path) + profileToken
												+ App.resources.getString(R.string.spideo_remove_from_likes) + token
												+ "?mvsId=" + contentId;
										Logger.debug("removeFromLikes ==> " + url);
										manager.requester.request(false, url, null, null, 1, manager.likesListener);
									} catch (Exception e) {
									}
								}
								if (dislikesMode) {
									final PlaylistManager manager = spideoController;
									final String contentId = content.mvsContentId;
									final String profileToken = PassSdkHelper.getDefaultProfileEncodedToken();
									final String token = AuthManager.token;
									// The position is stored on the manager first, so its dislikes
									// listener knows which row to remove.
									manager.dislikePosition = holder.getAdapterPosition();
									try {
										final String url = App.baseUrl
												+ App.resources.getString(R.string.spideo_path) + profileToken
												+ App.resources.getString(R.string.spideo_remove_from_dislikes) + token
												+ "?mvsId=" + contentId;
										Logger.debug("removeFromDisLikes ==> " + url);
										manager.requester.request(false, url, null, null, 1, manager.dislikesListener);
									} catch (Exception e) {
									}
								}
								if (watchesMode) {
									final PlaylistManager manager = spideoController;
									final String contentId = content.mvsContentId;
									final String profileToken = PassSdkHelper.getDefaultProfileEncodedToken();
									final String token = AuthManager.token;
									final int adapterPosition = holder.getAdapterPosition();
									try {
										manager.watchPosition = adapterPosition;
										final String url = App.baseUrl
												+ App.resources.getString(R.string.spideo_path) + profileToken
												+ App.resources.getString(R.string.spideo_remove_from_watches) + token
												+ "?mvsId=" + contentId;
										Logger.debug("removeFromWatches ==> " + url);
										// If building or sending the watches removal throws,
										// onRemoved is called directly, so the row is still
										// removed locally.
										manager.requester.request(false, url, null, null, 1, manager.watchesListener);
									} catch (Exception e) {
										if (manager.listener != null) {
											manager.listener.onRemoved(adapterPosition);
										}
									}
								}

								dialog.dismiss();
							}
						});
				builder.create().show();
			} catch (Exception ex) {
			}
		}
	};

	/**
	 * Builds the callback once and attaches it to spideoController, so it must be called after the
	 * controller exists. Update, removal, start and progress callbacks all remove the reported
	 * position; the others do nothing.
	 */
	private void initSpideoListener() {

		if (this.spideoListener == null) {
			Logger.debug("== initSpideoListener ==");
			this.spideoListener = new PlaylistManager.PlaylistCallback() {

				@Override
				public final void onPlaylistStatus(final boolean status) {
				}

				@Override
				public final void onPlaylistUpdated(final boolean added, final int position) {
					removeItem(position);
				}

				@Override
				public final void onRating(final int count) {
				}

				@Override
				public final void onDetailLoaded(final String message) {
				}

				@Override
				public final void onRemoved(final int position) {
					removeItem(position);
				}

				@Override
				public final void onStarted(int position) {
					removeItem(position);
				}

				@Override
				public final void onProgress(int position) {
					removeItem(position);
				}
			};
			this.spideoController.listener = this.spideoListener;
		}
	}

	/**
	 * Re-binds every content-row item, for example so profile-dependent labels and reloads are
	 * applied again.
	 */
	public final void notifyContentRowsChanged() {

		final int size = this.items.size();
		for (int i = 0; i < size; ++i) {

			if (items.get(i) instanceof Content && ((Content) items.get(i)).kind.equals("contentRow")) {
				notifyItemChanged(i);
			}
		}
	}

	/**
	 * Linear scan that returns true at the first Content whose kind is "contentRow".
	 */
	private boolean hasContentRow() {

		final int size = getItemCount();
		for (int i = 0; i < size; ++i) {

			if (items.get(i) instanceof Content) {
				final Content onject = (Content) items.get(i);

				if (onject.kind.equals("contentRow")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Counts every Content item whose kind is "contentRow"; returns 0 for an empty list.
	 */
	public final int countContentRows() {

		int rows = 0;
		final int size = getItemCount();
		for (int i = 0; i < size; ++i) {

			if (items.get(i) instanceof Content) {
				final Content content = (Content) items.get(i);

				if (content.kind.equals("contentRow")) {
					++rows;
				}
			}
		}
		return rows;
	}

	/**
	 * Returns the index of the first "title" item, or -1 when there is none.
	 */
	private int findTitleIndex() {

		int index = -1;
		final int size = items.size();
		for (int i = 0; i < size; ++i) {

			if (items.get(i) instanceof Content && ((Content) items.get(i)).kind.equals("title")) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Hides the title. The row is not notified while a bind is in progress; the next bind reads
	 * titleHidden anyway.
	 */
	public final void hideTitle() {
		this.titleHidden = true;
		if (!updating) {
			notifyItemChanged(findTitleIndex());
		}
	}

	/**
	 * Shows the title again; like hideTitle, the row is only notified when no bind is in progress.
	 */
	public final void showTitle() {
		this.titleHidden = false;
		if (!updating) {
			notifyItemChanged(findTitleIndex());
		}
	}

	/**
	 * The parameter hides the field, so this.items is the adapter list. Incoming items whose
	 * contentId is already present are dropped, but duplicates within the batch are not: with ids
	 * {a,b} present, incoming {b,c,c} inserts c twice. A bad position is swallowed and nothing is
	 * inserted.
	 */
	public final void insertItems(final int insertPosition, final ArrayList<Content> items) {
		try {
			final ArrayList<Content> next = new ArrayList<>();
			final int size = items.size();
			for (int i = 0; i < size; ++i) {

				if (!containsItem(items.get(i))) {
					next.add(items.get(i));
				}
			}
			this.items.addAll(insertPosition, next);
			if (!updating) {
				notifyItemRangeInserted(insertPosition, next.size());
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Compares contentId against each adapter entry. Entries that are not Content throw inside the
	 * loop and are skipped.
	 */
	private boolean containsItem(final Content content) {
		final int size = items.size();
		for (int i = 0; i < size; ++i) {
			try {
				final Content thatContent = (Content) items.get(i);
				if (content.contentId.equals(thatContent.contentId)) {
					return true;
				}
			} catch (Exception ex) {
			}
		}
		return false;
	}

	/**
	 * Returns null instead of throwing when the position is out of range.
	 */
	public final Object getItem(final int position) {
		Object value = null;
		try {
			value = this.items.get(position);
		} catch (Exception ex) {
		}
		return value;
	}

	/**
	 * Removes the entry and notifies unless a bind is running. An out-of-range position is
	 * swallowed, so stale callback positions do nothing.
	 */
	public final void removeItem(final int position) {
		try {
			this.items.remove(position);
			if (!updating) {
				notifyItemRemoved(position);
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public final int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public final long getItemId(final int position) {
		return position;
	}
}
