package com.sysavex.canalplay.prod.activitiesleanback;

import android.os.Bundle;

import com.sysavex.canalplay.prod.fragmentsleanback.LeanbackStrataListFragment;

/**
 * TV strata list page: one row per strata of the page opened from INTENT_PARENT.
 */
public class LeanbackStrataListActivity extends LeanbackBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LeanbackStrataListFragment fragment = new LeanbackStrataListFragment();
        // Read by the fragment in onActivityCreated, so it is set before the fragment is shown.
        fragment.sourceItem = getParentContent();
        showFragment(fragment);
    }
}
