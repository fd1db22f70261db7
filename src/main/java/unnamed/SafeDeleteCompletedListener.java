/*
 * Does the same as DeleteCompletedListener, but swallows any exception. If deletion throws, the
 * dismiss call is skipped and the dialog stays open.
 */
package unnamed;

import android.content.DialogInterface;

public final class SafeDeleteCompletedListener implements DialogInterface.OnClickListener {
    final DownloadManagerFragment fragment;

    public SafeDeleteCompletedListener(DownloadManagerFragment downloadManagerFragment) {
        fragment = downloadManagerFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            DownloadManagerFragment.deleteCompletedDownloads(fragment);
            dialog.dismiss();
        } catch (Exception ignored) {}
    }
}
