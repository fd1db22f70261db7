/*
 * Lost-password web view: it finishes with result 2078 on the lostPasswordOk link. When the intent
 * carries an "email" extra, it fills the sso-email field after each page load by running a script
 * through evalJs.
 */
package fr.evrenex.cansso.sdkandroid.webview.actions;

import fr.evrenex.cansso.sdkandroid.util.SdkLogging;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;

/**
 * Activité WebView pour la récupération de mot de passe.
 * 
 */
public class LostPassword extends AbstractWebViewActivity {

    @Override
    public void overrideUrl(String url) {
        super.overrideUrl(url);
        if (SdkUtils.isPassLink("lostPasswordOk", url)) {

            setResult(2078);
            finish();
        }
    }

    @Override
    public void onPageFinished() {
        super.onPageFinished();
        if (getIntent().hasExtra("email")) {

            String email = getIntent().getStringExtra("email");
            // Échappe l'e-mail avant de l'insérer dans une chaîne JavaScript
            String escapedEmail = email == null ? null : email.replace("\\", "\\\\").replace("'", "\\'");
            // Escaping backslashes first keeps the backslashes added for quotes from being
            // doubled; an email a\b'c becomes a\\b\'c inside the single-quoted JavaScript string.
            String jsQuery = "document.getElementById('sso-email').setAttribute('value','" + escapedEmail + "');";

            SdkLogging.debug("PassWebViewActivity", "Placement de l'e-mail [" + email
                    + "] dans la page de réinitialisation de mot de passe : [" + jsQuery + "]");

            evalJs(jsQuery);
        }
    }
}
