/*
 * Confirm handler for the delete-profile dialog. It blocks the host from finishing when the
 * deleted profile is the default one, deletes the profile by its token through PassSdkHelper, then
 * goes back after one second.
 */
package unnamed;

import android.content.DialogInterface;

import com.sysavex.canalplay.prod.activities.ProfileActivity;

final class ProfileDeleteListener implements DialogInterface.OnClickListener {
    final ManageProfileFragment fragment;

    ProfileDeleteListener(ManageProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            // Any exception here, such as a null default profile id or no attached activity, is
            // ignored, so the delete still runs.
            if (PassSdkHelper.getDefaultProfileId().equals(fragment.profile.getProfileId())) {
                ((ProfileActivity) fragment.getActivity()).canFinish = false;
            }
        } catch (Exception ignored) {

        }
        PassSdkHelper.deleteProfile(fragment.profile.getProfileToken());
        fragment.handler.postDelayed(fragment.backRunnable, 1000);

    }
}
