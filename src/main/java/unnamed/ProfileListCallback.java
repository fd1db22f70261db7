/*
 * Handles the profile list returned by the SDK for ProfilesFragment2 and moves the result onto the
 * UI thread. A non-empty list becomes a ProfileListUpdate, while an error or an empty list runs
 * the fragment's errorRunnable.
 */
package unnamed;

import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.response.Profile;
import fr.evrenex.cansso.sdkandroid.response.ProfileResponse;

import java.util.List;

final class ProfileListCallback implements PassCallbackInterface.PassCallBackProfileResponse<List<Profile>> {
    final ProfilesFragment2 fragment;

    ProfileListCallback(final ProfilesFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void callback(final ProfileResponse<List<Profile>> profileResponse) {
        // A null response or an SDK error is treated as a failure. A response with no error but a
        // null list does nothing at all.
        if (profileResponse == null || profileResponse.getSdkError() != null) {
            try {
                // If the fragment is detached, getActivity returns null and the exception is
                // swallowed, so the result is dropped.
                fragment.getActivity().runOnUiThread(fragment.errorRunnable);
            } catch (Exception ignore) {
            }
        } else if (profileResponse.getResponse() != null) {
            if (profileResponse.getResponse().size() > 0) {
                try {
                    fragment.getActivity().runOnUiThread(new ProfileListUpdate(this, profileResponse));
                } catch (Exception ignore) {
                }
            } else {
                try {
                    fragment.getActivity().runOnUiThread(fragment.errorRunnable);
                } catch (Exception ignore) {
                }
            }
        }
    }
}
