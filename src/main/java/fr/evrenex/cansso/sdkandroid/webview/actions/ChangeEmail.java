/*
 * Closes the email-change web view with result 2118 when navigation reaches the changeEmailOk
 * link, after the base class has handled the URL.
 */
package fr.evrenex.cansso.sdkandroid.webview.actions;

import fr.evrenex.cansso.sdkandroid.util.SdkUtils;

/**
 * Activité WebView pour le changement d'adresse e-mail.
 * 
 */
public class ChangeEmail extends AbstractWebViewActivity {

    @Override
    public void overrideUrl(String url) {
        super.overrideUrl(url);
        if (SdkUtils.isPassLink("changeEmailOk", url)) {

            setResult(2118);
            finish();
        }
    }
}
