/*
 * Shows search results. The query from the intent becomes the action bar title, and a Content
 * built here, with a strataList click pointing at the search route, is given to a
 * StrataListFragment in the layout's results container.
 */
package com.sysavex.canalplay.prod.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.sysavex.canalplay.prod.R;

import unnamed.ClickAction;
import unnamed.Content;
import unnamed.Logger;
import unnamed.StrataListFragment;

/**
 * Search results: the search route (INTENT_URLPAGE) answers a page of strata, shown like a home
 * tab by a StrataListFragment, under the query (INTENT_SEARCH_QUERY) as title.
 */
public class SearchActivity extends BaseCastActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        // The layout's toolbar becomes the action bar, so getSupportActionBar below returns it.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        String query = getIntent().getStringExtra("INTENT_SEARCH_QUERY");
        Logger.debug("== SearchActivity ==> " + query);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(query);
        }

        // The page is built in code with the fields a parsed CMS item would carry, so the fragment
        // can read it the same way.
        Content page = new Content();
        page.displayName = query;
        page.click = new ClickAction();
        page.click.displayTemplate = "strataList";
        page.click.displayName = query;
        page.click.urlPage = getIntent().getStringExtra("INTENT_URLPAGE");

        StrataListFragment fragment = new StrataListFragment();
        fragment.cmsItem = page;
        fragment.useCache = false;
        // The load runs 350 ms later on the fragment's handler, queued before the commit.
        fragment.handler.postDelayed(fragment.loadRunnable, 350);
        getSupportFragmentManager().beginTransaction().replace(R.id.searchResults, fragment).commit();
    }
}
