/*
 * Logs the result of ending a collection's indexing view, naming it from the activity's
 * collectionName field.
 */
package com.sysavex.canalplay.prod.activities;

import com.google.android.gms.common.api.Status;

import unnamed.ResultCallback;
import unnamed.Logger;

final class IndexEndCallback implements ResultCallback<Status> {
    final CollectionActivity activity;

    IndexEndCallback(CollectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Status status) {
        // Logs at debug level only when the status is non-null and c() returns true; otherwise
        // logs an error line.
        if (status != null && status.c()) {
            Logger.debug("App Indexing API: Recorded recipe "+ activity.collectionName
                    + " - view end successfully.");
        } else {
            Logger.error("App Indexing API: There was an " +
                    "error recording the recipe view.");
        }
    }
}
