/*
 * Wraps the PASS SDK for the app. It builds one fixed PassSdkConfig, starts the SDK in three
 * different ways, and opens the SDK's login and registration views. It also runs logout, with an
 * optional removal of the Smart Lock credential, manages profiles, and copies the chosen profile
 * into app preferences. State lives in static fields: the activity and listener stored by startSdk
 * are reused by later calls that show UI or report back, and googleApiClient is shared with the
 * Smart Lock callback classes. Results return asynchronously, either through SDK callbacks that
 * call SdkListener or through handleActivityResult, which handles the request codes 2000, 2001 and
 * 1000 that this code hands out. Many methods swallow exceptions, so a failure shows up only as a
 * missing callback or a toast.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.sysavex.canalplay.LeanbackScreenActivity;
import com.sysavex.canalplay.SplashScreenActivity;
import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.activities.BaseActivity;
import com.sysavex.canalplay.prod.activities.DetailPageActivity;
import com.sysavex.canalplay.prod.activities.SuggestActivity;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.PassSdkConfig;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;
import fr.evrenex.cansso.sdkandroid.response.Profile;
import fr.evrenex.cansso.sdkandroid.response.ProfileResponse;
import fr.evrenex.cansso.sdkandroid.webview.PassWebChromeClient;

import java.net.URLEncoder;
import java.util.EventListener;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONObject;

/**
 * Every member is static, so the class acts as one shared holder: whichever screen last calls
 * startSdk supplies the activity and listener that all later callbacks use.
 */
public final class PassSdkHelper {

    /**
     * Pass SDK listener interface
     */
    public interface SdkListener extends EventListener {
        /**
         * Receives the refreshRequested value given to startSdk; startSdkAsync and saveCredential
         * always pass false. In SdkStartTask it is called before onSdkStartResult.
         */
        void onSdkStarted(boolean refreshRequested);
        /**
         * Called only from TokenRefreshRunnable, with the error code of the new token response and
         * its macro eligibility string.
         */
        void onTokenRefreshed(int errorCode, String macroEligibility);
        /**
         * Called from handleActivityResult for request 1000 with result 2258 or 2259, after the
         * local preferences have been cleared.
         */
        void onLoggedOut();
        /**
         * Gets the profile list only when it has at least one entry; an empty list, an SDK error,
         * a null response or no network all give null.
         */
        void onProfilesLoaded(List<Profile> profiles);
        /**
         * errorCode is 0 for OK_REFRESHED_IDENTITY and OK_ANONYMOUS and -1 for every other
         * outcome. errorLabel is null on success or when the start threw, the localized no-network
         * string for the two network failures, and the response's text otherwise.
         */
        void onSdkStartResult(int errorCode, String errorLabel);
    }

    /**
     * Null until startSdk or another assignment sets it. Dialogs, SDK views, toasts,
     * AuthManager.init and the result handling below all read it when they run, not when they were
     * scheduled.
     */
    public static FragmentActivity activity;

    /**
     * PASS SDK listener
     */
    static SdkListener listener;
    // Cache for Smart Lock api client

    static SmartLockApiClient googleApiClient;

    // PASS SDK params

    private static String certPath;
    /**
     * certPath and certPassword are reloaded from string resources by each of the three start
     * paths just before the configuration is built, and nothing else in this class reads them.
     */
    private static String certPassword;

    /**
     * Configure and start PASS SDK
     */

    public static void startSdk(final FragmentActivity activity, final boolean refreshRequested, final SdkListener sdkListener) {
        // Stored before the task starts, so handleActivityResult, getProfiles and SDK views opened
        // later use this activity and listener; a second call replaces both for every caller.
        PassSdkHelper.activity = activity;
        listener = sdkListener;

        // These are static switches on the SDK's web client, set again by every start path. isTv
        // is set only here and only to true, and nothing in this class sets it back.
        PassWebChromeClient.hidePartnersFB = true;
        PassWebChromeClient.hidePartnersGP = true;
        // Device type 4 is the TV
        if (DeviceUtils.deviceType == 4)
        PassWebChromeClient.isTv = true;

        // Reading through App.resources and App.appContext means App must already be initialized
        // when any start path runs.
        certPath = App.resources.getString(R.string.certPath);
        certPassword = App.resources.getString(R.string.certPassword);

        // PASS SDK configuration
        PassSdkConfig passSdkConfig = new PassSdkConfig.Builder(App.appContext)
                .setCertificateName(certPath)
                .setCertificatePassword(certPassword)
                .setPlatform(App.platform)
                .setApplicationType(PassSdkConfig.AppType.CANALPLAY)
                .setOmnitureChannelforPhone("P@ss Sample C+ Mobile")
                .setOmnitureChannelForTablet("P@ss Sample C+ Tablet")
                .setMediaPhone("Android Phone")
                .setMediaTablet("Android Tablet")
                .setVect("Internet")
                .setPortailId(8)
                .build();

        // PASS SDK start as asynchronous task
        try {
            // The configuration above is built outside this try, so a builder failure reaches the
            // caller; only failures in creating or launching the task are swallowed.
            Logger.debug("== passSDKStart ==");
            SdkStartTask sdkStartTask = new SdkStartTask(activity, passSdkConfig, sdkListener, refreshRequested);
            try {
                // The pool lets the start run beside other AsyncTasks. If the pool rejects the
                // task, the serial executor is tried, and anything that call throws lands in the
                // outer catch.
                sdkStartTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException e) {
                sdkStartTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        } catch (Exception e) {
            // Silently ignore
        }
    }

    /**
     * Same configuration, but the PASS SDK is started synchronously
     */
    public static void initPassSdk() {

        // Configures and starts the SDK on the calling thread and discards the start response.
        // displayConnection, doDisconnection, saveCredential and displayRegistration call it right
        // before each SDK view or logout, so those calls do not wait for startSdk to finish.
        PassWebChromeClient.hidePartnersFB = true;
        PassWebChromeClient.hidePartnersGP = true;

        certPath = App.resources.getString(R.string.certPath);
        certPassword = App.resources.getString(R.string.certPassword);

        // PASS SDK configuration
        PassSdkConfig passSdkConfig = new PassSdkConfig.Builder(App.appContext)
                .setCertificateName(certPath)
                .setCertificatePassword(certPassword)
                .setPlatform(App.platform)
                .setApplicationType(PassSdkConfig.AppType.CANALPLAY)
                .setOmnitureChannelforPhone("P@ss Sample C+ Mobile")
                .setOmnitureChannelForTablet("P@ss Sample C+ Tablet")
                .setMediaPhone("Android Phone")
                .setMediaTablet("Android Tablet")
                .setVect("Internet")
                .setPortailId(8)
                .build();

        // Returns only after passSDKStart does. When reached from displayRegistration this runs on
        // a pool thread; elsewhere it runs on the caller's thread.
        PassManager.passSDKStart(App.appContext, passSdkConfig);
        // The cache database loads only when online and not already ready, so repeated starts do
        // not reload it and an offline start leaves it unloaded.
        if (NetworkUtils.isConnected(App.appContext)) {
            if (!App.cacheDatabase.isReady()) App.cacheDatabase.load();
        }
    }

    /**
     * Same configuration, PASS SDK started in background
     */
    public static void startSdkAsync(final Context context, SdkListener sdkListener) {

        // Builds the configuration from the given context instead of App.appContext. It keeps no
        // static activity or listener, sets no TV flag and creates no Smart Lock client; the
        // listener only hears onSdkStarted(false).
        PassWebChromeClient.hidePartnersFB = true;
        PassWebChromeClient.hidePartnersGP = true;

        certPath = App.resources.getString(R.string.certPath);
        certPassword = App.resources.getString(R.string.certPassword);

        // PASS SDK configuration
        final PassSdkConfig passSdkConfig = new PassSdkConfig.Builder(context)
                .setCertificateName(certPath)
                .setCertificatePassword(certPassword)
                .setPlatform(App.platform)
                .setApplicationType(PassSdkConfig.AppType.CANALPLAY)
                .setOmnitureChannelforPhone("P@ss Sample C+ Mobile")
                .setOmnitureChannelForTablet("P@ss Sample C+ Tablet")
                .setMediaPhone("Android Phone")
                .setMediaTablet("Android Tablet")
                .setVect("Internet")
                .setPortailId(8)
                .build();

        // Captured in a final local so the anonymous task can read it on the main thread after the
        // start.
        final SdkListener finalSdkListener = sdkListener;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... p) {
                // Runs on a pool thread; the start response is discarded, so this path cannot
                // report success or failure to the listener.
                PassManager.passSDKStart(context, passSdkConfig);
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                // Runs on the main thread once the start returns. A null listener is allowed, and
                // the cache load follows the same online and not-ready rule as initPassSdk.
                if (finalSdkListener != null) finalSdkListener.onSdkStarted(false);
                if (NetworkUtils.isConnected(context)) {
                    if (!App.cacheDatabase.isReady()) App.cacheDatabase.load();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Resolve status and credentials retrieved from Smart Lock
     */

    public static void resolveSmartLockStatus(Activity activity, Status status) {
        // Only a status whose i field equals 6 is passed on; any other status is ignored without a
        // callback. Request code 2001 brings the outcome back to handleActivityResult, which reads
        // the credential and calls saveCredential.
        if (status.i == 6) {
            // Try to resolve the request
            try {
                status.a(activity, 2001);
            } catch (IntentSender.SendIntentException e) {
                // Could not resolve the request
            }
        }
    }

    /**
     * Save credentials in Smart Lock on user request
     */

    public static void saveCredential(final Context context, final SmartLockApiClient smartLockApiClient, final SdkListener sdkListener, Credential credential) {
        // Acts only when credential.g is null, sending credential.f to apiCreateToken; otherwise
        // nothing happens and the client is not disconnected. A null credential throws, since
        // nothing here catches.
        if (credential.g == null) {
            PassManager.apiCreateToken(context, credential.f, new PassCallbackInterface.PassCallBackCreateToken() {
                @Override
                public void callback(AuthResponse authResponse) {
                    // A null response is ignored entirely, including the disconnect below.
                    if (authResponse != null) {
                        // The SmartLock flag is set for any non-null response, before the error
                        // code is examined, so doDisconnection afterwards offers the Smart Lock
                        // dialog whatever the code was.
                        App.preferencesEditor.putBoolean("SmartLock", true).apply();
                        // Error code 13 shows a toast on the static activity, reconfigures the SDK
                        // and logs out with request code 1000, whose result returns through
                        // handleActivityResult. Any other code is reported as onSdkStarted(false).
                        if (authResponse.getErrorCode() == 13) {
                            ToastHelper.showToast(activity,"Veuillez vous reconnecter avec votre compte CANAL", Toast.LENGTH_LONG);
                            initPassSdk();
                            PassManager.logoutUserFromApp(activity, null, 1000);
                        } else {
                            if (sdkListener != null) sdkListener.onSdkStarted(false);
                        }
                        // Disconnects the client passed in; when called from handleActivityResult,
                        // that is the client its caller supplied rather than the static
                        // googleApiClient.
                        smartLockApiClient.disconnect();
                    }
                }
            });
        }
    }

    /**
     * Display PASS SDK authentication view
     */

    public static void displayConnection() {
        // initPassSdk runs first on the calling thread, then the login view opens with request
        // code 1000, the code handled by the 1000 branch of handleActivityResult.
        Logger.debug("== displayConnection ==");
        try {
            initPassSdk();
            PassManager.displayAuthenticationView(activity, null, 1000, null);
        } catch (Exception e) {
            // Silently ignore
        }
    }

    /**
     * Logout user from application and PASS.com
     */

    public static void doDisconnection() {
        // Logout has two routes. With the SmartLock preference set, the user is asked whether to
        // remove the saved credential first; otherwise the SDK logout runs directly. Any exception
        // from either route, including dialog creation, is swallowed.
        Logger.debug("== doDisconnection ==");
        try {
            // The flag becomes true in SaveCredentialListener, saveCredential and the 2000 result.
            // It becomes false only after a successful Smart Lock delete here or when the logout
            // result clears all preferences.
            if (App.preferences.getBoolean("SmartLock", false)) {
                Logger.debug("== doDisconnection == #1 SmartLock");
                // Device type 4 uses the framework AlertDialog with a TV theme, other devices the
                // support-library dialog. The two branches wire the same buttons, so a change to
                // one has to be copied to the other.
                if (DeviceUtils.deviceType != 4) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppThemeDialogLight);
                    builder.setTitle(CPlayFont.applyLightFont("Google Smart Lock"));
                    builder.setMessage(CPlayFont.applyThreePartFontsAlt("Voulez vous supprimer de Smart Lock le mot de passe votre compte CANAL ", PassManager.getEmail(activity), " avant de vous déconnecter ?"));
                    builder.setCancelable(true);
                    // Negative button: a plain logout that leaves the Smart Lock entry in place;
                    // the dialog is dismissed even if the logout throws.
                    builder.setNegativeButton(CPlayFont.applyDefaultFont(App.resources.getString(R.string.disconnect)),
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    try {
                                        initPassSdk();
                                        PassManager.logoutUserFromApp(activity, null, 1000);
                                    } catch (Exception e) {
                                        // Silently ignore
                                    }
                                    dialog.dismiss();
                                }
                            }
                    );
                    // Positive button: rebuilds a Credential from the SDK's stored email, first
                    // and last name and pass id, connects a new Smart Lock client and deletes that
                    // credential before logging out.
                    builder.setPositiveButton(CPlayFont.applyDefaultFont(App.resources.getString(R.string.delete)),
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    // Smart Lock
                                    final String email = PassManager.getEmail(activity);
                                    // A null first or last name is concatenated as the text null.
                                    final String fullName = PassManager.getFname(activity) + " " + PassManager.getLname(activity);
                                    final Credential.a credentialBuilder = new Credential.a(email);
                                    credentialBuilder.a = fullName;
                                    credentialBuilder.b = PassManager.getPassId(activity);
                                    final Credential credential = credentialBuilder.a();
                                    // The new client replaces the static googleApiClient,
                                    // including the one created by SdkStartTask. The callbacks
                                    // below read the static field when they fire, not a local
                                    // copy.
                                    googleApiClient = new SmartLockApiClient.ApiClientBuilder(activity)
                                            .addConnectionCallbacks(new SmartLockApiClient.ConnectionCallbacks() {
                                                                        @Override
                                                                        public void onConnected(@Nullable Bundle bundle) {
                                                                            // The delete starts only once connected. Its
                                                                            // callback disconnects and logs out whether or not
                                                                            // the delete succeeded, and dismisses the dialog
                                                                            // last.
                                                                            CredentialsClient.credentialsApi.delete(googleApiClient, credential).setResultCallback(new ResultCallback() {
                                                                                @Override
                                                                                public void onResult(@NonNull CredentialResult credentialResult) {
                                                                                    // Only when c() returns true is the SmartLock flag
                                                                                    // cleared and the confirmation toast shown;
                                                                                    // otherwise the flag stays set and the next logout
                                                                                    // asks again.
                                                                                    if (((Status) credentialResult).c()) {
                                                                                        ToastHelper.showToast(activity, "Votre compte CANAL " + email + " a été supprimé de SmartLock", Toast.LENGTH_SHORT);
                                                                                        App.preferencesEditor.putBoolean("SmartLock", false).apply();
                                                                                    }
                                                                                    googleApiClient.disconnect();
                                                                                    try {
                                                                                        initPassSdk();
                                                                                        PassManager.logoutUserFromApp(activity, null, 1000);
                                                                                    } catch (Exception e) {
                                                                                        // Silently ignore
                                                                                    }
                                                                                    dialog.dismiss();
                                                                                }
                                                                            });
                                                                        }

                                                                        // A suspended connection only dismisses the dialog;
                                                                        // no delete or logout follows.
                                                                        @Override
                                                                        public void onConnectionSuspended(int i) {
                                                                            dialog.dismiss();
                                                                        }
                                                                    }
                                            )
                                            .addOnConnectionFailedListener(new SmartLockApiClient.ConnectionFailedListener() {
                                                                               @Override
                                                                               public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                                                                                   // A failed connection only disconnects the client;
                                                                                   // no delete or logout runs.
                                                                                   googleApiClient.disconnect();
                                                                               }
                                                                           }
                                            )
                                            .addApi(CredentialsClient.API)
                                            .build();

                                    // The delete and logout continue from onConnected once this
                                    // connection is made.
                                    googleApiClient.connect();
                                }
                            }
                    );
                    AlertDialog alternateDialog = builder.create();
                    alternateDialog.show();
                } else {
                    // TV variant of the dialog above with the same flow; only the dialog class and
                    // theme differ.
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity, R.style.AppThemeAlertDialogLightTV);
                    builder.setTitle(CPlayFont.applyLightFont("Google Smart Lock"));
                    builder.setMessage(CPlayFont.applyThreePartFontsAlt("Voulez vous supprimer de Smart Lock le mot de passe votre compte CANAL ", PassManager.getEmail(activity), " avant de vous déconnecter ?"));
                    builder.setCancelable(true);
                    builder.setNegativeButton(CPlayFont.applyDefaultFont(App.resources.getString(R.string.disconnect)),
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    try {
                                        initPassSdk();
                                        PassManager.logoutUserFromApp(activity, null, 1000);
                                    } catch (Exception e) {
                                        // Silently ignore
                                    }
                                    dialog.dismiss();
                                }
                            }
                    );
                    builder.setPositiveButton(CPlayFont.applyDefaultFont(App.resources.getString(R.string.delete)),
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    // Smart Lock
                                    final String email = PassManager.getEmail(activity);
                                    final String fullName = PassManager.getFname(activity) + " " + PassManager.getLname(activity);
                                    final Credential.a credentialBuilder = new Credential.a(email);
                                    credentialBuilder.a = fullName;
                                    credentialBuilder.b = PassManager.getPassId(activity);
                                    final Credential credential = credentialBuilder.a();
                                    googleApiClient = new SmartLockApiClient.ApiClientBuilder(activity)
                                            .addConnectionCallbacks(new SmartLockApiClient.ConnectionCallbacks() {
                                                                        @Override
                                                                        public void onConnected(@Nullable Bundle bundle) {
                                                                            CredentialsClient.credentialsApi.delete(googleApiClient, credential).setResultCallback(new ResultCallback() {
                                                                                @Override
                                                                                public void onResult(@NonNull CredentialResult credentialResult) {
                                                                                    if (((Status) credentialResult).c()) {
                                                                                        ToastHelper.showToast(activity, "Votre compte CANAL " + email + " a été supprimé de SmartLock", Toast.LENGTH_SHORT);
                                                                                        App.preferencesEditor.putBoolean("SmartLock", false).apply();
                                                                                    }
                                                                                    googleApiClient.disconnect();
                                                                                    try {
                                                                                        initPassSdk();
                                                                                        PassManager.logoutUserFromApp(activity, null, 1000);
                                                                                    } catch (Exception e) {
                                                                                        // Silently ignore
                                                                                    }
                                                                                    dialog.dismiss();
                                                                                }
                                                                            });
                                                                        }

                                                                        @Override
                                                                        public void onConnectionSuspended(int i) {
                                                                            dialog.dismiss();
                                                                        }
                                                                    }
                                            )
                                            .addOnConnectionFailedListener(new SmartLockApiClient.ConnectionFailedListener() {
                                                                               @Override
                                                                               public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                                                                                   googleApiClient.disconnect();
                                                                               }
                                                                           }
                                            )
                                            .addApi(CredentialsClient.API)
                                            .build();

                                    googleApiClient.connect();
                                }
                            }
                    );
                    android.app.AlertDialog dialog = builder.create();
                    dialog.show();
                }
            } else {
                // Without a saved Smart Lock credential, the SDK logout runs at once with request
                // code 1000; a 2258 or 2259 result then clears preferences and calls onLoggedOut.
                Logger.debug("== doDisconnection == #2 logoutUserFromApp");
                initPassSdk();
                PassManager.logoutUserFromApp(activity, null, 1000);
            }
        } catch (Exception e) {
            // Silently ignore
        }
    }

    /**
     * Display PASS SDK registration view
     */

    public static void displayRegistration() {
        // Unlike displayConnection, both initPassSdk and the registration view call run on a
        // background thread. The view uses request code 1000 like the login view, and exceptions
        // inside the task are swallowed.
        Logger.debug("== displayRegistration ==");
        AsyncTask<Void,Void,Void> displayRegistrationTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... p) {
                try {
                    initPassSdk();
                    PassManager.displayRegistrationView(activity, null, 1000);
                } catch (Exception e) {
                    // Silently ignore
                }
                return null;
            }
        };
        try {
            // If the pool rejects the task, the serial executor is tried; a failure there is
            // swallowed too, so the registration view may simply not appear.
            displayRegistrationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException e) {
            try {
                displayRegistrationTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } catch (Exception ex) {
                // Silently ignore
            }
        }
    }

    /**
     * Load profiles from PASS SDK and callback
     */

    public static void getProfiles() {
        // Calls nothing, not even the listener, when no pass token is stored. With a token but no
        // network, the listener gets null at once; otherwise the answer arrives later through the
        // SDK callback.
        Logger.debug("== getProfiles ==");
        try {
            if (!TextUtils.isEmpty(PassManager.getPassToken(App.appContext))) {
                Logger.debug("== getProfiles ==> " + PassManager.getPassToken(App.appContext));

                if (NetworkUtils.isConnected(App.appContext)) {
                    PassManager.apiGetListProfileNoCache(App.appContext, new PassCallbackInterface.PassCallBackProfileResponse<List<Profile>>() {
                        @Override
                        public void callback(ProfileResponse<List<Profile>> profileResponse) {
                            // Worked cases: a response holding two profiles passes both on; an
                            // empty list, an SDK error or a null response each give null; an
                            // error-free response whose list is null calls nothing.
                            if (profileResponse != null && profileResponse.getSdkError() == null) {
                                if (profileResponse.getResponse() != null) {
                                    if (profileResponse.getResponse().size() > 0) {
                                        // Uses the static listener as it is when the callback
                                        // fires, which may differ from the one present when the
                                        // request started.
                                        if (listener != null) listener.onProfilesLoaded(profileResponse.getResponse());
                                    } else {
                                        if (listener != null) listener.onProfilesLoaded(null);
                                    }
                                }
                            } else {
                                if (listener != null) listener.onProfilesLoaded(null);
                            }
                        }
                    });
                } else {
                    if (listener != null) listener.onProfilesLoaded(null);
                }
            }
        } catch (Exception e) {
            // Silently ignore
        }
    }

    /**
     * Delete a selected profile
     */

    public static void deleteProfile(String profileToken) {
        // On success the profile list is reloaded through getProfiles, whose onProfilesLoaded
        // arrives later from its own callback, and a success toast shows on the application
        // context. A null response or SDK error shows the failure toast, and an exception while
        // starting the call is swallowed with no toast.
        Logger.debug("== deleteProfile ==");
        try {
            PassManager.apiDeleteProfile(App.appContext, profileToken, new PassCallbackInterface.PassCallBackProfileResponse<Void>() {
                @Override
                public void callback(ProfileResponse<Void> profileResponse) {
                    if (profileResponse != null && profileResponse.getSdkError() == null) {
                        // Refresh list after successful deletion
                        getProfiles();
                        ToastHelper.showToast(App.appContext, App.resources.getString(R.string.delete_profile_success), Toast.LENGTH_SHORT);
                    } else {
                        ToastHelper.showToast(App.appContext, App.resources.getString(R.string.delete_profile_failed), Toast.LENGTH_SHORT);
                    }
                }
            });
        } catch (Exception e) {
            // Silently ignore
        }
    }

    /**
     * Create a new profile with the specified data
     */

    public static void createProfile(JSONObject profile) {
        // Same success and failure handling as deleteProfile, with the add-profile messages; the
        // listener sees the new profile only through the reload.
        Logger.debug("== createProfile ==");
        try {
            PassManager.apiCreateProfile(App.appContext, profile, new PassCallbackInterface.PassCallBackProfileResponse<Profile>() {
                @Override
                public void callback(ProfileResponse<Profile> profileResponse) {
                    if (profileResponse != null && profileResponse.getSdkError() == null) {
                        // Refresh list after profile created
                        getProfiles();
                        ToastHelper.showToast(App.appContext, App.resources.getString(R.string.add_profile_success), Toast.LENGTH_SHORT);
                    } else {
                        ToastHelper.showToast(App.appContext, App.resources.getString(R.string.add_profile_failed), Toast.LENGTH_SHORT);
                    }
                }
            });
        } catch (Exception e) {
            // Silently ignore
        }
    }

    /**
     * Update a selected profile with the specified data
     */

    public static void updateProfile(String profileToken, JSONObject profile) {
        // Unlike create and delete, success shows no toast and only reloads the list. An exception
        // thrown while starting the call shows the failure toast instead of being swallowed.
        Logger.debug("== updateProfile ==> " + profileToken + " - " + profile);
        try {
            PassManager.apiUpdateProfile(App.appContext, profileToken, profile, new PassCallbackInterface.PassCallBackProfileResponse<Void>() {
                @Override
                public void callback(ProfileResponse<Void> profileResponse) {
                    // The response's code and message are logged before the success test, for both
                    // outcomes.
                    if (profileResponse != null)
                        Logger.debug("profileResponse>> " + profileResponse.getErrorCode() + " - " + profileResponse.getErrorMessage() + " - " + profileResponse.toString());
                    if (profileResponse != null && profileResponse.getSdkError() == null) {
                        // Refresh list after profile updated
                        getProfiles();
                    } else {
                        ToastHelper.showToast(App.appContext, App.resources.getString(R.string.update_profile_failed), Toast.LENGTH_SHORT);
                    }
                }
            });
        } catch (Exception e) {
            ToastHelper.showToast(App.appContext, App.resources.getString(R.string.update_profile_failed), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Handle PASS SDK related events
     */

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, SmartLockApiClient smartLockApiClient) {
        // Request codes come from this code: 2000 from SaveCredentialListener's save, 2001 from
        // resolveSmartLockStatus and 1000 from the SDK views and logouts. Any other request code
        // is ignored.
        Logger.error("handleActivityResponse "+ requestCode + " " + requestCode);
        switch (requestCode) {
            case 2000:
                // Only a successful save with a known activity sets the SmartLock flag and shows
                // the toast; the shared client is disconnected only if it exists and is still
                // connected.
                if (resultCode == Activity.RESULT_OK && activity != null) {
                    ToastHelper.showToast(activity, "Compte sauvegardé dans SmartLock", Toast.LENGTH_SHORT);
                    App.preferencesEditor.putBoolean("SmartLock", true).apply();
                    if (googleApiClient != null && googleApiClient.isConnected())
                        googleApiClient.disconnect();
                }
                break;
            case 2001:
                // data is read only on RESULT_OK, and the credential it holds is passed on with
                // the static activity and listener. The SmartLockApiClient given by the caller is
                // the one saveCredential disconnects.
                if (resultCode == Activity.RESULT_OK) {
                    // Credential was retrieved from Smart Lock
                    Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                    // Save credential
                    saveCredential(activity, smartLockApiClient, listener, credential);
                }
                break;
            // Result codes for request 1000 fall into three groups: 2098 and the codes logged as
            // inactive account both restart the entry screen, 2258 and 2259 tear down the session,
            // and any other code does nothing.
            case 1000:
                Logger.error("handleActivityResponse PASS_REQUEST_CODE "+ requestCode + " " + resultCode);
                Logger.error("handleActivityResponse PASS_REQUEST_CODE onRefreshedListener" + listener);
                switch (resultCode) {
                    case 2098:
                        Logger.error("== REGISTRATION_OK ==");
                        try {
                            // The activity is finished before the next screen is started from it;
                            // device type 4 goes to LeanbackScreenActivity, all others to
                            // SplashScreenActivity. A null activity ends up in the catch.
                            activity.finish();
                            if (DeviceUtils.deviceType == 4) {
                                activity.startActivity(new Intent(activity, LeanbackScreenActivity.class));
                            }else {
                                activity.startActivity(new Intent(activity, SplashScreenActivity.class));
                            }
                        } catch (Exception e) {
                            // Silently ignore
                        }
                        break;
                    // -1 equals Activity.RESULT_OK, so an ordinary successful result takes the
                    // same restart path.
                    case -1:
                    case 2058:
                    case 2059:
                    case 2068:
                    case 2078:
                    case 2088:
                    case 2108:
                    case 2118:
                    case 2248:
                        Logger.error("== INACTIVE_ACCOUNT ==");
                        try {
                            activity.finish();
                            if (DeviceUtils.deviceType == 4) {
                                activity.startActivity(new Intent(activity, LeanbackScreenActivity.class));
                            }else {
                                activity.startActivity(new Intent(activity, SplashScreenActivity.class));
                            }
                        } catch (Exception e) {
                            // Silently ignore
                        }
                        break;
                    case 2258:
                    case 2259:
                        try {
                            // Each clean-up step has its own try, so a missing detail page or
                            // suggest icon does not stop the later steps or the clearing of
                            // preferences.
                            DetailPageActivity.getInstance().finish();
                        } catch (Exception e) {
                            // Silently ignore
                        }

                        // Clean Suggest
                        try {
                            // Cancels any running animation on the shared suggest icon and resets
                            // its alpha to 1 before hiding it, so it is fully opaque when shown
                            // again.
                            SuggestActivity.suggestionData = null;
                            ViewCompat.animate(BaseActivity.suggestIcon).cancel();
                            BaseActivity.suggestIcon.setAlpha(1f);
                            BaseActivity.suggestIcon.setVisibility(View.GONE);
                        } catch (Exception e) {
                            // Silently ignore
                        }
                        // Clean preferences from local storage
                        App.preferencesEditor.putBoolean("gotMyMacros", false).commit();
                        // clear() removes every key in this preferences file, including the
                        // default profile values and the SmartLock flag, and commits synchronously
                        // before the listener is told about the logout.
                        App.preferencesEditor.clear().commit();
                        Logger.debug("== LOGOUT_SUCCESS ==");
                        if (listener != null) listener.onLoggedOut();
                        break;
                    default: break;
                }
                break;
        }
    }

    /**
     * Set selected profile name, profile token and avatar URL to local storage
     */

    public static void setDefaultProfile(Profile profile, boolean fromBackground) {
        // Each value is written and committed in its own try, so a missing JSON key or a null
        // getter skips only that value and leaves the earlier stored value in place.
        try {
            App.preferencesEditor.putString("defaultProfileToken", profile.getProfileToken()).commit();
        } catch (Exception e) {
            // Silently ignore
        }
        try {
            App.preferencesEditor.putString("defaultProfileId", profile.getProfileId()).commit();
        } catch (Exception e) {
            // Silently ignore
        }
        try {
            App.preferencesEditor.putString("defaultProfileName", profile.getProfileJson().getString("name")).commit();
        } catch (Exception e) {
            // Silently ignore
        }
        try {
            // The avatar is a JSON string whose url_L entry is stored: for an avatar of
            // {"url_L":"x"} the stored value is x, and an avatar without url_L keeps the old
            // value.
            JSONObject avatarUrl = new JSONObject(profile.getAvatar());
            App.preferencesEditor.putString("defaultProfileAvatar", avatarUrl.getString("url_L")).commit();
        } catch (Exception e) {
            // Silently ignore
        }
        try {
            App.preferencesEditor.putBoolean("defaultProfileReco", profile.getProfileJson().getBoolean("reco")).commit();
        } catch (Exception e) {
            // Silently ignore
        }
        try {
            App.preferencesEditor.putBoolean("defaultProfileNotation", profile.getProfileJson().getBoolean("notationFinLecture")).commit();
        } catch (Exception e) {
            // Silently ignore
        }
        // Unlike the other fields, a missing vost key stores false rather than keeping the old
        // value; if even that write throws, break leaves the block and skips the debug logging.
        logProfile:
        {
            try {
                App.preferencesEditor.putBoolean("defaultProfileVost", profile.getProfileJson().getBoolean("vost")).commit();
            } catch (Exception e) {
                try {
                    App.preferencesEditor.putBoolean("defaultProfileVost", false).commit();
                } catch (Exception ex) {
                    // Skip the profile logging when preferences can not be written
                    break logProfile;
                }
            }
            try {
                Logger.debug("== setDefaultProfile ==> name: " + profile.getProfileJson().getString("name") + "\n" +
                        "| avatar: " + new JSONObject(profile.getAvatar()).getString("url_L") + "\n" + "| reco: " + profile.getProfileJson().getBoolean("reco") + "\n" +
                        "| notation: " + profile.getProfileJson().getBoolean("notationFinLecture"));
            } catch (Exception e) {
                // Silently ignore
            }
            try {
                Logger.debug("| vost: " + profile.getProfileJson().getBoolean("vost"));
            } catch (Exception e) {
                // Silently ignore
            }
        }
        // Only background calls re-run AuthManager.init with the static activity and device label
        // and then reload the profiles; a foreground call just stores the values.
        if (fromBackground) {
            // Re-initialize with the new default profile then refresh current profiles
            AuthManager.init(false, activity, null, DeviceUtils.deviceLabel);
            getProfiles();
        }
    }

    /**
     * Get selected profile token from local storage
     */

    public static String getDefaultProfileEncodedToken() {
        // Returns null when no token is stored, because encoding null throws and the exception is
        // swallowed. Otherwise the token is URL-encoded as UTF-8, so a token a+b/c comes back as
        // a%2Bb%2Fc.
        String profileToken = null;
        try {
            profileToken = URLEncoder.encode(App.preferences.getString("defaultProfileToken", null), "UTF-8");
        } catch (Exception e) {
            // Silently ignore
        }
        return profileToken;
    }

    /**
     * Get selected profile token from local storage
     */

    public static String getDefaultProfileToken() {
        // Raw form of the value getDefaultProfileEncodedToken encodes; null until
        // setDefaultProfile stores one, or after the preferences are cleared.
        return App.preferences.getString("defaultProfileToken", null);
    }

    /**
     * Get selected profile vost setting from local storage
     */

    public static boolean isDefaultProfileVost() {
        // Boolean settings read false when never stored, or after the logout result has cleared
        // the preferences.
        return App.preferences.getBoolean("defaultProfileVost", false);
    }

    /**
     * Get selected profile reco setting from local storage
     */

    public static boolean isDefaultProfileReco() {
        return App.preferences.getBoolean("defaultProfileReco", false);
    }

    /**
     * Get selected profile notation setting from local storage
     */

    public static boolean isDefaultProfileNotation() {
        return App.preferences.getBoolean("defaultProfileNotation", false);
    }

    /**
     * Get selected profile id from local storage
     */

    public static String getDefaultProfileId() {
        return App.preferences.getString("defaultProfileId", null);
    }

    /**
     * Get selected profile name from local storage
     */

    public static String getDefaultProfileName() {
        return App.preferences.getString("defaultProfileName", null);
    }

    /**
     * Get selected profile avatar url from local storage
     */

    public static String getDefaultProfileAvatar() {
        return App.preferences.getString("defaultProfileAvatar", null);
    }

    /**
     * Clear selected profile avatar from local storage
     */

    public static void clearDefaultProfileAvatar() {
        // Putting null removes the key in SharedPreferences, so getDefaultProfileAvatar returns
        // null afterwards.
        App.preferencesEditor.putString("defaultProfileAvatar", null).commit();
    }

    /**
     * Check if current logged in is subscribed to a specific package
     */

    public static boolean isSubscribed() {
        // True only when the macro eligibility contains CPL_INF in all upper or all lower case; a
        // mixed-case Cpl_Inf does not match. A null or empty value, or a throwing SDK call, gives
        // false, and the eligibility is fetched again for each test.
        boolean isSubscribed = false;
        try {
            if ( !TextUtils.isEmpty(PassManager.getMacroEligibility(App.appContext)) ) {
                isSubscribed = PassManager.getMacroEligibility(App.appContext).contains("CPL_INF")
                            || PassManager.getMacroEligibility(App.appContext).contains("cpl_inf");
            }
        } catch (Exception e) {
            // Silently ignore
        }
        return isSubscribed;
    }
}
