/*
 * Runs a POST request off the main thread and hands the resulting page to the activity. The
 * constructor keeps a weak reference to an AbstractWebViewActivity. doInBackground asks that
 * activity's requestWebView for the HTML, using the URL and body passed to execute. onPostExecute
 * then runs on the UI thread and gives the result to loadWebview.
 */
package fr.evrenex.cansso.sdkandroid.webview;

import android.os.AsyncTask;

import fr.evrenex.cansso.sdkandroid.webview.actions.AbstractWebViewActivity;

import java.lang.ref.WeakReference;

/**
 * Classe utilisée pour faire les appels en POST du javascript via la classe {@link PassJavaScriptInterface}.
 */
public class HttpTaskWebView extends AsyncTask<String, Void, String> {

    private WeakReference<AbstractWebViewActivity> mWebViewActivity;

    /**
     * Instancie les weak-references.
     *
     * @param webViewActivity
     *         ({@link WeakReference})
     */
    public HttpTaskWebView( AbstractWebViewActivity webViewActivity ) {
        this.mWebViewActivity = new WeakReference<>(webViewActivity);
    }

    /**
     * Fait l'appel POST demandé.
     * <p>
     * Paramètres :
     * <ol>
     * <li><b>params[0]</b> : URL de la requête</li>
     * <li><b>params[1]</b> : Paramètres de la requête</li>
     * </ol>
     *
     * @param params
     *         (deux chaines, voir ci-dessus)
     * @return (une {@link String}, la page HTML affichée en WebView)
     */
    @Override
    protected String doInBackground( String... params ) {
        // params must hold at least two entries, the URL and then the request parameters; with
        // fewer, the array access throws ArrayIndexOutOfBoundsException.
        String html = mWebViewActivity.get().requestWebView(params[0], params[1]);
        return html;
    }

    /**
     * Charge la page HTML dans la WebView. Si la page est {@code null}, on ferme d'abord la boîte de dialogue de
     * chargement en cours.
     *
     * @param result
     *         (une {@link String}, la page HTML affichée en WebView)
     */
    @Override
    protected void onPostExecute( String result ) {
        AbstractWebViewActivity activity = mWebViewActivity.get();
        // The activity may have been collected while the request ran, and in that case the result
        // is dropped.
        if ( activity == null ) {
            return;
        }
        // A null result still reaches loadWebview, but only after the loader has been dismissed
        // here.
        if ( result == null ) {
            activity.dismissLoader();
        }
        activity.loadWebview(result);
    }

}
