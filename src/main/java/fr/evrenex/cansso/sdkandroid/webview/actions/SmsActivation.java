/*
 * SMS variant of the activation flow: the getRightsOk, getRightsOnError and refuseActivationSms
 * links end the web view with the same codes 2129, 2130 and 2128 that Activation uses.
 */
package fr.evrenex.cansso.sdkandroid.webview.actions;

import fr.evrenex.cansso.sdkandroid.util.SdkUtils;

/**
 * Activité WebView pour l'activation par sms de l'utilisateur.
 * 
 */
public class SmsActivation extends AbstractWebViewActivity {

    @Override
    public void overrideUrl(String url) {
        super.overrideUrl(url);
        if (SdkUtils.isPassLink("getRightsOk", url)) {

            // The result is set before finish so that the calling activity receives it.
            setResult(2129);
            finish();
        }

        if (SdkUtils.isPassLink("getRightsOnError", url)) {

            setResult(2130);
            finish();
        }

        if (SdkUtils.isPassLink("refuseActivationSms", url)) {

            setResult(2128);
            finish();
        }
    }
}
