/*
 * Adjusts the pages loaded in the WebView using static flags. On each progress update it can
 * inject scripts that hide the first "gpConnect" and "fbConnect" elements. On TV, once loading
 * reaches 100, it schedules focus on the input fields and then the soft keyboard through a shared
 * handler. It also routes page console messages into SdkLogging by level. Because the flags are
 * static, setting one changes the behaviour of every instance of this client.
 */
package fr.evrenex.cansso.sdkandroid.webview;

import android.content.Context;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import fr.evrenex.cansso.sdkandroid.util.SdkLogging;

/**
 * Client Chrome de la WebView : masque les boutons de connexion partenaires, place le focus sur les champs de saisie
 * sur TV et relaie les logs JavaScript.
 */
public class PassWebChromeClient extends WebChromeClient {

    /** Chaine de caractère identifiant la classe, utilisée pour les logs */
    public static final String TAG = "PassWebChromeClient";

    /**
     * Read on every progress update; when true, a load reaching 100 triggers the delayed focus and
     * keyboard sequence.
     */
    public static boolean isTv = false;

    /**
     * When set, every progress update, not only the final one, re-sends the script that hides the
     * first element with class "gpConnect".
     */
    public static boolean hidePartnersGP = false;
    public static boolean hidePartnersFB = false;

    private static final String focusSsoEmail = "javascript:document.getElementById('sso-email').focus();";
    private static final String focusSsoOldPassword = "javascript:document.getElementById('sso-old-password').focus();";

    /**
     * Created without a looper argument during class initialisation, so it posts to the looper of
     * the thread that first loads this class.
     */
    private static final Handler handler = new Handler();

    /**
     * Masque les boutons partenaires demandés et, sur TV, une fois la page chargée, donne le focus aux champs de
     * saisie puis affiche le clavier.
     */
    @Override
    public void onProgressChanged( final WebView webView, int progress ) {

        if( hidePartnersGP ){
            String javascriptFr = "javascript:document.getElementsByClassName(\"gpConnect\")[0].setAttribute(\"style\",\"display:none;\");";
            webView.loadUrl(javascriptFr);
        }

        if( hidePartnersFB ){
            String javascriptES = "javascript:document.getElementsByClassName(\"fbConnect\")[0].setAttribute(\"style\",\"display:none;\");";
            webView.loadUrl(javascriptES);
        }

        // Both delays count from the update that reaches 100: focus comes after 1500 ms and the
        // keyboard 500 ms later, so about 2 s in all.
        if (progress >= 100 && isTv) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.requestFocus();
                    // The old password field is focused before the email field, so on a page with
                    // both fields the email field ends up with the focus.
                    webView.loadUrl(focusSsoOldPassword);
                    webView.loadUrl(focusSsoEmail);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) webView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // SHOW_FORCED asks for the keyboard even though the focus came from a
                            // script rather than a user touch.
                            imm.showSoftInput(webView, InputMethodManager.SHOW_FORCED);
                        }
                    }, 500);
                }
            }, 1500);
        }
    }


    @Override
    public boolean onConsoleMessage( ConsoleMessage consoleMessage ) {
        String msg = "JS log : " + consoleMessage.message();
        // TIP and LOG share the info level, and only ERROR adds the script source and line, e.g.
        // "JS log : x @ [page.js : 12]".
        switch (consoleMessage.messageLevel()) {
            case DEBUG:
                SdkLogging.debug(TAG, msg);
                break;
            case TIP:
            case LOG:
                SdkLogging.info(TAG, msg);
                break;
            case WARNING:
                SdkLogging.warn(TAG, msg);
                break;
            case ERROR:
                SdkLogging.error(TAG, msg + " @ [" + consoleMessage.sourceId() + " : " + consoleMessage.lineNumber() + "]");
                break;
            default:
                break;
        }
        // Returning true marks the message as handled, so the WebView does not log it again
        // itself.
        return true;
    }

}
