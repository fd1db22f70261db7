/*
 * Logs the result of starting a collection's indexing view, using the title captured when the
 * callback was built.
 */
package com.sysavex.canalplay.prod.activities;

import com.google.android.gms.common.api.Status;

import unnamed.ResultCallback;
import unnamed.Logger;

final class IndexStartCallback implements ResultCallback<Status> {
    final CollectionActivity activity;
    final String title;

    /**
     * The title is stored at construction, so the log names the collection that was indexed even
     * if the activity later shows another one.
     */
    IndexStartCallback(CollectionActivity activity, String collectionName) {
        this.activity = activity;
        this.title = collectionName;
    }

    @Override
    public void onResult(Status status) {
        if (status != null && status.c()) {
            Logger.debug("App Indexing API: Recorded recipe "+ title
                    + " - view successfully.");
        } else {
            Logger.error("App Indexing API: There was an " +
                    "error recording the recipe view.");
        }
    }
}
