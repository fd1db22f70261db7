package com.sysavex.canalplay.prod.activities;

import android.view.Menu;
import android.view.MenuItem;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;

/**
 * Base of the detail pages: the cast menu of BaseCastActivity plus a share item, which the
 * detail page handles in onOptionsItemSelected.
 */
public class BaseDetailActivity extends BaseCastActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The cast items come first, and the share item follows them.
        super.onCreateOptionsMenu(menu);
        try {
            // Any failure adding the share item is ignored. The menu still shows, with the cast
            // items only.
            MenuItem item = menu.add(0, R.id.shareMenu, 0, App.resources.getString(R.string.share));
            item.setIcon(App.resources.getDrawable(R.mipmap.ic_share));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        } catch (Exception ignore) {
        }
        return true;
    }
}
