/*
 * Sends the Pass API web-service calls. Each method builds a URL from the configured application
 * type, encodes its fields as a UTF-8 form body with RequestParams, and starts an HttpTask whose
 * callback turns the returned text into a response object. Every POST body also carries vect,
 * media and portailId from PassSdkConfig. Calls that yield an AuthResponse share
 * getInternalCallback, which hands a successful response to PassManager.setAuthResponse before
 * notifying the caller. The token-creation methods in sync mode wait up to 30 seconds and return
 * the response; otherwise methods return without a result and deliver it only through callbacks.
 */
package fr.evrenex.cansso.sdkandroid.ws;

import android.content.Context;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.PassSdkConfig;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;
import fr.evrenex.cansso.sdkandroid.response.CheckExistingAccountResponse;
import fr.evrenex.cansso.sdkandroid.response.VersionResponse;
import fr.evrenex.cansso.sdkandroid.util.SdkLogging;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

/**
 * Classe d'accès aux WS de l'API Pass
 */
public class PassApiClient {

    /**
     * Log tag for every message of this class, including the warning logged from RequestParams.
     */
    public static final String TAG = "PassApiClient";

    /**
     * Permet de récupérer la version du WS
     */
    public static void version(final Context context, final PassSdkConfig config, final PassCallbackInterface.PassCallBackVersion callback) {
        final String urlWs = getBaseUrl(context, config.getConfigAppType(), "version");
        SdkLogging.debug(TAG, "WebService version URL=[" + urlWs + "]");

        final HttpTask httpTask = new HttpTask(context, new InternalHttpClientCallback() {
            @Override
            public void handleResult(final String result, final Exception e) {
                // A non-null body is parsed and delivered even when an exception was also
                // reported; with no body the caller's callback is never invoked and the failure is
                // only logged.
                if (result != null) {
                    final VersionResponse authResponse = new VersionResponse(result);
                    callback.callback(authResponse);
                }
                else {
                    SdkLogging.error(TAG, "Exception lors de l'appel à handleResult : ", e);
                }
            }
        });
        // GET with no body; the timeout comes from SdkUtils.getTimeout, the same source every call
        // in this class uses.
        httpTask.execute("GET", urlWs, null, SdkUtils.getTimeout(context));
    }

    /**
     * Permet le login avec un compte de type Pass
     */
    public static void login(final Context context, final PassSdkConfig config, final String email, final String password,
                             final PassCallbackInterface.PassCallBackLogin callBack) {
        final String urlWs = getBaseUrl(context, config.getConfigAppType(), "login");
        SdkLogging.debug(TAG, "Call WS login URL=[" + urlWs + "] : {email=[" + email + "], password=["
                + hide(password) + "]}");

        // Construction de la requete
        final RequestParams params = new RequestParams();
        // URLEncoder.encode throws NullPointerException on a null value and appendParam does not
        // catch it, so a null email, password or config value aborts login with that exception
        // before any request is sent.
        params.appendParam("email", email);
        params.appendParam("password", password);
        params.appendParam("vect", config.getVect());
        params.appendParam("media", config.getMedia());
        params.appendParam("portailId", config.getPortailId());

        // getInternalCallback hands a successful AuthResponse to PassManager.setAuthResponse
        // before passing it to callBack.
        final HttpTask httpTask = new HttpTask(context, getInternalCallback(context, callBack));
        httpTask.execute("POST", urlWs, params.buffer.toString(), SdkUtils.getTimeout(context));

    }

    /**
     * Permet le login associé à un compte partenaire
     */
    public static void loginPartner(final Context context, final PassSdkConfig config, final String userId, final String partnerId,
                                    final String accessToken, final String code, final PassCallbackInterface.PassCallBackLoginPartner callBack) {
        final String urlWs = getBaseUrl(context, config.getConfigAppType(), "loginPartner");
        SdkLogging.debug(TAG, "Call WS loginPartner URL=[" + urlWs + "] : {userId=[" + userId + "], partnerId=[" + partnerId
                + "], accessToken=[" + hide(accessToken) + "], code=[" + hide(code) + "]}");

        // Construction de la requete
        final RequestParams params = new RequestParams();
        params.appendParam("userId", userId);
        params.appendParam("partnerId", partnerId);
        // accessToken and code are only sent when SdkUtils.isEmptyString does not report them
        // empty; userId and partnerId are always sent, so an empty userId still produces "userId="
        // in the body.
        if (!SdkUtils.isEmptyString(accessToken)) {
            params.appendParam("accessToken", accessToken);
        }
        if (!SdkUtils.isEmptyString(code)) {
            params.appendParam("code", code);
        }
        params.appendParam("vect", config.getVect());
        params.appendParam("media", config.getMedia());
        params.appendParam("portailId", config.getPortailId());

        final HttpTask httpTask = new HttpTask(context, getInternalCallback(context, callBack));
        httpTask.execute("POST", urlWs, params.buffer.toString(), SdkUtils.getTimeout(context));

    }

    /**
     * Permet le login associé à un compte partenaire à partir d'un code
     */
    public static void codeLoginPartner(final Context context, final PassSdkConfig config, final String partnerId, final String code,
                                        final PassCallbackInterface.PassCallBackLoginPartner callBack) {
        // Reuses loginPartner with an empty userId and a null accessToken, so whether accessToken
        // is sent is left to the isEmptyString check there.
        loginPartner(context, config, "", partnerId, null, code, callBack);
    }

    /**
     * Permet le login associé à un compte partenaire à partir d'un accès token
     */
    public static void accessTokenLoginPartner(final Context context, final PassSdkConfig config, final String partnerId,
                                               final String accessToken, final PassCallbackInterface.PassCallBackLoginPartner callBack) {
        // Same as codeLoginPartner with the roles swapped: code is null and accessToken carries
        // the credential.
        loginPartner(context, config, "", partnerId, accessToken, null, callBack);
    }

    /**
     * Permet la création d'un token pour un passId donné
     */
    public static AuthResponse createToken(final Context context, final PassSdkConfig config, final String passId,
                                           final PassCallbackInterface.PassCallBackCreateToken callBack, final boolean noCache, final boolean sync) {
        final String urlWs = getBaseUrl(context, config.getConfigAppType(), "createToken");
        SdkLogging.debug(TAG, "Call WS createToken URL=[" + urlWs + "] : {passId=[" + passId + "]}");

        // The try covers building the body, the request and the wait, so any exception, including
        // a timeout or interruption in sync mode, is logged and turned into a null return.
        try {
            // Construction de la requete
            final RequestParams params = new RequestParams();
            params.appendParam("passId", passId);
            params.appendParam("vect", config.getVect());
            params.appendParam("media", config.getMedia());
            params.appendParam("portailId", config.getPortailId());
            // String.valueOf sends the flag as the literal text "true" or "false".
            params.appendParam("noCache", String.valueOf(noCache));

            final HttpTask httpClientTask = new HttpTask(context, getInternalCallback(context, callBack));
            if (sync) {
                // In sync mode the calling thread waits on the object returned by execute for at
                // most 30 seconds, a limit separate from the HTTP timeout passed to execute;
                // waiting longer raises TimeoutException, which is caught below.
                final String result = httpClientTask.execute("POST", urlWs, params.buffer.toString(), SdkUtils.getTimeout(context)).get(30,
                        TimeUnit.SECONDS);
                // This AuthResponse is built here from the raw text, as a separate object from any
                // that the callback creates.
                return new AuthResponse(result);
            }
            else {
                httpClientTask.execute("POST", urlWs, params.buffer.toString(), SdkUtils.getTimeout(context));
            }
        }
        catch (final Exception e) {
            SdkLogging.error(TAG, "Exception lors de l'execution de createToken sync=[" + sync + "] : ", e);
        }
        // Reached in async mode and after any exception, so a null return alone does not tell the
        // caller whether a request was started.
        return null;
    }

    /**
     * Permet la création d'un Cos pour un passToken donné
     */
    public static AuthResponse createTokenCos(final Context context, final PassSdkConfig config, final String passToken,
                                              final PassCallbackInterface.PassCallBackCreateToken callBack, final boolean sync) {
        final String urlWs = getBaseUrl(context, config.getConfigAppType(), "createTokenCos");
        // Unlike createToken, the identifying value is masked in the log and no noCache field is
        // sent; the sync and async paths are otherwise the same.
        SdkLogging.debug(TAG, "Call WS createTokenCos URL=[" + urlWs + "] : {passToken=[" + hide(passToken) + "]}");

        try {
            // Construction de la requete
            final RequestParams params = new RequestParams();
            params.appendParam("passToken", passToken);
            params.appendParam("vect", config.getVect());
            params.appendParam("media", config.getMedia());
            params.appendParam("portailId", config.getPortailId());

            final HttpTask httpClientTask = new HttpTask(context, getInternalCallback(context, callBack));
            if (sync) {
                final String result = httpClientTask.execute("POST", urlWs, params.buffer.toString(), SdkUtils.getTimeout(context)).get(30,
                        TimeUnit.SECONDS);
                return new AuthResponse(result);
            }
            else {
                httpClientTask.execute("POST", urlWs, params.buffer.toString(), SdkUtils.getTimeout(context));
            }
        }
        catch (final Exception e) {
            SdkLogging.error(TAG, "Exception lors de l'execution de createTokenCos sync=[" + sync + "] : ", e);
        }
        return null;
    }

    /**
     * Permet d'associer un compte partenaire à un compte Pass
     */
    public static void linkPartnerAccount(final Context context, final PassSdkConfig config, final String userId, final String partnerId,
                                          final String email, final String password, final String accessToken,
                                          final PassCallbackInterface.PassCallBackLinkPartnerAccount callBack) {
        final String urlWs = getBaseUrl(context, config.getConfigAppType(), "linkPartnerAccount");
        SdkLogging.debug(TAG, "Call WS linkPartnerAccount URL=[" + urlWs + "] : {userId=[" + userId + "], partnerId=[" + partnerId
                + "], email=[" + email + "], accessToken=[" + hide(accessToken) + "]}");

        // Construction de la requete
        final RequestParams params = new RequestParams();
        // Every field is appended unconditionally here, so any null argument or config value makes
        // appendParam throw before the request starts.
        params.appendParam("userId", userId);
        params.appendParam("partnerId", partnerId);
        params.appendParam("email", email);
        params.appendParam("password", password);
        params.appendParam("accessToken", accessToken);
        params.appendParam("vect", config.getVect());
        params.appendParam("media", config.getMedia());
        params.appendParam("portailId", config.getPortailId());

        final HttpTask httpTask = new HttpTask(context, getInternalCallback(context, callBack));
        httpTask.execute("POST", urlWs, params.buffer.toString(), SdkUtils.getTimeout(context));
    }

    /**
     * Permet de dissocier un compte partenaire d'un compte Pass
     */
    public static void unlinkPartnerAccount(final Context context, final PassSdkConfig config, final String passId, final String partnerId,
                                            final String userId, final PassCallbackInterface.PassCallBackUnlinkPartnerAccount callBack) {
        final String urlWs = getBaseUrl(context, config.getConfigAppType(), "unlinkPartnerAccount");
        SdkLogging.debug(TAG, "Call WS unlinkPartnerAccount URL=[" + urlWs + "] : {passId=[" + passId + "], partnerId=[" + partnerId
                + "], userId=[" + userId + "]}");

        // Construction de la requete
        final RequestParams params = new RequestParams();
        // Fields go into the body in the order userId, partnerId, passId, which differs from the
        // parameter order of the method.
        params.appendParam("userId", userId);
        params.appendParam("partnerId", partnerId);
        params.appendParam("passId", passId);
        params.appendParam("vect", config.getVect());
        params.appendParam("media", config.getMedia());
        params.appendParam("portailId", config.getPortailId());

        final HttpTask httpTask = new HttpTask(context, getInternalCallback(context, callBack));
        httpTask.execute("POST", urlWs, params.buffer.toString(), SdkUtils.getTimeout(context));
    }

    /**
     * Permet de vérifier si un compte Pass existe déjà pour l'adresse email renseignée
     */
    public static void checkExistingAccount(final Context context, final PassSdkConfig config, final String email,
                                            final PassCallbackInterface.PassCallBackCheckExistingAccount callback) {
        final String urlWs = getBaseUrl(context, config.getConfigAppType(), "checkExistingAccount");
        SdkLogging.debug(TAG, "Call WS checkExistingAccount URL=[" + urlWs + "] : {email=[" + email + "]}");

        // Construction des parametres de la requête
        final RequestParams params = new RequestParams();
        params.appendParam("email", email);
        params.appendParam("vect", config.getVect());
        params.appendParam("media", config.getMedia());
        params.appendParam("portailId", config.getPortailId());

        // Uses its own callback instead of getInternalCallback, so nothing is stored in
        // PassManager and no callback is made when the body is null.
        final HttpTask httpTask = new HttpTask(context, new InternalHttpClientCallback() {
            @Override
            public void handleResult(final String result, final Exception e) {
                if (result != null) {
                    final CheckExistingAccountResponse authResponse = new CheckExistingAccountResponse(result);
                    callback.callback(authResponse);
                }
                else {
                    SdkLogging.error(TAG, "Exception lors de l'appel à handleResult : ", e);
                }
            }
        });
        httpTask.execute("POST", urlWs, params.buffer.toString(), SdkUtils.getTimeout(context));
    }

    /**
     * Construit l'URL du WS à partir de l'URL de base du type d'application et du nom du WS
     */
    private static String getBaseUrl(final Context context, final PassSdkConfig.AppType configAppType, final String valueName) {
        // Example: for valueName "login" the resource key is "passSdk.apipublique.login.url", and
        // the value found there is appended to the base URL of the given application type.
        return configAppType.getBaseUrl(context) + SdkUtils.getResStr(context, "passSdk.apipublique." + valueName + ".url");
    }

    /**
     * Permet de positionner les réponses du WS et déclencher les callbacks
     */
    private static InternalHttpClientCallback getInternalCallback(final Context context,
                                                                  final PassCallbackInterface.PassCallBackAuthResponse callBack) {
        // Shared by every call whose result is an AuthResponse; the caller's callback may be null,
        // in which case the response is still stored.
        return new InternalHttpClientCallback() {
            @Override
            public void handleResult(final String result, final Exception e) {
                // Both a body and no exception are required; otherwise nothing is stored, and a
                // failed request reaches the caller as a response carrying its exception.
                if (result != null && e == null) {
                    // The body is logged through hide, so only "****" appears, never the returned
                    // text.
                    SdkLogging.debug(TAG, "Resultat recupere dans handleResult : " + hide(result));
                    final AuthResponse authResponse = new AuthResponse(result);
                    // The response is stored first, so it is already in PassManager when the
                    // caller's callback runs.
                    PassManager.setAuthResponse(context, authResponse);
                    if (callBack != null) {
                        callBack.callback(authResponse);
                    }
                }
                else {
                    SdkLogging.error(TAG, "Exception ou aucune reponse recuperee lors de l'appel à handleResult : ", e);
                    // With no body and no exception, the error is logged with a null exception and
                    // the caller gets no callback at all.
                    if (callBack != null && e != null) {
                        final AuthResponse authResponse = new AuthResponse();
                        authResponse.setSdkError(e);
                        callBack.callback(authResponse);
                    }
                }
            }
        };
    }

    /**
     * Masque une valeur sensible dans les traces
     */
    private static String hide(final String value) {
        // Examples: null gives null, "" gives "", and "secret" or any other non-empty text gives
        // "****", so the log shows only whether a value was present.
        return value != null ? (value.length() != 0 ? "****" : "") : null;
    }

    /**
     * Stockage des paramètres de la requête HTTP, afin de les encoder en UTF-8
     */
    final static class RequestParams {
        /**
         * Read directly by the calling methods through params.buffer.toString() to form the POST
         * body, shaped as name=value&name=value.
         */
        StringBuilder buffer = new StringBuilder();

        public RequestParams() {
        }

        /**
         * Ajout d'un nouveau paramètre
         */
        public final void appendParam(final String name, final String urlWithParams) {
            try {
                // A '&' goes before every field except the first, so three calls give
                // "a=1&b=2&c=3".
                if (buffer.length() > 0)
                    buffer.append('&');

                // Only the value is encoded, not the name; URLEncoder uses form encoding, so "a
                // b@c" becomes "a+b%40c".
                buffer.append(name).append('=').append(URLEncoder.encode(urlWithParams, "UTF-8"));
            }
            catch (final UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch is not expected to run;
                // if it did, the name and '=' would already be in the buffer.
                SdkLogging.wtf(TAG, "L'encodage UTF-8 semble être absent: ", e);
            }
        }
    }

}
