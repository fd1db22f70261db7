/*
 * Ends the activation web view when navigation reaches one of three links, mapping rightsOk,
 * rightsError and refuseActivation to results 2129, 2130 and 2128.
 */
package fr.evrenex.cansso.sdkandroid.webview.actions;

import fr.evrenex.cansso.sdkandroid.util.SdkUtils;

/**
 * Activité WebView pour l'activation sur le terminal.
 * 
 */
public class Activation extends AbstractWebViewActivity {

    @Override
    public void overrideUrl(String url) {
        super.overrideUrl(url);
        if (SdkUtils.isPassLink("rightsOk", url)) {

            setResult(2129);
            finish();
        }

        // These are separate ifs rather than an else chain, so each URL is tested against every
        // link after the base handling.
        if (SdkUtils.isPassLink("rightsError", url)) {

            setResult(2130);
            finish();
        }

        if (SdkUtils.isPassLink("refuseActivation", url)) {

            setResult(2128);
            finish();
        }
    }
}
