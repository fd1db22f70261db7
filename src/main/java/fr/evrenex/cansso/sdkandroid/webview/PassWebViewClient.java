package fr.evrenex.cansso.sdkandroid.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.util.SdkLogging;
import fr.evrenex.cansso.sdkandroid.webview.actions.AbstractWebViewActivity;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Classe permettant de relier les pages chargées par une {@link WebView} à une {@link AbstractWebViewActivity} en vue
 * de pouvoir effectuer des actions durant le chargement des pages.
 */
public class PassWebViewClient extends WebViewClient {

    /** Chaine de caractère identifiant la classe, utilisée pour les logs */
    public static final String TAG = "PassWebView";
    /** {@link WeakReference WeakReference&lt;AbstractWebViewActivity&gt;} L'activité qui affiche la WebView. */
    private WeakReference<AbstractWebViewActivity> mCurrentActivity;


    /**
     * Constructeur de la classe : récupère l'{@link AbstractWebViewActivity} associée.
     *
     * @param currentActivity
     *         (l' {@link AbstractWebViewActivity} utilisée pour afficher la WebView)
     */
    public PassWebViewClient( AbstractWebViewActivity currentActivity ) {
        // The activity is held weakly, so this client does not keep it reachable on its own once
        // it is gone.
        this.mCurrentActivity = new WeakReference<>(currentActivity);
    }


    /**
     * Gère le chargement des URLs de la webview. Si l'appli doit intercepter l'URL, alors elle y effectue les actions
     * requises et elle retourne la valeur {@code true} pour que la webview ne charge pas le contenu vers l'URL.
     */
    @Override
    public boolean shouldOverrideUrlLoading( WebView webview, String url ) {
        // Every non-null URL ends with true, so the WebView never loads a link itself; only a null
        // URL falls through to false and lets the WebView proceed.
        boolean consumed = false;

        if ( url != null ) {
            if ( url.startsWith("pass://") || url.startsWith(PassManager.getPassSdkConfig().getConfigAppType().getBaseUrl(mCurrentActivity.get())) ) {
                mCurrentActivity.get().overrideUrl(url);
                consumed = true;
            } else {
                SdkLogging.info(TAG, "Intercepted URL=[" + url + "]. This is not a P@ss SDK URL. Letting the OS handle the request.");
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // FLAG_ACTIVITY_NEW_TASK allows starting the intent from the WebView's
                    // context, which need not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    webview.getContext().startActivity(intent);
                } catch ( ActivityNotFoundException e ) {
                    SdkLogging.error(TAG, "No application can handle URL=[" + url + "].");
                }
                consumed = true;
            }
        }

        return consumed;
    }


    /**
     * Gère les erreurs de certificats SSL en affichant dans les logs une description de l'erreur et en informant
     * l'utilisateur, via l'activité, que l'application n'a pas été à même de communiquer avec les serveurs.
     *
     * @param view
     *         (une {@link WebView}, la webview associée à l'erreur)
     * @param handler
     *         (un {@link SslErrorHandler}, notre objet qui handle les erreurs de webview)
     * @param error
     *         (une {@link SslError}, l'erreur SSL elle-même)
     */
    @Override
    public void onReceivedSslError( WebView view, SslErrorHandler handler, SslError error ) {
        // Il y a un problème sur le certificat SSL.
        switch (error.getPrimaryError()) {
            // Each case logs a cause-specific message, and the three date errors share one message
            // that shows the certificate's validity window.
            case SslError.SSL_IDMISMATCH:
                SdkLogging.error(TAG, "onReceivedSslError - Le DNS du certificat est différent du DNS de l'URL [" + error.getUrl() + "].");
                break;
            case SslError.SSL_NOTYETVALID:
            case SslError.SSL_EXPIRED:
            case SslError.SSL_DATE_INVALID:
                SdkLogging.error(TAG, "onReceivedSslError - Erreur sur les dates du certificat de l'URL [" + error.getUrl() + "] : " +
                                     "utilisable entre le [" + error.getCertificate().getValidNotBeforeDate() + "] et le [" + error.getCertificate().getValidNotAfterDate() + "].");
                break;
            case SslError.SSL_UNTRUSTED:
                SdkLogging.error(TAG, "onReceivedSslError - L'autorité de certification [" + error.getCertificate().getIssuedBy().getDName() + "] n'est pas approuvée.");
                break;
            default:
                SdkLogging.error(TAG, "onReceivedSslError - Une erreur SSL non prévue s'est produite : " + error);
        }
        // The dialog's last argument pairs the button label OK with the action closeWebView. Any
        // exception, such as a null activity from the weak reference, is swallowed so the callback
        // returns normally.
        try {
            mCurrentActivity.get().showDialog("Erreur", "Un problème technique a été détecté lors de la connexion à votre compte EXEMPLE. Veuillez réessayer plus tard. Erreur SSL-" + error.getPrimaryError(), "OK:closeWebView");
        } catch ( Exception e ) {
            // Nothing to do
        }
    }


    /**
     * Logs the failure and shows the same error dialog as the SSL path, with the numeric errorCode
     * appended to the message.
     */
    @Override
    public void onReceivedError( WebView view, int errorCode, String description, String failingUrl ) {
        SdkLogging.error(TAG, "onReceivedError : description=[" + description + "], failingUrl=[" + failingUrl + "].");
        mCurrentActivity.get().showDialog("Erreur", "Un problème technique a été détecté lors de la connexion à votre compte EXEMPLE. Veuillez réessayer plus tard. Erreur " + errorCode, "OK:closeWebView");
    }


    /**
     * Gère la fin du chargement de la {@link WebView} : prévient l'activité puis ferme la boîte de dialogue de
     * chargement au bout de 1,5 seconde.
     *
     * @param view
     *         (une {@link WebView}, notre {@link WebView} de l'{@link AbstractWebViewActivity} affichée)
     * @param url
     *         (une {@link String}, l'URL chargée)
     */
    @Override
    public void onPageFinished( WebView view, String url ) {
        super.onPageFinished(view, url);
        try {
            // The activity is told first; a new Timer is created on every finished page and
            // dismisses the loader on its own thread 1500 ms later.
            mCurrentActivity.get().onPageFinished();
            // Nettoyage de la boite de waiting.
            new Timer().schedule(new TimerTask() {
                // degage le loader au bout de 1.5 seconde
                @Override
                public void run() {
                    try {
                        mCurrentActivity.get().dismissLoader();
                    } catch ( Exception ignored ) {
                        // Nothing to do
                    }
                }
            }, 1500);
        } catch ( Exception ignored ) {
            // Nothing to do
        }
    }


    /**
     * Redéfinition de l'accès au log des ressources appelées depuis une page de la {@link WebView}.
     */
    @Override
    public void onLoadResource( WebView view, String url ) {
        super.onLoadResource(view, url);
        // data: URLs carry their content inline, so they are left out of the debug log.
        if ( url != null && !url.startsWith("data:") ) {
            SdkLogging.debug(TAG, "Loading res [" + url + "]");
        }
    }


}
