/*
 * Cancel button of the download detail dialog. It only dismisses the dialog, and the fragment's
 * downloadDialog field still refers to it afterwards.
 */
package unnamed;

import android.content.DialogInterface;

final class DownloadDialogCancelListener implements DialogInterface.OnClickListener {
    final DownloadManagerFragment fragment;

    DownloadDialogCancelListener(DownloadManagerFragment downloadManagerFragment) {
        fragment = downloadManagerFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
