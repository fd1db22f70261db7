/*
 * Negative button of the profile delete confirmation dialog: it only dismisses the dialog and
 * leaves the profile untouched.
 */
package unnamed;

import android.content.DialogInterface;

final class CancelDeleteListener implements DialogInterface.OnClickListener
{
    final ManageProfileFragment2 fragment;

    CancelDeleteListener(ManageProfileFragment2 fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        dialogInterface.dismiss();
    }
}
