/*
 * Shows a six-column grid of Content items, filled by GridPageCallback, and changes the background
 * to match the selected item. On each selection it picks the item's landscape or default image
 * URL, rewrites the format ids and loads the image into blurCallback. blurCallback blurs the
 * bitmap on a worker thread and shows only the blurred copy, faded to a low opacity. Clicking an
 * item launches it through LeanbackHelper, and onDestroy cancels the requests that requestManager
 * started.
 */
package com.sysavex.canalplay.prod.fragmentsleanback;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v17.leanback.app.VerticalGridFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.VerticalGridPresenter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.sysavex.canalplay.LeanbackScreenActivity;
import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;

import unnamed.BitmapBlurrer;
import unnamed.BitmapCallback;
import unnamed.Content;
import unnamed.DiskCachePolicy;
import unnamed.HttpRequester;
import unnamed.ImageRatioPresenter;
import unnamed.LeanbackHelper;
import unnamed.ViewAnimator;

public class LeanbackContentGridFragment extends VerticalGridFragment  {

	/**
	 * Package-private so that GridPageCallback can add items to it; it stays null until onCreate
	 * runs.
	 */
	ArrayObjectAdapter rowsAdapter;
	
	ImageView backgroundImage;
	private ImageView blurredBackgroundImage;
	
	public final HttpRequester requestManager = new HttpRequester();
	
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Holds at most one blur at a time: each new selection's bitmap cancels the previous task.
	 */
	private AsyncTask blurTask;

	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
        gridPresenter.setNumberOfColumns(6);
        setGridPresenter(gridPresenter);

        ImageRatioPresenter imageRatioPresenter = new ImageRatioPresenter(1, true);

        rowsAdapter = new ArrayObjectAdapter(imageRatioPresenter);
        setAdapter(rowsAdapter);
    }

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Taken from the activity layout; onPostExecute uses both views without null checks.
		backgroundImage = (ImageView) getActivity().findViewById(R.id.imageBackground);
		blurredBackgroundImage = (ImageView) getActivity().findViewById(R.id.imageBackground2);
		
		setOnItemViewClickedListener(new OnItemViewClickedListener() {
			@Override
			public void onItemClicked(final Presenter.ViewHolder viewHolder, final Object item, final RowPresenter.ViewHolder rowViewHolder, final Row row) {

				LeanbackScreenActivity.awaitingUserInteraction = false;

				if (item instanceof Content) {
					final Content c = (Content) item;
					LeanbackHelper.launchItem(getActivity(), c, viewHolder, true);
				}
			}
		});
		setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
			@Override
			public void onItemSelected(final Presenter.ViewHolder viewHolder, final Object item, final RowPresenter.ViewHolder rowViewHolder, final Row row) {

				LeanbackScreenActivity.awaitingUserInteraction = false;

				if (item instanceof Content) {
					final Content c = (Content) item;
					try {
						// Clears whatever the image loader holds for backgroundImage before the
						// next load starts.
						App.imageLoader.clear(backgroundImage);

						// TextUtils.isEmpty treats both null and "" as empty. If both URLs are
						// null, the replace below throws and the exception is swallowed, so the
						// background stays as it was.
						String bgImageUrl = (!TextUtils.isEmpty(c.urlImageLandscape)) ? c.urlImageLandscape : c.urlImage;

						// Switch the image format ids in the URL to the background variants
						bgImageUrl = bgImageUrl.replace("/1242/", "/1217/").replace("/1244/", "/301/").replace("1242.", "1217.").replace("1244.", "301.");

						// Unlike the collection screen, no override size is requested here.
						App.imageLoader.load(bgImageUrl)
								.placeholder(new ColorDrawable(Color.TRANSPARENT))
								.error(new ColorDrawable(Color.TRANSPARENT)).diskCacheStrategy(DiskCachePolicy.NO_STORE)
								.into(blurCallback);

					} catch (OutOfMemoryError e) {
						App.clearImageCache();
					} catch (Exception ignore) {}
				}
   			}
		});
	}
	
	final BitmapCallback blurCallback = new BitmapCallback() {
		@Override
        public final void onLoaded(final Bitmap b) {
			try {

				if (blurTask != null) {
					blurTask.cancel(true);
					blurTask = null;
				}

				// doInBackground runs on the thread pool; onPostExecute runs on the main thread,
				// which is where the image views may be touched.
				blurTask = new AsyncTask<Void, Void, Bitmap>() {
					@Override
					protected final Bitmap doInBackground(final Void... params) {
						return BitmapBlurrer.blur(App.appContext, b, 25.0f);
					}

					@Override
					protected final void onPostExecute(final Bitmap bb) {
						// Only the blurred bitmap bb is shown. backgroundImage is hidden, given bb
						// and faded in to 0.12, while blurredBackgroundImage is handed bb through
						// fadeOutAndSetImage.
						blurredBackgroundImage.setVisibility(View.VISIBLE);
						backgroundImage.setVisibility(View.GONE);
						backgroundImage.setImageBitmap(bb);
						ViewAnimator.fadeInTo(backgroundImage, 300, 0.12f);
						ViewAnimator.fadeOutAndSetImage(blurredBackgroundImage, bb);
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} catch (Exception ignore) {}
        }
        
        // Does nothing, so a failed load leaves the current background in place.
        @Override
        public final void onFailed() {
        	
        }
    };
	
	@Override
	public void onDestroy() {
		// Passing null removes every pending callback and message on this handler. Requests are
		// cancelled before super.onDestroy, so no response reaches the destroyed fragment through
		// requestManager.
		mainHandler.removeCallbacksAndMessages(null);
		requestManager.cancel();
		
		super.onDestroy();
	}
}
