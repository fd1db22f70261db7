/*
 * Shows a collection as a six-column grid of Content items, with a blurred background behind it.
 * CollectionPageCallback fills rowsAdapter and passes the collection image to blurCallback.
 * blurCallback blurs the image on a worker thread, then shows the sharp and blurred copies and
 * fades the blurred one out. Clicking an item launches it through LeanbackHelper. Both click and
 * selection clear LeanbackScreenActivity.awaitingUserInteraction, and onDestroy cancels the
 * requests that requestManager started.
 */
package com.sysavex.canalplay.prod.fragmentsleanback;

import android.graphics.Bitmap;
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
import android.view.View;
import android.widget.ImageView;

import com.sysavex.canalplay.LeanbackScreenActivity;
import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;

import unnamed.BitmapBlurrer;
import unnamed.BitmapCallback;
import unnamed.Content;
import unnamed.HttpRequester;
import unnamed.ImageRatioPresenter;
import unnamed.LeanbackHelper;
import unnamed.ViewAnimator;

public class LeanbackCollectionFragment extends VerticalGridFragment {

	/**
	 * Package-private so that CollectionPageCallback can add items to it; it stays null until
	 * onCreate runs.
	 */
	ArrayObjectAdapter rowsAdapter;

	private ImageView backgroundImage;
	private ImageView blurredBackgroundImage;

	public final HttpRequester requestManager = new HttpRequester();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Holds at most one blur at a time: each new bitmap cancels the previous task before starting
	 * its own.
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

		// Both views are looked up in the activity layout rather than the fragment's own views.
		// onPostExecute dereferences them without a null check, so they must exist before any
		// bitmap arrives.
		backgroundImage = (ImageView) getActivity().findViewById(R.id.imageBackground);
		blurredBackgroundImage = (ImageView) getActivity().findViewById(R.id.imageBackground2);
		
		setOnItemViewClickedListener(new OnItemViewClickedListener() {
			@Override
			public void onItemClicked(final Presenter.ViewHolder viewHolder, final Object item, final RowPresenter.ViewHolder rowViewHolder, final Row row) {

				// Both listeners clear this static flag on every click or selection, whatever the
				// item type.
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
   			}
		});
	}

	final BitmapCallback blurCallback = new BitmapCallback() {
		@Override
        public final void onLoaded(final Bitmap b) {
			try {

				// A cancelled AsyncTask does not run onPostExecute, so a slower earlier blur
				// cannot overwrite the newer background.
				if (blurTask != null) {
					blurTask.cancel(true);
					blurTask = null;
				}

				blurTask = new AsyncTask<Void, Void, Bitmap>() {
					@Override
					protected final Bitmap doInBackground(final Void... params) {
						return BitmapBlurrer.blur(App.appContext, b, 25.0f);
					}

					@Override
					protected final void onPostExecute(final Bitmap bb) {
						// The sharp bitmap goes into backgroundImage and the blurred one into
						// blurredBackgroundImage, which is then faded out. The shadow view's
						// fade-in is wrapped in its own try, so a missing activity skips only that
						// step.
						blurredBackgroundImage.setVisibility(View.VISIBLE);
						backgroundImage.setVisibility(View.VISIBLE);
						blurredBackgroundImage.setImageBitmap(bb);
						backgroundImage.setImageBitmap(b);
						ViewAnimator.fadeOut(blurredBackgroundImage, 400, 0);
						try {
							ViewAnimator.fadeIn(getActivity().findViewById(R.id.shadow), 400, 0);
						} catch (Exception ignore) {}
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} catch (Exception ignore) {}
        }
        
        // Even when the image fails to load, the shadow is still faded in, so the overlay appears
        // without a background.
        @Override
        public final void onFailed() {
            try {
            	ViewAnimator.fadeIn(getActivity().findViewById(R.id.shadow), 400, 0);
            } catch (Exception ignore) {}
        }
    };

	@Override
	public void onDestroy() {
		// Passing null removes every pending callback and message on this handler. The request
		// manager is cancelled before super.onDestroy, so no callback reaches a destroyed fragment
		// through it.
		mainHandler.removeCallbacksAndMessages(null);
		requestManager.cancel();

		super.onDestroy();
	}

}
