package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.support.annotation.NonNull;

import com.sysavex.canalplay.SplashScreenActivity;
import com.sysavex.canalplay.prod.activities.ProfileActivity;
import com.sysavex.canalplay.prod.application.App;
import com.google.android.gms.common.api.Status;

/**
 * Handles the result of saving a credential to Smart Lock, and always disconnects the client at
 * the end.
 */
final class SaveCredentialListener implements ResultCallback {
    final Activity activity;
    final SmartLockApiClient apiClient;

    SaveCredentialListener(Activity activity, SmartLockApiClient apiClient) {
        this.activity = activity;
        this.apiClient = apiClient;
    }

    @Override
    public final void onResult(@NonNull CredentialResult credentialResult) {
        Status status= (Status)credentialResult;
        Logger.debug("save--> success: " + status.c() + " hasResolution: " + status.b());
        // The flag is set only when the save succeeded directly. After a resolution,
        // handleActivityResult code 2000 sets it.
        if (status.c()) App.preferencesEditor.putBoolean("SmartLock", true).apply();
        else if (status.b()) {
            try {
                // Try to resolve the save request. This will prompt the user if
                // the credential is new.
                status.a(activity, 2000);
            } catch (IntentSender.SendIntentException e) {
                // Could not resolve the request
            }
            // While the save prompt is pending, the phone's entry screen moves on to profile selection
            // (the TV's start opens its own for any signed-in user without a profile).
            if (activity instanceof SplashScreenActivity) {
                activity.startActivity(new Intent(activity, ProfileActivity.class));
            }
        }
        apiClient.disconnect();
    }
}
