/*
 * Drives the TV home from cold start to display. onCreate sets up the views, then chains
 * AppStartup, RemoteConfiguration and loadIndirectionUrls; IndirectionCallback ends in starting
 * the pass SDK, whose onSdkStarted calls reloadHome(true), whose authListener runs buildHome.
 * buildHome makes one rows fragment per menu item and attaches the first one and the headers. It
 * then either sends a signed-in user without a profile to the profile screen or schedules showHome
 * a second later. showHome fades the startup layout through StartupRevealListener, which reveals
 * the main view and restarts the recommendations service. Static flags are shared with other
 * screens, and the static instance is set on create and resume and cleared on destroy.
 */
package com.sysavex.canalplay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackDetailActivity;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackProfileActivity;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.fragmentsleanback.LeanbackSearchFragment;
import com.sysavex.canalplay.prod.services.UpdateRecosService;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.PassSdkConfig;
import fr.evrenex.cansso.sdkandroid.response.Profile;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppRater;
import unnamed.AppStartup;
import unnamed.AuthManager;
import unnamed.CircleTransformation;
import unnamed.DeviceUtils;
import unnamed.HeadersScreenFragment;
import unnamed.HttpRequester;
import unnamed.KidsCard;
import unnamed.Logger;
import unnamed.PassSdkHelper;
import unnamed.RemoteConfiguration;
import unnamed.SpideoRowsFragment;
import unnamed.SuggestCard;
import unnamed.ViewAnimator;

/**
 * TV launcher: starts the app (configuration, indirection URLs, pass SDK, menu), then shows the
 * menu pages as headers on the left and the rows of the selected page on the right.
 */
public class LeanbackScreenActivity extends FragmentActivity {

    /**
     * Last created or resumed activity, returned by getInstance; onDestroy clears it only while it
     * still points at the activity being destroyed.
     */
    private static LeanbackScreenActivity instance;

    /** Set when the suggestion screen showed its opinions panel. */
    public static boolean opinionsShown;
    /** Set when a detail screen shows one of its overlay panels. */
    public static boolean overlayVisible;
    /** Cleared by any click or selection in the TV grids. */
    public static boolean awaitingUserInteraction;
    /** Cleared by any click or selection in the TV detail rows. */
    public static boolean idle;
    /** Set after a playback, so the home rows are refreshed when the home shows again. */
    public static boolean needsRefresh;
    /** Read and cleared by the rows fragment's onResume, which then reloads its profile rows. */
    public static boolean refreshSpideoRowsFragment;
    /** Set when the user picked another profile. */
    public static boolean profileSwitched;

    /** One rows fragment per menu page, keyed by the header position from 0. */
    public final LinkedHashMap<Integer, SpideoRowsFragment> rowsFragments = new LinkedHashMap<>();
    /**
     * Attached to rows_container; buildHome sets it to the page at key 0, so it stays null when
     * the menu has no items.
     */
    public SpideoRowsFragment currentRowsFragment;
    /**
     * Created by the first buildHome only; later rebuilds call populateRows on it instead of
     * replacing it. onBackPressed and showHome check it for null because they can run before the
     * first build.
     */
    public HeadersScreenFragment headersFragment;
    /**
     * Hidden while the search is on the back stack; StartupRevealListener makes it visible when
     * the fade ends, and its view tree carries the focus listener.
     */
    public View mainView;
    public View contentView;
    public View headerView;
    public SuggestCard sideMenu;
    /** The signed-in user's current profile; it opens the profiles. */
    public KidsCard profileCard;
    /** True after back moved the focus from the rows to the headers, until the rows get it again. */
    public boolean backPressed;
    /** Lets a header switch the rows even when the current rows fragment is still empty. */
    public boolean skipRowsCheck;
    /**
     * Set once by showHome; showHome and the tail of buildHome both check it, so later rebuilds
     * neither schedule the timer again nor replay the fade.
     */
    public boolean startupFinished;
    /** Shows the home after the startup screen's minimum time, unless a profile pick did it. */
    public Timer startupTimer;

    /**
     * Used for the indirection request and cancelled in onDestroy.
     */
    private final HttpRequester requester = new HttpRequester();

    public static LeanbackScreenActivity getInstance() {
        return instance;
    }

    /**
     * The steps after setContentView run asynchronously, each from the previous one's callback:
     * AppStartup, then RemoteConfiguration, then loadIndirectionUrls. The configuration is
     * therefore ready before the indirection URL is built from App.baseUrl.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so any callback below that calls getInstance gets this activity.
        instance = this;
        setContentView(R.layout.activity_leanback_main);

        mainView = findViewById(R.id.customFrameLayout);
        contentView = findViewById(R.id.contentLayout);
        headerView = findViewById(R.id.headerView);
        sideMenu = new SuggestCard(this, (FrameLayout) findViewById(R.id.sideMenu));
        profileCard = new KidsCard(this, (FrameLayout) findViewById(R.id.profileCard));

        findViewById(R.id.custom_search_orb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transaction goes on the back stack, so back pops the search and the stack
                // listener brings the home back.
                getFragmentManager().beginTransaction().replace(R.id.searchContainer, new LeanbackSearchFragment())
                        .addToBackStack(null).commit();
            }
        });

        // The search covers the home while it shows: the home's headers, rows and buttons hide behind it.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Any entry means the search is showing: after one open the count is 1 and the
                // home hides; after back it is 0, the home shows and the search orb takes the
                // focus.
                boolean searching = getFragmentManager().getBackStackEntryCount() > 0;
                mainView.setVisibility(searching ? View.INVISIBLE : View.VISIBLE);
                headerView.setVisibility(searching ? View.INVISIBLE : View.VISIBLE);
                if (searching) {
                    sideMenu.frame.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.custom_search_orb).requestFocus();
                }
            }
        });

        // Back leaves the rows for the headers; focus coming back to the rows ends that state.
        mainView.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                View rows = findViewById(R.id.rows_container);
                // Climbs from the newly focused view through its parents. Only a view inside
                // rows_container clears backPressed; focus moving among the headers or other
                // controls leaves it set, and a null newFocus ends the loop at once.
                for (View v = newFocus; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
                    if (v == rows) {
                        backPressed = false;
                        return;
                    }
                }
            }
        });

        // A suggestion of the TV's global search (LeanbackSearchProvider) carries its content's JSON: its detail opens.
        if ("from_tv_global_search".equals(getIntent().getAction())) {
            // The data string goes on unchanged as INTENT_PARENT, and the startup chain below
            // still runs behind the detail.
            startActivity(new Intent(this, LeanbackDetailActivity.class).putExtra("INTENT_PARENT", getIntent().getDataString()));
        }

        // The indirection request waits for both AppStartup and the remote configuration to be
        // ready.
        AppStartup.startWithCallback(this, DeviceUtils.deviceLabel, new AppStartup.StartCallback() {
            @Override
            public void onReady() {
                RemoteConfiguration.initWithListener(LeanbackScreenActivity.this, DeviceUtils.deviceLabel, new RemoteConfiguration.ConfigurationListener() {
                    @Override
                    public void onConfigurationReady() {
                        loadIndirectionUrls();
                    }
                });
            }
        });
    }

    /** The platform and root URLs come first; the SDK starts whatever the answer. */
    private void loadIndirectionUrls() {
        // Built from App.baseUrl as it stands before the answer; IndirectionCallback may then
        // replace that value.
        requester.request(false, App.baseUrl + App.resources.getString(R.string.route_indirection), null, null, 1,
                new IndirectionCallback(this));
    }

    /**
     * Package-visible so the static IndirectionCallback can pass it to startSdk. onSdkStarted
     * rebuilds the whole home, whatever refreshRequested says.
     */
    final PassSdkHelper.SdkListener sdkListener = new PassSdkHelper.SdkListener() {
        @Override
        public void onSdkStarted(boolean refreshRequested) {
            Logger.debug("== onSdkStarted ==> " + refreshRequested);
            reloadHome(true);
        }

        @Override
        public void onTokenRefreshed(int errorCode, String macroEligibility) {
            Logger.debug("== onTokenRefreshed ==> " + errorCode + " " + macroEligibility);
        }

        @Override
        public void onLoggedOut() {
            // Finishing and relaunching with NEW_TASK and CLEAR_TASK leaves a fresh home in an
            // empty task, so the startup screen runs again after a logout.
            finish();
            startActivity(new Intent(LeanbackScreenActivity.this, LeanbackScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }

        @Override
        public void onProfilesLoaded(List<Profile> profiles) {
        }

        @Override
        public void onSdkStartResult(int errorCode, String errorLabel) {
            // A nonzero code is only logged; nothing else happens here.
            if (errorCode != 0) {
                Logger.error("== onSdkStartResult ==> " + errorCode + " " + errorLabel);
            }
        }
    };

    /**
     * reloadHome(true) registers it just before AuthManager.init, so the completion of that init
     * reaches buildHome.
     */
    private final AuthManager.AuthListener authListener = new AuthManager.AuthListener() {
        @Override
        public void onAuthDone() {
            buildHome();
        }
    };

    /**
     * full: the menu is asked again and the whole home is rebuilt; otherwise only the rows
     * depending on the profile are refreshed when the home shows again.
     */
    public void reloadHome(boolean full) {
        if (full) {
            // Set before init, so a completion that arrives at once still finds the listener.
            AuthManager.setListener(authListener);
            AuthManager.init(true, this, null, DeviceUtils.deviceLabel);
        } else {
            // Nothing reloads now: the rows fragment consumes the flag in its onResume.
            refreshSpideoRowsFragment = true;
        }
    }

    /** One header and one rows fragment per menu page, then the home is shown. */
    private void buildHome() {
        // Clearing first drops the old menu's fragments. Keys restart at 0 and match the header
        // positions: with 3 menu items the map holds 0, 1 and 2, and a null menu leaves it empty.
        rowsFragments.clear();
        if (AuthManager.menuItems != null) {
            for (int i = 0; i < AuthManager.menuItems.size(); i++) {
                SpideoRowsFragment fragment = new SpideoRowsFragment();
                fragment.page = AuthManager.menuItems.get(i);
                rowsFragments.put(i, fragment);
            }
        }
        // Lets the headers switch to fragments that have no rows yet; the post below clears it on
        // a later pass of the main thread, after these commits are queued.
        skipRowsCheck = true;
        // The first page shows until a header is selected.
        currentRowsFragment = rowsFragments.get(0);
        if (currentRowsFragment != null) {
            // commitAllowingStateLoss, because buildHome runs from asynchronous callbacks that can
            // come after the activity saved its state, when a plain commit would throw.
            getFragmentManager().beginTransaction().replace(R.id.rows_container, currentRowsFragment).commitAllowingStateLoss();
        }
        if (headersFragment == null) {
            headersFragment = new HeadersScreenFragment();
            getFragmentManager().beginTransaction().replace(R.id.headersContainer, headersFragment).commitAllowingStateLoss();
        } else {
            headersFragment.populateRows();
        }
        profileCard.setVisibility(PassManager.isAuthenticated(App.appContext) ? View.VISIBLE : View.GONE);
        String avatar = PassSdkHelper.getDefaultProfileAvatar();
        // An empty avatar leaves the card's image as it was.
        if (!TextUtils.isEmpty(avatar)) {
            App.imageLoader.a(avatar).a(96, 96).a(new ColorDrawable(0)).b(new ColorDrawable(0)).a(new CircleTransformation()).b().a(profileCard.imageView, null);
        }
        mainView.post(new Runnable() {
            @Override
            public void run() {
                skipRowsCheck = false;
            }
        });

        // Only the first build goes on to the profile check and the timer; rebuilds after an SDK
        // restart or a profile change stop here.
        if (startupFinished) {
            return;
        }
        // A signed in user without a chosen profile picks one first; the pick shows the home.
        if (PassManager.isAuthenticated(App.appContext) && TextUtils.isEmpty(PassSdkHelper.getDefaultProfileEncodedToken())) {
            // No timer is scheduled on this path, and startupFinished stays false, so a later
            // buildHome can still show the home.
            startActivity(new Intent(this, LeanbackProfileActivity.class));
            return;
        }
        // The TimerTask runs on the timer's own thread, so showHome is posted back to the UI
        // thread. The 1000 ms delay keeps the startup screen up for a second after the build, and
        // onDestroy cancels the timer.
        startupTimer = new Timer();
        startupTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showHome();
                    }
                });
            }
        }, 1000);
    }

    /** Fades the startup screen out; StartupRevealListener swaps in the home at the end. */
    private void showHome() {
        // Guards against a second call, for example a timer still pending when the home was
        // already shown.
        if (startupFinished) {
            return;
        }
        startupFinished = true;
        // startupLayout fades to alpha 0 over 400 ms. The listener shows contentView when the fade
        // starts and swaps the layouts when it ends; the end action then gives the headers the
        // focus.
        findViewById(R.id.startupLayout).animate().alpha(0f).setDuration(400)
                .setListener(new StartupRevealListener(this, contentView))
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The menu takes the focus, which selects its first page and shows its rows.
                        if (headersFragment != null && headersFragment.getView() != null) {
                            headersFragment.getView().requestFocus();
                        }
                    }
                });
    }

    /**
     * Lets other classes reach the rows fragment's grid.
     */
    public VerticalGridView getGridView(SpideoRowsFragment fragment) {
        return fragment.getVerticalGridView();
    }

    public VerticalGridView getHeadersGridView(HeadersScreenFragment fragment) {
        return fragment.getVerticalGridView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
        // A playback or a profile switch while the home was hidden becomes one
        // refreshSpideoRowsFragment. Both source flags are cleared, so the rows reload once, in
        // the rows fragment's own onResume.
        if (needsRefresh || profileSwitched) {
            needsRefresh = false;
            profileSwitched = false;
            refreshSpideoRowsFragment = true;
        }
    }

    /** The sign-in SDK's views started with this activity (codes 1000, 2000, 2001) answer here. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes go only to the superclass.
        if (requestCode == 1000 || requestCode == 2000 || requestCode == 2001) {
            PassSdkHelper.handleActivityResult(requestCode, resultCode, data, null);
        }
    }

    @Override
    public void onBackPressed() {
        View headers = headersFragment != null ? headersFragment.getView() : null;
        // Back from the rows goes to the headers first; from the headers it leaves the app.
        if (getFragmentManager().getBackStackEntryCount() == 0 && headers != null && !headers.hasFocus()) {
            // The focus listener clears this flag once the rows take the focus again.
            backPressed = true;
            headers.requestFocus();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops a pending showHome from running after the activity is destroyed.
        if (startupTimer != null) {
            startupTimer.cancel();
        }
        requester.cancel();
        // Compared first, because an activity relaunched after logout can run onCreate before this
        // onDestroy and must keep its instance.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Static, with explicit references to the activity and the view to reveal instead of an
     * implicit outer one.
     */
    static final class StartupRevealListener extends AnimatorListenerAdapter {
        final LeanbackScreenActivity activity;
        final View view;

        StartupRevealListener(LeanbackScreenActivity activity, View view) {
            this.activity = activity;
            this.view = view;
        }

        public final void onAnimationStart(Animator animator) {
            super.onAnimationStart(animator);
            // contentView becomes visible under the startup layout, so it shows through as that
            // layout fades.
            this.view.setVisibility(View.VISIBLE);
        }

        /**
         * Swaps the startup screen for the main view once the intro animation finishes.
         */
        public final void onAnimationEnd(Animator animator) {
            super.onAnimationEnd(animator);
            this.activity.findViewById(R.id.startupLayout).setVisibility(View.GONE);
            this.activity.mainView.setVisibility(View.VISIBLE);
            // The start background fades out as the top shadow fades in, with the same two timing
            // arguments.
            ViewAnimator.fadeOut(this.activity.findViewById(R.id.startBackground), 300, 150);
            ViewAnimator.fadeIn(this.activity.findViewById(R.id.topShadow), 300, 150);
            // A failure while showing the rate dialog must not stop the service restart below.
            try {
                AppRater.showRateDialog(this.activity);
            } catch (Exception e) {
            }
            // Stopping first makes the service start fresh each time this animation ends.
            this.activity.stopService(new Intent(App.appContext, UpdateRecosService.class));
            this.activity.startService(new Intent(App.appContext, UpdateRecosService.class));
        }
    }

    /**
     * Each outcome, in onSuccess and in onFailure, ends in the same single startSdk call, so the
     * SDK starts once per answer whatever the body holds.
     */
    static final class IndirectionCallback implements HttpRequester.ResponseCallback {
        final LeanbackScreenActivity activity;

        IndirectionCallback(LeanbackScreenActivity activity) {
            this.activity = activity;
        }

        /**
         * Any outcome ends in starting the SDK with the same arguments, so startup continues even when
         * the config is missing or malformed.
         */
        public final void onSuccess(int statusCode, byte[] response) {
            try {
                // A null body or one that is not a JSON object throws here and goes straight to
                // the outer catch with nothing applied.
                JSONObject json = new JSONObject(new String(response));
                // A missing or unreadable "env" is swallowed here so the URL fields below are still read.
                try {
                    // getString throws on a missing key; the inner catch swallows that, and
                    // App.platform keeps its current value.
                    String env = json.getString("env");
                    // An empty env also leaves App.platform as it was.
                    if (!TextUtils.isEmpty(env)) {
                        switch (env) {
                            case "PREPROD":
                                App.platform = PassSdkConfig.Platform.PREPROD;
                                break;
                            case "PROD":
                                App.platform = PassSdkConfig.Platform.PROD;
                                break;
                            // Any unrecognised non-empty value falls back to PROD.
                            default:
                                App.platform = PassSdkConfig.Platform.PROD;
                                break;
                        }
                    }
                } catch (Exception e) {
                }
                // If any of these three keys is absent, getString throws, none of the URLs are applied,
                // and the outer catch starts the SDK.
                String browsingRootUrl = json.getString("browsingRootUrl");
                String transactionalRootUrl = json.getString("transactionalRootUrl");
                String iapRootUrl = json.getString("IAPRootUrl");
                // Empty values keep the current defaults rather than blanking them.
                if (!TextUtils.isEmpty(browsingRootUrl)) {
                    // For example, an answer with an empty browsingRootUrl and a set
                    // transactionalRootUrl changes only App.secureBaseUrl.
                    App.baseUrl = browsingRootUrl;
                }
                if (!TextUtils.isEmpty(transactionalRootUrl)) {
                    App.secureBaseUrl = transactionalRootUrl;
                }
                if (!TextUtils.isEmpty(iapRootUrl)) {
                    App.unusedUrl = iapRootUrl;
                }
                Logger.debug("indir ==================================");
                Logger.debug("indir ==> " + browsingRootUrl);
                Logger.debug("indir ==> " + transactionalRootUrl);
                Logger.debug("indir ----------------------------------");
                Logger.debug("indir ==> " + App.baseUrl);
                Logger.debug("indir ==> " + App.secureBaseUrl);
                Logger.debug("indir ==> " + App.unusedUrl);
                // Called after the URLs are applied, so whatever the SDK listener starts reads the
                // new values.
                PassSdkHelper.startSdk(this.activity, true, this.activity.sdkListener);
            } catch (Exception e) {
                // Reached on a bad body or a missing URL key. No URL was assigned before the
                // throw, but App.platform may already have been set from env.
                PassSdkHelper.startSdk(this.activity, true, this.activity.sdkListener);
            }
        }

        public final void onFailure(int statusCode, byte[] response) {
            // A failed request leaves the URLs and the platform as they were.
            PassSdkHelper.startSdk(this.activity, true, this.activity.sdkListener);
        }
    }
}
