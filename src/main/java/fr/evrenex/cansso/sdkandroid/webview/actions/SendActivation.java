/*
 * Finishes the web view with result 2088 once navigation reaches the sendActivationOk link; every
 * URL first goes through the base class handling.
 */
package fr.evrenex.cansso.sdkandroid.webview.actions;

import fr.evrenex.cansso.sdkandroid.util.SdkUtils;

/**
 * Activité WebView pour le terminal de l'utilisateur.
 * 
 */
public class SendActivation extends AbstractWebViewActivity {

    @Override
    public void overrideUrl(String url) {
        super.overrideUrl(url);
        if (SdkUtils.isPassLink("sendActivationOk", url)) {

            setResult(2088);
            finish();
        }
    }
}
