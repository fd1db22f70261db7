/*
 * Opens a TV collection page. The base class sets the TV browse layout with a
 * LeanbackCollectionFragment, and the url of the INTENT_PARENT item is requested for that fragment
 * through a CollectionPageCallback while the progress bar shows.
 */
package com.sysavex.canalplay.prod.activitiesleanback;

import android.os.Bundle;
import android.view.View;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.fragmentsleanback.CollectionPageCallback;
import com.sysavex.canalplay.prod.fragmentsleanback.LeanbackCollectionFragment;

import unnamed.Content;

/**
 * TV collection page: the grid of the collection opened from INTENT_PARENT, over its image.
 */
public class LeanbackCollectionActivity extends LeanbackBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LeanbackCollectionFragment fragment = new LeanbackCollectionFragment();
        // This must come before findViewById, as it sets the layout holding the progress bar.
        showFragment(fragment);
        Content content = getParentContent();
        // Without a parent item nothing is requested and the grid stays empty.
        if (content != null) {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            fragment.requestManager.request(true, content.click.urlPage, null, null, 1, new CollectionPageCallback(fragment));
        }
    }
}
