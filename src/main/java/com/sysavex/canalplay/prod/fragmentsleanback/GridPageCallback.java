/*
 * Handles the HTTP response for a content grid page by setting the title of the
 * LeanbackContentGridFragment and inserting the parsed items at the front of its rowsAdapter. The
 * items come from "detail.contents" when that path parses, and otherwise from the first strate.
 * The progress bar is hidden after both success and failure.
 */
package com.sysavex.canalplay.prod.fragmentsleanback;

import android.view.View;

import com.sysavex.canalplay.prod.R;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.Content;
import unnamed.HttpRequester;

public final class GridPageCallback implements HttpRequester.ResponseCallback {
	final LeanbackContentGridFragment fragment;
	
	public GridPageCallback(final LeanbackContentGridFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
    public final void onSuccess(final int status, final byte[] response) {
		// Any exception on this path, including a missing title, sends control to the fallback.
		// The fallback parses the whole response again from scratch. Because addAll is the last
		// step, items are added at most once unless addAll itself throws.
		try {
            JSONObject obj = new JSONObject(new String(response));
            fragment.setTitle(obj.getJSONObject("currentPage").getString("displayName"));
            ArrayList<Content> mItems = new ArrayList<>();
    		Content.parseList(mItems, obj.getJSONObject("detail").getJSONArray("contents"));
    		fragment.rowsAdapter.addAll(0, mItems);
        } catch (Exception ignore) {
			// Fall back to the contents of the first strate
			try {
				JSONObject obj = new JSONObject(new String(response));
				fragment.setTitle(obj.getJSONObject("currentPage").getString("displayName"));
				ArrayList<Content> mItems = new ArrayList<>();
				// Throws, and is silently ignored, when "strates" is missing or empty, leaving the
				// grid as it was.
				Content.parseList(mItems, obj.getJSONArray("strates").getJSONObject(0).getJSONArray("contents"));
				fragment.rowsAdapter.addAll(0, mItems);
			} catch (Exception ignored) {
			}
        }
		// Runs whichever branch succeeded; any exception, such as getActivity() returning null, is
		// swallowed.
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
