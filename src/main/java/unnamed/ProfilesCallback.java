/*
 * Receives the profile list response from the SDK and moves the outcome onto the UI thread of the
 * owning fragment's activity. A non-empty list is handed to ProfilesUpdateTask. An SDK error, a
 * null response or an empty list runs the fragment's errorRunnable. A null list inside an
 * error-free response does nothing.
 */
package unnamed;

import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.response.Profile;
import fr.evrenex.cansso.sdkandroid.response.ProfileResponse;

import java.util.List;

/**
 * Callback appelé quand l'API
 * pour demander la liste de profils a retourné son container de données.
 */
final class ProfilesCallback implements  PassCallbackInterface.PassCallBackProfileResponse<List<Profile>> {
	final ProfilesFragment fragment;
	ProfilesCallback(ProfilesFragment fragment) {
		this.fragment=fragment;
	}

	@Override
	public void callback(final ProfileResponse<List<Profile>> response) {
		if( response != null && response.getSdkError() == null ) {
			if( response.getResponse()!=null ){
				if( (response.getResponse()).size()>0){
					// getActivity() is null once the fragment is detached; the resulting exception
					// is swallowed and the update dropped.
					try {
							this.fragment.getActivity().runOnUiThread(new ProfilesUpdateTask(this, response));
					} catch (Exception e) {

					}
				}else{
					try {
						this.fragment.getActivity().runOnUiThread(this.fragment.errorRunnable);
					} catch (Exception e) {

					}
				}
			}
		}else{
			try {
				this.fragment.getActivity().runOnUiThread(this.fragment.errorRunnable);
			} catch (Exception e) {

			}
		}
	}
}
