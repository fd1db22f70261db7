package fr.evrenex.cansso.sdkandroid.webview.actions;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;

/**
 * Activité WebView pour la création du profil.
 * 
 */
public class RegistrationActivity extends AbstractWebViewActivity {

    @Override
    public void overrideUrl(String url) {
        super.overrideUrl(url);

        // L'utilisateur veut s'identifier plutôt que de s'enregistrer
        if (SdkUtils.isPassLink("authentication", url)) {

            PassManager.displayAuthenticationView(this, null, this.getCodeActivity(), null);
        } else if (SdkUtils.isPassLink("registrationOk", url)) {

            setResult(2098);
            finish();
        }
    }
}
