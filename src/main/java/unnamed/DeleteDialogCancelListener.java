/*
 * Cancel button of the delete confirmation dialog. It only dismisses the dialog, so the download
 * stays in the database.
 */
package unnamed;

import android.content.DialogInterface;

final class DeleteDialogCancelListener implements DialogInterface.OnClickListener {
    final DownloadManagerFragment fragment;

    DeleteDialogCancelListener(DownloadManagerFragment downloadManagerFragment) {
        fragment = downloadManagerFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
