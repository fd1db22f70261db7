package fr.evrenex.cansso.sdkandroid.ws;

import android.content.Context;
import android.content.SharedPreferences;

import fr.evrenex.cansso.sdkandroid.response.Profile;
import fr.evrenex.cansso.sdkandroid.response.ProfileResponse;

import java.util.List;

import org.json.JSONObject;

/**
 * Cache des réponses des WS Profile (liste des profils, détails d'un profil, liste des avatars)
 * et du profil courant, dans un fichier de préférences dédié. Chaque réponse est gardée brute avec
 * sa date : lue avec onlyFresh, elle n'est rendue que pendant CACHE_DURATION ; sinon elle est
 * rendue quel que soit son âge (repli quand le réseau manque). null quand rien n'est gardé.
 */
public final class ProfilesCache {

    private static final String PREF_FILENAME = "passSdkProfiles.xml";
    /**
     * Five minutes in milliseconds (300000).
     */
    private static final long CACHE_DURATION = 5 * 60 * 1000L;
    private static final String KEY_LIST_PROFILE = "listProfile";
    private static final String KEY_DETAILS_PROFILE = "detailsProfile_";
    private static final String KEY_LIST_AVATAR = "listAvatar";
    private static final String KEY_PROFILE = "currentProfile";
    private static final String DATE_SUFFIX = "_date";

    private ProfilesCache() {
    }

    private static SharedPreferences preferences(final Context context) {
        return context.getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
    }

    private static void put(final Context context, final String key, final String value) {
        // The value and its date go in one edit, so they are committed together.
        preferences(context).edit().putString(key, value).putLong(key + DATE_SUFFIX, System.currentTimeMillis()).apply();
    }

    private static String get(final Context context, final String key, final boolean onlyFresh) {
        final SharedPreferences preferences = preferences(context);
        // A missing date reads as 0, so an undated value is never fresh. An age of exactly
        // CACHE_DURATION still counts as fresh.
        if (onlyFresh && System.currentTimeMillis() - preferences.getLong(key + DATE_SUFFIX, 0L) > CACHE_DURATION) {
            return null;
        }
        return preferences.getString(key, null);
    }

    public static ProfileResponse<List<Profile>> getListProfileCache(final Context context, final boolean onlyFresh) {
        final String result = get(context, KEY_LIST_PROFILE, onlyFresh);
        return result == null ? null : new ProfileResponse<>(result, ProfileResponse.FormatGetListProfileObject(result));
    }

    public static void setListProfileCache(final Context context, final String result) {
        put(context, KEY_LIST_PROFILE, result);
    }

    public static ProfileResponse<Profile> getDetailsProfileCache(final Context context, final String profileToken, final boolean onlyFresh) {
        // There is one entry per profile token, keyed as the prefix followed by the token.
        final String result = get(context, KEY_DETAILS_PROFILE + profileToken, onlyFresh);
        return result == null ? null : new ProfileResponse<>(result, ProfileResponse.FormatProfileObject(result));
    }

    /**
     * Gardé sous le token du profil de la réponse ; une réponse sans profil n'est pas gardée.
     */
    public static void setDetailsProfileCache(final Context context, final String result, final ProfileResponse<Profile> response) {
        if (response.getResponse() != null) {
            put(context, KEY_DETAILS_PROFILE + response.getResponse().getProfileToken(), result);
        }
    }

    public static ProfileResponse<JSONObject> getListAvatarCache(final Context context, final boolean onlyFresh) {
        final String result = get(context, KEY_LIST_AVATAR, onlyFresh);
        if (result == null) {
            return null;
        }
        try {
            // Stored text that fails to parse gives null, the same as nothing stored. A missing or
            // non-object "response" gives a response holding null.
            return new ProfileResponse<>(result, new JSONObject(result).optJSONObject("response"));
        } catch (final Exception e) {
            return null;
        }
    }

    public static void setListAvatarCache(final Context context, final String result) {
        put(context, KEY_LIST_AVATAR, result);
    }

    public static void setProfile(final Context context, final Profile profile) {
        // The current profile has no date, so it never goes stale. Storing null removes the key.
        preferences(context).edit().putString(KEY_PROFILE, profile == null ? null : profile.getProfileJson().toString()).apply();
    }

    public static Profile getProfile(final Context context) {
        try {
            final String profile = preferences(context).getString(KEY_PROFILE, null);
            return profile == null ? null : new Profile(new JSONObject(profile));
        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * Vide tout : réponses gardées et profil courant.
     */
    public static void clearCache(final Context context) {
        // This also clears the dates, so nothing stays fresh afterwards.
        preferences(context).edit().clear().apply();
    }
}
