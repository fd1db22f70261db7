/*
 * Runs when the Smart Lock client created in SdkStartTask connects. It reads the email, pass id
 * and names stored by the PASS SDK and asks Smart Lock to save them as a credential, with
 * SaveCredentialListener handling the result. Without an email or pass id it just disconnects. The
 * client is read from PassSdkHelper.googleApiClient when the callback fires, not taken from the
 * task.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.android.gms.auth.api.credentials.Credential;

import fr.evrenex.cansso.sdkandroid.PassManager;

final class SdkStartConnectionCallbacks implements SmartLockApiClient.ConnectionCallbacks {
    final SdkStartTask task;

    SdkStartConnectionCallbacks(SdkStartTask task) {
        this.task = task;
    }

    @Override
    public final void onConnected(@Nullable Bundle bundle) {
        SmartLockApiClient smartLockApiClient = PassSdkHelper.googleApiClient;
        FragmentActivity activity = task.activity;
        try {
            String email = PassManager.getEmail(activity);
            String passId = PassManager.getPassId(activity);
            String firstname = PassManager.getFname(activity);
            String lastname = PassManager.getLname(activity);
            // Both email and pass id must be non-empty; the names may be null and then appear as
            // the text null.
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(passId)) {
                Credential.a credentialBuilder = new Credential.a(email);
                credentialBuilder.a = firstname + " " + lastname;
                credentialBuilder.b = PassManager.getPassId(activity);
                final Credential credential = credentialBuilder.a();
                CredentialsClient.credentialsApi.save(smartLockApiClient, credential).setResultCallback(new SaveCredentialListener(activity, smartLockApiClient));
            } else {
                smartLockApiClient.disconnect();
            }
        } catch (Exception e) {
            // Silently ignore
        }
    }

    /**
     * Suspension is ignored; the client is neither disconnected nor retried.
     */
    @Override
    public final void onConnectionSuspended(int resultCode) {

    }
}
