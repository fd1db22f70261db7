/*
 * Lists the WebView actions the SDK can open and how the URL for each is built. Each constant
 * pairs an activity class, a config key and a path. getUrl hands the constant to Helper.buildUrl,
 * which joins the app type's base URL with the path and adds the shared query parameters from
 * PassManager's config. Each enum then appends its own parameter: Pass adds the omniture channel,
 * while CanalOverseas needs a zone read from the launching intent.
 */
package fr.evrenex.cansso.sdkandroid.webview;

import android.net.Uri;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.PassSdkConfig;
import fr.evrenex.cansso.sdkandroid.util.SdkLogging;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;
import fr.evrenex.cansso.sdkandroid.webview.actions.AbstractWebViewActivity;
import fr.evrenex.cansso.sdkandroid.webview.actions.Authentication;
import fr.evrenex.cansso.sdkandroid.webview.actions.RegistrationActivity;

import java.io.Serializable;

/**
 * Défini les différents paramètres spécifiques à une action (changement de mot de passe, activation de compte,
 * réinitialisation de mot de passe...) qui seront utilisés lors de la construction de l'URL qui permettra d'accéder à
 * ladite action.
 */
public interface WebViewDefinition extends Serializable {
    /**
     * Activity class that displays this action; several constants may share one class.
     */
    Class<? extends AbstractWebViewActivity> getWebViewClass();

    /**
     * Builds the full page URL from the given activity, which supplies the base URL, the app
     * version and, for CanalOverseas, the intent carrying the zone.
     */
    Uri getUrl( AbstractWebViewActivity webViewActivity );

    /**
     * Key prefix: buildUrl joins it to the app type theme with an underscore to form ssoconf.
     */
    String getConfig();

    /**
     * Concatenated directly after the base URL string, before any query parameter is added.
     */
    String getPath();

    enum Pass implements WebViewDefinition {
        Authentication(fr.evrenex.cansso.sdkandroid.webview.actions.Authentication.class, "auth", "/mobile/authentication"),
        AccessControl(fr.evrenex.cansso.sdkandroid.webview.actions.AccessControl.class, "subscriberac", "/mobile/subscriberAccessControl"),
        ChangeEmail(fr.evrenex.cansso.sdkandroid.webview.actions.ChangeEmail.class, "mailchg", "/mobile/changeEmail"),
        ChangePassword(fr.evrenex.cansso.sdkandroid.webview.actions.ChangePassword.class, "pwdchg", "/mobile/passwordChange"),
        LostPassword(fr.evrenex.cansso.sdkandroid.webview.actions.LostPassword.class, "pwdreinit_gene", "/mobile/passwordReinitialisation"),
        /**
         * OneStepRegistration and Registration share both the activity and the "sign" key and
         * differ only by path, while NewRegistration uses "sign_onestep" with the same activity.
         */
        OneStepRegistration(RegistrationActivity.class, "sign", "/mobile/oneStepRegistration"),
        Registration(RegistrationActivity.class, "sign", "/mobile/registration"),
        NewRegistration(RegistrationActivity.class, "sign_onestep", "/mobile/newRegistration"),
        SendActivation(fr.evrenex.cansso.sdkandroid.webview.actions.SendActivation.class, "sendact", "/mobile/sendActivation"),
        SmsActivation(fr.evrenex.cansso.sdkandroid.webview.actions.SmsActivation.class, "actsms", "/mobile/smsActivation");


        private final Class<? extends AbstractWebViewActivity> mCls;
        private final String mConfig;
        private final String mPath;


        /**
         * Enum constructors are implicitly private, so the set of actions is fixed to the
         * constants above.
         */
        Pass( Class<? extends AbstractWebViewActivity> cls, String config, String path ) {
            mCls = cls;
            mConfig = config;
            mPath = path;
        }


        @Override
        public final Class<? extends AbstractWebViewActivity> getWebViewClass() {
            return mCls;
        }


        @Override
        public final Uri getUrl( AbstractWebViewActivity webviewActivity ) {
            // Shared parameters come first and omnitureChannel is appended last, e.g. base +
            // "/mobile/passwordChange?ssoconf=pwdchg_T&media=..&vect=..&fbConnect=..&gpConnect=..&version=..&omnitureChannel=..".
            Uri.Builder urlBuilder = Helper.buildUrl(webviewActivity, this);
            PassSdkConfig passSdkConfig = PassManager.getPassSdkConfig();
            urlBuilder.appendQueryParameter("omnitureChannel", passSdkConfig.getOmnitureChannel());
            return urlBuilder.build();
        }


        @Override
        public final String getConfig() {
            return mConfig;
        }


        @Override
        public final String getPath() {
            return mPath;
        }
    }


    /**
     * Holds a single authentication action that reuses the "auth" key and path of
     * Pass.Authentication but adds a zone parameter instead of the omniture channel.
     */
    enum CanalOverseas implements WebViewDefinition {
        Authentication(Authentication.class, "auth", "/mobile/authentication");


        private final Class<? extends AbstractWebViewActivity> mCls;
        private final String mConfig;
        private final String mPath;


        CanalOverseas( Class<? extends AbstractWebViewActivity> cls, String config, String path ) {
            mCls = cls;
            mConfig = config;
            mPath = path;
        }


        @Override
        public final Class<? extends AbstractWebViewActivity> getWebViewClass() {
            return mCls;
        }


        @Override
        public final Uri getUrl( AbstractWebViewActivity webViewActivity ) {
            Uri url;
            // Integer.MIN_VALUE serves as the marker for an absent value, so a missing "cosZone"
            // extra, or one actually set to that value, takes the error branch.
            int overseasZone = webViewActivity.getIntent().getIntExtra("cosZone", Integer.MIN_VALUE);

            if ( overseasZone == Integer.MIN_VALUE ) {
                SdkLogging.error("PassWebViewActivity", "Impossible d'ouvrir la WebView d'authentification COS, il n'y a pas de zone COS précisée.");
                // No URL is built in this case: callers receive Uri.EMPTY, and only the error log
                // records the missing zone.
                url = Uri.EMPTY;
            } else {
                Uri.Builder urlBuilder = Helper.buildUrl(webViewActivity, this);
                // The zone is written in decimal, e.g. an extra of 3 yields zone=3 after the
                // shared parameters.
                urlBuilder.appendQueryParameter("zone", String.valueOf(overseasZone));
                url = urlBuilder.build();
            }

            return url;
        }


        @Override
        public final String getConfig() {
            return mConfig;
        }


        @Override
        public final String getPath() {
            return mPath;
        }
    }


    /**
     * Nested in an interface, this class is implicitly public and static; its private method stays
     * reachable from both enums because they share the same top-level type.
     */
    class Helper {
        private static Uri.Builder buildUrl( AbstractWebViewActivity webViewActivity, WebViewDefinition webViewDefinition ) {
            PassSdkConfig passSdkConfig = PassManager.getPassSdkConfig();
            PassSdkConfig.AppType configAppType = passSdkConfig.getConfigAppType();
            String configTheme = configAppType.getTheme();
            String configMedia = passSdkConfig.getMedia();
            String configVect = passSdkConfig.getVect();
            // E.g. config "pwdchg" with theme "tv" gives ssoconf=pwdchg_tv.
            String ssoConfig = webViewDefinition.getConfig() + "_" + configTheme;
            // Uri.Builder encodes each value and keeps the parameters in call order; the version
            // depends on the activity passed in.
            return Uri.parse(configAppType.getBaseUrl(webViewActivity) + webViewDefinition.getPath()).buildUpon()
                      .appendQueryParameter("ssoconf", ssoConfig)
                      .appendQueryParameter("media", configMedia)
                      .appendQueryParameter("vect", configVect)
                      .appendQueryParameter("fbConnect", String.valueOf(passSdkConfig.getFacebookConnect()))
                      .appendQueryParameter("gpConnect", String.valueOf(passSdkConfig.getGoogleConnect()))
                      .appendQueryParameter("version", SdkUtils.getVersionForWebviews(webViewActivity));
        }
    }
}
