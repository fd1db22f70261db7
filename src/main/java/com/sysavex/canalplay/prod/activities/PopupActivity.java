/*
 * Builds a page for one CMS item sent as json in the "cmsItem" extra. The item is parsed into a
 * Content, its name becomes the action bar title, and its click's display template picks one of
 * four page fragments for a container made in code. A missing or unreadable item, or a template
 * with no page, closes the activity before any fragment is added.
 */
package com.sysavex.canalplay.prod.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONObject;

import unnamed.CollectionFragment;
import unnamed.Content;
import unnamed.ContentGridFragment;
import unnamed.Logger;
import unnamed.StrataListFragment;
import unnamed.WebViewFragment;

/**
 * Shows one CMS item on its own page: the "cmsItem" extra holds the item's json, and its
 * display template picks the same page fragment that the home screen would show for it in a tab.
 */
public class PopupActivity extends BaseCastActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A view made in code has no id, so it gets a generated one; the fragment transaction at
        // the end needs that id.
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);

        Content item = new Content();
        // Any exception while reading or parsing the extra ends the activity here, before the
        // action bar or the fragment is touched.
        try {
            Content.parse(item, new JSONObject(getIntent().getStringExtra("cmsItem")));
        } catch (Exception e) {
            Logger.error("== PopupActivity: no cmsItem ==");
            finish();
            return;
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // A displayName, when set, is shown in place of the title.
            actionBar.setTitle(item.displayName != null ? item.displayName : item.title);
        }

        Fragment fragment;
        // A switch on a String needs a non-null value, so item.click and its displayTemplate must
        // both be set.
        switch (item.click.displayTemplate) {
            case "strataList": {
                StrataListFragment strataFragment = new StrataListFragment();
                strataFragment.cmsItem = item;
                // The load is queued on the fragment's own handler for 350 ms later, before the
                // fragment is committed; the grid and collection pages below do the same.
                strataFragment.handler.postDelayed(strataFragment.loadRunnable, 350);
                fragment = strataFragment;
                break;
            }
            case "contentGrid": {
                ContentGridFragment gridFragment = new ContentGridFragment();
                gridFragment.cmsItem = item;
                gridFragment.handler.postDelayed(gridFragment.loadRunnable, 350);
                fragment = gridFragment;
                break;
            }
            case "collection": {
                CollectionFragment collectionFragment = new CollectionFragment();
                collectionFragment.cmsItem = item;
                collectionFragment.handler.postDelayed(collectionFragment.loadRunnable, 350);
                fragment = collectionFragment;
                break;
            }
            case "webview": {
                WebViewFragment webViewFragment = new WebViewFragment();
                webViewFragment.cmsItem = item;
                // The webview page gets no delayed runnable; only loadPending is set on it.
                webViewFragment.loadPending = true;
                fragment = webViewFragment;
                break;
            }
            // An unknown template is logged and the activity closes with nothing shown.
            default:
                Logger.error("== PopupActivity: no page for " + item.click.displayTemplate + " ==");
                finish();
                return;
        }
        getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commit();
    }
}
