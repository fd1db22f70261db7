package fr.evrenex.cansso.sdkandroid.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import fr.evrenex.cansso.sdkandroid.webview.actions.AbstractWebViewActivity;

import java.lang.ref.WeakReference;

/**
 * Classe de la {@link WebView}, définie avec l'agent SSO et le javascript actif. Assure la gestion des
 * pages, titres et actions de base de la WebView.
 */
@SuppressLint( { "SetJavaScriptEnabled", "AddJavascriptInterface" })
public class PassWebView extends WebView {

    // The Chrome client, the WebView client and the bridge each receive the same activity through
    // their own weak reference.
    private WeakReference<AbstractWebViewActivity> mWebViewActivity;


    /**
     * Créée une WebView en définissant l'agent SSO et en activant le javascript.
     *
     * @param context
     *         ({@link AbstractWebViewActivity} l'activité écoutant la WebView, instanciée côté client et passée en
     *         contexte à la fonction)
     *
     */
    private PassWebView( Context context ) {
        // The constructor taking a Context is private and casts its argument. Callers therefore
        // have to go through the public constructor, which accepts only an
        // AbstractWebViewActivity.
        super(context);

        mWebViewActivity = new WeakReference<>((AbstractWebViewActivity) context);

        this.setWebChromeClient(new PassWebChromeClient());
        this.setWebViewClient(new PassWebViewClient(mWebViewActivity.get()));

        WebSettings settings = this.getSettings();
        // " pass_sso" is appended to the platform's default user agent rather than replacing it.
        settings.setUserAgentString(settings.getUserAgentString() + " pass_sso");
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);

        // Exposed to page JavaScript as the global "Android"; only the @JavascriptInterface
        // methods of PassJavaScriptInterface can be called.
        this.addJavascriptInterface(new PassJavaScriptInterface(mWebViewActivity.get()), "Android");
    }

    public PassWebView( AbstractWebViewActivity context ) {
        this((Context)context);
    }

}
