/*
 * Handles the HTTP response for a collection page and fills the LeanbackCollectionFragment passed
 * in. On success it parses the JSON, sets the fragment title and starts loading a sized background
 * image into the fragment's blurCallback. It then parses the item list and inserts it into the
 * fragment's rowsAdapter. The progress bar is hidden after both success and failure. Each stage
 * swallows its own exceptions, so the screen is never torn down.
 */
package com.sysavex.canalplay.prod.fragmentsleanback;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.AppStartup;
import unnamed.Content;
import unnamed.DeviceUtils;
import unnamed.DiskCachePolicy;
import unnamed.HttpRequester;
import unnamed.Logger;

public final class CollectionPageCallback implements HttpRequester.ResponseCallback {
	final LeanbackCollectionFragment fragment;

	public CollectionPageCallback(final LeanbackCollectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onSuccess(final int status, final byte[] response) {
		try {
			JSONObject obj = new JSONObject(new String(response));
			fragment.setTitle(obj.getJSONObject("currentPage").getString("displayName"));

			// A missing image key skips only the image; the item list is still parsed.
			try {
				// replace swaps every occurrence of "617" anywhere in the URL, not just one path
				// segment.
				String bgImageUrl = obj.getJSONObject("detail").getJSONObject("informations").getString("URLImageCollection").replace("617", "301");
				// Example on a 1920x1080 screen: width = 1600 and height = 900. Since 1600 > 1280,
				// height = (900*1280/1600)/1.2 = 720/1.2 = 600, and width = 1066, which is
				// 1280/1.2 truncated.
				int width = (int) (DeviceUtils.getMaxScreenSize(App.appContext) / 1.2f);
				int height = (int) (DeviceUtils.getMinScreenSize(App.appContext) / 1.2f);
				// Cap the requested size on wide screens
				if (width > 1280) {
					height = (int) ((((height * 1280) / width) / 1.2f));
					width = 1066;
				}
				if (!TextUtils.isEmpty(AppStartup.thumborUrl) && AppStartup.addThumborPrefix) {
					bgImageUrl = AppStartup.thumborUrl.replace("{resolutionXY}", width + "x" + height) + "/smart/" + bgImageUrl.replace("http://", "");
				}
				Logger.error(bgImageUrl + " " + width + "x" + height);

				App.imageLoader.load(bgImageUrl)
						.override(width, height)
						.placeholder(new ColorDrawable(Color.TRANSPARENT))
						.error(new ColorDrawable(Color.TRANSPARENT)).diskCacheStrategy(DiskCachePolicy.NO_STORE)
						.into(fragment.blurCallback);
			} catch (OutOfMemoryError e) {
				// Frees cached images after an out-of-memory error; parsing the item list below
				// still goes ahead.
				App.clearImageCache();
			} catch (Exception ignore) {
			}
			ArrayList<Content> mItems = new ArrayList<>();
			Content.parseList(mItems, obj.getJSONObject("detail").getJSONArray("contents"));
			// Inserts the parsed items at index 0, ahead of anything already in the adapter.
			fragment.rowsAdapter.addAll(0, mItems);
		} catch (Exception ignore) {
		}
		// Runs even when parsing failed. Any exception here, such as getActivity() returning null
		// once the fragment is detached, is swallowed.
		try {
			fragment.getActivity().findViewById(R.id.progressBar).setVisibility(View.GONE);
		} catch (Exception ignore) {
		}
	}

	@Override
	public final void onFailure(final int status, final byte[] response) {
		try {
			fragment.getActivity().findViewById(R.id.progressBar).setVisibility(View.GONE);
		} catch (Exception ignore) {
		}
	}
}
