/*
 * Positive button of the delete confirmation dialog: it asks PassSdkHelper to delete the
 * fragment's profile, then posts the fragment's goBackRunnable to run one second later.
 */
package unnamed;

import android.content.DialogInterface;

import com.sysavex.canalplay.prod.activitiesleanback.LeanbackProfileActivity;

final class DeleteProfileListener implements DialogInterface.OnClickListener
{
    final ManageProfileFragment2 fragment;

    DeleteProfileListener(ManageProfileFragment2 fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        try
        {
            // Deleting the default profile tells the activity it may not finish; any failure here,
            // such as a wrong activity type, is swallowed and deletion still proceeds.
            if(PassSdkHelper.getDefaultProfileId().equals(fragment.profile.getProfileId()))
            {
                ((LeanbackProfileActivity) fragment.getActivity()).canFinish = false;
            }
        }
        catch(Exception ignored)
        {
        }

        PassSdkHelper.deleteProfile(fragment.profile.getProfileToken());
        fragment.handler.postDelayed(fragment.goBackRunnable, 1000);
    }
}
