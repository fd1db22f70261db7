/*
 * Signs the user out without showing a view: it clears the profiles cache, calls SdkUtils to log
 * out only when PassManager reports an identified user, sets a result code for the caller and
 * finishes at once.
 */
package fr.evrenex.cansso.sdkandroid.webview.actions;

import android.app.Activity;
import android.os.Bundle;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.util.SdkLogging;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;
import fr.evrenex.cansso.sdkandroid.ws.ProfilesCache;

/**
 * Activité pour la déconnexion : nettoie le cache.
 */
public class LogoutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isDisconnected = false;

        // On vide le cache dans tout les cas
        ProfilesCache.clearCache(this);
        // This default result is kept only when no user is identified; the branch below replaces
        // it with 2258 on a successful logout, or with 2049 when logoutUserFromSdk returns false.
        setResult(2259);

        if (PassManager.isIdentified(this)) {
            // Nous enregistrons la déconnexion dans le SDK Android
            isDisconnected = SdkUtils.logoutUserFromSdk(getApplicationContext());
            if (isDisconnected) {
                setResult(2258);
            } else {
                setResult(2049);
            }
        }

        if (isDisconnected) {
            SdkLogging.info("PassSdkManager", "Déconnexion de l'utilisateur réussie.");
        } else {
            SdkLogging.info("PassSdkManager", "Aucun utilisateur identifié. Impossible de déconnecter l'utilisateur.");
        }

        finish();
    }
}
