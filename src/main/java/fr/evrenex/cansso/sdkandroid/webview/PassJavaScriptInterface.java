package fr.evrenex.cansso.sdkandroid.webview;

import android.webkit.JavascriptInterface;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;
import fr.evrenex.cansso.sdkandroid.util.SdkLogging;
import fr.evrenex.cansso.sdkandroid.webview.actions.AbstractWebViewActivity;

import java.lang.ref.WeakReference;

/**
 * Classe interface entre les classes java et les javascripts de la {@link android.webkit.WebView}.
 */
public class PassJavaScriptInterface {


    /** Tag de logs lié à la classe */
    public static final String TAG = "PassJsInterface";
    /**
     * Held weakly so that the page's JavaScript bridge does not keep the activity alive.
     */
    private WeakReference<AbstractWebViewActivity> mPassWebViewActivity;


    /**
     * Création de la classe JavaScript interface.
     *
     * @param passWebViewActivity
     *         (l'{@link AbstractWebViewActivity} affichant la WebView).
     */
    public PassJavaScriptInterface( AbstractWebViewActivity passWebViewActivity ) {
        this.mPassWebViewActivity = new WeakReference<>(passWebViewActivity);
    }


    /**
     * Envoi de la réponse d'authentification à l'activité.
     *
     * @param authResponse
     *         Réponse d'authentification du serveur.
     */
    @JavascriptInterface
    public void authenticate( String authResponse ) {
        // Page scripts call this as Android.authenticate(...), the name registered in PassWebView.
        // Like every @JavascriptInterface method, it runs on a WebView thread, not the UI thread.
        SdkLogging.info(TAG, "get authentication response");
        // A null response is dropped: only the info line is logged and PassManager is left
        // unchanged.
        if ( authResponse != null ) {
            // Le contenu de la réponse n'est pas journalisé : il contient des données d'authentification
            SdkLogging.debug(TAG, "Authentication response received, length=" + authResponse.length());
            PassManager.setAuthResponse(mPassWebViewActivity.get(), new AuthResponse(authResponse));
        }
    }


    /**
     * Déclenche l'appel POST entrant dans la WebView en appelant l'activité et en lui passant les paramètres
     * transmis.
     *
     * @param url
     *         (l'URL à appeler (voir détail dans la doc de {@link HttpTaskWebView})
     * @param urlParameters
     *         (les paramètres de l'appel POST sous forme d'une chaine (voir détail dans la doc de
     *         {@link HttpTaskWebView})
     */
    @JavascriptInterface
    public void post( String url, String urlParameters ) {
        SdkLogging.debug(TAG, "Submit POST on URL=[" + url + "]");
        // The loader is shown before the request starts. It is dismissed by
        // HttpTaskWebView.onPostExecute on a null page, or by PassWebViewClient.onPageFinished
        // once the result loads.
        mPassWebViewActivity.get().displayLoader();
        // A new task is needed for each call, because an AsyncTask instance can be executed only
        // once.
        new HttpTaskWebView(mPassWebViewActivity.get()).execute(url, urlParameters);
    }


    /**
     * Enregistre dans l'activité l'email rentré dans la WebView.
     *
     * @param email
     *         ({@link String} l'email entré dans la WebView)
     */
    @JavascriptInterface
    public void setEmail( String email ) {
        SdkLogging.debug(TAG, "Email récuperé depuis la webview : [" + email + "]");
        mPassWebViewActivity.get().setEmailInputValue(email);
    }

}
