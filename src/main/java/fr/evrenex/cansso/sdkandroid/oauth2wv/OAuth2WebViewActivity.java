/*
 * Runs an OAuth2 authorization-code login for a partner inside a WebView. onCreate reads the
 * Partner from the intent extra "partner". getUrl builds the authorization URL, with a random
 * state, and records the redirect prefix. loadWebview shows the page with a client that routes
 * navigations through overrideUrl. When a navigation starts with that prefix and carries a code
 * and the matching state, the code is sent to PassApiClient.codeLoginPartner and the callback sets
 * the result and finishes. Back or any action-bar item cancels with result 2054, and a
 * ProgressDialog loader is hidden on page finish, pause and destroy.
 */
package fr.evrenex.cansso.sdkandroid.oauth2wv;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.PassSdkConfig;
import fr.evrenex.cansso.sdkandroid.protocol.Partner;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;
import fr.evrenex.cansso.sdkandroid.util.SdkLogging;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;
import fr.evrenex.cansso.sdkandroid.ws.PassApiClient;

import java.util.UUID;

public class OAuth2WebViewActivity extends AppCompatActivity {

    /**
     * TAG
     */
    public static final String TAG = "OAuth2WebViewActivity";

    /**
     * Le WebView
     */
    private WebView mWebView = null;

    /**
     * Progress Dialog
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * Le partenaire
     */
    private Partner mPartner = null;

    /**
     * L'URL a intercepter
     */
    private String mRedirectUriToIntercept = null;

    /**
     * La valeur state envoyee avec la demande d'autorisation
     */
    private String mState = null;

    /**
     * <p>Description : Lancement du loader</p>
     * <p>Description : Display loader</p>
     */
    public void displayLoader() {
        // Skipped while the activity is finishing. Each call creates a new dialog and overwrites
        // the field, so dismissLoader can only reach the most recent one.
        if (!isFinishing()) {
            this.mProgressDialog = ProgressDialog.show(this, "", "Connexion");
            this.mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes the back key so the dialog does not handle it
                    // itself; the activity's onBackPressed then sets 2054 and closes.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        // On appelle manuellement le onBackPressed de l'activité car l'appuie utilisateur sur la touche annuler est
                        // intercepté pour arreter le loader
                        OAuth2WebViewActivity.this.onBackPressed();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    public void dismissLoader() {
        // Does nothing when no loader was ever created, for example when displayLoader ran while
        // finishing, or when it is already hidden.
        if (this.mProgressDialog != null && this.mProgressDialog.isShowing()) {
            this.mProgressDialog.dismiss();
        }
    }

    /**
     * Redéfinition du comportement pour une URL interceptée
     */
    private boolean overrideUrl(String aCurrentUrl) {
        SdkLogging.debug(TAG, "Intercepted URL : [" + aCurrentUrl + "]");
        boolean handled = false;
        // Any URL starting with the prefix is claimed (true) even when code or state fail, so the
        // WebView never loads the redirect target. Example: prefix R and URL R?code=abc&state=S
        // with mState S triggers the exchange; the same URL with state T is claimed but nothing is
        // sent.
        if (aCurrentUrl.startsWith(mRedirectUriToIntercept)) {
            Uri uri = Uri.parse(aCurrentUrl);
            String codeOauth2Google = uri.getQueryParameter("code");
            SdkLogging.debug(TAG, "Code Oauth2 recupere = [" + codeOauth2Google + "].");
            // Without a code, or with a state other than the one sent, nothing is exchanged and
            // the activity stays open on the current page.
            if (!SdkUtils.isEmptyString(codeOauth2Google) && mState != null && mState.equals(uri.getQueryParameter("state"))) {
                PassApiClient.codeLoginPartner(OAuth2WebViewActivity.this, PassManager.getPassSdkConfig(), mPartner.getPartnerId(),
                        codeOauth2Google, new PassCallbackInterface.PassCallBackLoginPartner() {
                            @Override public void callback(AuthResponse response) {
                                // On success, error code 9 gives 2059 and any other code gives
                                // 2548; a failure gives 2549. The activity finishes in each case.
                                if (response.isSuccess()) {
                                    if (response.getErrorCode() == 9) {
                                        OAuth2WebViewActivity.this.setResult(2059);
                                    } else {
                                        OAuth2WebViewActivity.this.setResult(2548);
                                    }
                                } else {
                                    OAuth2WebViewActivity.this.setResult(2549);
                                }
                                OAuth2WebViewActivity.this.finish();

                            }
                        });
            }
            handled = true;
        }

        return handled;
    }

    /**
     * loadUrl is issued before setWebViewClient and setContentView. The client set below handles
     * page and navigation callbacks from then on, and the WebView becomes the activity's whole
     * content view.
     */
    public void loadWebview(String aUrl) {
        // Chargement de la page
        this.mWebView.loadUrl(aUrl);
        this.setContentView(mWebView);

        // Ajout du client SPE
        this.mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                // Every finished page hides the loader, including intermediate pages of a redirect
                // chain.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoader();
                    }
                });
            }

            @Override @TargetApi(21)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                boolean handled = false;

                if (request != null) {
                    Uri uri = request.getUrl();
                    if (uri != null) {
                        String uriStr = uri.toString();
                        if (uriStr != null) {
                            handled = overrideUrl(uri.toString());
                        } else {
                            SdkLogging.info(TAG,
                                    "Intercepted URL=[" + uriStr + "]. This is not a OAuth URL. Letting the OS handle the request.");
                            handled = super.shouldOverrideUrlLoading(view, request);
                        }
                    }
                }
                return handled;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String strUrl) {
                final String url = strUrl;
                boolean handled = false;
                if (url != null) {
                    handled = overrideUrl(url);
                } else {
                    SdkLogging.info(TAG, "Intercepted URL=[" + url + "]. This is not a OAuth URL. Letting the OS handle the request.");
                    handled = super.shouldOverrideUrlLoading(view, url);
                }
                return handled;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Only logs the error kind. For date errors the certificate's validity bounds are
                // logged, and for untrusted ones the issuer's DName.
                switch (error.getPrimaryError()) {
                    case SslError.SSL_DATE_INVALID:
                    case SslError.SSL_EXPIRED:
                    case SslError.SSL_NOTYETVALID:
                        SdkLogging.error(TAG,
                                "onReceivedSslError - Erreur sur les dates du certificat de l'URL [" + error.getUrl()
                                        + "] : utilisable entre le [" + error.getCertificate().getValidNotBeforeDate()
                                        + "] et le [" + error.getCertificate().getValidNotAfterDate() + "].");
                        break;

                    case SslError.SSL_IDMISMATCH:
                        SdkLogging.error(TAG,
                                "onReceivedSslError - Le DNS du certificat est différent du DNS de l'URL [" + error.getUrl() + "].");
                        break;

                    case SslError.SSL_UNTRUSTED:
                        SdkLogging.error(TAG,
                                "onReceivedSslError - L'autorité de certification ["
                                        + error.getCertificate().getIssuedBy().getDName() + "] n'est pas approuvée.");
                        break;

                    default:
                        SdkLogging.error(TAG, "onReceivedSslError - Une erreur SSL non prévue s'est produite : " + error);
                        break;
                }
            }
        });

        // Affichage du loader
        runOnUiThread(new Runnable() {
            @Override public void run() {
                displayLoader();
            }
        });
    }

    @Override protected void onCreate(final Bundle savedInstanceState) {
        SdkLogging.info(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Requested after super.onCreate but before any setContentView, as window features
        // require.
        this.requestWindowFeature(android.view.Window.FEATURE_ACTION_BAR);
        getSupportActionBar().setTitle("Annuler");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing partner throws out of onCreate; unlike a failure in getUrl, it is not caught
        // and turned into finish().
        mPartner = (Partner) getIntent().getSerializableExtra("partner");
        if (mPartner == null) {
            throw new IllegalArgumentException("Aucun partner dans l'intent");
        }

        // Creation du webview
        this.mWebView = new WebView(this);
        WebSettings webSettings = this.mWebView.getSettings();
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);

        // getUrl throws IllegalArgumentException for every partner except FREE. The activity then
        // finishes without calling setResult here.
        try {
            loadWebview(getUrl());
        } catch (IllegalArgumentException e) {
            finish();
        }
    }

    private String getUrl() {
        String pageUrl = null;
        Context appCtx = getApplicationContext();
        PassSdkConfig passConfig = PassManager.getPassSdkConfig();
        // Only Partner.FREE builds a URL. The result has the form
        // codeUrl?client_id=…&redirect_uri=R&state=uuid&response_type=code, with parameters
        // encoded by Uri.Builder.
        if (mPartner == Partner.FREE) {
            String url = SdkUtils.getResStr(appCtx, "passSdk.oauth2.free.codeUrl");
            mRedirectUriToIntercept = SdkUtils.getResStr(appCtx, "passSdk.oauth2.free.redirectUri");

            mState = UUID.randomUUID().toString();
            pageUrl = Uri.parse(url)
                    .buildUpon()
                    .appendQueryParameter("client_id", passConfig.getFreeClientId())
                    .appendQueryParameter("redirect_uri", mRedirectUriToIntercept)
                    .appendQueryParameter("state", mState)
                    .appendQueryParameter("response_type", "code")
                    .build().toString();
        }

        if (pageUrl == null) {
            throw new IllegalArgumentException("Problème de calcul de l'URL pour le partenaire: " + mPartner);
        } else {
            return pageUrl;
        }
    }

    /**
     * Detaching the clients stops later WebView callbacks, including overrideUrl and its API call,
     * from reaching this finished activity.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        if (this.mWebView != null) {
            this.mWebView.removeJavascriptInterface("Android");
            this.mWebView.setWebChromeClient(null);
            this.mWebView.setWebViewClient(null);
            this.mWebView.removeAllViews();
        }

        // Hides any loader still showing so the dialog does not outlive the activity's window.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                OAuth2WebViewActivity.this.dismissLoader();
            }
        });
        // Cleared here, which is why onDetachedFromWindow checks for null before calling destroy.
        this.mWebView = null;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (this.mWebView != null) {
            this.mWebView.destroy();
        }
    }

    @Override protected void onPause() {
        // Hides the loader when the activity leaves the foreground, for example when another app
        // covers it.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                dismissLoader();
            }
        });
        super.onPause();
    }

    /**
     * Also reached from the loader's back-key listener. Result 2054 is set before the superclass
     * closes the activity, so the caller receives it.
     */
    @Override public void onBackPressed() {
        // Lorsque le porteur annule
        setResult(2054);

        // Bascule en UI Thread pour fermer l'Activity
        runOnUiThread(new Runnable() {
            @Override public void run() {
                OAuth2WebViewActivity.super.onBackPressed();
            }
        });
    }

    /**
     * No item id is checked, so the home/up arrow or any other item cancels with 2054.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {

        setResult(2054);
        finish();
        return true;
    }
}
