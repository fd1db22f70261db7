/*
 * Loads a JSON configuration document from the server into the shared static json field, falling
 * back to the copy last stored in the default SharedPreferences under "configuration" when the
 * device is offline or the request fails. Both entry points send the same request and share one
 * callback, so every path that parses a document runs applyConfiguration, then
 * AccountFragment.refresh (unless DeviceUtils.deviceType is 4), then the registered listener. The
 * many getters read single keys from named sections of json and return a fixed default whenever
 * the section or key is absent, has the wrong type, or json is still null.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;

import java.util.EventListener;

import org.json.JSONObject;

public final class RemoteConfiguration {

    /**
     * Callback fired after a configuration has been parsed and applied, whether it came from the
     * network or from the stored copy; it is not fired when no document could be parsed.
     */
    public interface ConfigurationListener extends EventListener {
        void onConfigurationReady();
    }

    /**
     * Set only by initWithListener, so a later init call still notifies the listener registered by
     * the last initWithListener call.
     */
    private static ConfigurationListener listener;
    /**
     * Kept so onFailure has a context for reading preferences; it takes precedence over appContext
     * when both are set.
     */
    private static Activity activity;
    private static Context appContext;
    /**
     * Null until the first document is parsed; until then every getter hits an exception on the
     * null reference and returns its default.
     */
    public static JSONObject json;
    private static final HttpRequester requester = new HttpRequester();
    /**
     * One callback instance serves both init methods, so the result of either request is handled
     * the same way and notifies whatever listener is current when the response arrives.
     */
    private static final HttpRequester.ResponseCallback responseCallback = new HttpRequester.ResponseCallback() {
        @Override public final void onSuccess(int statusCode, byte[] responseBody) {
            try {
                // The body is decoded with the platform default charset; if it is not a JSON
                // object the exception skips storing, applying and notifying, and json keeps its
                // previous value.
                json = new JSONObject(new String(responseBody));
                // The re-serialised document is written synchronously with commit, so a later
                // offline start or failed request can reuse it.
                App.preferencesEditor.putString("configuration", json.toString()).commit();
                applyConfiguration();
                // The account screen is refreshed on every parsed configuration except when
                // DeviceUtils.deviceType equals 4.
                if ( DeviceUtils.deviceType != 4 ) {
                    AccountFragment.refresh();
                }
                if ( listener != null ) {
                    listener.onConfigurationReady();
                }
            } catch (Exception e) {}
        }
        @Override
        public final void onFailure(int statusCode, byte[] responseBody) {
            // Fall back to the last configuration stored locally
            try {
                // initWithListener sets activity and init sets appContext, so whichever entry
                // point ran supplies the context; both resolve to the same default preferences
                // file.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity != null ? activity : appContext);
                // With nothing stored, getString returns null and building the JSONObject throws,
                // so the catch ends the fallback without applying anything or calling the
                // listener.
                json = new JSONObject(preferences.getString("configuration", null));
                applyConfiguration();
                if ( DeviceUtils.deviceType != 4 ) {
                    AccountFragment.refresh();
                }
                if ( listener != null ) {
                    listener.onConfigurationReady();
                }
            } catch (Exception e) {}
        }
    };


    /**
     * Stores the activity and listener before any request, so the shared callback can use them
     * when the response arrives; id is appended directly to the configuration route to form the
     * URL.
     */
    public static void initWithListener(Activity activity, String id, final ConfigurationListener listener) {
        RemoteConfiguration.activity = activity;
        RemoteConfiguration.listener = listener;

        // Offline devices skip the request and go straight to the stored copy below.
        if ( NetworkUtils.isConnected(activity) ) {
            Logger.debug("== urlConfiguration ==> " + App.baseUrl + activity.getString(R.string.route_configuration) + id);

            requester.request(
                false,
                App.baseUrl + activity.getString(R.string.route_configuration) + id,
                null,
                null,
                1,
                responseCallback
            );
        } else {
            Logger.debug("== init ==> no internet");
            // Same fallback as onFailure, except it reads preferences through the given activity
            // directly.
            try {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                json = new JSONObject(preferences.getString("configuration", null));
                applyConfiguration();
                if ( DeviceUtils.deviceType != 4 ) {
                    AccountFragment.refresh();
                }
                if ( listener != null ) {
                    listener.onConfigurationReady();
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Variant without a listener argument; it leaves the listener field unchanged, so a listener
     * set earlier by initWithListener is still notified.
     */
    public static void init(Context context, String id) {
        // The application context is stored rather than the caller's context, and onFailure uses
        // it only when no activity has been set.
        appContext = context.getApplicationContext();
        if ( NetworkUtils.isConnected(context) ) {
            Logger.debug("== urlConfiguration ==> " + App.baseUrl + context.getString(R.string.route_configuration) + id);

            requester.request(
                false,
                App.baseUrl + context.getString(R.string.route_configuration) + id,
                null,
                null,
                1,
                responseCallback
            );
        } else {
            Logger.debug("== init ==> no internet");
            try {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                json = new JSONObject(preferences.getString("configuration", null));
                applyConfiguration();
                if ( DeviceUtils.deviceType != 4 ) {
                    AccountFragment.refresh();
                }
                if ( listener != null ) {
                    listener.onConfigurationReady();
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Copies two configuration values into App globals; any exception is swallowed so a malformed
     * section leaves the current App values untouched.
     */
    private static void applyConfiguration() {
        try {
            int bitrate = getBitrateCapping();
            // Zero or negative values, including the -1 default for a missing key, leave
            // App.maxVideoBitrate unchanged.
            if ( bitrate > 0 ) {
                App.maxVideoBitrate = bitrate;
                if ( (DeviceUtils.resolutionType == 0 || DeviceUtils.lowMemory) &&
                     DeviceUtils.deviceType != 4 ) {
                    // Integer division halves the cap for low-resolution or low-memory devices
                    // other than deviceType 4, for example 3001 becomes 1500.
                    App.maxVideoBitrate /= 2;
                }
                Logger.debug("App.maxVideoBitrate : " + App.maxVideoBitrate);
            }
            String appId = getChromecastReceiverAppId();
            // A missing or empty receiver id keeps the existing App.castAppId.
            if ( !TextUtils.isEmpty(appId) ) {
                App.castAppId = appId;
            }
        } catch (Exception e) {}
    }

    // download

    public static int getMaxLocalContents() {
        // Zero is returned when the "download" section or its "maxLocalContents" key is missing or
        // not numeric.
        int value = 0;
        try {
            value = json.getJSONObject("download").getInt("maxLocalContents");
        } catch (Exception e) {}
        return value;
    }

    public static boolean isDownloadEnabled() {
        // Download stays disabled unless "download.isEnabled" is present and boolean-convertible.
        boolean enabled = false;
        try {
            enabled = json.getJSONObject("download").getBoolean("isEnabled");
        } catch (Exception e) {}
        return enabled;
    }

    public static String getFirstPlaybackMessage() {
        // Hard-coded default shown when the configuration has no "download.firstPlaybackMessage".
        String message = "Une fois la lecture de ce programme commencée, il vous restera 48h pour en terminer la lecture";
        try {
            message = json.getJSONObject("download").getString("firstPlaybackMessage");
        } catch (Exception e) {}
        return message;
    }

    // Player

    public static int getCsaDuration() {
        // -1 marks a missing "player.CSADuration"; the player getters below all use -1 the same
        // way, so callers must treat negative values as unset.
        int duration = -1;
        try {
            duration = json.getJSONObject("player").getInt("CSADuration");
        } catch (Exception e) {}
        return duration;
    }

    public static int getPlayerPingInterval() {
        int playerPingInterval = -1;
        try {
            playerPingInterval = json.getJSONObject("player").getInt("playerPingInterval");
        } catch (Exception e) {}
        return playerPingInterval;
    }

    /**
     * Private because its only use here is applyConfiguration, which ignores values of zero or
     * less.
     */
    private static int getBitrateCapping() {
        int bitrate = -1;
        try {
            bitrate = json.getJSONObject("player").getInt("bitrateCapping");
        } catch (Exception e) {}
        return bitrate;
    }

    public static int getPlayerPingAppId() {
        int playerPingAppId = -1;
        try {
            playerPingAppId = json.getJSONObject("player").getInt("playerPingAppId");
        } catch (Exception e) {}
        return playerPingAppId;
    }

    public static int getPlayerPingInitialPingOffset() {
        int playerPingInitialPingOffset = -1;
        try {
            playerPingInitialPingOffset = json.getJSONObject("player").getInt("playerPingInitialPingOffset");
        } catch (Exception e) {}
        return playerPingInitialPingOffset;
    }

    public static int getPlayerPingInitialPingRandomDuration() {
        int playerPingInitialPingRandomDuration = -1;
        try {
            playerPingInitialPingRandomDuration = json.getJSONObject("player").getInt("playerPingInitialPingRandomDuration");
        } catch (Exception e) {}
        return playerPingInitialPingRandomDuration;
    }

    public static String getPlayerPingScriptInfo() {
        String playerPingScriptInfo;
        try {
            playerPingScriptInfo = json.getJSONObject("player").getString("playerPingScriptInfo");
        } catch (Exception e) {
            // Unlike the other getters, a missing value falls back to a string resource instead of
            // null.
            playerPingScriptInfo = App.resources.getString(R.string.player_ping_ws);
        }
        return playerPingScriptInfo;
    }

    // Account Management

    public static String getLoginDialogTitle() {
        // The dialog text getters return null when the key is absent, so callers need their own
        // fallback text.
        String value = null;
        try {
            value = json.getJSONObject("loginDialog").getString("login_dialog_title");
        } catch (Exception e) {}
        return value;
    }

    public static String getLoginDialogMessage() {
        String value = null;
        try {
            value = json.getJSONObject("loginDialog").getString("login_dialog_message");
        } catch (Exception e) {}
        return value;
    }

    public static String getLogoutDialogMessage() {
        String value = null;
        try {
            value = json.getJSONObject("logout").getString("logout_dialog_message");
        } catch (Exception e) {}
        return value;
    }

    // Starts a new line before the 4th, 7th, 10th and 13th words
    private static String wrapLines(String text) {
        String textOut = "";
        // Splitting on a single space turns consecutive spaces into empty parts, which still count
        // toward the break positions.
        String[] portions = text.split(" ");
        int c = 0;
        for (String part: portions) {
            if ( c == 3 || c == 6 || c == 9 || c == 12 ) {
                textOut += "\n" + part + " ";
            } else {
                textOut += part + " ";
            }
            c++;
        }
        return textOut;
    }

    public static String getLoginDialogHasAccount() {
        String value = null;
        try {
            // The configured text is wrapped before it is returned; when the key is missing,
            // wrapLines is never reached and null is returned.
            value = wrapLines(json.getJSONObject("loginDialog").getString("login_dialog_has_account"));
        } catch (Exception e) {}
        return value;
    }

    public static String getLoginDialogNoAccount() {
        String value = null;
        try {
            // Same wrapping as the has-account text, applied to the "login_dialog_no_account"
            // entry.
            value = wrapLines(json.getJSONObject("loginDialog").getString("login_dialog_no_account"));
        } catch (Exception e) {}
        return value;
    }

    public static String getCgaDialogTitle() {
        String value = null;
        try {
            value = json.getJSONObject("cgaDialog").getString("cga_dialog_title");
        } catch (Exception e) {}
        return value;
    }

    public static String getCgaDialogMessage() {
        String value = null;
        try {
            value = json.getJSONObject("cgaDialog").getString("cga_dialog_message");
        } catch (Exception e) {}
        return value;
    }

    public static String getCgaDialogAccept() {
        String value = null;
        try {
            value = json.getJSONObject("cgaDialog").getString("cga_dialog_accept");
        } catch (Exception e) {}
        return value;
    }

    public static String getCgaDialogRefuse() {
        String value = null;
        try {
            value = json.getJSONObject("cgaDialog").getString("cga_dialog_refuse");
        } catch (Exception e) {}
        return value;
    }

    public static boolean isProfileManagementEnabled() {
        boolean enabled = false;
        try {
            // Profile management defaults to off when "globalSettings.enableProfileManagement" is
            // missing.
            enabled = json.getJSONObject("globalSettings").getBoolean("enableProfileManagement");
        } catch (Exception e) {}
        return enabled;
    }

    // Subscription

    public static String getSubscriptionProductId() {
        String value = null;
        try {
            // Both subscription values come from the "subscriptionIAB" section; either may be null
            // if the section is absent.
            value = json.getJSONObject("subscriptionIAB").getString("productID");
        } catch (Exception e) {}
        return value;
    }

    public static String getSubscriptionPublicKey() {
        String value = null;
        try {
            value = json.getJSONObject("subscriptionIAB").getString("publicKey");
        } catch (Exception e) {}
        return value;
    }

    public static String getIabGoogleErrorDialogTitle() {
        String value = null;
        try {
            value = json.getJSONObject("iabGoogleErrorDialog").getString("IAP_google_error_dialog_title");
        } catch (Exception e) {}
        return value;
    }

    public static String getIabGoogleErrorDialogMessage() {
        String value = null;
        try {
            // This getter reads "IAP_error_dialog_message" inside "iabGoogleErrorDialog", while
            // its title and ok siblings use "IAP_google_error_dialog_" keys; the generic
            // "iabErrorDialog" section below reuses the same message key name.
            value = json.getJSONObject("iabGoogleErrorDialog").getString("IAP_error_dialog_message");
        } catch (Exception e) {}
        return value;
    }

    public static String getIabGoogleErrorDialogOk() {
        String value = null;
        try {
            value = json.getJSONObject("iabGoogleErrorDialog").getString("IAP_google_error_dialog_ok");
        } catch (Exception e) {}
        return value;
    }

    public static String getIabErrorDialogTitle() {
        String value = null;
        try {
            value = json.getJSONObject("iabErrorDialog").getString("error_dialog_title");
        } catch (Exception e) {}
        return value;
    }

    public static String getIabErrorDialogMessage() {
        String value = null;
        try {
            value = json.getJSONObject("iabErrorDialog").getString("IAP_error_dialog_message");
        } catch (Exception e) {}
        return value;
    }

    public static String getIabErrorDialogOk() {
        String value = null;
        try {
            value = json.getJSONObject("iabErrorDialog").getString("IAP_error_dialog_ok");
        } catch (Exception e) {}
        return value;
    }

    public static String getIabCheckSubscriptionProblemMessage() {
        String value = null;
        try {
            // These three messages share the "iab" section, separate from the two error dialog
            // sections above.
            value = json.getJSONObject("iab").getString("iab_check_subscription_problem_message");
        } catch (Exception e) {}
        return value;
    }

    public static String getIabDeviceSubscriptionProblemMessage() {
        String value = null;
        try {
            value = json.getJSONObject("iab").getString("iab_device_subscription_problem_message");
        } catch (Exception e) {}
        return value;
    }

    public static String getIabPurchaseAuthentificationProblemMessage() {
        String value = null;
        try {
            value = json.getJSONObject("iab").getString("iab_purchase_authentification_problem_message");
        } catch (Exception e) {}
        return value;
    }

    // FreeTrial or Connection Required

    public static String getConnectOrFreeTrialTitle() {
        String value = null;
        try {
            value = json.getJSONObject("freeTrialOrConnectRequired").getString("connect_or_freetrial_dialog_title");
        } catch (Exception e) {}
        return value;
    }

    public static String getConnectOrFreeTrialMessage() {
        String value = null;
        try {
            value = json.getJSONObject("freeTrialOrConnectRequired").getString("connect_or_freetrial_dialog_message");
        } catch (Exception e) {}
        return value;
    }

    public static String getConnectOrFreeTrialConnectButton() {
        String value = null;
        try {
            value = json.getJSONObject("freeTrialOrConnectRequired").getString("connect_or_freetrial_dialog_connect_btn");
        } catch (Exception e) {}
        return value;
    }

    public static String getConnectOrFreeTrialFreeTrialButton() {
        String value = null;
        try {
            value = json.getJSONObject("freeTrialOrConnectRequired").getString("connect_or_freetrial_dialog_free_trial_btn");
        } catch (Exception e) {}
        return value;
    }

    public static String getConnectOrFreeTrialCancelButton() {
        String value = null;
        try {
            value = json.getJSONObject("freeTrialOrConnectRequired").getString("connect_or_freetrial_dialog_cancel_btn");
        } catch (Exception e) {}
        return value;
    }

    // Subscription Timeout Dialog

    public static String getSubscriptionTimeoutTitle() {
        String value = null;
        try {
            value = json.getJSONObject("subscriptionTimeoutDialog").getString("sbscpt_timeout_dialog_title");
        } catch (Exception e) {}
        return value;
    }

    public static String getSubscriptionTimeoutMessage() {
        String value = null;
        try {
            value = json.getJSONObject("subscriptionTimeoutDialog").getString("sbscpt_timeout_dialog_message");
        } catch (Exception e) {}
        return value;
    }

    public static String getSubscriptionTimeoutOk() {
        String value = null;
        try {
            value = json.getJSONObject("subscriptionTimeoutDialog").getString("sbscpt_timeout_dialog_ok");
        } catch (Exception e) {}
        return value;
    }

    // Subscription Has Been Activated Dialog

    public static String getSubscriptionActivatedTitle() {
        String value = null;
        try {
            value = json.getJSONObject("subscriptionHasBeenActivatedDialog").getString("sbscpt_haactivated_dialog_title");
        } catch (Exception e) {}
        return value;
    }

    public static String getSubscriptionActivatedMessage() {
        String value = null;
        try {
            value = json.getJSONObject("subscriptionHasBeenActivatedDialog").getString("sbscpt_haactivated_dialog_message");
        } catch (Exception e) {}
        return value;
    }

    public static String getSubscriptionActivatedOk() {
        String value = null;
        try {
            value = json.getJSONObject("subscriptionHasBeenActivatedDialog").getString("sbscpt_haactivated_dialog_ok");
        } catch (Exception e) {}
        return value;
    }

    // Chromecast

    public static JSONObject getChromecastSlideShowImagesProspect() {
        JSONObject value = null;
        try {
            // Returns the whole section object rather than a single value, leaving its structure
            // to the caller; null when absent.
            value = json.getJSONObject("chromecastSlideShowImagesProspect");
        } catch (Exception e) {}
        return value;
    }

    private static String getChromecastReceiverAppId() {
        String value = null;
        try {
            // Read only by applyConfiguration, which copies a non-empty value into App.castAppId.
            value = json.getJSONObject("chromecast").getString("receiverAppId");
        } catch (Exception e) {}
        return value;
    }

    // CGU

    public static String getCguText() {
        String value = null;
        try {
            // The terms text is returned as stored, without line wrapping; null when the "CGU"
            // section is absent.
            value = json.getJSONObject("CGU").getString("cgu_text");
        } catch (Exception e) {}
        return value;
    }

}
