package fr.evrenex.cansso.sdkandroid.webview.actions;

import fr.evrenex.cansso.sdkandroid.util.SdkUtils;

/**
 * Activité WebView pour le changement de mot de passe.
 * 
 */
public class ChangePassword extends AbstractWebViewActivity {

    @Override
    public void overrideUrl(String url) {
        // Finishes with this code only on the passwordChangeOk link; other URLs leave the activity
        // open.
        super.overrideUrl(url);
        if (SdkUtils.isPassLink("passwordChangeOk", url)) {

            setResult(2108);
            finish();
        }
    }
}
