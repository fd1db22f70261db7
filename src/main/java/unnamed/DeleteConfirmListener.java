/*
 * Positive-button handler of the delete confirmation. It deletes the download for the stored
 * productId. When the dialog was opened from the detail dialog, it also dismisses that detail
 * dialog and ignores any failure while doing so.
 */
package unnamed;

import android.content.DialogInterface;

import com.sysavex.canalplay.prod.application.App;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DownloadManagerFragment fragment;
    final String productId;
    final boolean fromDetail;

    DeleteConfirmListener(DownloadManagerFragment downloadManagerFragment, String id, boolean fromDetails) {
        fragment = downloadManagerFragment;
        productId = id;
        fromDetail = fromDetails;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        App.cacheDatabase.deleteDownload(productId);
        if (fromDetail) {
            try {
                fragment.downloadDialog.dialog.dismiss();
            } catch (Exception ignored) {}
        }
    }
}
