/*
 * Negative-button handler for the delete-profile dialog that ManageProfileFragment builds; it only
 * dismisses the dialog and leaves the profile untouched.
 */
package unnamed;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    final ManageProfileFragment fragment;

    DialogDismissListener(ManageProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
