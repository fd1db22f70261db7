/*
 * Runs on the UI thread and replaces the fragment adapter's profiles with the fetched list.
 * Outside edit mode, when profile management is enabled, it appends a placeholder profile named
 * "Ajouter un profil" as the last entry. It then hides the loading bar and posts the fragment's
 * enableControlsRunnable, which releases the controls disabled while loading.
 */
package unnamed;

import android.view.View;

import com.sysavex.canalplay.prod.R;

import fr.evrenex.cansso.sdkandroid.response.Profile;
import fr.evrenex.cansso.sdkandroid.response.ProfileResponse;

import org.json.JSONObject;

import java.util.List;

final class ProfileListUpdate implements Runnable {
    final ProfileListCallback callback;
    final ProfileResponse response;

    ProfileListUpdate(final ProfileListCallback callback, final ProfileResponse response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public final void run() {
        try {
            final ProfileAdapter2 adapter = callback.fragment.adapter;
            // Raw cast of the SDK result. ProfileListCallback only creates this runnable for a
            // non-null, non-empty list.
            List profileList = (List) response.getResponse();

            try {
                // Clearing and notifying first makes the list show exactly the fetched profiles.
                // Each reload therefore starts without a leftover placeholder from an earlier
                // load.
                adapter.profiles.clear();
                adapter.notifyDataSetChanged();
                // Add profiles
                adapter.profiles.addAll(profileList);
                adapter.notifyItemRangeInserted(0, profileList.size());
            } catch (Exception ignore) {
            }

            // Add "profile" button
            if (!callback.fragment.editMode && RemoteConfiguration.isProfileManagementEnabled()) {
                // Screen tracking
                Analytics.trackScreen("Mon Compte", "Profils", "Ajout", null);
                // Append "add profile" button
                try {
                    final JSONObject profileJson = new JSONObject();
                    profileJson.put("name", "Ajouter un profil");
                    // The placeholder is a Profile built from JSON with only a "name".
                    // updateEditModeRunnable assumes it is the last item when it removes it.
                    final Profile profile = new Profile(profileJson);
                    adapter.profiles.add(profile);
                    adapter.notifyItemInserted(adapter.profiles.size());
                } catch (Exception ignore) {
                }
            }

            // These steps still run if filling the adapter failed, so loading always ends with the
            // controls enabled unless this block throws.
            callback.fragment.rootView.findViewById(R.id.loadingProgressBar).setVisibility(View.GONE);
            callback.fragment.handler.post(callback.fragment.enableControlsRunnable);
        } catch (Exception ignore) {
        }
    }

}
