/*
 * Calls the profile web services and runs each request through HttpTask. The JSON bodies start
 * from the portailId, passToken, media and vect fields read through PassManager at call time.
 * Reads of the profile list, a profile's details and the avatar list consult ProfilesCache first,
 * may answer from it without a request, cache each successful answer, and fall back to the cache
 * when a request fails. Successful creates, updates and deletes clear ProfilesCache. Results reach
 * callers only through callbacks as ProfileResponse or VersionResponse objects; failed writes and
 * failed version checks are only logged.
 */
package fr.evrenex.cansso.sdkandroid.ws;

import android.content.Context;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.PassSdkConfig;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.response.Profile;
import fr.evrenex.cansso.sdkandroid.response.ProfileResponse;
import fr.evrenex.cansso.sdkandroid.response.VersionResponse;
import fr.evrenex.cansso.sdkandroid.util.SdkLogging;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe d'accès à tous les WS API Profile
 */
public class ProfileApiClient {

    /**
     * Log tag for every message of this class, including errors from ProfileRequestParams.
     */
    public static final String TAG = "ProfileApiClient";

    /**
     * Permet de récupérez la liste des profils
     */
    public static void getListProfile(final Context context, final PassCallbackInterface.PassCallBackProfileResponse<List<Profile>> callback,
                                      final boolean onlyCache) {

        // The cache is read first with flag true; the failure fallback below reads it again with
        // false.
        final ProfileResponse<List<Profile>> response = ProfilesCache.getListProfileCache(context, true);
        // The cached response is served with no request only when an entry exists, onlyCache is
        // false and a callback is given. Trace: entry found, onlyCache false and callback set
        // returns the cached list at once; the same with onlyCache true sends a request anyway; a
        // null callback also sends one, whose successful answer still refreshes the cache.
        if (response != null && !onlyCache && callback != null) {
            callback.callback(response);
            return;
        }

        final HttpTask httpTask = new HttpTask(context, new InternalHttpClientCallback() {
            @Override
            public void handleResult(final String result, final Exception e) {

                SdkLogging.debug(TAG, "Resultat recupere dans handleResult : " + result);
                ProfileResponse<List<Profile>> response;

                // A body with no exception is always delivered, even when isSuccess is false; only
                // a successful answer is written to the cache, as the raw JSON text.
                if (result != null && e == null) {
                    final List<Profile> profiles = ProfileResponse.FormatGetListProfileObject(result);
                    response = new ProfileResponse<>(result, profiles);
                    if (response.isSuccess()) {
                        ProfilesCache.setListProfileCache(context, result);
                    }
                }
                else {
                    SdkLogging.error(TAG, "Exception ou aucune reponse recuperee lors de l'appel à handleResult, " +
                            "Recuperation de la liste des profils depuis le cache : ", e);
                    // On failure the caller gets the cached list if there is one; when the cache
                    // is empty too, response stays null and nothing is delivered.
                    response = ProfilesCache.getListProfileCache(context, false);
                }

                if (callback != null && response != null) {
                    callback.callback(response);
                }
            }
        });

        final String urlWs = getProfileBaseUrl(context, "getListProfile");
        // The list request sends only the four default fields portailId, passToken, media and
        // vect.
        final String strParams = ProfileRequestParams.createDefaultParams(context).toString();
        SdkLogging.debug(TAG, "Call WS getListProfile URL=[" + urlWs + "] : " + strParams);

        httpTask.execute("POST", urlWs, strParams, SdkUtils.getTimeout(context));
    }

    /**
     * Permet de récupérez les détails d'un profil
     */
    public static void getDetailsProfile(final Context context, final String profileToken, final JSONArray typeProfile,
                                         final PassCallbackInterface.PassCallBackProfileResponse<Profile> callback,
                                         final boolean onlyCache) {

        // The lookup is keyed by profileToken; the same serve-from-cache rule as getListProfile
        // applies.
        final ProfileResponse<Profile> response = ProfilesCache.getDetailsProfileCache(context, profileToken, true);
        if (response != null && !onlyCache && callback != null) {
            callback.callback(response);
            return;
        }

        final HttpTask httpTask = new HttpTask(context, new InternalHttpClientCallback() {
            @Override
            public void handleResult(final String result, final Exception e) {

                SdkLogging.debug(TAG, "Resultat recupere dans handleResult : " + result);
                ProfileResponse<Profile> response;

                if (result != null && e == null) {
                    final Profile profile = ProfileResponse.FormatProfileObject(result);
                    response = new ProfileResponse<>(result, profile);
                    if (response.isSuccess()) {
                        // Unlike the list cache, both the raw text and the parsed response are
                        // handed to the cache.
                        ProfilesCache.setDetailsProfileCache(context, result, response);
                    }
                }
                else {
                    SdkLogging.error(TAG, "Exception ou aucune reponse recuperee lors de l'appel à handleResult : ", e);
                    SdkLogging.warn(TAG, "Recuperation des details du profil depuis le cache");
                    // The fallback reads the cache with flag false, as getListProfile does.
                    response = ProfilesCache.getDetailsProfileCache(context, profileToken, false);
                }

                if (callback != null && response != null) {
                    callback.callback(response);
                }
            }
        });

        final String urlWs = getProfileBaseUrl(context, "getDetailsProfile");
        final ProfileRequestParams params = ProfileRequestParams.createDefaultParams(context);
        params.putProfileParam("profileToken", profileToken);
        // A null typeProfile becomes an empty array so the key is always sent; JSONObject.put with
        // a null value would remove the key instead.
        params.putProfileParam("typeProfile", (typeProfile != null) ? typeProfile : new JSONArray());
        final String strParams = params.toString();
        SdkLogging.debug(TAG, "Call WS getDetailsProfile URL=[" + urlWs + "] : " + strParams);

        httpTask.execute("POST", urlWs, strParams, SdkUtils.getTimeout(context));
    }

    /**
     * Permet de créer un nouveau profil
     */
    public static void createProfile(final Context context, final JSONObject entry,
                                     final PassCallbackInterface.PassCallBackProfileResponse<Profile> callback) {

        final HttpTask httpTask = new HttpTask(context, new InternalHttpClientCallback() {
            @Override
            public void handleResult(final String result, final Exception e) {

                SdkLogging.debug(TAG, "Resultat recupere dans handleResult : " + result);

                // Writes never read or fall back to the cache; a failed request is only logged and
                // the callback is not called.
                if (result != null && e == null) {
                    final Profile profile = ProfileResponse.FormatProfileObject(result);
                    final ProfileResponse<Profile> response = new ProfileResponse<>(result, profile);
                    if (response.isSuccess()) {
                        // A successful create clears ProfilesCache, whose entries were stored
                        // before this change.
                        ProfilesCache.clearCache(context);
                    }
                    if (callback != null) {
                        callback.callback(response);
                    }
                }
                else {
                    SdkLogging.error(TAG, "Exception ou aucune reponse recuperee lors de l'appel à handleResult : ", e);
                }
            }
        });

        final String urlWs = getProfileBaseUrl(context, "createProfile");
        final ProfileRequestParams params = ProfileRequestParams.createDefaultParams(context);
        // A null entry is sent as an empty JSON object under "data".
        params.putProfileParam("data", (entry != null) ? entry : new JSONObject());
        final String strParams = params.toString();
        SdkLogging.debug(TAG, "Call WS createProfile URL=[" + urlWs + "] : " + strParams);

        httpTask.execute("POST", urlWs, strParams, SdkUtils.getTimeout(context));
    }

    /**
     * Permet de mettre à jour un profil
     */
    public static void updateProfile(final Context context, final String profileToken, final JSONObject entries,
                                     final PassCallbackInterface.PassCallBackProfileResponse<Void> callback) {

        final HttpTask httpTask = new HttpTask(context, new InternalHttpClientCallback() {
            @Override
            public void handleResult(final String result, final Exception e) {
                SdkLogging.debug(TAG, "Resultat recupere dans handleResult : " + result);

                if (result != null && e == null) {
                    // No payload is parsed for an update; the response carries only the raw text
                    // and a null parsed value.
                    final ProfileResponse<Void> response = new ProfileResponse<>(result, null);
                    if (response.isSuccess()) {
                        // Only a successful update clears ProfilesCache; an unsuccessful answer
                        // leaves cached entries in place.
                        ProfilesCache.clearCache(context);
                    }
                    if (callback != null) {
                        callback.callback(response);
                    }
                }
                else {
                    SdkLogging.error(TAG, "Exception ou aucune reponse recuperee lors de l'appel à handleResult : ", e);
                }
            }
        });

        final String urlWs = getProfileBaseUrl(context, "updateProfile");
        final ProfileRequestParams params = ProfileRequestParams.createDefaultParams(context);
        // A null profileToken leaves the key out of the body, because JSONObject.put removes a key
        // whose value is null.
        params.putProfileParam("profileToken", profileToken);
        params.putProfileParam("data", (entries != null) ? entries : new JSONObject());
        final String strParams = params.toString();
        SdkLogging.debug(TAG, "Call WS updateProfile URL=[" + urlWs + "] : " + strParams);

        httpTask.execute("POST", urlWs, strParams, SdkUtils.getTimeout(context));
    }

    /**
     * Permet de supprimer un profil
     */
    public static void deleteProfile(final Context context, final String profileToken,
                                     final PassCallbackInterface.PassCallBackProfileResponse<Void> callback) {

        final HttpTask httpTask = new HttpTask(context, new InternalHttpClientCallback() {
            @Override
            public void handleResult(final String result, final Exception e) {

                SdkLogging.debug(TAG, "Resultat recupere dans handleResult : " + result);

                if (result != null && e == null) {
                    final ProfileResponse<Void> response = new ProfileResponse<>(result, null);
                    // Same cache rule as createProfile and updateProfile: only a successful answer
                    // clears it.
                    if (response.isSuccess()) {
                        ProfilesCache.clearCache(context);
                    }
                    if (callback != null) {
                        callback.callback(response);
                    }
                }
                else {
                    SdkLogging.error(TAG, "Exception ou aucune reponse recuperee lors de l'appel à handleResult : ", e);
                }
            }
        });

        final String urlWs = getProfileBaseUrl(context, "deleteProfile");
        final ProfileRequestParams params = ProfileRequestParams.createDefaultParams(context);
        params.putProfileParam("profileToken", profileToken);
        final String strParams = params.toString();
        SdkLogging.debug(TAG, "Call WS deleteProfile URL=[" + urlWs + "] : " + strParams);

        httpTask.execute("POST", urlWs, strParams, SdkUtils.getTimeout(context));
    }

    /**
     * Permet de récupérez la liste des avatars
     */
    public static void getListAvatar(final Context context, final PassCallbackInterface.PassCallBackProfileResponse<JSONObject> callback,
                                     final boolean onlyCache) {

        // Same cache-first rule as getListProfile, applied to the avatar list.
        final ProfileResponse<JSONObject> response = ProfilesCache.getListAvatarCache(context, true);
        if (response != null && !onlyCache && callback != null) {
            callback.callback(response);
            return;
        }

        final HttpTask httpTask = new HttpTask(context, new InternalHttpClientCallback() {
            @Override
            public void handleResult(final String result, final Exception e) {
                SdkLogging.debug(TAG, "Resultat recupere dans handleResult : " + result);

                ProfileResponse<JSONObject> response;
                if (result != null && e == null) {

                    JSONObject responseObject = null;
                    try {
                        final JSONObject jsonObject = new JSONObject(result);
                        // The payload is the object under "response"; optJSONObject yields null
                        // when that value is not an object, so the response can carry a null
                        // payload and still be delivered.
                        if (jsonObject.has("response")) {
                            responseObject = jsonObject.optJSONObject("response");
                        }
                        response = new ProfileResponse<>(result, responseObject);
                        if (response.isSuccess()) {
                            // As with the profile list, the avatar list is cached as raw text and
                            // only when isSuccess is true.
                            ProfilesCache.setListAvatarCache(context, result);
                        }
                    }
                    catch (final Exception ex) {
                        // Unparseable JSON is treated like a failed request: the cached avatar
                        // list, if any, is delivered instead.
                        SdkLogging.error(TAG, "Exception lors de l'initialisation de la reponse json : ", ex);
                        response = ProfilesCache.getListAvatarCache(context, false);
                    }
                }
                else {
                    SdkLogging.error(TAG, "Exception ou aucune reponse recuperee lors de l'appel à handleResult : ", e);
                    SdkLogging.warn(TAG, "Recuperation de la liste des avatars depuis le cache");
                    response = ProfilesCache.getListAvatarCache(context, false);
                }

                if (callback != null && response != null) {
                    callback.callback(response);
                }
            }
        });

        final String urlWs = getProfileBaseUrl(context, "getListAvatar");
        final String strParams = ProfileRequestParams.createDefaultParams(context).toString();
        SdkLogging.debug(TAG, "Call WS getListAvatar URL=[" + urlWs + "] : " + strParams);

        httpTask.execute("POST", urlWs, strParams, SdkUtils.getTimeout(context));
    }


    /**
     * Permet de récupérer la version actuelle de l'API profil
     */
    public static void profileVersion(final Context context, final PassCallbackInterface.PassCallBackVersion callback) {
        final HttpTask httpTask = new HttpTask(context, new InternalHttpClientCallback() {
            @Override
            public void handleResult(final String result, final Exception e) {
                SdkLogging.debug(TAG, "Resultat recupere dans handleResult : " + result);
                // On success the caller's callback is invoked directly; on failure nothing is
                // cached or delivered, only logged.
                if (result != null && e == null) {
                    final VersionResponse response = new VersionResponse(result);
                    callback.callback(response);
                }
                else {
                    SdkLogging.error(TAG, "Exception ou aucune reponse recuperee lors de l'appel à handleResult : ", e);
                }
            }
        });

        final String urlWs = getProfileBaseUrl(context, "profileVersion");
        SdkLogging.debug(TAG, "WebService profile version URL=[" + urlWs + "]");

        // GET with no body, so none of the default fields or the passToken are sent.
        httpTask.execute("GET", urlWs, null, SdkUtils.getTimeout(context));
    }


    /**
     * The base comes from an environment-dependent resource key resolved by
     * SdkUtils.getEnvRelatedResStr, and the service path from the same
     * "passSdk.apipublique.<name>.url" key pattern that PassApiClient uses.
     */
    public static String getProfileBaseUrl(final Context context, final String valueName) {
        return SdkUtils.getEnvRelatedResStr(context, "passSdk.profile.base.url.%ENV%")
                + SdkUtils.getResStr(context, "passSdk.apipublique." + valueName + ".url");
    }

    /**
     * Stockage des paramètres JSON de la requête HTTP
     */
    final static class ProfileRequestParams {
        /**
         * Holds the JSON body; a put with an existing name replaces the earlier value, so later
         * puts win.
         */
        private JSONObject params = new JSONObject();

        public ProfileRequestParams() {
        }

        /**
         * Ajout d'un nouveau paramètre
         */
        public final void putProfileParam(final String name, final Object urlWithParams) {
            try {
                // JSONObject.put rejects some values, such as NaN or infinite numbers, with
                // JSONException; the field is then logged and left out while the other fields
                // still go out.
                params.put(name, urlWithParams);
            }
            catch (final JSONException e) {
                SdkLogging.error(TAG, "Une erreur est survenue lors de l'ajout du paramètre {"
                        + name + "=" + urlWithParams + "} de la requête : ", e);
            }
        }

        @Override
        public final String toString() {
            // Serialized as compact JSON with no whitespace, used as the POST body.
            return this.params.toString();
        }

        static ProfileRequestParams createDefaultParams(final Context context) {
            ProfileRequestParams profileParam = new ProfileRequestParams();
            // The configuration and passToken are read from PassManager each time, so every
            // request carries the token current when the call is made.
            PassSdkConfig config = PassManager.getPassSdkConfig();

            profileParam.putProfileParam("portailId", config.getPortailId());
            profileParam.putProfileParam("passToken", PassManager.getPassToken(context));
            profileParam.putProfileParam("media", config.getMedia());
            profileParam.putProfileParam("vect", config.getVect());
            return profileParam;
        }
    }

}
