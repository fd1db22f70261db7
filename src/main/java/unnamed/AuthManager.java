/*
 * Authenticates the app against the backend and turns the response into shared static state: the
 * token, the subscriber flag, the parsed menu tree and the navigation drawer entries. init and
 * initFromShared build an authentication URL from macro/micro eligibility strings and the
 * recommendation flag, then send it through the shared callback, while authInProgress stops a
 * second request from starting. The callback checks and applies the response and saves it under
 * "Authenticate". On any failure it falls back to that saved copy and shows an error dialog only
 * when no copy parses. applyAuthentication notifies the registered AuthListener, and the
 * no-network and failure paths notify it too.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.activities.BaseActivity;
import com.sysavex.canalplay.prod.activities.SuggestActivity;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

import fr.evrenex.cansso.sdkandroid.PassManager;

import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AuthManager {

    /**
     * Notified when an authentication attempt finishes, whether a fresh response was applied, the
     * saved one was used, or both failed.
     */
    public interface AuthListener extends EventListener {
        void onAuthDone();
    }

    /**
     * Assigned by applyAuthentication and appended to the watching URL sent after each successful
     * authentication response.
     */
    public static String token;
    public static boolean isSubscriber;

    private static final HttpRequester requestHelper = new HttpRequester();

    /**
     * Records which entry point ran last: true after initFromShared, false after init.
     */
    public static boolean fromSharedPrefs;
    /**
     * Reused across authentications and refilled in place. Entry i pairs with index i of the
     * response's "arborescence" array and with drawer menu item id i.
     */
    public static ArrayList<Content> menuItems;

    /**
     * Last non-null Activity passed to init or initFromShared. It is kept after the call because
     * the callback and showErrorDialog use it for strings and dialogs.
     */
    private static Activity activity;
    private static NavigationView navigationView;

    private static AuthListener listener;

    /**
     * Set just before a request is sent and cleared by the callback. While it is true, both init
     * methods return without doing anything.
     */
    private static boolean authInProgress = false;

    // Authenticate callback
    private static final HttpRequester.ResponseCallback callback = new HttpRequester.ResponseCallback() {
        // Runs only for a request that returned a body. The token used in the watching URL below
        // is whatever applyAuthentication or authFromPrefs left in the token field.
        @Override
        public void onSuccess(final int i, final byte[] response) {
            try {
                // Decodes with the platform default charset before parsing as JSON.
                String responseStr = new String(response);
                final JSONObject jsonObject = new JSONObject(responseStr);
                // Required fields; a missing one throws and the saved response is used instead.
                jsonObject.getString("token");
                jsonObject.getJSONObject("userStatus").getBoolean("isSubscriber");
                jsonObject.getJSONArray("arborescence");

                // Runs only after the three required fields above were read without throwing.
                applyAuthentication(jsonObject);

                // Save authenticate response to prefs
                App.preferencesEditor.putString("Authenticate", jsonObject.toString()).commit();
            } catch (Exception e) {
                // authFromPrefs returns false when nothing is saved or the saved text is not valid
                // JSON. Only then is the internal error dialog shown.
                if (!authFromPrefs()) {
                    showErrorDialog(AuthManager.activity.getString(R.string.internal_error));
                }
                if (listener != null) {
                    listener.onAuthDone();
                }
            }

            // Cleared on both the applied and the fallback path, so the next init call can send a
            // new request.
            authInProgress = false;

            // Send last played movie
            try {
                // The movie id and progress saved under these keys are reported only when the id
                // is non-empty and the progress is above 0.
                final String playedMvsId = App.preferences.getString("playingMvsId_id", null);
                final float playedMvsDuration = App.preferences.getFloat("playingMvsId_value", 0);
                if (!TextUtils.isEmpty(playedMvsId) && playedMvsDuration > 0) {
                    final HttpRequester watchingHelper = new HttpRequester();
                    final String addWatchingUrlBase = App.baseUrl + App.resources.getString(R.string.spideo_path)
                            + PassSdkHelper.getDefaultProfileEncodedToken() + "/add/watchings/" + token + "?mvsId=";
                    // The progress is multiplied by 100 before it is sent. For example, a saved
                    // 0.42 becomes timecode=42.0 in the URL.
                    Logger.debug("url add Watching ==> mvsId=" + playedMvsId + "&timecode=" + (playedMvsDuration * 100) + "&toRecommendInPriority=true");
                    watchingHelper.request(false, addWatchingUrlBase + playedMvsId + "&timecode=" + (playedMvsDuration * 100) + "&toRecommendInPriority=true",
                            null, null, 1, new HttpRequester.ResponseCallback() {
                                @Override
                                public final void onSuccess(final int i, final byte[] res) {
                                    // Remove persisted movie once sent
                                    try {
                                        // Both removals go to the one shared editor, and the apply
                                        // on the next line writes them together.
                                        App.preferencesEditor.remove("playingMvsId_id");
                                        App.preferencesEditor.remove("playingMvsId_value").apply();
                                    } catch (Exception ignore) {
                                    }
                                }

                                @Override
                                public final void onFailure(int i, byte[] res) {
                                }
                            });
                }
            } catch (Exception ignore) {
            }
        }

        // Sets authInProgress to false last, after the fallback, the dialog and the listener have
        // run.
        @Override
        public void onFailure(int errorCode, byte[] responses) {
            if (responses != null) {
                Logger.error("== onFailure " + errorCode + " " + new String(responses) + " ==");
            }
            // The no-network dialog is shown only when no saved response parses and AppStartup has
            // not already shown its own network error.
            if (!authFromPrefs() && !AppStartup.networkErrorShown) {
                String errorMsg = AuthManager.activity.getString(R.string.no_network_error);
                showErrorDialog(errorMsg);
            }
            if (listener != null) {
                listener.onAuthDone();
            }
            authInProgress = false;
        }
    };

    /**
     * Authenticates with the macro/micro strings saved earlier by init rather than with fresh
     * values from PassManager. A request is sent on every call that arrives while no request is
     * pending and the device is connected.
     */
    public static void initFromShared(Activity act, NavigationView navV, String authEntryPoint) {
        Logger.debug("== initFromShared ==");

        AuthManager.fromSharedPrefs = true;

        // Reset search icon
        try {
            // Runs before the in-progress check, so the search icon is hidden even when this call
            // sends nothing. A null suggestIcon throws, and the exception is swallowed.
            SuggestActivity.suggestionData = null;
            ViewCompat.animate(BaseActivity.suggestIcon).cancel();
            BaseActivity.suggestIcon.setAlpha(1f);
            BaseActivity.suggestIcon.setVisibility(View.GONE);
        } catch (Exception ignore) {
        }

        if (!authInProgress) {

            // Validate context
            if (act != null) {
                // A null argument keeps the Activity and NavigationView from an earlier call
                // instead of clearing them.
                AuthManager.activity = act;
            }
            if (navV != null) {
                AuthManager.navigationView = navV;
            }

            // Call authenticate api
            if (NetworkUtils.isConnected(act)) {

                // Macro / micro support
                String authUrl = "";
                int isAuthenticated = 0;
                String macros = App.preferences.getString(AuthManager.PREFS_MACROS, null);
                String micros = App.preferences.getString(AuthManager.PREFS_MICROS, null);
                if (!TextUtils.isEmpty(macros) && !TextUtils.isEmpty(micros)) {
                    // The saved macros mark the user as authenticated when they contain "CPL_INF"
                    // in either of these two exact casings. This check runs only when both strings
                    // are present.
                    if (macros.contains("CPL_INF") || macros.contains("cpl_inf")) {
                        isAuthenticated = 1;
                    }
                    // Only these four characters are percent-encoded, and only in micros. For
                    // example, "a:[b,c]" becomes "a%3A%5Bb%2Cc%5D". The macros string is appended
                    // unchanged.
                    micros = micros.replace(":", "%3A").replace("[", "%5B").replace(",", "%2C").replace("]", "%5D");
                }
                try {
                    // With no saved macros or micros and no recommendation profile, the URL ends
                    // in "/4.0?highResolution=1&isAuthenticated=0&reco=0".
                    authUrl = App.baseUrl + App.resources.getString(R.string.route_authentification) + authEntryPoint + "/4.0?highResolution=1" + "&isAuthenticated=" + isAuthenticated;
                    if (!TextUtils.isEmpty(macros)) {
                        authUrl += "&macros=" + macros;
                    }
                    if (!TextUtils.isEmpty(micros)) {
                        authUrl += "&micros=" + micros;
                    }
                    if (PassSdkHelper.isDefaultProfileReco()) {
                        authUrl += "&reco=1";
                    } else {
                        authUrl += "&reco=0";
                    }

                    Logger.debug("== urlAuthenticate FromShared ==> " + authUrl);
                    // Set before the request is sent so the callback can clear it. If anything
                    // above throws, the catch skips sending.
                    authInProgress = true;
                    requestHelper.request(false, authUrl, null, null, 1, callback);
                } catch (Exception ignore) {
                }
            } else {

                Logger.debug("== init ==> no internet");

                // Offline, the saved response is applied. The dialog appears only when none
                // parses, an Activity was passed, and AppStartup has not shown a network error.
                if (!authFromPrefs()) {
                    // No network
                    if (act != null && !AppStartup.networkErrorShown) {
                        String errorMsg = act.getString(R.string.no_network_error);
                        showErrorDialog(errorMsg);
                    }
                }

                if (listener != null) {
                    listener.onAuthDone();
                }
            }
        }
    }

    /**
     * Preference keys for the raw, unencoded eligibility strings. init writes them and compares
     * against them, and initFromShared reads them.
     */
    private static final String PREFS_MACROS = "PREFS_MACROS";
    private static final String PREFS_MICROS = "PREFS_MICROS";

    /**
     * Sends a request only when the profile's macro/micro eligibility differs from the saved copy
     * or the caller forces a refresh. Otherwise it returns without calling the listener.
     */
    public static void init(boolean forceSubscriberRefresh, Activity act, NavigationView navV, String authEntryPoint) {
        AuthManager.fromSharedPrefs = false;

        if (!authInProgress) {

            // Validate context
            if (act != null) {
                AuthManager.activity = act;
            }
            if (navV != null) {
                AuthManager.navigationView = navV;
            }

            // Here the authenticated flag comes from the subscription state, unlike
            // initFromShared, which derives it from the macros text.
            final int isAuthenticated = PassSdkHelper.isSubscribed() ? 1 : 0;
            final String macrosProfile = PassManager.getMacroEligibility(App.appContext);
            final String micrsProfile = PassManager.getMicroEligibility(App.appContext);
            final String macrosPrefs = App.preferences.getString(PREFS_MACROS, null);
            final String micrsPrefs = App.preferences.getString(PREFS_MICROS, null);

            // Starts as true so that an exception counts as a difference. For example, a null
            // macrosProfile throws on equals and leaves it true.
            boolean macroMicroDifference = true;
            try {
                macroMicroDifference = !macrosProfile.equals(macrosPrefs) || !micrsProfile.equals(micrsPrefs);
            } catch (Exception ignore) {
            }

            // Call authenticate API
            if ((macroMicroDifference || forceSubscriberRefresh)) {

                // Reset search icon
                try {
                    SuggestActivity.suggestionData = null;
                    ViewCompat.animate(BaseActivity.suggestIcon).cancel();
                    BaseActivity.suggestIcon.setAlpha(1f);
                    BaseActivity.suggestIcon.setVisibility(View.GONE);
                } catch (Exception ignore) {
                }

                Logger.debug("== init ==");

                if (NetworkUtils.isConnected(act)) {

                    // Macro / micro support
                    String authUrl = "";
                    String macros = macrosProfile;
                    String micros = micrsProfile;
                    if (!TextUtils.isEmpty(macros) && !TextUtils.isEmpty(micros)) {
                        // Saved before encoding, so the comparison above always checks raw strings
                        // against raw strings. Nothing is saved unless both values are non-empty.
                        App.preferencesEditor.putString(AuthManager.PREFS_MACROS, macros).apply();
                        App.preferencesEditor.putString(AuthManager.PREFS_MICROS, micros).apply();
                        micros = micros.replace(":", "%3A").replace("[", "%5B").replace(",", "%2C").replace("]", "%5D");
                    }
                    try {
                        authUrl = App.baseUrl + App.resources.getString(R.string.route_authentification) + authEntryPoint + "/4.0?highResolution=1" + "&isAuthenticated=" + isAuthenticated;
                        if (!TextUtils.isEmpty(macros)) {
                            authUrl += "&macros=" + macros;
                        }
                        if (!TextUtils.isEmpty(micros)) {
                            authUrl += "&micros=" + micros;
                        }
                        if (PassSdkHelper.isDefaultProfileReco()) {
                            authUrl += "&reco=1";
                        } else {
                            authUrl += "&reco=0";
                        }

                        Logger.debug("== urlAuthenticate ==> " + authUrl);
                        authInProgress = true;
                        requestHelper.request(false, authUrl, null, null, 1, callback);
                    } catch (Exception ignore) {
                    }
                } else {

                    Logger.debug("== init ==> no internet");

                    if (!authFromPrefs()) {
                        // No network
                        if (act != null && !AppStartup.networkErrorShown) {
                            showErrorDialog(act.getString(R.string.no_network_error));
                        }
                    }

                    if (listener != null) {
                        listener.onAuthDone();
                    }
                }
            }
        }
    }

    /**
     * Returns true as soon as the saved text parses as JSON. applyAuthentication swallows its own
     * errors, so a saved copy missing fields still counts as success. A missing key yields null,
     * which throws and gives false.
     */
    private static boolean authFromPrefs() {
        boolean res = false;
        try {
            // Use local auth prefs
            String jsonResult = App.preferences.getString("Authenticate", null);
            final JSONObject jsonObject = new JSONObject(jsonResult);

            applyAuthentication(jsonObject);

            res = true;
            Logger.debug("== authFromPrefs ==> true");
        } catch (Exception ignore) {
        }
        return res;
    }

    /**
     * Fills token, isSubscriber and menuItems, then rebuilds the drawer menu from scratch. Any
     * exception stops the build where it happened, but the listener is still notified at the end.
     */
    private static void applyAuthentication(final JSONObject jsonObject) {
        try {
            // Get token
            token = jsonObject.getString("token");
            // Only put on the shared editor, not written. It is persisted by the next commit or
            // apply on that editor.
            App.preferencesEditor.putString("Authenticate.token", token);

            // Get subscriber state
            isSubscriber = jsonObject.getJSONObject("userStatus").getBoolean("isSubscriber");

            // Get tree
            final JSONArray tree = jsonObject.getJSONArray("arborescence");

            // Clear old tree
            if (navigationView != null) {
                // The menu is cleared before parsing, so a failure later in this method leaves the
                // drawer empty or partly built.
                navigationView.getMenu().clear();
            }

            // Parse menu
            if (menuItems == null) {
                menuItems = new ArrayList<>();
            }
            // The list is emptied and filled in place, so references other code holds to menuItems
            // see the new tree.
            menuItems.clear();
            Content.parseList(menuItems, tree);

            // Build menu
            final int size = menuItems.size();
            for (int i = 0; i < size; i++) {

                // Parse the children of the menu item
                try {
                    // Reads the children from tree index i, which assumes Content.parseList added
                    // exactly one menu entry per array element, in order. An entry with no
                    // "children" array keeps an empty list.
                    final JSONArray subItem = tree.getJSONObject(i).getJSONArray("children");
                    if (menuItems.get(i).children == null) {
                        menuItems.get(i).children = new ArrayList<>();
                    } else {
                        menuItems.get(i).children.clear();
                    }
                    Content.parseList(menuItems.get(i).children, subItem);
                } catch (JSONException ignore) {
                }

                // Add menu item into navigation view
                if ((menuItems.get(i).click.displayTemplate == null
                        || (!menuItems.get(i).click.displayTemplate.equals(activity.getString(R.string.displayTemplate_authentication)))
                        && (!menuItems.get(i).click.displayTemplate.equals(activity.getString(R.string.displayTemplate_profile))))) {
                    // Reached when displayTemplate is null or matches neither the authentication
                    // nor the profile template, because && binds tighter than ||. Those two kinds
                    // stay in menuItems but get no drawer item.
                    if (navigationView != null) {

                        // Add menu item
                        MenuItem menuItem = navigationView.getMenu().add(0, i, 0, CPlayFont.applyDefaultFont(menuItems.get(i).displayName));
                        menuItem.setCheckable(true);
                        // A picto not listed below leaves menuIcon at 0, which is what setIcon
                        // receives.
                        int menuIcon = 0;
                        switch (menuItems.get(i).picto) {
                            case "ticket":
                                menuIcon = R.mipmap.ic_menu_ticket_default;
                                break;
                            case "couch":
                                menuIcon = R.mipmap.ic_menu_home_default;
                                break;
                            case "popCorn":
                                menuIcon = R.mipmap.ic_menu_movie_default;
                                break;
                            case "tv":
                                menuIcon = R.mipmap.ic_menu_tv_show_default;
                                break;
                            case "try":
                                menuIcon = R.mipmap.ic_menu_trial_default;
                                break;
                            case "kids":
                                menuIcon = R.mipmap.ic_menu_kids_default;
                                break;
                            case "rocket":
                                menuIcon = R.mipmap.ic_menu_family_default;
                                break;
                            case "library":
                                menuIcon = R.mipmap.ic_menu_library_default;
                                break;
                            case "playlist":
                                menuIcon = R.mipmap.ic_menu_playlist_default;
                                break;
                            case "connection":
                            case "connexion":
                                menuIcon = R.mipmap.ic_menu_login_default;
                                break;
                            case "buddy":
                                menuIcon = R.mipmap.ic_menu_account_default;
                                break;
                            case "family":
                                menuIcon = R.mipmap.ic_menu_account_default;
                                break;
                            case "phone":
                                menuIcon = R.mipmap.ic_menu_phone_default;
                                break;
                        }
                        menuItem.setIcon(menuIcon);

                        // The entry whose display name is exactly "Mon compte" is still added to
                        // the drawer, but it is hidden.
                        if (!TextUtils.isEmpty(menuItems.get(i).displayName) && menuItems.get(i).displayName.equals("Mon compte")) {
                            // Hide this menu entry
                            menuItem.setVisible(false);
                        }
                    }
                }
            }
            if (navigationView != null) {
                // Makes group 0 exclusive, so checking one drawer item unchecks the one checked
                // before.
                navigationView.getMenu().setGroupCheckable(0, true, true);
            }
            Logger.debug("== set navigationView ==");
        } catch (Exception ignore) {
        }

        // Runs on every call, including when parsing failed above or when this method is reached
        // through authFromPrefs.
        if (listener != null) {
            listener.onAuthDone();
        }
    }

    /**
     * Builds the dialog on the stored Activity. If that Activity is null or the dialog cannot be
     * shown, the exception is swallowed and nothing appears.
     */
    private static void showErrorDialog(String message) {

        try {
            Logger.debug("== displayErrorDialog ==> message: " + message);

            // Display error dialog
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.AppThemeDialogLight);

            // set dialog message
            alertDialogBuilder
                    .setMessage(CPlayFont.applyDefaultFont(message))
                    .setCancelable(true)
                    .setNegativeButton(CPlayFont.applyDefaultFont(activity.getString(R.string.retry)), new DialogInterface.OnClickListener() {
                        // "Retry" finishes the current Activity and starts a new instance of the
                        // same class, so authentication runs again from that screen's startup.
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            activity.finish();
                            final Intent mIntent = new Intent(activity, activity.getClass());
                            activity.startActivity(mIntent);
                        }
                    });

            // create dialog
            final AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        } catch (Exception ignore) {
        }
    }

    /**
     * Holds one listener. Each call replaces the previous one, and null stops the notifications.
     */
    public static void setListener(AuthListener l) {
        listener = l;
    }

}
