/*
 * Closes the access-control web view with result 2068 once navigation reaches the
 * subscriberAccessControlOk link; other URLs get only the base handling.
 */
package fr.evrenex.cansso.sdkandroid.webview.actions;

import fr.evrenex.cansso.sdkandroid.util.SdkUtils;

/**
 * Activité WebView pour le contrôle d'accès.
 * 
 */
public class AccessControl extends AbstractWebViewActivity {

    @Override
    public void overrideUrl(String url) {
        super.overrideUrl(url);
        if (SdkUtils.isPassLink("subscriberAccessControlOk", url)) {

            setResult(2068);
            finish();
        }
    }
}
