/*
 * Dialog button handler that deletes every download whose progress has reached 1, using the
 * fragment's helper, and then dismisses the dialog.
 */
package unnamed;

import android.content.DialogInterface;

public final class DeleteCompletedListener implements DialogInterface.OnClickListener {

    final DownloadManagerFragment fragment;

    public DeleteCompletedListener(DownloadManagerFragment downloadManagerFragment) {
        fragment = downloadManagerFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DownloadManagerFragment.deleteCompletedDownloads(fragment);
        dialog.dismiss();
    }
}
