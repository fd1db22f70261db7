/*
 * Initial load of the download grid. It reads all records and the current entry on a worker
 * thread. On the main thread it then creates the adapter, attaches it with a spacing decoration,
 * updates the empty state, and asks the splash screen to reveal the app, ignoring any failure
 * there.
 */
package unnamed;

import android.os.AsyncTask;

import com.sysavex.canalplay.SplashScreenActivity;
import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;

final class DownloadsLoadTask extends AsyncTask {
    final DownloadManagerFragment fragment;

    DownloadsLoadTask(DownloadManagerFragment downloadManagerFragment) {
        fragment = downloadManagerFragment;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        fragment.downloads = App.cacheDatabase.downloadDatabase.getAllStreams();
        fragment.currentItem = App.cacheDatabase.getCurrentEntry();
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        fragment.adapter = new DownloadAdapter(fragment.downloads, fragment.currentItem, App.cacheDatabase.downloadState, fragment.adapterListener);
        fragment.recyclerView.setAdapter(fragment.adapter);
        // Added once, because the fragment starts this task only when its view is first built.
        fragment.recyclerView.addItemDecoration(new ItemTypeSpacingDecoration(App.resources.getDimensionPixelSize(R.dimen.margin_content_row), fragment.adapter));
        DownloadManagerFragment.updateEmptyState(fragment);
        try {
            SplashScreenActivity.getInstance().revealApp();
        } catch (Exception ignored) {}
    }
}
