/*
 * Runs a Google sign-in exchange off the UI thread. The constructor shows the activity's loader
 * and keeps the account value `e` and the scopes read from resources. doInBackground fetches a
 * token from GoogleTokenProvider and passes it to PassApiClient as a "GP" partner login, whose
 * callback sets the activity result and finishes it. Token errors go through onError to
 * handleGoogleConnectException, which hides the loader and, on the UI thread, shows a Play
 * Services error dialog or starts a recovery intent. The activity is used by every path, so it
 * must outlive the task.
 */
package fr.evrenex.cansso.sdkandroid.google;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.GooglePlayServicesUtil;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;
import fr.evrenex.cansso.sdkandroid.util.SdkLogging;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;
import fr.evrenex.cansso.sdkandroid.webview.actions.AbstractWebViewActivity;
import fr.evrenex.cansso.sdkandroid.ws.PassApiClient;

import java.io.IOException;

import unnamed.GoogleAuthException;
import unnamed.GoogleTokenProvider;
import unnamed.GooglePlayServicesError;
import unnamed.UserRecoverableError;
import unnamed.TransientAuthException;
import unnamed.SignInResult;

public class GoogleConnectTask extends AsyncTask<Void, Void, Void> {

    public static final String EXTRA_ACCOUNTNAME = "extra_accountname";

    private static final String TAG = "PassGoogleConnectTask";

    protected AbstractWebViewActivity mActivity;

    protected String mScope;

    protected String mEmail;

    /**
     * Shows the loader directly, so it must be built on the UI thread. aSignInResult.account is
     * read with no null check, so a result without an account throws a NullPointerException at the
     * logging line, before any field is set.
     */
    public GoogleConnectTask(AbstractWebViewActivity activity, SignInResult aSignInResult) {
        // On affiche le loader
        activity.displayLoader();

        // Récupération du compte
        GoogleSignInAccount acct = aSignInResult.account;
        SdkLogging.info(TAG, "Compte[email=" + acct.e + ",displayName=" + acct.f + "]");

        mActivity = activity;
        // The scope string handed to the token fetch comes from the resource
        // passSdk_google_scopes.
        mScope = SdkUtils.getResStr(activity, "passSdk_google_scopes");
        mEmail = acct.e;
    }

    /**
     * dismissLoader runs on the calling thread, which is the background thread when reached from
     * doInBackground; only the dialog or intent is posted to the UI thread. An exception of any
     * other type, or null, just logs and hides the loader.
     */
    private void handleGoogleConnectException(String errorMessage, final Exception e) {
        mActivity.dismissLoader();
        SdkLogging.info(TAG, errorMessage);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (e instanceof GooglePlayServicesError) {
                    // Both this dialog and the recovery intent below use request code 60614.
                    Dialog dialog = GooglePlayServicesUtil
                            .getErrorDialog(((GooglePlayServicesError) e).connectionStatusCode,
                                    mActivity,
                                    60614);
                    dialog.show();
                } else if (e instanceof UserRecoverableError) {
                    // A copy of the recovery intent is started. When the error carries no intent,
                    // nothing is started.
                    Intent recover = ((UserRecoverableError) e).intent != null
                            ? new Intent(((UserRecoverableError) e).intent)
                            : null;
                    if (recover != null) {
                        mActivity.startActivityForResult(recover, 60614);
                    }
                }
            }
        });
    }

    /**
     * Si un erreur survient avant appel interface
     */
    protected void onError(String msg, Exception e) {
        handleGoogleConnectException(msg, e);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // GoogleTokenProvider.getToken is called here, inside doInBackground. If the token is
            // empty, neither the callback nor onError runs, so the loader stays shown and no
            // result is set.
            final String token = GoogleTokenProvider.getToken(mActivity, mEmail, mScope);
            if (!SdkUtils.isEmptyString(token)) {
                PassApiClient
                        .accessTokenLoginPartner(mActivity, PassManager.getPassSdkConfig(), "GP", token, new PassCallbackInterface.PassCallBackLoginPartner() {
                            @Override
                            public void callback(AuthResponse response) {
                                // A null response counts as failure (2459). A success with error
                                // code 9 gives 2059, and any other success gives 2458; for
                                // example, isSuccess true with code 3 gives 2458. The loader is
                                // hidden and the activity finished in every case.
                                if (response != null && response.isSuccess()) {
                                    if (response.getErrorCode() == 9) {
                                        mActivity.setResult(2059);
                                    } else {
                                        mActivity.setResult(2458);
                                    }
                                } else {
                                    mActivity.setResult(2459);
                                }
                                mActivity.dismissLoader();
                                mActivity.finish();
                            }
                        });
            }
        } catch (TransientAuthException e) {
            // The exception is not passed on, so the null check in the UI runnable skips both
            // branches and only the log and loader dismissal happen.
            onError("Could not fetch token.", null);
        } catch (GoogleAuthException e) {
            // Cannot recover, log error.
            onError("Unrecoverable error " + e.getMessage(), e);
        } catch (IOException e) {
            // Network error.
            onError("Unrecoverable error " + e.getMessage(), e);
        }

        // Nothing is returned for onPostExecute; results are delivered through the API callback or
        // onError instead.
        return null;
    }
}
