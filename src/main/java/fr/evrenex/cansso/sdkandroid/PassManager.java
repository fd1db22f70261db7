package fr.evrenex.cansso.sdkandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import fr.evrenex.cansso.sdkandroid.oauth2wv.OAuth2WebViewActivity;
import fr.evrenex.cansso.sdkandroid.protocol.Partner;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;
import fr.evrenex.cansso.sdkandroid.response.Profile;
import fr.evrenex.cansso.sdkandroid.response.UserData;
import fr.evrenex.cansso.sdkandroid.util.ConnectionUtils;
import fr.evrenex.cansso.sdkandroid.util.PassAlertDialog;
import fr.evrenex.cansso.sdkandroid.util.SdkLogging;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;
import fr.evrenex.cansso.sdkandroid.webview.WebViewDefinition;
import fr.evrenex.cansso.sdkandroid.webview.actions.LogoutActivity;
import fr.evrenex.cansso.sdkandroid.webview.actions.SdkProtocolActivity;
import fr.evrenex.cansso.sdkandroid.webview.actions.SendActivation;
import fr.evrenex.cansso.sdkandroid.ws.PassApiClient;
import fr.evrenex.cansso.sdkandroid.ws.ProfileApiClient;
import fr.evrenex.cansso.sdkandroid.ws.ProfilesCache;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cette classe permet de gérer tous les traitements liés au pass. Les méthodes disponibles permettent principalement :<br />
 *     <ul>
 *         <li>de lancer des Webviews</li>
 *         <li>d'appeler les webservices</li>
 *         <li>de manipuler les réponses d'authentification</li>
 *     </ul>
 *
 */
public class PassManager {

    /** Le tag utilisé pour les traces internes au SDK manager */
    public static final String TAG_SDK_MANAGER = "PassSdkManager";

    public static final int SDK_BASE_CODE = 2048;

    private static AuthResponse sAuthResponse = null;

    private static Profile sCurrentProfile = null;

    private static PassSdkConfig sPassSdkConfig = null;

    private PassManager() {}; // Classe helper, ne pas pouvoir faire d'instance


    /** Les codes de retour de l'initialisation du SDK. */
    public enum SdkStartResponse {
        /** Le rafraichissement de l'identité s'est bien passé et le SDK est ok à ce niveau-là  */
        OK_REFRESHED_IDENTITY,
        /** L'identité n'a pas été rafraichie, mais le SDK est ok à ce niveau-là. Cela concerne les utilisateurs anonymes  */
        OK_ANONYMOUS,
        /** Le SDK a bien été initialisé, mais il n'a pas pu rafraichir l'identité */
        KO_IDENTITY_NOT_REFRESHED,
        /** Le SDK ne s'est pas initialisé, car le périphériqué n'est pas connecté au réseau */
        KO_NO_NETWORK,
        /** Le SDK ne s'est pas initialisé, car une erreur réseau s'est produite */
        KO_NETWORK_ERROR,
        /** Le SDK ne s'est pas initialisé, car une erreur système s'est produite */
        KO_SYSTEM_NOT_AVAILABLE
    }

    /**
     * Initialise le SDK pour un support donné.<br/>
     * L'initialisation du SDK appelle createToken afin de rafraichir les données d'identité locale :
     * <pre>
     *     - Si un utilisateur était préalablement authentifié lors d'une utilisation précédente du SDK, les données
     *       de son identité utilisateur sont rafraichies.
     *     - Si aucun utilisateur n'est préalablement authentifié, le SDK est initialisé sans cet appel réseau.
     * </pre>
     * Le code de retour de la méthode permet de prendre connaissance de l'état de l'identité de l'abonné dans le SDK.
     *
     * @param context le context applicatif
     * @param passSdkConfig la configuration du SDK.
     * @return Le code de réponse du SDK (ne regarder que les codes OK_ car l'utilisateur pourra de toutes façons être loggé ensuite)
     */
    public static SdkStartResponse passSDKStart(Context context, PassSdkConfig passSdkConfig) {

        // The configuration is stored first because the restored identity and every later call
        // read it from the static field.
        setPassSdkConfig(context, passSdkConfig);

            // Rebuilds the last saved identity from shared preferences and the serialized user
            // data, or gives null when nothing usable was saved.
            AuthResponse authResponse = getAuthResponseFromAppData(context);

            if(authResponse!=null) {
                // A COS identity is refreshed with its passToken, any other with its passId; both
                // go through the same private start path.
                if (authResponse.isCos()) {
                    return passSdkStart(context, authResponse.getPassToken());
                } else {
                    return passSdkStart(context, authResponse.getPassId());
                }
            } else {
                // With no saved identity the start completes without a network call and reports
                // OK_ANONYMOUS.
                return passSdkStart(context, null);
            }
    }

    /**
     * Initialise le SDK pour un support donné.<br/>
     * L'initialisation du SDK appelle createToken afin de rafraichir les données d'identité locale :
     * <pre>
     *     - Si un passId est fourni, les données de l'identité utilisateur sont rafraichies.
     *     - Sinon, le SDK est initialisé sans cet appel réseau.
     * </pre>
     * Le code de retour de la méthode permet de prendre connaissance de l'état de l'identité de l'abonné dans le SDK.
     *
     * @param context context applicatif
     * @param passSdkConfig la configuration du SDK.
     * @param passId le passId actuel auprès du SDK
     * @return Le code de réponse du SDK (ne regarder que les codes SdkStartResponse.OK_* car l'utilisateur pourra de toutes façons être loggé ensuite)
     */
    public static SdkStartResponse passSdkStart(Context context, PassSdkConfig passSdkConfig, String passId) {

        // Same order as passSDKStart: the configuration must be set before the private start reads
        // sPassSdkConfig.
        setPassSdkConfig(context, passSdkConfig);

        return passSdkStart(context, passId);
    }

    /**
     * Initialise le SDK (voir documentation de la méthode statique associée sans le passId)
     *
     * @param context le context applicatif
     * @param passId le passId actuel auprès du SDK
     * @return Le code de réponse du SDK
     */
    private static SdkStartResponse passSdkStart(Context context, String passId) {
        // Shared start path: every failure, including one raised while installing the SSL context,
        // ends as KO_SYSTEM_NOT_AVAILABLE instead of reaching the caller.
        SdkLogging.info(TAG_SDK_MANAGER, "Start initialzing SDK");
        SdkStartResponse sdkStartResponse;

        try {
            // Installation du keystore ssl
            ConnectionUtils.initializeSslContext(context);
            SdkLogging.info(TAG_SDK_MANAGER, String.valueOf(sPassSdkConfig));
            // Rafraichissement de l'identité
            sdkStartResponse = createTokenStartingSdk(context, sPassSdkConfig, passId);

        } catch (Exception e) {
            SdkLogging.error(TAG_SDK_MANAGER, "Fail initialize SDK : ", e);
            // Any exception thrown here, whether from the SSL setup or the token refresh, is
            // reported as a system error, not a network one.
            sdkStartResponse = SdkStartResponse.KO_SYSTEM_NOT_AVAILABLE;
        }
        return sdkStartResponse;
    }

    /**
     * Records the app type and platform in shared preferences, and clears the stored user when
     * either differs from the values saved by the previous start.
     */
    private static void setPassSdkConfig(Context context, PassSdkConfig passSdkConfig) {
        // Sauvegarde de la configuration
        sPassSdkConfig = passSdkConfig;

        // Changement d'application
        String oldAppType = SdkUtils.getSharedPreference(context, "appType", null);
        // A null saved value means a first start, so that side never counts as a change.
        String oldPlatform = SdkUtils.getSharedPreference(context, "platform", null);
        // Either a changed app type or a changed platform is enough to enter the clean-up below.
        if ((oldAppType != null && !oldAppType.equals(passSdkConfig.getConfigAppType().name()))
                || (oldPlatform != null && !oldPlatform.equals(passSdkConfig.getConfigPlatform().name()))){

            // Suppression des parametres de l'utilisateur
            try {

                // The user is kept only when moving between MYCANAL_FRANCE and MYCANAL_FRANCE_V2;
                // any other change logs the user out.
                switch (PassSdkConfig.AppType.valueOf(oldAppType)) {
                    case MYCANAL_FRANCE:
                    case MYCANAL_FRANCE_V2: {
                        if (passSdkConfig.getConfigAppType() != PassSdkConfig.AppType.MYCANAL_FRANCE
                                && passSdkConfig.getConfigAppType() != PassSdkConfig.AppType.MYCANAL_FRANCE_V2)
                            SdkUtils.logoutUserFromSdk(context);
                        else
                            SdkLogging.info(TAG_SDK_MANAGER, "On ne logout pas l'utilisateur");
                    }
                    break;
                default:
                    SdkUtils.logoutUserFromSdk(context);
                    break;
                }
            } catch (Exception e) {}
        }
        // Written on every start so that the next start compares against the current
        // configuration.
        SdkUtils.setSharedPreference(context, "appType", passSdkConfig.getConfigAppType().name());
        SdkUtils.setSharedPreference(context, "platform", passSdkConfig.getConfigPlatform().name());
    }

    /**
     * Permet de retourner la version du SDK
     *
     * @param context le context applicatif
     * @return la version du SDK
     */
    public static String getVersion(Context context) {
        return SdkUtils.getResStr(context, "passSdk.VERSION");
    }

    /**
     * Stocke la réponse d'authentification en mémoire de l'application et sur le filesystem.
     *
     * Noter que si la réponse est null, cela permet de la détruire en interne (via un logout)
     *
     * @param context le context applicatif, nécessaire pour accéder au système de fichier
     * @param authResponse la réponse d'authentification que l'on souhaite sauvegarder
     * @return true si la réponse d'authentification a été mémorisé en interne
     */
    public static boolean setAuthResponse(Context context, AuthResponse authResponse) {
        // Returns true only when a successful response was stored in memory and saved, or when a
        // null response cleared the stored one.
        boolean result = false;
        if (authResponse != null) {
            Throwable sdkError = null;
            if(authResponse.getSdkError()!=null) {
                sdkError = authResponse.getSdkError();
            }
            // A response carrying an SDK error is never stored and the current identity is left as
            // is.
            if(sdkError!=null) {
                // IOException is logged as a network problem; any other throwable as an unexpected
                // error.
                if (sdkError instanceof IOException) {
                    // Erreur réseau
                    SdkLogging.warn(TAG_SDK_MANAGER, "Erreur réseau, pas de sauvegarde de l'authResponse. ", sdkError);
                } else {
                    // Exception imprévue générée par le SDK
                    SdkLogging.error(TAG_SDK_MANAGER, "Erreur imprévue, pas de sauvegarde de l'authResponse. ", sdkError);
                }
            } else if (authResponse.isSuccess()) {
                // Memory first, then the cookie, since setPassIdAsCookie reads the passId back
                // through getAuthResponse.
                sAuthResponse = authResponse;
                setPassIdAsCookie(context);
                result = true;
                saveAuthResponse(context, authResponse);
            } else {
                // Arrays.binarySearch needs the resource array passSdk_logout_on_api_errorCodes
                // sorted in ascending order, or listed codes may be missed.
                if (Arrays.binarySearch(SdkUtils.getResIntegerArray(context, "passSdk_logout_on_api_errorCodes"), authResponse.getErrorCode()) >= 0) {
                    SdkLogging.warn(TAG_SDK_MANAGER, "Le serveur a renvoyé l'erreur [" + authResponse.getErrorMessage() + "], la réponse n'est pas stockée et on supprime les données de l'utilisateur");
                    // A listed server error code wipes the stored user; any other error keeps the
                    // previous identity.
                    SdkUtils.logoutUserFromSdk(context);
                } else {
                    SdkLogging.warn(TAG_SDK_MANAGER, "Le serveur a renvoyé l'erreur [" + authResponse.getErrorMessage() + "], la réponse n'est pas stockée.");
                }
            }
        } else {
            // A null argument clears both the memory copy and the saved files and preferences.
            sAuthResponse = null;
            saveAuthResponse(context, null);
            result = true;
        }
        return result;
    }

    /**
     * Créé un nouveau token utilisateur à l'initialisation du SDK (passSdkStart).<br/>
     * Les codes de réponse suivants définissent l'état de l'identité de l'utilisateur dans le SDK :
     * <pre>
     *     - OK_REFRESHED_IDENTITY : le rafraichissement du token a été fait
     *     - OK_ANONYMOUS : l'utilisateur n'était pas identifié auprès du SDK, ou aucun token n'a été demandé
     *     - KO_IDENTITY_NOT_REFRESHED : le serveur a renvoyé une erreur, la réponse n'a pas été sauvegardée
     *     - KO_NO_NETWORK : le rafraichissement du token n'a pas été fait, car il n'y a pas de réseau
     *     - KO_NETWORK_ERROR : le rafraichissement du token n'a pas été fait, car on a rencontré une erreur de connexion
     *     - KO_SYSTEM_NOT_AVAILABLE : le rafraichissement du token n'a pas été fait, à cause d'une autre erreur
     * </pre>
     *
     * @param context le context applicatif
     * @param passSdkConfig la config applicative du SDK
     * @param passId le p@ss ID de l'abonné
     * @return le code de réponse à la connexion
     */
    private static SdkStartResponse createTokenStartingSdk(Context context, PassSdkConfig passSdkConfig, String passId) {
        // Maps the token refresh outcome to a SdkStartResponse; only a stored successful answer
        // gives OK_REFRESHED_IDENTITY.
        SdkStartResponse sdkStartResponse;
        AuthResponse authResponse = null;
        // No passId means no network call and an anonymous start.
        if (!SdkUtils.isEmptyString(passId)){

            // The offline check comes before any request, so an offline start with a known passId
            // gives KO_NO_NETWORK.
            if (SdkUtils.isOnline(context)) {
                SdkLogging.info(TAG_SDK_MANAGER, "Un passId est présent, appel à createToken afin de rafraichir l'identité utilisateur.");

                // The app type picks the createToken variant; an app type not listed leaves
                // authResponse null.
                switch (passSdkConfig.getConfigAppType()) {

                    case MYCANAL_SUISSE:
                    case D8:
                    case MYCANAL_FRANCE:
                    case MYCANAL_FRANCE_V2:
                    case CANALPLAY:
                        // Synchronous call with no callback, so authResponse holds the answer when
                        // it returns.
                        authResponse = PassApiClient.createToken(context, passSdkConfig, passId, null, false, true);
                        break;
                    case MYCANAL_COS:
                        // The value handed in as passId is the passToken when the saved identity
                        // is COS.
                        authResponse = PassApiClient.createTokenCos(context, passSdkConfig, passId, null, true);
                        break;
                    default:
                        SdkLogging.error(TAG_SDK_MANAGER, "Le type de CreateToken [" + passSdkConfig.getConfigAppType() + "] n'est pas géré!");
                        break;
                }

                Throwable channelError = null;
                // The SDK error is read only once the response is known to be non null.
                if (authResponse != null && authResponse.getSdkError() != null) {
                    channelError = authResponse.getSdkError();
                }
                if (authResponse != null) {
                    if (channelError != null) {
                        // IOException means the connection failed; any other throwable is a system
                        // error.
                        if (channelError instanceof IOException) {
                            sdkStartResponse = SdkStartResponse.KO_NETWORK_ERROR;
                        } else {
                            sdkStartResponse = SdkStartResponse.KO_SYSTEM_NOT_AVAILABLE;
                        }
                    } else {
                        // setAuthResponse returns false for a server error answer, which becomes
                        // KO_IDENTITY_NOT_REFRESHED.
                        if (setAuthResponse(context, authResponse)) {
                            sdkStartResponse = SdkStartResponse.OK_REFRESHED_IDENTITY;
                        } else {
                            SdkLogging.error(TAG_SDK_MANAGER, "Code d'erreur récupéré : [" + authResponse.getErrorCode() + ": " + authResponse.getErrorMessage() + "]. Pas de sauvegarde de la réponse d'authentification.");
                            sdkStartResponse = SdkStartResponse.KO_IDENTITY_NOT_REFRESHED;
                        }
                    }
                } else {
                    // Reached when the app type has no createToken branch: no answer was received,
                    // so the start is treated as anonymous.
                    sdkStartResponse = SdkStartResponse.OK_ANONYMOUS;
                }

            } else {
                sdkStartResponse = SdkStartResponse.KO_NO_NETWORK;
            }

        } else {
            sdkStartResponse = SdkStartResponse.OK_ANONYMOUS;
        }
        return sdkStartResponse;
    }

    /**
     * Permet de déconnecter un utilisateur du SDK et de l'application.
     * Cette déconnexion passe par une activity.
     *
     * @param fromActivity l'activity à partir de laquelle on demande la déconnexion (pas null)
     */
    public static void logoutUserFromApp(Activity fromActivity) {
        logoutUserFromApp(fromActivity, null);
    }

    /**
     * Permet de déconnecter un utilisateur du SDK et de l'application.
     * Cette déconnexion passe par une activity.
     *
     * @param context l'activity à partir de laquelle on demande la déconnexion (pas null)
     * @param fragment le fragment depuis lequel est faite la demande, ou null
     */
    public static void logoutUserFromApp(Activity context, Fragment fragment) {
        // 2069 is the request code used when the caller gives none.
        logoutUserFromApp(context, fragment, 2069);
    }

    /**
     * Permet de déconnecter un utilisateur du SDK et de l'application.
     * Cette déconnexion passe par une activity.
     *
     * @param fromActivity l'activity à partir de laquelle on demande la déconnexion (pas null)
     * @param requestCode le code de retour attendu en retour de la déconnexion
     */
    public static void logoutUserFromApp(Activity fromActivity, int requestCode) {
        logoutUserFromApp(fromActivity, null, requestCode);
    }

    /**
     * Permet de déconnecter un utilisateur du SDK et de l'application.
     * Cette déconnexion passe par une activity.
     *
     * @param fromActivity l'activity à partir de laquelle on demande la déconnexion (pas null)
     * @param fromFragment le fragment depuis lequel est faite la demande, ou null
     * @param requestCode le code de retour attendu en retour de la déconnexion
     */
    public static void logoutUserFromApp(Activity fromActivity, Fragment fromFragment, int requestCode) {
        // The logout is carried out by LogoutActivity; the result comes back through
        // onActivityResult with this request code.
        startIntent(fromActivity, new Intent(fromActivity, LogoutActivity.class), requestCode, fromFragment);
    }

    /**
     * Permet de savoir si un utilisateur est authentifié auprès du SDK :
     * il possède des données utilisateur dont le niveau d'authentification est au moins 2.
     *
     * @param context le context applicatif
     * @return true si l'utilisateur est authentifié auprès du SDK
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean isAuthenticated(Context context) {
        // getAuthResponse is non null whenever hasUserData is true, so getUserData() can be called
        // here; users with level below 2 are not authenticated.
        return hasUserData(context) && getAuthResponse(context).getUserData().getAuth_level() >= 2;
    }

    /**
     * Méthode qui indique si l'utilisateur est identifié : il possède un passId ou un passToken, et un accountId positif.
     *
     * @param context le context applicatif
     * @return true si l'utilisateur est identifié auprès du SDK
     */
    public static boolean isIdentified(Context context) {
        // Identified needs a passId or a passToken plus an accountId above 0; getAccountId gives
        // -1 when there is no user data.
        boolean hasPassId = !SdkUtils.isEmptyString(getPassId(context));
        boolean hasPassToken = !SdkUtils.isEmptyString(getPassToken(context));
        boolean hasAccountId = getAccountId(context) > 0;
        return (hasPassId || hasPassToken) && hasAccountId;
    }

    /**
     * getAuthResponse may reload sAuthResponse from the app data, so sAuthResponse is read only
     * after that call.
     */
    private static boolean hasUserData(Context context) {
        return getAuthResponse(context) != null && sAuthResponse.getUserData() != null;
    }

    /**
     * Permet d'ajouter le p_pass_token en cookie, sur le domaine de l'URL d'authentification
     * correspondant à l'environnement de configuration du SDK.
     *
     * @param context le context applicatif
     */
    public static void setPassIdAsCookie(Context context) {
        // The cookie value is the passId, despite the variable name.
        String passToken = getPassId(context);
        if(!SdkUtils.isEmptyString(passToken)) {
            // The domain comes from the auth URL of the configured environment, so the WebViews of
            // that environment receive the cookie.
            String baseUrl = SdkUtils.getEnvRelatedResStr(context, "passSdk.auth_url.%ENV%");
            String domain = SdkUtils.getDomain(baseUrl);
            String cookie = "p_pass_token=" + passToken + "; domain=" + domain + "; path=/";
            SdkLogging.debug(TAG_SDK_MANAGER, "Placement du [p_pass_token] sur le domaine ["+domain+"]...");

            // CookieSyncManager is started around the write so the cookie is flushed to persistent
            // storage on older WebView versions.
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieSyncManager.startSync();
            // Cookies must be accepted or setCookie has no effect.
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(baseUrl, cookie);
            cookieSyncManager.stopSync();
        } else {
            SdkLogging.warn(TAG_SDK_MANAGER, "Le passId est null");
        }
    }

    // Stockage de la réponse d'authentification
    // - en mémoire dans l'application
    // - dans des fichiers de l'application pour conserver l'authentification entre chaque session de l'application

    private static void saveAuthResponse(Context context, AuthResponse authResponse) {
        // Only IOException is caught; the preferences are written before the file, so a failed
        // file write still leaves passId and passToken saved.
        try {
            if (authResponse != null) {
                SdkLogging.info(TAG_SDK_MANAGER, "Sauvegarde des données de l'utilisateur.");
                // passId and passToken go to shared preferences, user data to a private serialized
                // file; getAuthResponseFromAppData reads back the same keys and file name.
                SdkUtils.setSharedPreference(context, "passId", authResponse.getPassId());
                SdkUtils.setSharedPreference(context, "passToken", authResponse.getPassToken());
                // MODE_PRIVATE restricts the file to this application; each save replaces the
                // previous content.
                FileOutputStream fos = context.openFileOutput("userData.ser", Context.MODE_PRIVATE);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                // UserData must stay Serializable, and changing its class can make older saved
                // files unreadable (ClassNotFoundException or IOException on read).
                oos.writeObject(authResponse.getUserData());
                oos.flush();
                if (fos != null) {
                    fos.close();
                }
                oos.close();
            } else {
                SdkLogging.info(TAG_SDK_MANAGER, "Suppression des données de l'utilisateur.");
                SdkUtils.removeSharedPreference(context, "passId");
                SdkUtils.removeSharedPreference(context, "passToken");
                // Deleting a missing file is not an error, so clearing twice is harmless.
                context.deleteFile("userData.ser");
            }
        } catch (IOException e) {
            SdkLogging.error(TAG_SDK_MANAGER, "Erreur lors de la serialisation de la réponse d'authentification : " + e.getMessage(), e);
        }
    }

    /**
     * Returns sAuthResponse, so the result is non null only when the rebuilt response was accepted
     * by setAuthResponse or a previous one was already in memory.
     */
    private static AuthResponse getAuthResponseFromAppData(Context context) {
        try {
            String passId = SdkUtils.getSharedPreference(context, "passId", null);
            String passToken = SdkUtils.getSharedPreference(context, "passToken", null);

            UserData userData = null;
            if(context != null){
                // The file list is scanned rather than opening the file directly, so a missing
                // file is skipped instead of raising FileNotFoundException.
                String[] list = context.fileList();
                if(list != null && list.length > 0) {

                    for(String file : list){
                        if("userData.ser".equals(file)){
                            SdkLogging.info(TAG_SDK_MANAGER, "Read authResponse from application data");
                            FileInputStream fis = context.openFileInput(file);
                            ObjectInputStream ois = new ObjectInputStream(fis);
                            // The cast assumes the file was written by saveAuthResponse; another
                            // type raises ClassCastException, which is not caught here.
                            userData = (UserData) ois.readObject();
                            ois.close();
                            fis.close();
                        }
                    }
                }

                // A saved passId or passToken alone is enough to rebuild the response, even with
                // no user data file.
                if(!SdkUtils.isEmptyString(passId) || !SdkUtils.isEmptyString(passToken)) {
                    // Goes through setAuthResponse, which also resaves the data and places the
                    // cookie.
                    setAuthResponse(context, new AuthResponse(passId, passToken, userData));
                }
            }
            return sAuthResponse;

        } catch (IOException e) {
            SdkLogging.error(TAG_SDK_MANAGER, "Erreur lors de lecture de l'authResponse sauvée : ", e);
        } catch (ClassNotFoundException e) {
            SdkLogging.error(TAG_SDK_MANAGER, "L'authResponse en mémoire n'est pas au format prévu : ", e);
        }
        // Reached after a read or format error; the stored files are left in place.
        return null;
    }

    // Lance soit une activity soit un fragment, selon le nature du fromActivity/fromFragment
    private static void startIntent(Activity fromActivity, Intent intent, int requestCode, Fragment fromFragment) {
        // The fragment is preferred so the result is delivered to its own onActivityResult.
        if(fromFragment!=null) {
            fromFragment.startActivityForResult(intent, requestCode);
        } else {
            fromActivity.startActivityForResult(intent, requestCode);
        }
    }

    // Basic method to display a WebView
    private static void openWebView(Activity fromActivity, Fragment fromFragment, WebViewDefinition webViewDefinition, int requestCode, Map<String, Serializable> additionalDatas) {

        // Every WebView gets the same base extras from the current configuration; passSdkStart
        // must have run or sPassSdkConfig is null.
        Intent intent = new Intent(fromActivity, webViewDefinition.getWebViewClass());
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("skin", sPassSdkConfig.getConfigAppType().getTheme());
        intent.putExtra("webview", webViewDefinition);
        intent.putExtra("platform", sPassSdkConfig.getConfigAppType());
        intent.putExtra("media", sPassSdkConfig.getMedia());
        intent.putExtra("vect", sPassSdkConfig.getVect());
        // Extra entries are added last, so a key equal to a base extra replaces it.
        if (additionalDatas != null) {
            for (Map.Entry<String, Serializable> entry : additionalDatas.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        startIntent(fromActivity, intent, requestCode, fromFragment);
    }

    /**
     * Effectue un appel à la vue utilisateur WebView d'envoi de l'activation, ouverte en POST.
     *
     * @param fromActivity l'activity à partir de laquelle on demande l'affichage de la WebView (pas null)
     * @param fromFragment le fragment depuis lequel est faite la demande d'affichage dans le cas d'un affichage avec des fragments
     * @param requestCode le code de retour attendu en retour de vue
     */
    public static void displaySendActivation(Activity fromActivity, Fragment fromFragment, int requestCode){

        // Same extras as openWebView, plus an internal parameter and a POST method for the
        // SendActivation view.
        Intent intent = new Intent(fromActivity, SendActivation.class);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("skin", sPassSdkConfig.getConfigAppType().getTheme());
        intent.putExtra("webview", WebViewDefinition.Pass.SendActivation);
        intent.putExtra("platform", sPassSdkConfig.getConfigAppType());
        intent.putExtra("media", sPassSdkConfig.getMedia());
        intent.putExtra("vect", sPassSdkConfig.getVect());
        intent.putExtra("p@ssSdkInternRequiredParam_321", 2052);
        intent.putExtra("methodRequest", "POST");
        startIntent(fromActivity, intent, requestCode, fromFragment);

    }

    /**
     * Effectue un appel à la vue utilisateur d'authentification.
     * Cela concerne les abonnés et les prospects.
     * @param fromActivity l'activité à partir de laquelle on demande l'affichage de la WebView (pas null)
     * @param requestCode le code de retour attendu en retour de la vue
     * @param email si non null, le champ e-mail sera pré-rempli avec cette valeur
     */
    public static void displayAuthenticationView(Activity fromActivity, Fragment fromFragment, int requestCode, String email){
        SdkLogging.debug(TAG_SDK_MANAGER, "Demande d'ouverture de la webview d'authentification." );

        // The email extra is added only when non null; an empty string is still sent here, unlike
        // the lost password view.
        Map<String, Serializable> additionalDatas = new HashMap<>();
        if(email != null){
            additionalDatas.put("email", email);
        }
        openWebView(fromActivity, fromFragment, WebViewDefinition.Pass.Authentication, requestCode, additionalDatas );

    }

    /**
     * Effectue un appel à la vue utilisateur d'authentification COS.
     * Cela concerne les abonnés et les prospects.
     * @param fromActivity l'activité à partir de laquelle on demande l'affichage de la WebView (pas null)
     * @param requestCode transmis comme zone COS, la vue étant ouverte avec le code de requête 2058
     * @param email si non null, le champ e-mail sera pré-rempli avec cette valeur
     */
    @Deprecated
    public static void displayAuthenticationCosView(Activity fromActivity, Fragment fromFragment, int requestCode, String email) {
        // The caller's requestCode becomes the COS zone and 2058 is used as request code.
        displayAuthenticationCosView(fromActivity, fromFragment, 2058, requestCode, email);
    }

    /**
     * Effectue un appel à la vue utilisateur d'authentification COS.
     * Cela concerne les abonnés et les prospects.
     * @param fromActivity l'activité à partir de laquelle on demande l'affichage de la WebView (pas null)
     * @param requestCode code de la demande ouverture de la vue
     * @param cosZoneId code de la zone COS
     * @param email si non null, le champ e-mail sera pré-rempli avec cette valeur
     */
    public static void displayAuthenticationCosView(Activity fromActivity, Fragment fromFragment, int requestCode, int cosZoneId, String email) {
        SdkLogging.debug(TAG_SDK_MANAGER, "Demande d'ouverture de la webview d'authentification COS pour la zone ["+cosZoneId+"].");

        Map<String, Serializable> additionalDatas = new HashMap<>();
        // The zone is always sent, the email only when non null.
        additionalDatas.put("cosZone", cosZoneId);
        if(email != null){
            additionalDatas.put("email", email);
        }
        openWebView(fromActivity, fromFragment, WebViewDefinition.CanalOverseas.Authentication, requestCode, additionalDatas);


    }

    /**
     * Effectue un appel à la vue utilisateur de mot de passe perdu.
     * Cela concerne les abonnés et les prospects.
     * @param fromActivity l'activity à partir de laquelle on demande l'affichage de la WebView (pas null)
     */
    @Deprecated
    public static void displayLostPasswordView(Activity fromActivity){
        // 2051 is the default request code for the lost password view.
        displayLostPasswordView(fromActivity, null, 2051, null);
    }

    /**
     * Effectue un appel à la vue utilisateur de mot de passe perdu.
     * Cela concerne les abonnés et les prospects.
     * @param fromActivity l'activity à partir de laquelle on demande l'affichage de la WebView (pas null)
     * @param fromFragment le fragment depuis lequel est faite la demande d'affichage dans le cas d'un affichage avec des fragments
     */
    @Deprecated
    public static void displayLostPasswordView(Activity fromActivity, Fragment fromFragment){
        displayLostPasswordView(fromActivity, fromFragment, 2051, null);
    }

    /**
     * Effectue un appel à la vue utilisateur de mot de passe perdu.
     * Cela concerne les abonnés et les prospects.
     * @param fromActivity l'activity à partir de laquelle on demande l'affichage de la WebView (pas null)
     * @param requestCode le code de retour attendu en retour de la vue
     */
    @Deprecated
    public static void displayLostPasswordView(Activity fromActivity, int requestCode){
        displayLostPasswordView(fromActivity, null, requestCode, null);
    }

    /**
     * Effectue un appel à la vue utilisateur de mot de passe perdu.
     * Cela concerne les abonnés et les prospects.
     * @param fromActivity l'activity à partir de laquelle on demande l'affichage de la WebView (pas null)
     * @param fromFragment le fragment depuis lequel est faite la demande d'affichage dans le cas d'un affichage avec des fragments
     * @param requestCode le code de retour attendu en retour de la vue
     */
    @Deprecated
    public static void displayLostPasswordView(Activity fromActivity, Fragment fromFragment, int requestCode){
        displayLostPasswordView(fromActivity, fromFragment, requestCode, null);
    }

    /**
     * Effectue un appel à la vue utilisateur de mot de passe perdu.
     * Cela concerne les abonnés et les prospects.
     * @param fromActivity l'activity à partir de laquelle on demande l'affichage de la WebView (pas null)
     * @param email si non null, le champ e-mail sera pré-rempli avec cette valeur
     */
    @Deprecated
    public static void displayLostPasswordView(Activity fromActivity, String email){
        displayLostPasswordView(fromActivity, null, 2051, email);
    }

    /**
     * Effectue un appel à la vue utilisateur de mot de passe perdu.
     * Cela concerne les abonnés et les prospects.
     * @param fromActivity l'activity à partir de laquelle on demande l'affichage de la WebView (pas null)
     * @param fromFragment le fragment depuis lequel est faite la demande d'affichage dans le cas d'un affichage avec des fragments
     * @param email si non null, le champ e-mail sera pré-rempli avec cette valeur
     */
    @Deprecated
    public static void displayLostPasswordView(Activity fromActivity, Fragment fromFragment, String email){
        displayLostPasswordView(fromActivity, fromFragment, 2051, email);
    }

    /**
     * Effectue un appel à la vue utilisateur de mot de passe perdu.
     * Cela concerne les abonnés et les prospects.
     * @param fromActivity l'activity à partir de laquelle on demande l'affichage de la WebView (pas null)
     * @param requestCode le code de retour attendu en retour de la vue
     * @param email si non null, le champ e-mail sera pré-rempli avec cette valeur
     */
    @Deprecated
    public static void displayLostPasswordView(Activity fromActivity, int requestCode, String email){
        displayLostPasswordView(fromActivity, null, requestCode, email);
    }

    /**
     * Effectue un appel à la vue utilisateur de mot de passe perdu.
     * Cela concerne les abonnés et les prospects.
     * @param fromActivity l'activity à partir de laquelle on demande l'affichage de la WebView (pas null)
     * @param fromFragment le fragment depuis lequel est faite la demande d'affichage dans le cas d'un affichage avec des fragments
     * @param requestCode le code de retour attendu en retour de la vue
     * @param email si non vide, le champ e-mail sera pré-rempli avec cette valeur
     */
    public static void displayLostPasswordView(Activity fromActivity, Fragment fromFragment, int requestCode, String email){
        SdkLogging.debug(TAG_SDK_MANAGER, "Demande d'ouverture de la webview de mot de passe perdu avec l'e-mail ["+email+"].");

        Map<String, Serializable> additionalDatas = new HashMap<>();
        // An empty email is not sent, so the form opens with no prefilled value.
        if(!SdkUtils.isEmptyString(email)){
            additionalDatas.put("email", email);
        }
        openWebView(fromActivity, fromFragment, WebViewDefinition.Pass.LostPassword, requestCode, additionalDatas );
    }

    /**
     * Effectue un appel à la vue utilisateur de changement de mot de passe.
     * Cela concerne les abonnés et les prospects.
     * @param fromActivity l'activity à partir de laquelle on demande l'affichage de la WebView (pas null)
     */
    @Deprecated
    public static void displayPasswordChangeView(Activity fromActivity){
        // 2054 is the default request code for the change password view.
        displayPasswordChangeView(fromActivity, null, 2054);
    }


    /**
     * Effectue un appel à la vue utilisateur de changement de mot de passe.
     * Cela concerne les abonnés et les prospects.
     * @param fromActivity l'activity à partir de laquelle on demande l'affichage de la WebView (pas null)
     * @param fromFragment le fragment depuis lequel est faite la demande d'affichage dans le cas d'un affichage avec des fragments
     */
    @Deprecated
    public static void displayPasswordChangeView(Activity fromActivity, Fragment fromFragment){
        displayPasswordChangeView(fromActivity, fromFragment, 2054);
    }

    /**
     * Effectue un appel à la vue utilisateur de changement de mot de passe.
     * Cela concerne les abonnés et les prospects.
     * @param fromActivity l'activity à partir de laquelle on demande l'affichage de la WebView (pas null)
     * @param requestCode le code de retour attendu en retour de la vue
     */
    @Deprecated
    public static void displayPasswordChangeView(Activity fromActivity, int requestCode){
        displayPasswordChangeView(fromActivity, null, requestCode);
    }

    /**
     * Effectue un appel à la vue utilisateur de changement de mot de passe.
     * Cela concerne les abonnés et les prospects.
     * @param fromActivity l'activity à partir de laquelle on demande l'affichage de la WebView (pas null)
     * @param fromFragment le fragment depuis lequel est faite la demande d'affichage dans le cas d'un affichage avec des fragments
     * @param requestCode le code de retour attendu en retour de la vue
     */
    public static void displayPasswordChangeView(Activity fromActivity, Fragment fromFragment, int requestCode){
        SdkLogging.debug(TAG_SDK_MANAGER, "Demande d'ouverture de la webview de changement de mot de passe.");
        // Without an identified user the view is not opened; SdkProtocolActivity answers the same
        // request code with result 2250 instead.
        if (isIdentified(fromActivity)) {
            openWebView(fromActivity, fromFragment, WebViewDefinition.Pass.ChangePassword, requestCode, null);
        } else {
            SdkLogging.info(TAG_SDK_MANAGER, "Aucun utilisateur identifié. Pas d'ouverture de la vue.");
            startSdkProtocolIntentForResult(fromActivity, fromFragment, requestCode, 2250);
        }
    }

    /**
     * Effectue un appel à la vue utilisateur de changement d'e-mail.
     * Cela concerne les abonnés.
     * @param fromActivity l'activity à partir de laquelle on demande l'affichage de la WebView (pas null)
     */
    @Deprecated
    public static void displayChangeEmailView(Activity fromActivity){
        // 2055 is the default request code for the change email view.
        displayChangeEmailView(fromActivity, null, 2055);
    }

    /**
     * Effectue un appel à la vue utilisateur de changement d'e-mail.
     * Cela concerne les abonnés.
     * @param fromActivity l'activity à partir de laquelle on demande l'affichage de la WebView (pas null)
     * @param fromFragment le fragment depuis lequel est faite la demande d'affichage dans le cas d'un affichage avec des fragments
     */
    @Deprecated
    public static void displayChangeEmailView(Activity fromActivity, Fragment fromFragment){
        displayChangeEmailView(fromActivity, fromFragment, 2055);
    }

    /**
     * Effectue un appel à la vue utilisateur de changement d'e-mail.
     * Cela concerne les abonnés.
     * @param fromActivity l'activity à partir de laquelle on demande l'affichage de la WebView (pas null)
     * @param requestCode le code de retour attendu en retour de la vue
     */
    @Deprecated
    public static void displayChangeEmailView(Activity fromActivity, int requestCode){
        displayChangeEmailView(fromActivity, null, requestCode);
    }

    /**
     * Effectue un appel à la vue utilisateur de changement d'e-mail.
     * Cela concerne les abonnés.
     * @param fromActivity l'activity à partir de laquelle on demande l'affichage de la WebView (pas null)
     * @param fromFragment le fragment depuis lequel est faite la demande d'affichage dans le cas d'un affichage avec des fragments
     * @param requestCode le code de retour attendu en retour de la vue
     */
    public static void displayChangeEmailView(Activity fromActivity, Fragment fromFragment, int requestCode){
        SdkLogging.debug(TAG_SDK_MANAGER, "Demande d'ouverture de la webview de changement d'e-mail.");

        if (isIdentified(fromActivity)) {
            openWebView(fromActivity, fromFragment, WebViewDefinition.Pass.ChangeEmail, requestCode, null);
        } else {
            startSdkProtocolIntentForResult(fromActivity, fromFragment, requestCode, 2250);
        }
    }

    /**
     * Affiche l'alerte de compte non activé, si l'utilisateur est identifié auprès du SDK et que son compte n'est pas actif.
     *
     * @param fromActivity l'activité à partir de laquelle on demande l'affichage de l'alerte (pas null)
     */
    @Deprecated
    public static void displayActivationAlert(Activity fromActivity) {
        // 2068 is the default request code for the activation alert.
        displayActivationAlert(fromActivity, null, 2068);
    }

    /**
     * Affiche l'alerte de compte non activé, si l'utilisateur est identifié auprès du SDK et que son compte n'est pas actif.
     *
     * @param fromActivity l'activité à partir de laquelle on demande l'affichage de l'alerte (pas null)
     * @param fromFragment le fragment depuis lequel est faite la demande d'affichage dans le cas d'un affichage avec des fragments
     */
    @Deprecated
    public static void displayActivationAlert(Activity fromActivity, Fragment fromFragment) {
        displayActivationAlert(fromActivity, fromFragment, 2068);
    }

    /**
     * Affiche l'alerte de compte non activé, si l'utilisateur est identifié auprès du SDK et que son compte n'est pas actif.
     *
     * @param fromActivity l'activité à partir de laquelle on demande l'affichage de l'alerte (pas null)
     * @param requestCode le code de retour attendu en retour de la vue
     */
    @Deprecated
    public static void displayActivationAlert(Activity fromActivity, int requestCode) {
        displayActivationAlert(fromActivity, null, requestCode);
    }

    /**
     * Affiche l'alerte de compte non activé, si l'utilisateur est identifié auprès du SDK et que son compte n'est pas actif.
     *
     * @param fromActivity l'activité à partir de laquelle on demande l'affichage de l'alerte (pas null)
     * @param fromFragment le fragment depuis lequel est faite la demande d'affichage dans le cas d'un affichage avec des fragments
     * @param requestCode le code de retour attendu en retour de la vue
     */
    public static void displayActivationAlert(Activity fromActivity, Fragment fromFragment, int requestCode) {
        SdkLogging.debug(TAG_SDK_MANAGER, "Demande d'ouverture de l'alert de compte non activé.");

        // Three outcomes: alert shown for an inactive account, result 2249 for an active one,
        // result 2250 when nobody is identified.
        if (isIdentified(fromActivity)) {
            UserData userData = getUserData(fromActivity);
            // Null user data falls into the active branch and gives result 2249.
            if (userData != null && !userData.isActived()) {
                PassAlertDialog.showInactiveAccountAlert(fromActivity, fromFragment, requestCode);
            } else {
                SdkLogging.info(TAG_SDK_MANAGER, "Le compte de l'utilisateur est actif. Pas d'ouverture de l'alert.");
                startSdkProtocolIntentForResult(fromActivity, fromFragment, requestCode, 2249);
            }
        } else {
            SdkLogging.info(TAG_SDK_MANAGER, "Aucun utilisateur identifié. Pas d'ouverture de l'alert.");
            startSdkProtocolIntentForResult(fromActivity, fromFragment, requestCode, 2250);
        }
    }

    /**
     * Effectue un appel à la vue utilisateur de contrôle d'accès, s'il est identifié auprès du SDK.
     * Cela concerne les abonnés.
     * @param fromActivity l'activity à partir de laquelle on demande l'affichage de la WebView
     */
    @Deprecated
    public static void displayAccessControlView(Activity fromActivity){
        // 2050 is the default request code for the access control view.
        displayAccessControlView(fromActivity, null, 2050);
    }

    /**
     * Effectue un appel à la vue utilisateur de contrôle d'accès, s'il est identifié auprès du SDK.
     * Cela concerne les abonnés.
     * @param fromActivity l'activity à partir de laquelle on demande l'affichage de la WebView
     * @param fromFragment le fragment depuis lequel est faite la demande d'affichage dans le cas d'un affichage avec des fragments
     */
    @Deprecated
    public static void displayAccessControlView(Activity fromActivity, Fragment fromFragment){
        displayAccessControlView(fromActivity, fromFragment, 2050);
    }

    /**
     * Effectue un appel à la vue utilisateur de contrôle d'accès, s'il est identifié auprès du SDK.
     * Cela concerne les abonnés.
     * @param fromActivity l'activity à partir de laquelle on demande l'affichage de la WebView
     * @param requestCode le code de retour attendu en retour de la vue
     */
    @Deprecated
    public static void displayAccessControlView(Activity fromActivity, int requestCode){
        displayAccessControlView(fromActivity, null, requestCode);
    }

    /**
     * Effectue un appel à la vue utilisateur de contrôle d'accès, s'il est identifié auprès du SDK.
     * Cela concerne les abonnés.
     * @param fromActivity l'activity à partir de laquelle on demande l'affichage de la WebView
     * @param fromFragment le fragment depuis lequel est faite la demande d'affichage dans le cas d'un affichage avec des fragments
     * @param requestCode le code de retour attendu en retour de la vue
     */
    public static void displayAccessControlView(Activity fromActivity, Fragment fromFragment, int requestCode){
        SdkLogging.debug(TAG_SDK_MANAGER, "Demande d'ouverture de la webview de contrôle d'accès abonné.");

        if (isIdentified(fromActivity)) {
            openWebView(fromActivity, fromFragment, WebViewDefinition.Pass.AccessControl, requestCode, null);
        } else {
            SdkLogging.info(TAG_SDK_MANAGER, "Aucun utilisateur identifié. Pas d'ouverture de la vue.");
            startSdkProtocolIntentForResult(fromActivity, fromFragment, requestCode, 2250);
        }
    }

    /**
     * Effectue un appel à la vue utilisateur de creation de compte en 2 étapes.
     * Cela concerne les prospects.
     *
     * @param fromActivity l'activity à partir de laquelle on demande l'affichage de la WebView
     */
    @Deprecated
    public static void displayRegistrationView(Activity fromActivity){
        // 2053 is the default request code for the registration view.
        displayRegistrationView(fromActivity, null, 2053);
    }

    /**
     * Effectue un appel à la vue utilisateur de creation de compte en 2 étapes.
     * Cela concerne les prospects.
     *
     * @param fromActivity l'activity à partir de laquelle on demande l'affichage de la WebView
     * @param fromFragment le fragment depuis lequel est faite la demande d'affichage dans le cas d'un affichage avec des fragments
     */
    @Deprecated
    public static void displayRegistrationView(Activity fromActivity, Fragment fromFragment){
        displayRegistrationView(fromActivity, fromFragment, 2053);
    }

    /**
     * Effectue un appel à la vue utilisateur de creation de compte en 2 étapes.
     * Cela concerne les prospects.
     *
     * @param fromActivity l'activity à partir de laquelle on demande l'affichage de la WebView
     * @param requestCode le code de retour attendu en retour de la vue
     */
    @Deprecated
    public static void displayRegistrationView(Activity fromActivity, int requestCode){
        displayRegistrationView(fromActivity, null, requestCode);
    }

    /**
     * Effectue un appel à la vue utilisateur de creation de compte en 2 étapes
     * (ou à la nouvelle vue d'inscription pour MYCANAL_FRANCE_V2).
     * Cela concerne les prospects.
     *
     * @param fromActivity l'activity à partir de laquelle on demande l'affichage de la WebView
     * @param fromFragment le fragment depuis lequel est faite la demande d'affichage dans le cas d'un affichage avec des fragments
     * @param requestCode le code de retour attendu en retour de la vue
     */
    public static void displayRegistrationView(Activity fromActivity, Fragment fromFragment, int requestCode){

        // Only MYCANAL_FRANCE_V2 switches to the new registration view; every other app type keeps
        // the two step one.
        if (sPassSdkConfig.getConfigAppType() == PassSdkConfig.AppType.MYCANAL_FRANCE_V2) {
            displayNewRegistrationView(fromActivity, fromFragment, requestCode);
        } else {
            SdkLogging.debug(TAG_SDK_MANAGER, "Demande d'ouverture de la webview d'inscription en 2 étapes.");
            openWebView(fromActivity, fromFragment, WebViewDefinition.Pass.Registration, requestCode, null);
        }
    }

    /**
     * Effectue un appel à la nouvelle vue utilisateur de creation de compte.
     * Cela concerne les prospects.
     * @param fromActivity l'activité à partir de laquelle on demande l'affichage de la WebView
     * @param fromFragment le fragment depuis lequel est faite la demande d'affichage dans le cas d'un affichage avec des fragments
     * @param requestCode le code de retour attendu en retour de la vue
     */
    public static void displayNewRegistrationView(Activity fromActivity, Fragment fromFragment, int requestCode){
        SdkLogging.debug(TAG_SDK_MANAGER, "Demande d'ouverture de la nouvelle webview d'inscription.");
        openWebView(fromActivity, fromFragment, WebViewDefinition.Pass.NewRegistration, requestCode, null);
    }
    /**
     * Effectue un appel à la vue utilisateur de creation de compte en une seule étape.
     * Cela concerne les prospects.
     * @param fromActivity l'activité à partir de laquelle on demande l'affichage de la WebView
     * @param fromFragment le fragment depuis lequel est faite la demande d'affichage dans le cas d'un affichage avec des fragments
     */
    @Deprecated
    public static void displayOneStepRegistrationView(Activity fromActivity, Fragment fromFragment) {
        // 2057 is the default request code for the one step registration view.
        displayOneStepRegistrationView(fromActivity, fromFragment, 2057);
    }

    /**
     * Effectue un appel à la vue utilisateur de creation de compte en une seule étape.
     * Cela concerne les prospects.
     * @param fromActivity l'activité à partir de laquelle on demande l'affichage de la WebView
     * @param fromFragment le fragment depuis lequel est faite la demande d'affichage dans le cas d'un affichage avec des fragments
     * @param requestCode le code de retour attendu en retour de la vue
     */
    public static void displayOneStepRegistrationView(Activity fromActivity, Fragment fromFragment, int requestCode) {
        SdkLogging.debug(TAG_SDK_MANAGER, "Demande d'ouverture de la webview d'inscription en une seule étape.");
        openWebView(fromActivity, fromFragment, WebViewDefinition.Pass.OneStepRegistration, requestCode, null);
    }

    /**
     * Effectue un appel à la vue utilisateur de validation de compte via le système d'email.
     * @param fromActivity l'activity à partir de laquelle on demande l'affichage de la WebView
     * @param fromFragment le fragment depuis lequel est faite la demande d'affichage dans le cas d'un affichage avec des fragments
     * @param requestCode le code de retour attendu en retour de la vue
     */
    private static void displaySendEmailActivation(Activity fromActivity, Fragment fromFragment, int requestCode) {

        // Same as displaySendActivation without the internal parameter and the POST method.
        Intent intent = new Intent(fromActivity, SendActivation.class);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("skin", sPassSdkConfig.getConfigAppType().getTheme());
        intent.putExtra("webview", WebViewDefinition.Pass.SendActivation);
        intent.putExtra("platform", sPassSdkConfig.getConfigAppType());
        intent.putExtra("media", sPassSdkConfig.getMedia());
        intent.putExtra("vect", sPassSdkConfig.getVect());
        startIntent(fromActivity, intent, requestCode, fromFragment);
    }

    /**
     * Effectue un appel à la vue utilisateur de validation de compte, s'il est identifié auprès du SDK.
     * Cela concerne les prospects et les abonnés.
     * @param fromActivity l'activity à partir de laquelle on demande l'affichage de la WebView
     * @param fromFragment le fragment depuis lequel est faite la demande d'affichage dans le cas d'un affichage avec des fragments
     * @param requestCode le code de retour attendu en retour de la vue
     */
    public static void displayActivationView(Activity fromActivity, Fragment fromFragment, int requestCode) {

        if (isIdentified(fromActivity)) {
            // Email activation for MYCANAL_SUISSE users and for subscribers of other app types;
            // other users get SMS activation.
            switch (sPassSdkConfig.getConfigAppType()) {
                case MYCANAL_SUISSE:
                    SdkLogging.debug(TAG_SDK_MANAGER, "Utilisateur Suisse: Demande d'ouverture de la webview d'activation par email.");
                    displaySendEmailActivation(fromActivity, fromFragment, requestCode);
                    break;

                default:
                    if (isSubscriber(fromActivity)){
                        SdkLogging.debug(TAG_SDK_MANAGER, "Utilisateur abonné: Demande d'ouverture de la webview d'activation par email.");
                        displaySendEmailActivation(fromActivity, fromFragment, requestCode);
                    }
                    else {
                        SdkLogging.debug(TAG_SDK_MANAGER, "Utilisateur prospect: Demande d'ouverture de la webview d'activation par sms.");
                        openWebView(fromActivity, fromFragment, WebViewDefinition.Pass.SmsActivation, requestCode, null);
                    }
                    break;
            }
        } else {
            SdkLogging.info(TAG_SDK_MANAGER, "Aucun utilisateur identifié. Pas d'ouverture de la vue.");
            startSdkProtocolIntentForResult(fromActivity, fromFragment, requestCode, 2250);
        }
    }

    /**
     * Starts SdkProtocolActivity, which is given the result code to send back so the caller always
     * receives an answer for its request code.
     */
    private static void startSdkProtocolIntentForResult(Activity fromActivity, Fragment fromFragment, int requestCode, int resultCode) {
        Intent intent = new Intent(fromActivity, SdkProtocolActivity.class);
        // CLEAR_TOP and CLEAR_TASK take effect only with NEW_TASK, which is not set here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("resultCode", resultCode);
        if(fromFragment!=null){
            fromFragment.startActivityForResult(intent, requestCode);
        } else {
            fromActivity.startActivityForResult(intent, requestCode);
        }
    }

    public static void displayOauth2WebView(Activity fromActivity, Fragment fromFragment, Partner partner, int requestCode) {
        // The partner is checked before anything is started, so a null partner fails at once with
        // IllegalArgumentException.
        if (partner == null) {
            throw new IllegalArgumentException("Partner can't be null");
        }
        Intent intent = new Intent(fromActivity, OAuth2WebViewActivity.class);
        intent.putExtra("partner", partner);
        if (fromFragment != null) {
            fromFragment.startActivityForResult(intent, requestCode);
        } else {
            fromActivity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Appel au WS version pour connaitre le nom de la version du pass.
     *
     * @param context le context applicatif
     * @param passCallBackVersion le callback
     */
    public static void apiVersion(Context context, PassCallbackInterface.PassCallBackVersion passCallBackVersion){
        // Callback based; sPassSdkConfig must have been set by passSdkStart.
        PassApiClient.version(context, sPassSdkConfig, passCallBackVersion);
    }

    /**
     * Appel au WS version pour connaitre le nom de la version du pass COS.
     *
     * @param context le context applicatif
     * @param passCallBackVersion le callback
     */
    public static void apiVersionCos(Context context, PassCallbackInterface.PassCallBackVersion passCallBackVersion){
        // Same call as apiVersion, with the same configuration.
        PassApiClient.version(context, sPassSdkConfig, passCallBackVersion);
    }

    /**
     * Appel au WS login.
     *
     * @param context le context applicatif
     * @param login le login choisi par l'utilisateur
     * @param password le mot de passe saisi par l'utilsiateur
     * @param passCallBackLogin le callback
     */
    public static void apiLogin(Context context, String login, String password, PassCallbackInterface.PassCallBackLogin passCallBackLogin){
        PassApiClient.login(context, sPassSdkConfig, login, password, passCallBackLogin);
    }

    /**
     * Appel au WS login auprès d'un partenaire.
     *
     * @param context le context applicatif
     * @param login le login choisi par l'utilisateur
     * @param password le mot de passe saisi par l'utilsiateur
     * @param partnerName le nom du partner
     * @param passCallBackLoginPartner le callback
     */
    public static void apiLoginPartner(Context context, String login, String password, String partnerName, PassCallbackInterface.PassCallBackLoginPartner passCallBackLoginPartner){
        // The null argument is passed as is to loginPartner.
        PassApiClient.loginPartner(context, sPassSdkConfig, login, password, partnerName, null, passCallBackLoginPartner);
    }

    /**
     * Appel au WS créate token.
     * <pre>
     *     - La méthode récupère un nouveau token utilisateur s'il n'est pas déjà en cache.
     * </pre>
     *
     * @param context le context applicatif
     * @param passId le passId déjà reçu lors de la connexion
     * @param passCallBackCreateToken le callback
     */
    public static void apiCreateToken(Context context, String passId, PassCallbackInterface.PassCallBackCreateToken passCallBackCreateToken) {
        // The false flag lets a cached token be reused; the last false marks a call that is not
        // made at SDK start.
        PassApiClient.createToken(context, sPassSdkConfig, passId, passCallBackCreateToken, false, false);
    }

    /**
     * Appel au WS créate token.
     * <pre>
     *     - La méthode récupère un nouveau token utilisateur dans tous les cas.
     * </pre>
     *
     * @param context le context applicatif
     * @param passId le passId déjà reçu lors de la connexion
     * @param passCallBackCreateToken le callback
     */
    public static void apiCreateTokenNoCache(Context context, String passId, PassCallbackInterface.PassCallBackCreateToken passCallBackCreateToken) {
        // The true flag forces a new token request instead of a cached one.
        PassApiClient.createToken(context, sPassSdkConfig, passId, passCallBackCreateToken, true, false);
    }

    /**
     * Appel au WS créate token COS.
     *
     * @param context le context applicatif
     * @param passToken le token pass déjà reçu lors de la connexion
     * @param passCallBackCreateToken le callback
     */
    public static void apiCreateTokenCos(Context context, String passToken, PassCallbackInterface.PassCallBackCreateToken passCallBackCreateToken) {
        PassApiClient.createTokenCos(context, sPassSdkConfig, passToken, passCallBackCreateToken, false);
    }

    /**
     * Appel au WS linkCompte pour associer un compte partenaire.
     *
     * @param context le context applicatif
     * @param appCode le code de lapplication
     * @param login le login choisi par l'utilisateur
     * @param password le mot de passe choisi par l'utilisateur
     * @param passId pass id
     * @param passToken pass token
     * @param passCallBackLinkPartnerAccount le callback
     */
    public static void apiLinkPartnerAccount(Context context, String appCode, String login, String password, String passId, String passToken, PassCallbackInterface.PassCallBackLinkPartnerAccount passCallBackLinkPartnerAccount){
        PassApiClient.linkPartnerAccount(context, sPassSdkConfig, appCode, login, password, passId, passToken, passCallBackLinkPartnerAccount);
    }

    /**
     * Appel au WS unlinkCompte pour dissocier un compte associé à une application fournisseur.
     *
     * @param context le context applicatif
     * @param appCode le code de lapplication
     * @param passId pass id
     * @param passToken pass token
     * @param passCallBackUnlinkPartnerAccount le callback
     */
    public static void apiUnlinkPartnerAccount(Context context, String appCode, String passId, String passToken, PassCallbackInterface.PassCallBackUnlinkPartnerAccount passCallBackUnlinkPartnerAccount){
        PassApiClient.unlinkPartnerAccount(context, sPassSdkConfig, appCode, passId, passToken, passCallBackUnlinkPartnerAccount);
    }

    /**
     * Appel au WS checkExistingAccount.
     * Cette fonction verifie si l'email saisi existe dans la base de donnees.
     *
     * @param context le context applicatif
     * @param login le login choisi par l'utilisateur
     * @param passCallBackCheckExistingAccount le callback
     */
    public static void apiCheckExistingAccount(Context context, String login, PassCallbackInterface.PassCallBackCheckExistingAccount passCallBackCheckExistingAccount){
        PassApiClient.checkExistingAccount(context, sPassSdkConfig, login, passCallBackCheckExistingAccount);
    }

    /**
     * Appel au WS getListProfile, sans cache.
     * Cette fonction permet de recuperer les informations sur tous les profils du compte.
     *
     * @param context le context applicatif
     * @param passCallBackProfileResponse le callback
     */
    public static void apiGetListProfileNoCache(Context context,  PassCallbackInterface.PassCallBackProfileResponse<List<Profile>> passCallBackProfileResponse){
        ProfileApiClient.getListProfile(context, passCallBackProfileResponse, true);
    }

    /**
     * Appel au WS getListProfile.
     * Cette fonction permet de recuperer les informations sur tous les profils du compte.
     *
     * @param context le context applicatif
     * @param passCallBackProfileResponse le callback
     */
    public static void apiGetListProfile(Context context,  PassCallbackInterface.PassCallBackProfileResponse<List<Profile>> passCallBackProfileResponse){
        ProfileApiClient.getListProfile(context, passCallBackProfileResponse, false);
    }

    /**
     * Appel au WS getDetailsProfile, sans cache.
     * Cette fonction permet de recuperer les cd du profil selectionné.
     *
     * @param context le context applicatif
     * @param idProfile String - identifiant du profil
     * @param fields JSONArray - liste des donnees
     * @param passCallBackProfileResponse le callback
     */
    public static void apiGetDetailsProfileNoCache(Context context, String idProfile, JSONArray fields, PassCallbackInterface.PassCallBackProfileResponse<Profile> passCallBackProfileResponse){
        ProfileApiClient.getDetailsProfile(context, idProfile, fields, passCallBackProfileResponse, true);
    }

    /**
     * Appel au WS getDetailsProfile.
     * Cette fonction permet de recuperer les cd du profil selectionné.
     *
     * @param context le context applicatif
     * @param idProfile String - identifiant du profil
     * @param fields JSONArray - liste des donnees
     * @param passCallBackProfileResponse le callback
     */
    public static void apiGetDetailsProfile(Context context, String idProfile, JSONArray fields, PassCallbackInterface.PassCallBackProfileResponse<Profile> passCallBackProfileResponse){
        ProfileApiClient.getDetailsProfile(context, idProfile, fields, passCallBackProfileResponse, false);
    }

    /**
     * Appel au WS createProfile.
     * Cette fonction permet de créer de nouveaux profils pour un compte.
     *
     * @deprecated Utiliser "apiCreateProfile(Context, JSONObject, PassCallBackProfileResponse)".
     * @param context le context applicatif
     * @param cdProfile Object - données du profil au format JSON
     * @param passCallBackProfileResponse le callback
     */
    @Deprecated
    public static void apiCreateProfile(Context context, String cdProfile, PassCallbackInterface.PassCallBackProfileResponse<Profile> passCallBackProfileResponse){
        try {
            // A null string stays null; invalid JSON is only logged and the callback is never
            // called.
            JSONObject jsonCdProfile = cdProfile != null ? new JSONObject(cdProfile) : null;
            ProfileApiClient.createProfile(context, jsonCdProfile, passCallBackProfileResponse);
        } catch(JSONException e) {
            SdkLogging.error(TAG_SDK_MANAGER, "The data can't be converted to JSON: data=["+cdProfile+"] ", e);
        }
    }

    /**
     * Appel au WS createProfile.
     * Cette fonction permet de créer de nouveaux profils pour un compte.
     *
     * @param context le context applicatif
     * @param cdProfile Object - données du profil au format JSON
     * @param passCallBackProfileResponse le callback
     */
    public static void apiCreateProfile(Context context, JSONObject cdProfile, PassCallbackInterface.PassCallBackProfileResponse<Profile> passCallBackProfileResponse){
        ProfileApiClient.createProfile(context, cdProfile, passCallBackProfileResponse);
    }

    /**
     * Appel au WS updateProfile.
     * Cette fonction permet de modifier un profil.
     *
     * @deprecated Utiliser "apiUpdateProfile(Context, String, JSONObject, PassCallBackProfileResponse)".
     * @param context le context applicatif
     * @param idProfile Object - identifiant du profil
     * @param cdProfile Object - données du profil au format JSON
     * @param passCallBackProfileResponse le callback
     */
    @Deprecated
    public static void apiUpdateProfile(Context context, String idProfile, String cdProfile, PassCallbackInterface.PassCallBackProfileResponse<Void> passCallBackProfileResponse){
        try {
            // Same conversion as apiCreateProfile: invalid JSON is logged and no request is sent.
            JSONObject jsonCdProfile = cdProfile != null ? new JSONObject(cdProfile) : null;
            ProfileApiClient.updateProfile(context, idProfile, jsonCdProfile, passCallBackProfileResponse);
        } catch(JSONException e) {
            SdkLogging.error(TAG_SDK_MANAGER, "The data can't be converted to JSON: data=["+cdProfile+"] ", e);
        }
    }

    /**
     * Appel au WS updateProfile.
     * Cette fonction permet de modifier un profil.
     *
     * @param context le context applicatif
     * @param idProfile Object - identifiant du profil
     * @param cdProfile Object - données du profil au format JSON
     * @param passCallBackProfileResponse le callback
     */
    public static void apiUpdateProfile(Context context, String idProfile, JSONObject cdProfile, PassCallbackInterface.PassCallBackProfileResponse<Void> passCallBackProfileResponse){
        ProfileApiClient.updateProfile(context, idProfile, cdProfile, passCallBackProfileResponse);
    }

    /**
     * Appel au WS deleteProfile.
     * Cette fonction permet de supprimer un profil.
     *
     * @param context le context applicatif
     * @param idProfile Object - identifiant du profil
     * @param passCallBackProfileResponse le callback
     */
    public static void apiDeleteProfile(Context context, String idProfile, PassCallbackInterface.PassCallBackProfileResponse<Void> passCallBackProfileResponse){
        ProfileApiClient.deleteProfile(context, idProfile, passCallBackProfileResponse);
    }

    /**
     * Appel au WS listAvatar, sans cache.
     * Cette fonction permet de retourner les avatars proposés par l’API.
     * @param context le context applicatif
     * @param passCallBackProfileResponse le callback
     */
    public static void apiGetListAvatarNoCache(Context context,  PassCallbackInterface.PassCallBackProfileResponse<JSONObject> passCallBackProfileResponse){
        ProfileApiClient.getListAvatar(context, passCallBackProfileResponse, true);
    }

    /**
     * Appel au WS listAvatar.
     * Cette fonction permet de retourner les avatars proposés par l’API.
     * @param context le context applicatif
     * @param passCallBackProfileResponse le callback
     */
    public static void apiGetListAvatar(Context context,  PassCallbackInterface.PassCallBackProfileResponse<JSONObject> passCallBackProfileResponse){
        ProfileApiClient.getListAvatar(context, passCallBackProfileResponse, false);
    }

    /**
     * Appel au WS profileVersion.
     * Cette fonction permet de récupérer la version de l'API.
     * @param context le context applicatif
     * @param passCallBackVersion le callback
     */
    public static void apiProfileVersion(Context context,  PassCallbackInterface.PassCallBackVersion passCallBackVersion) {
        ProfileApiClient.profileVersion(context, passCallBackVersion);
    }

    /**
     * Récupère la dernière réponse d'authentification connue du SDK,
     * en la relisant depuis les données de l'application si besoin.
     *
     * @param context le context applicatif
     * @return la réponse d'authentification ou null
     */
    public static AuthResponse getAuthResponse(Context context){
        // Reading from app data also fills sAuthResponse when the rebuilt response is accepted.
        return sAuthResponse != null ? sAuthResponse : getAuthResponseFromAppData(context);
    }

    /**
     * Récupère le passId connu du SDK.
     *
     * @param context le context applicatif
     * @return le passId ou null
     */
    public static String getPassId(Context context){
        // getAuthResponse is called first because it may set sAuthResponse, which is read
        // afterwards.
        return getAuthResponse(context) != null ? sAuthResponse.getPassId() : null;
    }

    /**
     * Récupère le passToken connu du SDK.
     *
     * @param context le context applicatif
     * @return le passToken ou null
     */
    public static String getPassToken(Context context){
        return getAuthResponse(context) != null ? sAuthResponse.getPassToken() : null;
    }

    /**
     * Récupère le code erreur de la dernière réponse d'authentification connue du SDK.
     *
     * @param context le context applicatif
     * @return le code erreur ou null
     */
    public static Integer getErrorCode(Context context){
        // The error code is boxed so that null can mean no known response.
        return getAuthResponse(context) != null ? Integer.valueOf(sAuthResponse.getErrorCode()) : null;
    }

    /**
     * Récupère le message d'erreur de la dernière réponse d'authentification connue du SDK.
     *
     * @param context le context applicatif
     * @return le message d'erreur ou null
     */
    public static String getErrorMessage(Context context){
        return getAuthResponse(context) != null ? sAuthResponse.getErrorMessage() : null;
    }

    /**
     * Récupère les données utilisateurs renvoyées par le pass.
     *
     * @param context le context applicatif
     * @return les informations de l'utilisateur ou null
     */
    public static UserData getUserData(Context context){
        return getAuthResponse(context) != null ? sAuthResponse.getUserData() : null;
    }

    /**
     * Getter access_token du UserData
     *
     * @param context le context applicatif
     * @return getter access_token
     */
    public static String getAccess_token(Context context){
        return hasUserData(context) ? getUserData(context).getAccess_token() : null;
    }

    /**
     * Getter activation_status du UserData
     *
     * @param context le context applicatif
     * @return getter activation_status
     */
    public static String getActivation_status(Context context){
        return hasUserData(context) ? getUserData(context).getActivation_status() : null;
    }

    /**
     * Getter auth_level du UserData
     *
     * @param context le context applicatif
     * @return getter auth_level
     */
    public static int getAuth_level(Context context){
        // Without user data the level is 0, below the level 2 required by isAuthenticated.
        return hasUserData(context) ? getUserData(context).getAuth_level() : 0;
    }

    /**
     * Getter cga_number du UserData
     *
     * @param context le context applicatif
     * @return getter cga_number
     */
    public static String getCgaNumber(Context context){
        return hasUserData(context) ? getUserData(context).getCgaNumber() : null;
    }

    /**
     * Getter person_id du UserData
     *
     * @param context le context applicatif
     * @return getter person_id
     */
    public static String getPersonId(Context context) {
        return hasUserData(context) ? getUserData(context).getPersonId() : null;
    }

    /**
     * Getter cga_number_web du UserData
     *
     * @param context le context applicatif
     * @return getter cga_number_web
     */
    public static String getCgaNumberWeb(Context context){
        return hasUserData(context) ? getUserData(context).getCgaNumberWeb() : null;
    }

    /**
     * Getter email du UserData
     *
     * @param context le context applicatif
     * @return getter email
     */
    public static String getEmail(Context context){
        return hasUserData(context) ? getUserData(context).getEmail() : null;
    }

    /**
     * Getter extrainfo du UserData
     *
     * @param context le context applicatif
     * @return getter extrainfo
     */
    public static String getExtrainfo(Context context){
        return hasUserData(context) ? getUserData(context).getExtrainfo() : null;
    }

    /**
     * Getter fname du UserData
     *
     * @param context le context applicatif
     * @return getter f_name
     */
    public static String getFname(Context context){
        return hasUserData(context) ? getUserData(context).getFname() : null;
    }

    /**
     * Getter gender du UserData
     *
     * @param context le context applicatif
     * @return getter gender
     */
    public static int getGender(Context context){
        return hasUserData(context) ? getUserData(context).getGender() : 0;
    }

    /**
     * Getter is_optin du UserData
     *
     * @param context le context applicatif
     * @return getter is_optin
     */
    public static boolean is_optin(Context context){
        return hasUserData(context) ? getUserData(context).is_optin() : false;
    }

    /**
     * Getter is_subscriber du UserData
     *
     * @param context le context applicatif
     * @return getter is_subscriber
     */
    public static boolean isSubscriber(Context context){
        return hasUserData(context) ? getUserData(context).isSubscriber() : false;
    }

    /**
     * Getter lname du UserData
     *
     * @param context le context applicatif
     * @return getter l_name
     */
    public static String getLname(Context context){
        return hasUserData(context) ? getUserData(context).getLname() : null;
    }

    /**
     * Getter macro_eligibility du UserData
     *
     * @param context le context applicatif
     * @return getter macro_eligibility
     */
    public static String getMacroEligibility(Context context){
        return hasUserData(context) ? getUserData(context).getMacroEligibility() : null;
    }

    /**
     * Getter micro_eligibility du UserData
     *
     * @param context le context applicatif
     * @return getter micro_eligibility
     */
    public static String getMicroEligibility(Context context){
        return hasUserData(context) ? getUserData(context).getMicroEligibility() : null;
    }

    /**
     * Getter mobile_phone du UserData
     *
     * @param context le context applicatif
     * @return getter mobile_phone
     */
    public static String getMobile_phone(Context context){
        return hasUserData(context) ? getUserData(context).getMobile_phone() : null;
    }

    /**
     * Getter nickname du UserData
     *
     * @param context le context applicatif
     * @return getter nickname
     */
    public static String getNickname(Context context){
        return hasUserData(context) ? getUserData(context).getNickname() : null;
    }

    /**
     * Getter notification_sms du UserData
     *
     * @param context le context applicatif
     * @return getter notification_sms
     */
    public static boolean isNotification_sms(Context context){
        return hasUserData(context) ? getUserData(context).isNotification_sms() : false;
    }

    /**
     * Getter postal_code du UserData
     *
     * @param context le context applicatif
     * @return getter postal_code
     */
    public static String getPostal_code(Context context) {
        return hasUserData(context) ? getUserData(context).getPostal_code() : null;
    }

    /**
     * Getter sasbb_rights du UserData
     *
     * @param context le context applicatif
     * @return getter sasbb_rights
     */
    public static String getSasbb_rights(Context context){
        return hasUserData(context) ? getUserData(context).getSasbb_rights() : null;
    }

    /**
     * Getter social_network du UserData
     *
     * @param context le context applicatif
     * @return getter social_network
     */
    public static String getSocial_network(Context context) {
        return hasUserData(context) ? getUserData(context).getSocial_network() : null;
    }

    /**
     * Getter social_ref du UserData
     *
     * @param context le context applicatif
     * @return getter social_ref
     */
    public static String getSocial_ref(Context context){
        return hasUserData(context) ? getUserData(context).getSocial_ref() : null;
    }

    /**
     * Getter subscriber_id du UserData
     *
     * @param context le context applicatif
     * @return getter subscriber_id
     */
    public static int getSubscriberId(Context context) {
        // -1 means no user data.
        return hasUserData(context) ? getUserData(context).getSubscriberId() : -1;
    }

    /**
     * Getter account_id du UserData
     *
     * @param context le context applicatif
     * @return getter account_id
     */
    public static int getAccountId(Context context){
        // -1 means no user data, which also makes isIdentified false.
        return hasUserData(context) ? getUserData(context).getAccountId() : -1;
    }

    /**
     * Getter vectCode du UserData
     *
     * @param context le context applicatif
     * @return getter vectCode
     */
    public static String getVectCode(Context context) {
        return hasUserData(context) ? getUserData(context).getVectCode() : null;
    }

    /**
     * Getter epgid_cat5 du UserData
     *
     * @param context le context applicatif
     * @return getter epgid_cat5
     */
    public static String getEpgid_cat5(Context context) {
        return hasUserData(context) ? getUserData(context).getEpgid_cat5() : null;
    }

    /**
     * Getter epgid du UserData
     *
     * @param context le context applicatif
     * @return getter epgid
     */
    public static String getEpgid(Context context) {
        return hasUserData(context) ? getUserData(context).getEpgid() : null;
    }

    /**
     * Getter epgid_hybrid du UserData
     *
     * @param context le context applicatif
     * @return getter epgid_hybrid
     */
    public static String getEpgid_hybrid(Context context) {
        return hasUserData(context) ? getUserData(context).getEpgid_hybrid() : null;
    }

    /**
     * Getter epgid_OTT du UserData
     *
     * @param context le context applicatif
     * @return getter epgid_OTT
     */
    public static String getEpgid_OTT(Context context) {
        return hasUserData(context) ? getUserData(context).getEpgid_OTT() : null;
    }

    /**
     * Getter vectCode_OTT du UserData
     *
     * @param context le context applicatif
     * @return getter vectCode_OTT
     */
    public static String getVectCode_OTT(Context context) {
        return hasUserData(context) ? getUserData(context).getVectCode_OTT() : null;
    }

    /**
     * Kept in memory and in ProfilesCache, so getProfile can restore it after the memory copy is
     * cleared.
     */
    public static void setProfile(Context context, Profile profile) {
        sCurrentProfile = profile;
        ProfilesCache.setProfile(context, profile);
    }

    /**
     * Only the memory copy is cleared; the next getProfile reloads it from ProfilesCache.
     */
    public static void clearProfile() {
        sCurrentProfile = null;
    }

    public static Profile getProfile(Context context) {
        // Loaded lazily from ProfilesCache on the first read after startup or clearProfile.
        if (sCurrentProfile == null) {
            sCurrentProfile = ProfilesCache.getProfile(context);
        }
        return sCurrentProfile;
    }

    /**
     * Null until passSdkStart or passSDKStart has run.
     */
    public static PassSdkConfig getPassSdkConfig() {
        return sPassSdkConfig;
    }
}
