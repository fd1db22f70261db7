/*
 * Opens a TV content grid. A LeanbackContentGridFragment is shown in the TV browse layout, then
 * the INTENT_PARENT item's page url is requested for it through a GridPageCallback, with the
 * progress bar visible meanwhile.
 */
package com.sysavex.canalplay.prod.activitiesleanback;

import android.os.Bundle;
import android.view.View;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.fragmentsleanback.GridPageCallback;
import com.sysavex.canalplay.prod.fragmentsleanback.LeanbackContentGridFragment;

import unnamed.Content;

/**
 * TV content grid page: the contents of the page opened from INTENT_PARENT.
 */
public class LeanbackContentGridActivity extends LeanbackBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LeanbackContentGridFragment fragment = new LeanbackContentGridFragment();
        // It sets the content view, so it has to run before progressBar is looked up.
        showFragment(fragment);
        Content content = getParentContent();
        // A missing or unreadable parent leaves the grid empty, with no request.
        if (content != null) {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            fragment.requestManager.request(true, content.click.urlPage, null, null, 1, new GridPageCallback(fragment));
        }
    }
}
