package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.sysavex.canalplay.SplashScreenActivity;
import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.PassSdkConfig;
import fr.evrenex.cansso.sdkandroid.response.Profile;

import java.util.List;

import org.json.JSONObject;

/**
 * Drives the phone drawer: its header (profile avatar and name, the sign-in button or the
 * account and videos buttons), the start of the sign-in SDK and the authentication that builds
 * the drawer menu, and the selection of a drawer item with its tab.
 * <p/>
 * Start: without stored eligibilities the indirection urls are loaded first, then the SDK is
 * started and the user authenticated; with them SplashScreenActivity authenticates at once from
 * the stored values and the SDK is started afterwards to refresh them.
 */
public final class AccountLayoutController {

    /** The header's sub-layouts: the sign-in prompt and the account panel. */
    private static final int LAYOUT_SIGN_IN = 0;
    /**
     * These constants index layouts, whose size must match.
     */
    private static final int LAYOUT_ACCOUNT = 1;

    public final Handler handler = new Handler();
    public final View headerView;
    public final Button accountButton;
    public final Button videosButton;
    public SmartLockApiClient passClient;

    private final SplashScreenActivity activity;
    private final NavigationView navigationView;
    private final NavigationView.OnNavigationItemSelectedListener navigationListener;
    private final HttpRequester requester = new HttpRequester();
    private final View[] layouts = new View[2];
    private final ImageView avatarView;
    private final TextView nameView;

    private boolean sdkStarted;
    private boolean menuShown;

    public AccountLayoutController(SplashScreenActivity activity, NavigationView navigationView,
            NavigationView.OnNavigationItemSelectedListener navigationListener, View headerView) {
        this.activity = activity;
        this.navigationView = navigationView;
        this.navigationListener = navigationListener;

        // The header's content is built here; it goes into the navigation header, or becomes it.
        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.VERTICAL);
        int padding = DeviceUtils.dpToPx(activity, 16);
        header.setPadding(padding, padding, padding, padding);

        avatarView = new ImageView(activity);
        int avatarSize = DeviceUtils.dpToPx(activity, 64);
        header.addView(avatarView, new LinearLayout.LayoutParams(avatarSize, avatarSize));

        nameView = new TextView(activity);
        nameView.setTypeface(CPlayFont.fontLight);
        header.addView(nameView);

        Button connectButton = new Button(activity);
        connectButton.setText(CPlayFont.applyDefaultFont("Se connecter"));
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassSdkHelper.displayConnection();
            }
        });
        layouts[LAYOUT_SIGN_IN] = connectButton;
        header.addView(connectButton);

        LinearLayout accountPanel = new LinearLayout(activity);
        accountPanel.setOrientation(LinearLayout.HORIZONTAL);
        accountButton = new Button(activity);
        accountButton.setText(CPlayFont.applyDefaultFont("Mon compte"));
        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountLayoutController.this.activity.showMyAccount();
            }
        });
        accountPanel.addView(accountButton);
        videosButton = new Button(activity);
        videosButton.setText(CPlayFont.applyDefaultFont("Mes vidéos"));
        videosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountLayoutController.this.activity.showMyVideos();
            }
        });
        accountPanel.addView(videosButton);
        layouts[LAYOUT_ACCOUNT] = accountPanel;
        header.addView(accountPanel);

        // A ViewGroup passed in receives the content and stays the header. Anything else, null
        // included, gets the content added as a new navigation header.
        if (headerView instanceof ViewGroup) {
            ((ViewGroup) headerView).addView(header);
            this.headerView = headerView;
        } else {
            navigationView.addHeaderView(header);
            this.headerView = header;
        }
        // A tap on the header opens the account when signed in, otherwise the sign-in.
        this.headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PassManager.isAuthenticated(App.appContext)) {
                    AccountLayoutController.this.activity.showMyAccount();
                } else {
                    PassSdkHelper.displayConnection();
                }
            }
        });

        // Set now: SplashScreenActivity may authenticate from the stored values before the SDK starts.
        AuthManager.setListener(authListener);
        // Shows the state known at start: the sign-in prompt unless already authenticated.
        updateHeader();
    }

    /** Shows the given sub-layout of the header, fully laid out again (older drawers keep a stale height). */
    public void expandLayout(int layout) {
        toggleLayout(layout);
        headerView.requestLayout();
    }

    /** Switches the header to the given sub-layout: 0 the sign-in prompt, 1 the account panel. */
    public void toggleLayout(int layout) {
        for (int i = 0; i < layouts.length; i++) {
            // Exactly one sub-layout is visible. A value outside 0..1 hides both.
            layouts[i].setVisibility(i == layout ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Loads the indirection urls, which may move the browsing, transactional and purchase roots
     * and the platform; whatever the answer, the SDK is started next, with a forced refresh.
     */
    public void loadIndirectionUrls() {
        Logger.debug("== loadIndirectionUrls ==");
        requester.request(false, App.baseUrl + App.resources.getString(R.string.route_indirection), null, null, 1,
                new HttpRequester.ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, byte[] data) {
                        try {
                            JSONObject json = new JSONObject(new String(data));
                            // env is optional. A missing key throws here and is ignored, so the
                            // root urls are still read. Exactly "PREPROD" selects PREPROD; any
                            // other non-empty value selects PROD.
                            try {
                                String env = json.getString("env");
                                if (!TextUtils.isEmpty(env)) {
                                    App.platform = env.equals("PREPROD") ? PassSdkConfig.Platform.PREPROD : PassSdkConfig.Platform.PROD;
                                }
                            } catch (Exception e) {
                            }
                            // All three keys are read before any assignment. If one is missing,
                            // none of the roots change. Empty values keep the current root.
                            String browsingRootUrl = json.getString("browsingRootUrl");
                            String transactionalRootUrl = json.getString("transactionalRootUrl");
                            String iapRootUrl = json.getString("IAPRootUrl");
                            if (!TextUtils.isEmpty(browsingRootUrl)) {
                                App.baseUrl = browsingRootUrl;
                            }
                            if (!TextUtils.isEmpty(transactionalRootUrl)) {
                                App.secureBaseUrl = transactionalRootUrl;
                            }
                            if (!TextUtils.isEmpty(iapRootUrl)) {
                                App.unusedUrl = iapRootUrl;
                            }
                            Logger.debug("indir ==> " + App.baseUrl + " - " + App.secureBaseUrl + " - " + App.unusedUrl);
                        } catch (Exception e) {
                        }
                        // The SDK starts whether or not the answer could be read.
                        startSdk(true);
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] data) {
                        // A failed request still starts the SDK, with the current roots.
                        startSdk(true);
                    }
                });
    }

    /**
     * Authenticates again (with a forced server call when refresh is set, otherwise only if the
     * profile's eligibilities changed) and updates the header for the signed-in state.
     */
    public void authentAndUpdateLayout(boolean refresh) {
        AuthManager.init(refresh, activity, navigationView, DeviceUtils.deviceLabel);
        updateHeader();
    }

    /**
     * Selects drawer item position, remembering childPosition as the tab to show in it; the
     * drawer's listener then rebuilds the tabs and pages.
     */
    public void storeSelectedArboItem(int position, int childPosition) {
        try {
            // The drawer item's name is stored, not its position. A missing menu or an
            // out-of-range position ends in the catch below.
            App.storeSelectedArboItem(AuthManager.menuItems.get(position).displayName, childPosition);
            // findItem looks up an item id, so menu item ids must equal their positions.
            MenuItem menuItem = navigationView.getMenu().findItem(position);
            if (menuItem != null) {
                navigationListener.onNavigationItemSelected(menuItem);
            }
        } catch (Exception e) {
            Logger.error("== storeSelectedArboItem ==> " + position);
        }
    }

    private void startSdk(boolean refresh) {
        // Set before the call, so an onAuthDone raised by the start does not start the SDK a
        // second time.
        sdkStarted = true;
        PassSdkHelper.startSdk(activity, refresh, sdkListener);
    }

    /**
     * Nobody signed in: the credential saved at an earlier sign-in (SdkStartConnectionCallbacks)
     * is asked for; one found signs its account in again, a choice to make is shown and comes
     * back to PassSdkHelper.handleActivityResult (2001) with this client.
     */
    private void requestSavedCredential() {
        // Kept in a field so the credential choice's activity result can reuse this client.
        passClient = new SmartLockApiClient.ApiClientBuilder(activity).addApi(CredentialsClient.API).build();
        passClient.connect();
        CredentialsClient.credentialsApi.requestCredentials(passClient, new CredentialRequest(1, true, null, null, null))
                .setResultCallback(new ResultCallback<CredentialRequestResult>() {
                    @Override
                    public void onResult(CredentialRequestResult result) {
                        if (result.getStatus().c()) {
                            PassSdkHelper.saveCredential(activity, passClient, sdkListener, result.getCredential());
                        } else {
                            PassSdkHelper.resolveSmartLockStatus(activity, result.getStatus());
                        }
                    }
                });
    }

    private void updateHeader() {
        boolean signedIn = PassManager.isAuthenticated(App.appContext);
        toggleLayout(signedIn ? LAYOUT_ACCOUNT : LAYOUT_SIGN_IN);

        String name = PassSdkHelper.getDefaultProfileName();
        // The email stands in only when signed in. Anonymous, an empty name shows nothing.
        if (TextUtils.isEmpty(name) && signedIn) {
            name = PassManager.getEmail(App.appContext);
        }
        nameView.setText(name);

        String avatarUrl = PassSdkHelper.getDefaultProfileAvatar();
        // Only http and https urls are loaded; anything else hides the avatar.
        if (!TextUtils.isEmpty(avatarUrl) && (avatarUrl.startsWith("http://") || avatarUrl.startsWith("https://"))) {
            avatarView.setVisibility(View.VISIBLE);
            try {
                App.imageLoader.load(avatarUrl).resize(200, 200).centerCrop()
                        .placeholder(new ColorDrawable(Color.TRANSPARENT))
                        .error(new ColorDrawable(Color.TRANSPARENT))
                        .transform(new CircleTransformation())
                        .into(avatarView, null);
            } catch (OutOfMemoryError e) {
                // Running out of memory while starting the load clears the image cache; the avatar
                // keeps what it showed.
                App.clearImageCache();
            }
        } else {
            avatarView.setVisibility(View.GONE);
        }
    }

    /**
     * The drawer menu is (re)built: the first time, the stored (or start) item is selected and
     * the network receiver registered; the SDK is started if it was not yet.
     */
    private final AuthManager.AuthListener authListener = new AuthManager.AuthListener() {
        @Override
        public void onAuthDone() {
            Logger.debug("== onAuthDone ==");
            updateHeader();
            // With no menu items nothing is selected, and the SDK is not started from here.
            if (AuthManager.menuItems == null || AuthManager.menuItems.isEmpty()) {
                return;
            }
            // The network receiver is registered once, on the first non-empty menu.
            if (!menuShown) {
                menuShown = true;
                activity.registerNetworkReceiver();
            }
            // Every authentication reselects the stored item, which rebuilds the tabs and pages.
            storeSelectedArboItem(App.getSelectedArboItemPosition(), App.getSelectedChildPosition());
            // Only reached unstarted on the stored-eligibilities path, where the SDK runs without
            // a forced refresh. The indirection path has already started it.
            if (!sdkStarted) {
                startSdk(false);
            }
        }
    };

    private final PassSdkHelper.SdkListener sdkListener = new PassSdkHelper.SdkListener() {
        @Override
        public void onSdkStarted(boolean refreshRequested) {
            Logger.debug("== onSdkStarted ==> " + refreshRequested);
            // The authentication this raises calls onAuthDone, which finds sdkStarted set and does
            // not start again.
            authentAndUpdateLayout(refreshRequested);
        }

        @Override
        public void onTokenRefreshed(int errorCode, String macroEligibility) {
            Logger.debug("== onTokenRefreshed ==> " + errorCode + " " + macroEligibility);
            // After a token refresh, eligibilities are compared without a forced server call.
            authentAndUpdateLayout(false);
        }

        @Override
        public void onLoggedOut() {
            // Signed out: the app starts again, anonymous.
            activity.finish();
            activity.startActivity(new Intent(activity, SplashScreenActivity.class));
        }

        @Override
        public void onProfilesLoaded(List<Profile> profiles) {
            updateHeader();
        }

        @Override
        public void onSdkStartResult(int errorCode, String errorLabel) {
            // Only on a successful start with nobody signed in is a saved credential asked for.
            if (errorCode != 0) {
                Logger.error("== onSdkStartResult ==> " + errorCode + " " + errorLabel);
            } else if (!PassManager.isAuthenticated(App.appContext)) {
                requestSavedCredential();
            }
            // The header is refreshed whatever the start result.
            updateHeader();
        }
    };
}
