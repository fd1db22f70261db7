/*
 * Runs the PASS SDK start for PassSdkHelper.startSdk off the main thread. Then, on the main
 * thread, it logs the SDK's session state and connects a new Smart Lock client that tries to save
 * the stored credential. It also gives the pass token to the cache database, loading the database
 * when online, and reports to the listener. The raw AsyncTask carries an SdkStartResponse as its
 * result object. A non-null listener gets onSdkStarted and then onSdkStartResult; if a step
 * throws, the catch reports onSdkStarted.
 */
package unnamed;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.PassSdkConfig;

final class SdkStartTask extends AsyncTask {
    final FragmentActivity activity;
    final PassSdkConfig config;
    final PassSdkHelper.SdkListener listener;
    final boolean refreshRequested;

    SdkStartTask(FragmentActivity activity, PassSdkConfig config, PassSdkHelper.SdkListener listener, boolean refreshRequested) {
        super();
        this.activity = activity;
        this.config = config;
        this.listener = listener;
        this.refreshRequested = refreshRequested;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Exceptions from passSDKStart are caught in startSdkInBackground, so the result is always
        // either a response or null.
        return startSdkInBackground();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The response is null if passSDKStart threw an exception. That case is reported as -1
        // with no message.
        PassManager.SdkStartResponse response = (PassManager.SdkStartResponse)result;
        try {
            Logger.debug("==================== passSDKStart ====================");
            Logger.debug("getAuth_level> " + PassManager.getAuth_level(App.appContext));
            Logger.debug("getActivation_status> " + PassManager.getActivation_status(App.appContext));
            Logger.debug("isAuthenticated> " + PassManager.isAuthenticated(App.appContext));
            Logger.debug("isIdentified> " + PassManager.isIdentified(App.appContext));
            Logger.debug("passEmail> " + PassManager.getEmail(App.appContext));
            Logger.debug("passId> " + PassManager.getPassId(App.appContext));
            Logger.debug("passToken> " + PassManager.getPassToken(App.appContext));
            Logger.debug("getMacroEligibility> " + PassManager.getMacroEligibility(App.appContext));
            Logger.debug("getMicroEligibility> " + PassManager.getMicroEligibility(App.appContext));
            // Check what packs subscribed to
            Logger.debug("isSubscribed> " + PassSdkHelper.isSubscribed());

            // Init Smart Lock api client
            PassSdkHelper.googleApiClient = new SmartLockApiClient.ApiClientBuilder(activity)
                    .addConnectionCallbacks(new SdkStartConnectionCallbacks(this))
                    .addOnConnectionFailedListener(new SdkStartConnectionFailedListener(this))
                    .addApi(CredentialsClient.API)
                    .build();

            // The shared static client is replaced before connecting; both callback classes read
            // it back from PassSdkHelper instead of holding their own reference.
            PassSdkHelper.googleApiClient.connect();

            // The cache database receives whatever token the SDK now holds, possibly null, before
            // any load starts.
            App.cacheDatabase.passToken = PassManager.getPassToken(App.appContext);
            if (NetworkUtils.isConnected(activity)) {
                if (!App.cacheDatabase.isReady()) App.cacheDatabase.load();
            }
            if (listener != null) {
                // Notify listeners of the result
                listener.onSdkStarted(refreshRequested);
                // Worked mapping: OK_REFRESHED_IDENTITY or OK_ANONYMOUS give (0, null);
                // KO_NETWORK_ERROR or KO_NO_NETWORK give (-1, the localized no-network text);
                // KO_IDENTITY_NOT_REFRESHED and any other value give (-1, response.toString()).
                if (response == null) {
                    listener.onSdkStartResult(-1, null);
                } else switch (response) {
                    case OK_REFRESHED_IDENTITY:
                    case OK_ANONYMOUS:
                        listener.onSdkStartResult(0, null);
                        break;
                    case KO_NETWORK_ERROR:
                    case KO_NO_NETWORK:
                        listener.onSdkStartResult(-1, App.resources.getString(R.string.no_network_error));
                        break;
                    case KO_IDENTITY_NOT_REFRESHED:
                    default:
                        listener.onSdkStartResult(-1, response.toString());
                        break;
                }
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onSdkStarted(refreshRequested);
            }
        }
    }

    private PassManager.SdkStartResponse startSdkInBackground() {
        PassManager.SdkStartResponse sdkStartResponse = null;
        try {
            sdkStartResponse = PassManager.passSDKStart(activity, config);
        } catch (Exception e) {
            // Silently ignore
        }
        return sdkStartResponse;
    }
}
