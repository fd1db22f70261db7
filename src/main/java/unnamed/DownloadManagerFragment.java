/*
 * Shows the user's downloads in a grid and keeps the grid in sync with the shared download
 * database. The first view creation builds the grid and loads the records on a background task.
 * Each resume reloads them and registers storageListener as the database's single callback. That
 * listener's events push state codes into the adapter and any open detail dialog unless busy is
 * set. Item taps open a detail dialog or a delete confirmation, whose buttons act on the database.
 * After each change, updateEmptyState switches between the loading view, the grid and the
 * empty-state layout.
 */
package unnamed;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.activities.PlayerActivity;
import com.sysavex.canalplay.prod.application.App;

import java.util.ArrayList;

public final class DownloadManagerFragment extends Fragment {
    RecyclerView recyclerView;
    View loadingView;
    EmptyState emptyState;
    DownloadAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Column count of the grid. It starts at 2 and updateSpanCount replaces it only for device
     * types 1, 2 and 3.
     */
    private int spanCount;
    /**
     * Cached root view. onCreateView inflates and wires everything only while this is null, so a
     * recreated view reuses the same hierarchy and does not reload the list.
     */
    private View rootView;
    /**
     * Pending refresh task. refresh and onDestroy cancel it before replacing or dropping it, so
     * only the latest refresh is tracked.
     */
    private AsyncTask<Void, Void, Void> refreshTask;
    DownloadDetailDialog downloadDialog;
    /**
     * While true, every storageListener handler does nothing. The completion of refresh and
     * resetBusy set it back to false.
     */
    public boolean busy;
    /**
     * Last list read from the download database. Background tasks, the storage callbacks and
     * deleteCompletedDownloads all overwrite it.
     */
    ArrayList<StreamRecord> downloads;
    /**
     * Entry the database reports as current. It is handed to the adapter and the detail dialog
     * together with the database's global downloadState.
     */
    StreamRecord currentItem;
    private final Handler handler = new Handler();

    public DownloadManagerFragment() {
        spanCount = 2;
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_download_manager, container, false);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            layoutManager = new GridLayoutManager(App.appContext, spanCount, GridLayoutManager.VERTICAL, false);
            layoutManager.setSmoothScrollbarEnabled(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setVerticalScrollBarEnabled(true);
            recyclerView.setHasFixedSize(true);
            // The grid stays hidden until updateEmptyState finds at least one item.
            recyclerView.setVisibility(View.GONE);
            layoutManager.setSpanSizeLookup(spanSizeLookup);
            // Replaces the default 2 columns with the orientation and device-type count before any
            // data arrives.
            updateSpanCount();
            loadingView = rootView.findViewById(R.id.loadingProgressBar);
            loadingView.setVisibility(View.INVISIBLE);
            // The progress bar stays visible until the first updateEmptyState call hides it.
            loadingView.setVisibility(View.VISIBLE);
            emptyState = new EmptyState(rootView.findViewById(R.id.emptyLayout), App.appContext);
            // Initial load. It uses the serial executor like refresh, so the two background reads
            // run one after the other in submission order.
            new DownloadsLoadTask(this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            // From API 21, the compat toolbar shadow is hidden if the layout contains one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View pre21Shadow = rootView.findViewById(R.id.compat_shadow_toolbar);
                if (pre21Shadow != null)
                    pre21Shadow.setVisibility(View.GONE);
            }
        }
        return rootView;
    }

    /**
     * Chooses columns from orientation and device type. Portrait or multi-window gives 3 for type
     * 1 and 4 for types 2 and 3; landscape outside multi-window gives 5 and 6. For example, a type
     * 2 device rotated to landscape gets 6 columns. Any other device type keeps the previous
     * count.
     */
    private void updateSpanCount() {
        boolean inMultiWindowMode;
        // isInMultiWindowMode exists only from API 24, so older devices always count as
        // single-window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            inMultiWindowMode = getActivity().isInMultiWindowMode();
        else
            inMultiWindowMode = false;
        if (!DeviceUtils.isLandscape(App.appContext) || inMultiWindowMode) {
            switch (DeviceUtils.deviceType) {
                case 1:
                    spanCount = 3;
                    break;
                case 2:
                case 3:
                    spanCount = 4;
                    break;
            }
        } else {
            switch (DeviceUtils.deviceType) {
                case 1:
                    spanCount = 5;
                    break;
                case 2:
                case 3:
                    spanCount = 6;
                    break;
            }
        }
        // Applied on every call, so a configuration change re-lays the existing grid with the new
        // count.
        layoutManager.setSpanCount(spanCount);
    }

    /**
     * Adapter callbacks. A tap opens the detail dialog, while the download button opens a delete
     * confirmation with fromDetails false, so confirming leaves any detail dialog alone.
     */
    final DownloadAdapter.ItemActionListener adapterListener = new DownloadAdapter.ItemActionListener() {

        @Override
        public final void onItemClick(StreamRecord item) {
            if(item != null)
                showDownloadDetail(DownloadManagerFragment.this, item.productId, item.title);
        }

        @Override
        public final void onDownloadClick(StreamRecord item) {
            if(item != null) {
                // Records with episode 0 or below pass bitmap34 to the dialog; positive episodes
                // pass bitmap169.
                if (item.episode <= 0)
                    showDeleteDialog(DownloadManagerFragment.this, item.productId, item.title, item.bitmap34, false);
                else
                    showDeleteDialog(DownloadManagerFragment.this, item.productId, item.title, item.bitmap169, false);
            }
        }
    };

    /**
     * An item that is a Content takes the whole row (spanCount cells); every other item takes one
     * cell. With 4 columns, a Content fills the width and the downloads after it sit four per row.
     */
    private final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public final int getSpanSize(int position) {
            if (adapter.getItem(position) != null && adapter.getItem(position) instanceof Content)
                return spanCount;
            else
                return 1;
        }
    };

    @Override
    public final void onResume() {
        super.onResume();
        refresh();
    }

     /**
      * Cancels any running refresh, then reloads downloads and the current entry off the main
      * thread. Completion clears busy and registers storageListener as the database callback, so
      * download events reach this fragment only after a refresh has finished. The adapter is
      * updated only if the initial load has already created it.
      */
     public final void refresh() {
        if (refreshTask != null) {
            // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute for the old
            // task, so it will not touch the adapter.
            refreshTask.cancel(true);
            refreshTask = null;
        }
        refreshTask = new AsyncTask() {
            @Override
            protected final Object doInBackground(Object[] params) {
                // Runs on a worker thread and writes the shared fields that onPostExecute then
                // reads on the main thread.
                downloads = App.cacheDatabase.downloadDatabase.getAllStreams();
                currentItem = App.cacheDatabase.getCurrentEntry();
                return null;
            }

            @Override
            protected final void onPostExecute(Object result) {
                busy = false;
                App.cacheDatabase.callback = storageListener;
                if (adapter != null) {
                    adapter.setItems(downloads);
                    // The selection uses the database's global downloadState for the current
                    // entry.
                    adapter.setSelection(currentItem, App.cacheDatabase.downloadState);
                    adapter.notifyDataSetChanged();
                    updateEmptyState(DownloadManagerFragment.this);
                }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Buttons of the detail dialog. Each one acts on the shared download database for the record
     * shown.
     */
    private final DownloadDetailDialog.DownloadDetailListener dialogListener = new DownloadDetailDialog.DownloadDetailListener() {
        @Override
        public final void onResume(StreamRecord item) {
            // Without a connection the download is not started, and a short toast asks the user to
            // connect first.
            if (NetworkUtils.isConnected(App.appContext))
                App.cacheDatabase.startDownload(item.productId);
            else
                Toast.makeText(App.appContext, getString(R.string.connectToInternetFirst), Toast.LENGTH_SHORT).show();
        }

        @Override
        public final void onPause() {
            App.cacheDatabase.stopDownload(null);
        }

        @Override
        public final void onDelete(StreamRecord item) {
            // Same thumbnail choice as the adapter listener. fromDetails is true here, so
            // confirming the delete also dismisses the detail dialog.
            if (item.episode <= 0)
                showDeleteDialog(DownloadManagerFragment.this, item.productId, item.title, item.bitmap34, true);
            else
                showDeleteDialog(DownloadManagerFragment.this, item.productId, item.title, item.bitmap169, true);
        }

        @Override
        public final void onPlay(StreamRecord item) {
            try {
                // Starts playback with a custom action and the record under the "download" extra.
                // The detail dialog is dismissed only after startActivity returns, and any
                // exception is swallowed, leaving the dialog open.
                Intent playIntent = new Intent(getActivity(), PlayerActivity.class);
                playIntent.setAction("INTENT_NEW_PLAYBACK");
                playIntent.putExtra("download", item);
                startActivity(playIntent);
                if (downloadDialog != null && downloadDialog.dialog != null)
                    downloadDialog.dialog.dismiss();
            } catch (Exception ignored) {}
        }
    };

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the columns for the new orientation or window mode without rebuilding the
        // view.
        updateSpanCount();
    }

    /**
     * Receives download events from the database once refresh has registered it. Every handler
     * does nothing while busy is true. Otherwise it forwards a record and a state code to the
     * detail dialog if one exists and to the adapter if it is loaded, then redraws and re-checks
     * the empty state. Codes by event: license 0; started, queued and completed 1; progress 2;
     * paused 3; stopped 4; ready 5; resumed 6; failed, warned and message 7.
     */
    private final OfflineDownloader.DownloadCallback storageListener = new OfflineDownloader.DownloadCallback() {
        @Override
        public final void onStarted(StreamRecord item) {
            if(!busy) {
                if (downloadDialog != null)
                    downloadDialog.update(item, 1);
                if (adapter != null) {
                    adapter.setSelection(item, 1);
                    adapter.notifyDataSetChanged();
                    updateEmptyState(DownloadManagerFragment.this);
                }
            }
        }

        @Override
        public final void onProgress(StreamRecord item, int percent) {
            if(!busy) {
                if (downloadDialog != null)
                    downloadDialog.update(item, 2);
                if (adapter != null) {
                    // The whole list is re-read from the database on every progress event, so the
                    // adapter gets fresh records.
                    downloads = App.cacheDatabase.downloadDatabase.getAllStreams();
                    adapter.setItems(downloads);
                    adapter.setSelection(item, 2);
                    adapter.notifyDataSetChanged();
                    updateEmptyState(DownloadManagerFragment.this);
                }
            }
        }

        @Override
        public final void onResumed(StreamRecord item) {
            if(!busy) {
                // The dialog receives a null record here, while the adapter receives the resumed
                // record.
                if (downloadDialog != null)
                    downloadDialog.update(null, 6);
                if (adapter != null) {
                    adapter.setSelection(item, 6);
                    adapter.notifyDataSetChanged();
                    updateEmptyState(DownloadManagerFragment.this);
                }
            }
        }

        @Override
        public final void onPaused(StreamRecord item) {
            if(!busy) {
                if (downloadDialog != null)
                    downloadDialog.update(item, 3);
                if (adapter != null) {
                    adapter.setSelection(item, 3);
                    adapter.notifyDataSetChanged();
                    updateEmptyState(DownloadManagerFragment.this);
                }
            }
        }

        @Override
        public final void onFailed(StreamRecord item, String message) {
            if(!busy) {
                if (downloadDialog != null)
                    downloadDialog.update(item, 7);
                if (adapter != null) {
                    adapter.setSelection(item, 7);
                    adapter.notifyDataSetChanged();
                    updateEmptyState(DownloadManagerFragment.this);
                }
            }
        }

        @Override
        public final void onCompleted(StreamRecord item) {
            if(!busy) {
                if (downloadDialog != null)
                    downloadDialog.update(item, 1);
                if (adapter != null) {
                    adapter.setSelection(item, 1);
                    adapter.notifyDataSetChanged();
                    updateEmptyState(DownloadManagerFragment.this);
                }
            }
        }

        @Override
        public final void onQueued(StreamRecord item) {
            if(!busy) {
                if (downloadDialog != null)
                    downloadDialog.update(item, 1);
                if (adapter != null) {
                    adapter.setSelection(item, 1);
                    adapter.notifyDataSetChanged();
                    updateEmptyState(DownloadManagerFragment.this);
                }
            }
        }

        @Override
        public final void onWarned(StreamRecord item, String message) {
            if(!busy) {
                if (downloadDialog != null)
                    downloadDialog.update(item, 7);
                if (adapter != null) {
                    adapter.setSelection(item, 7);
                    adapter.notifyDataSetChanged();
                    updateEmptyState(DownloadManagerFragment.this);
                }
            }
        }

        @Override
        public final void onLicenseRequested(StreamRecord item) {
            if(!busy) {
                if (downloadDialog != null)
                    downloadDialog.update(item, 0);
                // The list is re-read before the adapter check, so the downloads field is
                // refreshed even when no adapter exists yet.
                downloads = App.cacheDatabase.downloadDatabase.getAllStreams();
                if (adapter != null) {
                    adapter.setSelection(item, 0);
                    adapter.setItems(downloads);
                    adapter.notifyDataSetChanged();
                    updateEmptyState(DownloadManagerFragment.this);
                }
            }
        }

        @Override
        public final void onStopped(StreamRecord item) {
            if(!busy) {
                if (downloadDialog != null)
                    downloadDialog.update(item, 4);
                if (adapter != null) {
                    adapter.setSelection(item, 4);
                    adapter.notifyDataSetChanged();
                    updateEmptyState(DownloadManagerFragment.this);
                }
            }
        }

        @Override
        public final void onReady(StreamRecord item) {
            if(!busy) {
                if (downloadDialog != null)
                    downloadDialog.update(item, 5);
                downloads = App.cacheDatabase.downloadDatabase.getAllStreams();
                if (adapter != null) {
                    adapter.setItems(downloads);
                    adapter.setSelection(item, 5);
                    adapter.notifyDataSetChanged();
                    updateEmptyState(DownloadManagerFragment.this);
                }
            }
        }

        @Override
        public final void onMessage(String message) {
            if(!busy) {
                if (downloadDialog != null)
                    downloadDialog.update(null, 7);
                // A message carries no record, so both the dialog and the adapter get null with
                // code 7, and the list is re-read.
                downloads = App.cacheDatabase.downloadDatabase.getAllStreams();
                if (adapter != null) {
                    adapter.setSelection(null, 7);
                    adapter.setItems(downloads);
                    adapter.notifyDataSetChanged();
                    updateEmptyState(DownloadManagerFragment.this);
                }
            }
        }
    };

    /**
     * Tear-down order: pending handler work and the refresh task are cancelled first. The database
     * callback is then cleared only if it still points at this fragment, so a listener registered
     * elsewhere stays in place. Finally the app-wide image cache is cleared.
     */
    @Override
    public final void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
        if (App.cacheDatabase.callback == storageListener)
            App.cacheDatabase.callback = null;
        App.clearImageCache();
        super.onDestroy();
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        App.clearImageCache();
    }

    /**
     * Opens the detail dialog for the download with the given id, or shows a toast with the title
     * when the database has no such entry. The new DownloadDetailDialog is stored in
     * downloadDialog, so storage callbacks can update it and DeleteConfirmListener can dismiss it.
     * Any exception is swallowed and nothing is shown.
     */
    static void showDownloadDetail(DownloadManagerFragment downloadManagerFragment, String id, String title) {
        try {
            StreamRecord current = App.cacheDatabase.getEntry(id);
            if (current != null) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(downloadManagerFragment.getActivity(), R.style.AppThemeDialogDark);
                dialogBuilder.setCancelable(true);
                LayoutInflater inflater = downloadManagerFragment.getActivity().getLayoutInflater();
                View alertView = inflater.inflate(R.layout.layout_alert_download, null);
                dialogBuilder.setView(alertView);
                dialogBuilder.setNegativeButton(downloadManagerFragment.getString(android.R.string.cancel), new DownloadDialogCancelListener(downloadManagerFragment));
                AlertDialog dialog = dialogBuilder.create();
                downloadManagerFragment.downloadDialog = new DownloadDetailDialog(current, dialog, alertView, downloadManagerFragment.dialogListener);
                // Re-read so the dialog starts from the database's current state rather than from
                // the last refresh.
                downloadManagerFragment.currentItem = App.cacheDatabase.getCurrentEntry();
                downloadManagerFragment.downloadDialog.update(downloadManagerFragment.currentItem, App.cacheDatabase.downloadState);
                dialog.show();
            } else
                Toast.makeText(downloadManagerFragment.getActivity(), title + " n'est pas dans vos téléchargements", Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {}
    }

    /**
     * Builds a delete confirmation titled with the delete label and the title, showing the
     * thumbnail decoded from data. Cancel only dismisses. The delete button hands id and
     * fromDetails to DeleteConfirmListener, which removes the download and closes the detail
     * dialog when fromDetails is true. Exceptions are swallowed.
     */
    static void showDeleteDialog(DownloadManagerFragment downloadManagerFragment, String id, String title, byte[] data, boolean fromDetails) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(downloadManagerFragment.getActivity(), R.style.AppThemeDialogLight);
            dialogBuilder.setCancelable(true);
            dialogBuilder.setTitle(downloadManagerFragment.getString(R.string.delete) + " " + title + " ?");
            LayoutInflater inflater = downloadManagerFragment.getActivity().getLayoutInflater();
            View alertView = inflater.inflate(R.layout.layout_alert_delete, null);
            ImageView imageView = (ImageView) alertView.findViewById(android.support.design.R.id.image);
            // Null or empty bytes leave the image view as inflated.
            if(data != null && data.length > 0)
                imageView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
            else if(!TextUtils.isEmpty(null))
                App.imageLoader.load((String) null).into(imageView, null);
            dialogBuilder.setView(alertView);
            dialogBuilder.setNegativeButton(downloadManagerFragment.getString(android.R.string.cancel), new DeleteDialogCancelListener(downloadManagerFragment));
            dialogBuilder.setPositiveButton(downloadManagerFragment.getString(R.string.delete), new DeleteConfirmListener(downloadManagerFragment, id, fromDetails));
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        } catch (Exception ignored) {}
    }

    /**
     * Hides the loading view and shows either the grid or the empty-state layout, based on the
     * adapter's item count. It dereferences adapter, so every caller either checks it or runs
     * after the load task has created it.
     */
    static void updateEmptyState(DownloadManagerFragment downloadManagerFragment) {
        Logger.debug("adapter.getItemCount() " + downloadManagerFragment.adapter.getItemCount());
        if (downloadManagerFragment.adapter.getItemCount() <= 0) {
            downloadManagerFragment.loadingView.setVisibility(View.GONE);
            downloadManagerFragment.recyclerView.setVisibility(View.GONE);
            // If setting the empty-state images runs out of memory, the image cache is cleared and
            // the text below is still shown.
            try {
                downloadManagerFragment.emptyState.smallImage.setImageResource(R.mipmap.ic_icon_no_d2g);
                downloadManagerFragment.emptyState.bigImage.setImageResource(R.mipmap.d2g_empty);
            } catch (OutOfMemoryError ignored) {
                App.clearImageCache();
            }
            downloadManagerFragment.emptyState.text.setText(downloadManagerFragment.emptyState.context.getString(R.string.d2g_empty));
            downloadManagerFragment.emptyState.text.setTextColor(App.resources.getColor(R.color.d2gColor));
            downloadManagerFragment.emptyState.view.setVisibility(View.VISIBLE);
        } else {
            downloadManagerFragment.loadingView.setVisibility(View.GONE);
            downloadManagerFragment.recyclerView.setVisibility(View.VISIBLE);
            downloadManagerFragment.emptyState.view.setVisibility(View.GONE);
        }
    }

    /**
     * Sets busy to false; the assignment expression makes the return value always false.
     */
    static boolean resetBusy(DownloadManagerFragment downloadManagerFragment) {
        return downloadManagerFragment.busy = false;
    }

    /**
     * Re-reads the full list and deletes every record whose downloadProgress is 1 or more. For
     * example, three records with progress 0, 1 and 1 lose the last two. Runs on the caller's
     * thread.
     */
    static void deleteCompletedDownloads(DownloadManagerFragment downloadManagerFragment) {
        downloadManagerFragment.downloads = App.cacheDatabase.downloadDatabase.getAllStreams();
        int size = downloadManagerFragment.downloads.size();
        for (int i = 0; i < size; i++) {
            if(downloadManagerFragment.downloads.get(i).downloadProgress >= 1)
                App.cacheDatabase.deleteDownload(downloadManagerFragment.downloads.get(i).productId);
        }
    }
}
