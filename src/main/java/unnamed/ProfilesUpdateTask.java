/*
 * Runs on the UI thread to put a fetched profile list into the fragment's adapter. Outside edit
 * mode, and when profile management is enabled, it appends the manage entry after the profiles and
 * records the screen view. It then hides the loading indicator. Any failure, such as a fragment
 * whose adapter or view is gone, is swallowed.
 */
package unnamed;

import android.view.View;

import com.sysavex.canalplay.prod.R;

import fr.evrenex.cansso.sdkandroid.response.Profile;
import fr.evrenex.cansso.sdkandroid.response.ProfileResponse;

import java.util.List;

/**
 * Task de mise à jour de la liste de prfoils dans le messageQueue de l'UIThread
 *
 */
final class ProfilesUpdateTask implements Runnable {
	final ProfilesCallback callback;
	final ProfileResponse response;
	ProfilesUpdateTask(ProfilesCallback callback, ProfileResponse response) {
		this.callback = callback;
		this.response = response;
	}

	@Override
	public void run(){
		try {
			(this.callback.fragment.adapter).updateProfile((List<Profile>) response.getResponse());
			// The manage entry is not appended in edit mode, matching editClickListener, which
			// removes it on entering that mode.
			if (!this.callback.fragment.editMode && RemoteConfiguration.isProfileManagementEnabled()) {
				Analytics.trackScreen("Mon Compte", "Profils", "Ajout", null);
				try {
					(this.callback.fragment.adapter).addItemButtonManage();
				} catch (Exception e) {

				}
			}
			// Reached only if updateProfile did not throw; otherwise the progress bar stays
			// visible.
			this.callback.fragment.rootView.findViewById(R.id.loadingProgressBar).setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}
}
