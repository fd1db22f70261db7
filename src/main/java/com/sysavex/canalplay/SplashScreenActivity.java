/*
 * Runs the main screen. It first shows a startup layout with a progress bar and the profile
 * avatar, then waits for AppStartup and RemoteConfiguration to call back in turn. Later it reveals
 * a drawer, a tab strip and a swipeable pager whose pages are fragments built from
 * AuthManager.menuItems. Choosing a drawer item rebuilds the tab strip and the shared fragments
 * vector, while the tab, page and menu listeners keep the stored selection, the visible page and
 * the selected tab in step. A connectivity receiver offers to switch the drawer between its full
 * menu and an offline menu that keeps only offline-capable entries. The class also binds the
 * in-app billing service, shows the download storage dialog, and needs two back presses to exit
 * from a start page.
 */
package com.sysavex.canalplay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.multidex.MultiDex;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.activities.BaseActivity;
import com.sysavex.canalplay.prod.activities.SuggestActivity;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;
import com.sysavex.canalplay.prod.receivers.NetworkChangeReceiver;
import com.sysavex.canalplay.prod.services.ClearFromRecentService;
import com.sysavex.canalplay.prod.views.custom.SwipeViewPager;
import com.sysavex.exo.d2g.services.DownloadToGoNotificationService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import unnamed.AccountFragment;
import unnamed.AccountLayoutController;
import unnamed.AppRater;
import unnamed.AppStartup;
import unnamed.Analytics;
import unnamed.AuthManager;
import unnamed.CastPlayerViewHolder;
import unnamed.CircleTransformation;
import unnamed.ClickHolder;
import unnamed.CollectionFragment;
import unnamed.ContentGridFragment;
import unnamed.Content;
import unnamed.DeviceUtils;
import unnamed.DownloadManagerFragment;
import unnamed.DrmSupport;
import unnamed.HeightAnimation;
import unnamed.ImageLoadCallback;
import unnamed.ImageRequest;
import unnamed.InAppBillingHelper;
import unnamed.InAppBillingService;
import unnamed.Logger;
import unnamed.NetworkUtils;
import unnamed.PassSdkHelper;
import unnamed.RemoteConfiguration;
import unnamed.SlideShowFragment;
import unnamed.StrataListFragment;
import unnamed.TabPagerAdapter;
import unnamed.ToastHelper;
import unnamed.ViewAnimator;
import unnamed.WebViewFragment;

/**
 * Single activity that owns the drawer, toolbar, tab strip and pager. Its state is spread over
 * flags set by asynchronous callbacks, so most methods first check appInitialized, appRevealed or
 * a null view before acting.
 */
public class SplashScreenActivity extends BaseActivity {

    /**
     * Set in onCreate to the most recently created activity and returned by getInstance. The
     * storage dialog also uses it as its context and to read offlineMode.
     */
    private static SplashScreenActivity instance2;
    /**
     * Mirrors the tab strip's height state for other classes. showTabLayout sets it to 1 and
     * hideTabLayout sets it to the tabHeight dimension in pixels.
     */
    public static int tabHeightState;
    /**
     * Raised from outside this class. refreshSpideoStates consumes it and always resets it to
     * false, so each raise triggers at most one refresh pass.
     */
    public static boolean refreshNeeded;

    private final String logTag = "LOG_MAINACT";

    /**
     * Guards onReady so that the UI wiring runs once even if the startup callback fires again.
     */
    private boolean appInitialized;
    public boolean offlineMode;
    /**
     * Stays false until revealApp runs. The tab, page and network listeners ignore events until
     * then, so the pager's initial page callbacks store no selection and start no loads.
     */
    private boolean appRevealed;
    /**
     * Starts true so that the first showTabLayout call, made from onReady, passes its guard. Each
     * of the two tab methods flips it, so they can only act alternately.
     */
    private boolean tabsShown = true;
    /**
     * Set while a collapse started by showTabLayout is running. showTabsRunnable clears it 200 ms
     * later, so a second call within that window is dropped.
     */
    private boolean tabShowInProgress;
    /**
     * Same role as tabShowInProgress for hideTabLayout. hideTabsRunnable clears it after 250 ms.
     */
    private boolean tabHideInProgress;
    /**
     * Last connectivity state the receiver saw. Only a change from this value triggers the
     * listener's work, so repeated broadcasts with the same state are ignored.
     */
    private boolean networkAvailable = true;
    /**
     * Network mode the user has accepted through the dialog. It is set to true when the receiver
     * registers and changes only when the user presses OK. onBackPressed reads it to decide
     * between returning to the home tab and exiting.
     */
    private boolean networkConnected;
    /**
     * Set before bindService is called and never cleared, so the billing service is bound at most
     * once per activity.
     */
    public boolean billingBound;

    /**
     * Ordered pages of the pager. Index i is pager position i, so every
     * fragments.get(viewPager.getCurrentItem()) in this class depends on the pager adapter being
     * built over this same vector.
     */
    private final Vector<Fragment> fragments = new Vector<>();
    private final int initialTab = 1;

    private TabPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private SwipeViewPager viewPager;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    public AppBarLayout topBar;
    public CastPlayerViewHolder castMiniPlayer;
    /**
     * Drives the drawer header and account layout. It also owns passClient, which onActivityResult
     * uses, and a handler that onDestroy clears.
     */
    AccountLayoutController drawerMenuManager;

    public InAppBillingHelper inAppBilling;

    public TextView startupText;
    public Button firstButton;
    public Button secondButton;
    private TextView actionBarTitle;
    private ImageView logoContainer;
    private ImageView avatar;
    private NetworkChangeReceiver networkReceiver;
    private InAppBillingService billingService;

    /**
     * Tab count before the last rebuild. hideTabLayout reads it to choose between an animated and
     * an instant height change.
     */
    private int previousTabCount;
    private int tabHeight;
    private HeightAnimation showTabAnimation;
    private HeightAnimation hideTabAnimation;
    /**
     * The single connectivity dialog currently offered. A new state change dismisses it before
     * another is built, so at most one is on screen.
     */
    private AlertDialog networkDialog;

    /**
     * Returns the activity most recently stored in onCreate. It is null until the first onCreate
     * runs.
     */
    public static SplashScreenActivity getInstance() {
        return instance2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Installed before super.onCreate so that classes in secondary dex files are loadable
        // while the base activity and the later calls set things up.
        MultiDex.install(this);

        super.onCreate(savedInstanceState);

        // Published early because the storage dialog and other callers reach the activity through
        // getInstance.
        this.instance2 = this;

        Analytics.init(App.appContext);
        App.onlyDefaultRoute = true;

        startService(new Intent(getBaseContext(), ClearFromRecentService.class));

        this.inAppBilling = new InAppBillingHelper(this);

        try {
            // Installs a shared HTTP response cache of 1024 * 1024 * 60 = 62,914,560 bytes under
            // the cache directory's http folder. If installation fails, the error is swallowed and
            // startup continues without a cache. onStop flushes this cache.
            HttpResponseCache.install(new File(App.appContext.getCacheDir(), "http"), 1024 * 1024 * 60);
        } catch (IOException | NullPointerException e) {
            new StringBuilder("HTTP response cache installation failed:").append(e);
        }

        // A deviceType of 4 goes to the else branch, which shows the app_is_not_for_tv message and
        // finishes. Every other value continues the normal startup.
        if (DeviceUtils.deviceType != 4) {

            // The DRM capability check is stored in App.debugEnabled. When it is false the
            // activity shows the widevineNeeded message and finishes before any layout is set.
            App.debugEnabled = DrmSupport.isWidevineSupported();

            if (!App.debugEnabled) {
                ToastHelper.showToast(App.appContext, App.resources.getString(R.string.widevineNeeded), Toast.LENGTH_SHORT);

                finish();
            }
            else {

                // The notification service receives its enabled flag, the download database and
                // its four state colours before it is started on the next line. Starting it first
                // would leave it without this configuration.
                DownloadToGoNotificationService.setNotificationsEnabled(App.preferences.getBoolean("PREF_NOTIF_D2G", true));
                DownloadToGoNotificationService.setDownloadManager(App.cacheDatabase);
                DownloadToGoNotificationService.configure(
                        App.resources.getColor(R.color.d2gSuccess),
                        App.resources.getColor(R.color.d2gError),
                        App.resources.getColor(R.color.d2gWorking),
                        App.resources.getColor(R.color.d2gIdle),
                        this
                );

                startService(new Intent(getBaseContext(), DownloadToGoNotificationService.class));

                // The download policy is 0 when the PREF_D2G_WIFI_ONLY preference is true, which
                // is also its default when it is unset, and 1 otherwise.
                if (App.preferences.getBoolean("PREF_D2G_WIFI_ONLY", true))
                    App.cacheDatabase.dataPolicy = 0;
                else
                    App.cacheDatabase.dataPolicy = 1;

                setContentView(R.layout.activity_main);

                // The cast mini player and its shadow view are both hidden at startup.
                this.castMiniPlayer = new CastPlayerViewHolder(
                        findViewById(R.id.castMiniPlayer),
                        findViewById(R.id.castMiniPlayerShadow)
                );

                this.castMiniPlayer.root.setVisibility(View.GONE);
                this.castMiniPlayer.extraView.setVisibility(View.GONE);

                // Only before Lollipop is the startup spinner tinted with the accent colour
                // through a colour filter. Any failure, such as a missing view, is ignored.
                if (Build.VERSION.SDK_INT <  Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        ((ProgressBar) findViewById(R.id.startupProgressBar)).getIndeterminateDrawable().setColorFilter(App.resources.getColor(R.color.cAccent), PorterDuff.Mode.SRC_IN);
                    } catch (Exception e) {
                    }
                }

                // The drawer is locked closed during startup so the user cannot open a menu that
                // has no content yet. revealApp unlocks it once its reveal finishes.
                this.drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

                if (this.drawerLayout != null)
                    this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                try {
                    findViewById(R.id.startupProgressBar).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }

                this.navigationView = (NavigationView) findViewById(R.id.navigationView);
                this.navigationView.setItemIconTintList(App.resources.getColorStateList(R.color.navigation_icon_color));
                this.navigationView.setItemTextColor(App.resources.getColorStateList(R.color.navigation_text_color));
                // The listener is attached here and also handed to AccountLayoutController on the
                // next statement, so both routes lead to the same selection code.
                this.navigationView.setNavigationItemSelectedListener(this.navigationListener);

                drawerMenuManager = new AccountLayoutController(this, this.navigationView, this.navigationListener, this.navigationView.getHeaderView(0));

                // This first call loads the stored profile avatar onto the startup screen.
                // revealApp calls it again, and lastAvatarUrl skips the reload if the URL has not
                // changed.
                updateStartupAvatar();

                // Starts the asynchronous chain: AppStartup calls appInitListener.onReady, which
                // builds the UI and starts RemoteConfiguration, whose listener then binds billing
                // and loads the menu.
                AppStartup.startWithCallback(this, DeviceUtils.deviceLabel, this.appInitListener);

            }

        }
        else {

            ToastHelper.showToast(App.appContext, App.resources.getString(R.string.app_is_not_for_tv), Toast.LENGTH_SHORT);

            finish();
        }
    }

    /**
     * Binds the store's billing service once. The result arrives in billingConnectionListener,
     * which queries the inventory.
     */
    public void bindInAppBillingService() {
        if (!this.billingBound) {
            // The flag is raised before bindService, so a second call made while the bind is still
            // pending does not bind again.
            this.billingBound = true;

            Logger.debug("== startInAppBillingService ==");

            Intent startServiceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // An explicit package is set because implicit service intents are refused for binding
            // on Lollipop and later.
            startServiceIntent.setPackage("com.android.vending");

            bindService(startServiceIntent, billingConnectionListener, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Keeps billingService valid while the binding is connected. onDestroy unbinds only when
     * billingService is non-null.
     */
    private final ServiceConnection billingConnectionListener = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is cleared. billingBound stays true, so nothing in this class
            // binds again after a disconnect.
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The raw binder is wrapped in the AIDL interface, and the inventory is queried on
            // each connection.
            billingService = InAppBillingService.Stub.asInterface(service);
            inAppBilling.queryInventory(billingService);
        }
    };


    /**
     * The initial value is not a web URL, so the first real avatar URL always differs from it and
     * gets loaded.
     */
    private String lastAvatarUrl = "noAvatar";
    /**
     * Loads the default profile avatar as a 200x200 circle into the startup avatar view. It looks
     * the views up again on every call, and an empty or non-web URL hides the avatar.
     */
    private void updateStartupAvatar() {

        this.logoContainer = (ImageView) findViewById(R.id.logoContainer);
        this.avatar = (ImageView) findViewById(R.id.avatar);

        String url = PassSdkHelper.getDefaultProfileAvatar();

        if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {

            // The raw profile URL is compared and stored before any prefix is added, so a repeat
            // call with the same profile URL does nothing, even with a prefix configured.
            if (!this.lastAvatarUrl.equals(url)) {

                this.lastAvatarUrl = url;

                Logger.debug("== setStartUpAvatar ==");

                // The avatar stays invisible until the load succeeds, then onSuccess fades it in
                // over 100 ms. This avoids showing the transparent placeholder with a visible
                // frame.
                avatar.setVisibility(View.INVISIBLE);

                try {
                    if (!TextUtils.isEmpty(AppStartup.thumborUrl) && AppStartup.addThumborPrefix)
                        url = AppStartup.thumborUrl.replace("{resolutionXY}", "200x200") + "/" + url.replace("http://", "");

                    Logger.error(url +  " 200x200");

                    ImageRequest request = App.imageLoader
                        .load(url)
                        .resize(200, 200)
                        .placeholder(new ColorDrawable(Color.TRANSPARENT))
                        .error(new ColorDrawable(Color.TRANSPARENT))
                        .centerCrop();
                    // avatarMode is set on the request before transform and into run.
                    request.avatarMode = true;
                    request
                        .transform(new CircleTransformation())
                        .into(avatar, new ImageLoadCallback() {
                            @Override
                            public void onSuccess() {
                                ViewAnimator.fadeIn(avatar, 100, 0);
                            }

                            @Override
                            public void onError() {
                                // A failed load leaves the avatar hidden. The transparent error
                                // drawable would show nothing anyway.
                                avatar.setVisibility(View.INVISIBLE);
                            }
                        });
                } catch (OutOfMemoryError er) {
                    // An out-of-memory error while building the request empties the shared image
                    // cache. The avatar stays invisible and lastAvatarUrl keeps the new URL, so
                    // the same URL is not retried.
                    App.clearImageCache();
                }
            }
        } else {
            // Clears a previous avatar when the profile no longer has a web URL. lastAvatarUrl is
            // left unchanged.
            avatar.setVisibility(View.INVISIBLE);
        }
    }

    ////////////////////////// APP INITIALIZATION ////////////////////////////////

    private final Handler handler = new Handler();

    /**
     * Posted 250 ms after hideTabLayout starts. Until it runs, further hideTabLayout calls are
     * ignored.
     */
    private final Runnable hideTabsRunnable = new Runnable() { // temporisation pour forcer une durée minimale aux animations.
        @Override
        public void run() {
            tabHideInProgress = false;
        }
    };

    /**
     * Posted 200 ms after showTabLayout starts, matching the collapse animation's duration.
     */
    private final Runnable showTabsRunnable = new Runnable() {
        @Override
        public void run() {
            tabShowInProgress = false;
        }
    };

    /**
     * Runs hideTabAnimation, built with (tabHeight, 1), over 200 ms and records the collapsed
     * state. It acts only when tabsShown is true and no earlier call is still in its 200 ms
     * window.
     */
    private void showTabLayout() {

        if (!tabShowInProgress && tabsShown) {
            tabShowInProgress = true;
            tabsShown = false;
            tabHeightState = 1;

            // Any running height animation is cancelled before the new one starts, so the two
            // never fight over the tab strip's height.
            tabLayout.clearAnimation();
            hideTabAnimation.setDuration(200);
            tabLayout.startAnimation(hideTabAnimation);

            // The strip is made invisible and faded back in over 100 ms, so its contents reappear
            // while the height changes.
            tabLayout.setVisibility(View.INVISIBLE);
            ViewAnimator.fadeIn(tabLayout, 100, 0);

            handler.postDelayed(showTabsRunnable, 200);
        }
    }

    /**
     * Runs showTabAnimation, built with (1, tabHeight), and records the full-height state. It acts
     * only when tabsShown is false and no earlier call is still within its 250 ms window.
     */
    private void hideTabLayout() {

        if (!tabHideInProgress && !tabsShown) {
            tabHideInProgress = true;
            tabsShown = true;
            tabHeightState = tabHeight;

            tabLayout.clearAnimation();
            // When the previous menu had at most one tab, the strip grows over 200 ms. When it
            // already had several tabs, for example 3, the duration is 0 and the height is applied
            // at once.
            if (previousTabCount <= 1)
                showTabAnimation.setDuration(200);
            else
                showTabAnimation.setDuration(0);

            tabLayout.startAnimation(showTabAnimation);

            tabLayout.setVisibility(View.INVISIBLE);
            // The fade starts after 150 ms, so the tab texts appear near the end of the 200 ms
            // height change.
            ViewAnimator.fadeIn(tabLayout, 100, 150);

            handler.postDelayed(hideTabsRunnable, 250);
        }
    }

    /**
     * Builds the main UI once startup data is ready, then starts remote configuration. Every later
     * step in the startup chain is reached from here.
     */
    private final AppStartup.StartCallback appInitListener = new AppStartup.StartCallback() {
        @Override
        public void onReady() {

            if (!appInitialized) {
                appInitialized = true;

                Logger.debug("== initApp ==");

                // The startup text uses the support design library's generic text id, and each
                // startup view here is styled only if it was found.
                startupText = (TextView) findViewById(android.support.design.R.id.text);

                if (startupText != null)
                    startupText.setTypeface(CPlayFont.fontLight);

                firstButton = (Button) findViewById(R.id.button1);

                if (firstButton != null)
                    firstButton.setTypeface(CPlayFont.fontLight);

                secondButton = (Button) findViewById(R.id.button2);

                if (secondButton != null)
                    secondButton.setTypeface(CPlayFont.fontLight);

                // The suggest button starts hidden. updateSuggestButton shows it only for pages
                // whose navBar has a URL while online.
                suggestIcon = (ImageView) findViewById(R.id.suggestBtn);
                if (suggestIcon != null) {
                    suggestIcon.setVisibility(View.GONE);
                    suggestIcon.setOnClickListener(suggestClickListener);
                }

                actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
                if (actionBarTitle != null) {
                    actionBarTitle.setTypeface(CPlayFont.fontLight);
                }

                final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                // The toolbar must be the support action bar before getSupportActionBar returns a
                // bar to configure.
                setSupportActionBar(toolbar);

                final ActionBar ab = getSupportActionBar();

                if (ab != null) {
                    ab.setHomeAsUpIndicator(R.mipmap.ic_menu);
                    ab.setDisplayHomeAsUpEnabled(true);
                    ab.setTitle(null);
                }

                // This toggle turns the toolbar's menu icon into the drawer opener and reacts to
                // drawer open and close events.
                final ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(SplashScreenActivity.this, drawerLayout, toolbar, R.string.drawer_opened, R.string.drawer_closed) {
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerOpened(drawerView);

                        // Opening the drawer cancels a pending back-press exit, so the next back
                        // press only closes the drawer.
                        exitPending = false;

                        if (topBar != null)
                            topBar.setExpanded(true, true);

                        // Before KitKat, the account layout is also expanded each time the drawer
                        // opens.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                            drawerMenuManager.expandLayout(1);
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        super.onDrawerClosed(drawerView);

                        // The account section toggles on close only when a profile token exists.
                        if (!TextUtils.isEmpty(PassSdkHelper.getDefaultProfileEncodedToken()))
                            drawerMenuManager.toggleLayout(1);

                        if (topBar != null)
                            topBar.setExpanded(true, true);
                    }

                };

                drawerLayout.setDrawerListener(actionBarDrawerToggle);

                viewPager = (SwipeViewPager) findViewById(R.id.viewPager);
                if (viewPager != null)
                    viewPager.addOnPageChangeListener(pageChangeListener);

                // Creates the adapter over the fragments vector. updateViewPager later clears this
                // adapter, so it must exist before any drawer item is selected.
                setupViewPager();

                topBar = (AppBarLayout) findViewById(R.id.topBar);

                tabLayout = (TabLayout) findViewById(R.id.tabs);

                if (tabLayout != null)
                    tabLayout.setOnTabSelectedListener(tabSelectedListener);

                // The tab height in pixels comes from a dimension resource. Both height animations
                // and tabHeightState use it.
                tabHeight = App.resources.getDimensionPixelSize(R.dimen.tabHeight);

                showTabAnimation = new HeightAnimation(tabLayout, 1, tabHeight);
                hideTabAnimation = new HeightAnimation(tabLayout, tabHeight, 1);

                // The first call passes its guard because tabsShown starts true, so the strip
                // starts collapsed with tabHeightState equal to 1.
                showTabLayout();

                // The next link in the startup chain: configListener runs once the remote
                // configuration is available.
                RemoteConfiguration.initWithListener(SplashScreenActivity.this, DeviceUtils.deviceLabel, configListener);
            }

        }
    };

    /**
     * Runs after remote configuration. It binds billing, then either restores a stored session or
     * loads the drawer's indirection URLs.
     */
    private final RemoteConfiguration.ConfigurationListener configListener = new RemoteConfiguration.ConfigurationListener() {
        @Override
        public void onConfigurationReady() {

            bindInAppBillingService();

            String macros = App.preferences.getString("PREFS_MACROS", null);
            String micros = App.preferences.getString("PREFS_MICROS", null);

            // A stored session is restored only when both PREFS_MACROS and PREFS_MICROS hold
            // non-empty values. If either is missing, the drawer loads its links without
            // authentication.
            if (!TextUtils.isEmpty(macros) && !TextUtils.isEmpty(micros)) {
                AuthManager.initFromShared(SplashScreenActivity.this, navigationView, DeviceUtils.deviceLabel);
            }
            else {
                drawerMenuManager.loadIndirectionUrls();
            }
        }
    };

    /**
     * Handles a drawer choice. The menu item id is used as an index into AuthManager.menuItems, so
     * item ids must equal list positions.
     */
    private final NavigationView.OnNavigationItemSelectedListener navigationListener = new NavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(final MenuItem menuItemToSelect) {

            // The field is reset to 0 first, so a failing getItemId leaves index 0 selected.
            selectedMenuItem = 0;

            try {
                selectedMenuItem = menuItemToSelect.getItemId(); // On récupère la position du menu sélectionné dans le drawer layout, à partir de l'id de l'équivalence sélectionnée.
            } catch (Exception e) {
            }

            // Returns false, and selects nothing, when the item, the pager or the tab strip is not
            // available yet.
            if (menuItemToSelect != null && viewPager != null && tabLayout != null && selectedMenuItem >= 0) {

                setD2gMenuVisible(false);

                drawerLayout.closeDrawer(GravityCompat.START); // On ferme le menu latéral.

                // Finds the first menu entry marked as the start page. returnToHomeTab uses this
                // index, and selectedTabIndex keeps its previous value when no entry is marked.
                for (int i = 0, c = AuthManager.menuItems.size(); i < c; i++) {
                    if (AuthManager.menuItems.get(i).startPage)  { // On mémorise l'index de la page d'accueil.
                        selectedTabIndex = i;
                        break;
                    }
                }

                // Throws when the id is not below AuthManager.menuItems.size(). Nothing in this
                // listener catches that.
                final Content selectedItem = AuthManager.menuItems.get(selectedMenuItem);
                final ArrayList<Content> children;

                // The pager fades out first. The rebuild is posted 500 ms later, so the old pages
                // are hidden while tabs and fragments are replaced.
                ViewAnimator.fadeOut(viewPager, 250, 100);

                // A missing child list is replaced by an empty one on the shared menu entry, so
                // the following code can treat a leaf item as having 0 children.
                if (selectedItem.children == null)
                    selectedItem.children = new ArrayList<>();

                children = selectedItem.children;

                final int childCount = children.size();

                // Rebuilds the title, tabs and pages 500 ms after the click. Any failure inside
                // the try leaves the old pages in place, but the pager is still faded back in
                // afterwards.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // A click with a displayLogo shows that logo in the toolbar and clears
                            // the text title. Otherwise the item's display name is used as the
                            // title and the logo fades out.
                            if (!TextUtils.isEmpty(selectedItem.click.displayLogo)) {
                                actionBarTitle.setText(null);

                                ViewAnimator.fadeIn(logoContainer, 100, 100);
                                ViewAnimator.fadeOut(actionBarTitle, 100, 0);

                                try {
                                    App.imageLoader.load(selectedItem.click.displayLogo).into(logoContainer, null);
                                } catch (OutOfMemoryError oome) {
                                    App.clearImageCache();
                                    Logger.error("== ex == #2");
                                }
                            }
                            else {
                                actionBarTitle.setText(selectedItem.displayName);

                                ViewAnimator.fadeOut(logoContainer, 100, 0);
                                actionBarTitle.setVisibility(View.GONE);
                                ViewAnimator.fadeIn(actionBarTitle, 100, 100);
                            }

                            drawerLayout.closeDrawers();
                            navigationView.setScrollY(0);
                            // The old count is saved before the tabs are removed, so hideTabLayout
                            // can tell whether the strip had more than one tab.
                            previousTabCount = tabLayout.getTabCount();
                            tabLayout.removeAllTabs();

                            // Si l'item de menu contient un arbre d'enfant
                            if (childCount > 0) {

                                // Adds one tab per child in child order, so tab t, child t and
                                // pager page t line up only when every child's template makes a
                                // fragment.
                                for (int t = 0; t < childCount; t++) { // On parcourt les enfants.

                                    // l'onglet doit être ajouté au tablayout qui sera filé à viewpager via notifyAdapter
                                    tabLayout.addTab(tabLayout.newTab().setText(children.get(t).displayName));

                                    // Each tab gets an inflated TextView in the light font. It is
                                    // marked selected when its index equals the pager's current
                                    // position.
                                    final TextView tab_text = (TextView) getLayoutInflater().inflate(R.layout.layout_tab_main_activity, null);
                                    tab_text.setTypeface(CPlayFont.fontLight);

                                    if (t == viewPager.getCurrentItem())
                                        tab_text.setSelected(true);

                                    try {
                                        tab_text.setText(children.get(t).displayName); // On initialise le titre de l'onglet enfant, qui sera par défaut sur le 0 (première page de l'onglet)
                                        tabLayout.getTabAt(t).setCustomView(tab_text); // Puis on l'affecte à l'onglet enfant [position t] de l'onglet parent [position 'position']
                                    } catch (Exception er2) {

                                    }
                                }

                                // A menu item with children shows them as pages and brings the
                                // strip to full height through hideTabLayout.
                                updateViewPager(children); // On lance l'update du viewpager

                                hideTabLayout();
                            }
                            else {

                                // A leaf item becomes a single page holding itself, and
                                // showTabLayout collapses the strip. With only 1 page there is
                                // nothing to switch between.
                                ArrayList<Content> childless = new ArrayList<>();
                                childless.add(selectedItem);

                                updateViewPager(childless); // On lance l'update du viewpager
                                showTabLayout();
                            }

                        } catch (Exception e) {

                        }

                        // An expanded search view is collapsed, since its results belong to the
                        // previous pages.
                        if (searchMenuItem != null) {
                            searchMenuItem.collapseActionView();
                        }

                        ViewAnimator.fadeIn(viewPager, 200, 100);

                        // Runs 1300 ms after the rebuild, which is 1800 ms after the click. It
                        // stores the selection and moves the pager and tabs to the remembered
                        // child position.
                        viewPager.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    if (childCount > 0) {
                                        // For items with children, App's remembered child position
                                        // is stored under this item's name and then applied to the
                                        // pager and the tab strip, but only if that tab exists.
                                        App.storeSelectedArboItem(selectedItem.displayName, App.getSelectedChildPosition());
                                        viewPager.setCurrentItem(App.getSelectedChildPosition());
                                        if (tabLayout.getTabCount() > App.getSelectedChildPosition()) {
                                            tabLayout.getTabAt(App.getSelectedChildPosition()).select();
                                            // DIRTY FIX D2G
                                            try {
                                                // The download options menu is shown only when the
                                                // selected tab's text is "Mes téléchargements". A
                                                // null tab text hides it through the catch.
                                                if (tabLayout.getTabAt(App.getSelectedChildPosition()).getText().toString().equals("Mes téléchargements"))
                                                    setD2gMenuVisible(true);
                                                else
                                                    setD2gMenuVisible(false);
                                            } catch (Exception e) {
                                                setD2gMenuVisible(false);
                                            }
                                        }
                                    } else {
                                        // A leaf item always stores and opens position 0.
                                        App.storeSelectedArboItem(selectedItem.displayName, 0);
                                        viewPager.setCurrentItem(0);
                                        if (tabLayout.getTabCount() > 0) {
                                            tabLayout.getTabAt(0).select();
                                            // DIRTY FIX D2G
                                            try {
                                                if (tabLayout.getTabAt(0).getText().toString().equals("Mes téléchargements"))
                                                    setD2gMenuVisible(true);
                                                else
                                                    setD2gMenuVisible(false);
                                            } catch (Exception e) {
                                                setD2gMenuVisible(false);
                                            }
                                        }
                                    }
                                }
                                catch (Exception e) {

                                }

                                // FIX OFFLINE

                                if (!NetworkUtils.isConnected(App.appContext))
                                    networkReceiver.listener.onConnectivityChanged(false);

                            }
                        }, 1300);

                        // The app bar is expanded so the rebuilt pages start with the toolbar
                        // fully visible.
                        if (topBar != null)
                            topBar.setExpanded(true, true);

                    }
                }, 500);

                // Visible items show as checked in the drawer. For a hidden item every drawer
                // entry is unchecked instead, with the loop bound by the menu list's size.
                if (menuItemToSelect.isVisible()) { // Si l'item de menu est souhaité comme visible
                    menuItemToSelect.setChecked(true);
                }
                else { // Sinon

                    for (int m = 0; m < AuthManager.menuItems.size(); m++) {
                        navigationView.getMenu().getItem(m).setChecked(false);
                    }
                }

                // Returning true lets the navigation view show the item as selected.
                return true;
            }
            else {
                return false;
            }
        }
    };

    /**
     * With state true it enables every drawer entry and restores the online controls. With state
     * false it keeps only entries marked availableOffline, prunes their children and opens the
     * first such entry. The whole body runs inside one try, so a failure stops it silently.
     */
    public void updateArborescence(final boolean state) {

        Logger.debug("== getArborescence ==> " + state);

        try {

            setD2gMenuVisible(false);

            // The account button, videos button and header are enabled or disabled with the state.
            drawerMenuManager.accountButton.setEnabled(state);
            drawerMenuManager.videosButton.setEnabled(state);
            drawerMenuManager.headerView.setEnabled(state);

            final int finalMenuSize = AuthManager.menuItems.size();

            // Drawer items are looked up by id m, which relies on item ids matching positions in
            // AuthManager.menuItems.
            for (int m = 0; m < finalMenuSize; m++) {

                final MenuItem menuItem = navigationView.getMenu().findItem(m);

                if (menuItem != null) {
                    if (state) {
                        menuItem.setCheckable(true);
                        menuItem.setEnabled(true);
                    } else {
                        // Offline, each entry is enabled and checkable only when its
                        // availableOffline flag is set. Online, every entry is enabled.
                        menuItem.setCheckable(AuthManager.menuItems.get(m).availableOffline);
                        menuItem.setEnabled(AuthManager.menuItems.get(m).availableOffline);
                    }
                }

            }

            if (!state) {

                for (int m = 0; m < finalMenuSize; m++) {

                    // Only the first entry with availableOffline set is opened, because the loop
                    // ends with the break below.
                    if (!AuthManager.menuItems.get(m).availableOffline)
                        continue;

                    final MenuItem menuItem = navigationView.getMenu().findItem(m);

                    final ArrayList<Content> children;

                    // A missing child list becomes empty on the shared entry, so a leaf entry gets
                    // no tabs and an empty pager.
                    if (AuthManager.menuItems.get(menuItem.getItemId()).children == null)
                        AuthManager.menuItems.get(menuItem.getItemId()).children = new ArrayList<>();

                    children = AuthManager.menuItems.get(menuItem.getItemId()).children;

                    if (children.size() > 0) {

                        // Children not marked availableOffline are removed from the shared list
                        // itself. The loop walks backwards so that removing index i2 does not
                        // shift the children still to be checked. For example, with flags [yes,
                        // no, yes], only index 1 is removed.
                        for (int i2 = children.size() - 1; 0 <= i2; i2--) {
                            if (!children.get(i2).availableOffline) {
                                children.remove(i2);
                            }
                        }
                    }

                    //DIRTY FIX D2G
                    tabLayout.removeAllTabs();

                    // Tabs are rebuilt from the pruned list, and the first tab's view is marked
                    // selected.
                    for (int z = 0; z < children.size(); z++) {

                        // l'onglet doit être ajouté au tablayout qui sera filé à viewpager via notifyAdapter
                        tabLayout.addTab(tabLayout.newTab().setText(children.get(z).displayName));

                        final TextView tab_text = (TextView) getLayoutInflater().inflate(R.layout.layout_tab_main_activity, null);
                        tab_text.setTypeface(CPlayFont.fontLight);

                        // Only tab 0 starts selected in offline mode, regardless of the pager's
                        // previous position.
                        if (z == 0) // Si la tab est 0
                            tab_text.setSelected(true);

                        try {
                            tab_text.setText(children.get(z).displayName); // On initialise le titre de l'onglet enfant, qui sera par défaut sur le 0 (première page de l'onglet)
                            tabLayout.getTabAt(z).setCustomView(tab_text); // Puis on l'affecte à l'onglet enfant [position z] de l'onglet parent [position 'position']
                        } catch (Exception erer) {
                            continue;
                        }

                        // DIRTY FIX D2G
                        try {
                            if (tabLayout.getTabAt(z).getText().toString().equals("Mes téléchargements"))
                                setD2gMenuVisible(true);
                            else
                                setD2gMenuVisible(false);
                        } catch (Exception ex) {
                            try {
                                setD2gMenuVisible(false);
                            } catch (Exception exx) {
                            }
                        }

                    }

                    // The pager receives the same pruned list, so its pages follow the tab order.
                    updateViewPager(children); // On lance l'update du viewpager

                    // After 1500 ms the drawer item is checked and the first tab is selected,
                    // which also decides whether the download menu is shown.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            menuItem.setChecked(true);
                            try {
                                tabLayout.getTabAt(0).select();
                            } catch (Exception ex5) {
                                return;
                            }

                            // DIRTY FIX D2G
                            try {
                                if (tabLayout.getTabAt(0).getText().toString().equals("Mes téléchargements"))
                                    setD2gMenuVisible(true);
                                else
                                    setD2gMenuVisible(false);
                            } catch (Exception em4) {
                                try {
                                    setD2gMenuVisible(false);
                                } catch (Exception em5) {
                                }
                            }
                        }
                    }, 1500);

                    // The toolbar title becomes the opened entry's display name.
                    actionBarTitle.setText(AuthManager.menuItems.get(m).displayName);

                    break;
                }

                // In the offline branch the strip is brought to full height, and the suggest and
                // search controls are hidden.
                hideTabLayout();
                suggestIcon.setVisibility(View.GONE);
                setSearchMenuVisible(false);

                // offlineMode ends false on this branch and true on the online branch. The storage
                // dialog combines it with live connectivity to choose its neutral button.
                offlineMode = false;
            }

            else {
                // The online branch rebuilds no tabs. It restores the suggest button for the
                // current page, shows search and refreshes the account layout.
                Logger.debug("== getArborescence not connected ==");

                try {
                    updateSuggestButton(fragments.get(viewPager.getCurrentItem()));
                } catch (Exception er) {
                }

                setSearchMenuVisible(true);

                drawerMenuManager.authentAndUpdateLayout(true);

                offlineMode = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores "Mon compte" as the display name, then re-applies the current menu position with the
     * current child position.
     */
    public void showMyAccount() {

        try {
            App.preferencesEditor.putString("displayName", "Mon compte").commit();
            drawerMenuManager.storeSelectedArboItem(App.getSelectedArboItemPosition(), App.getSelectedChildPosition());
        } catch (Exception e) {
        }
    }

    /**
     * Stores "Mes vidéos" as the display name and re-applies the current menu position with child
     * position 1. onNewIntent calls this for a download notification.
     */
    public void showMyVideos() {
        try {
            App.preferencesEditor.putString("displayName", "Mes vidéos").commit();
            drawerMenuManager.storeSelectedArboItem(App.getSelectedArboItemPosition(), 1);
        } catch (Exception e) {
        }
    }

    ///////////////////////////// MENU MANAGEMENT /////////////////////////////////:

    public void updateAuthLayout(boolean state) {
        drawerMenuManager.authentAndUpdateLayout(state);
    }

    /**
     * The home button opens the drawer, and the download menu item shows the storage dialog for
     * the current page.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;

            // The current page is cast to DownloadManagerFragment. On any other page the cast
            // throws and the catch shows nothing.
            case R.id.d2gMenu:
                try {
                    DownloadManagerFragment managerFragment = (DownloadManagerFragment) fragments.get(viewPager.getCurrentItem());
                    AlertDialog.Builder builder = new AlertDialog.Builder(instance2, R.style.AppThemeDialogLight);

                    builder.setCancelable(true);
                    builder.setTitle(CPlayFont.applyLightFont(App.resources.getString(R.string.storage)));

                    // The storage text shows free space, then used over total, with used computed
                    // as total minus free. For a total of 32 and free of 20 it reads "20 Go
                    // disponibles (12/32 Go utilisés)", with the numbers as formatted by
                    // formatGigabytes.
                    AccountFragment.StorageInfo storage = AccountFragment.getStorageInfo();

                    // Subscribers get a settings button, a delete-finished button and extra
                    // coloured help text. Others get only the storage line and a delete-finished
                    // button.
                    if (PassSdkHelper.isSubscribed()) {
                        builder.setMessage(CPlayFont.applyFourPartColored(
                                "",
                                AccountFragment.formatGigabytes(storage.free) + " Go disponibles (" + AccountFragment.formatGigabytes(storage.total - storage.free) + "/" + AccountFragment.formatGigabytes(storage.total) + " Go utilisés)",
                                "\n\n" + App.resources.getString(R.string.d2g_storage_dialog_message),
                                App.resources.getColor(R.color.cTextColorSecondary)
                        ));
                        builder.setPositiveButton(CPlayFont.applyDefaultFont(App.resources.getString(R.string.reglages)), new unnamed.SplashDismissListener(managerFragment));
                        builder.setNegativeButton(CPlayFont.applyDefaultFont(App.resources.getString(R.string.d2g_delete_finished_downloads)), new unnamed.DeleteCompletedListener(managerFragment));

                        // Switch between online and offline mode based on the user actual network connectivity.
                        try {
                            // A neutral mode button is added only when offlineMode and live
                            // connectivity agree in one of two ways: online-mode with offlineMode
                            // false and connected, or offline-mode with offlineMode true and
                            // disconnected. Any other combination shows no neutral button.
                            if(!instance2.offlineMode && NetworkUtils.isConnected(App.appContext))
                                builder.setNeutralButton(CPlayFont.applyDefaultFont(App.resources.getString(R.string.d2g_online_mode)), new unnamed.SplashEnableAltListener(managerFragment));
                            if(instance2.offlineMode && !NetworkUtils.isConnected(App.appContext))
                                builder.setNeutralButton(CPlayFont.applyDefaultFont(App.resources.getString(R.string.d2g_offline_mode)), new unnamed.SplashDisableAltListener(managerFragment));
                        }
                        catch (Exception e) {
                        }
                    }
                    else {

                        try {
                            // The storage message is optional here. If formatting fails, the
                            // dialog is still shown without it.
                            builder.setMessage(CPlayFont.applyDefaultFont(AccountFragment.formatGigabytes(storage.free) + " Go disponibles (" + AccountFragment.formatGigabytes(storage.total - storage.free) + "/" + AccountFragment.formatGigabytes(storage.total) + " Go utilisés)"));
                        } catch (Exception e) {}

                        builder.setPositiveButton(CPlayFont.applyDefaultFont(App.resources.getString(R.string.d2g_delete_finished_downloads)), new unnamed.SafeDeleteCompletedListener(managerFragment));

                        // Switch between online and offline mode based on the user actual network connectivity.
                        try {
                            if(!instance2.offlineMode && NetworkUtils.isConnected(App.appContext))
                                builder.setNeutralButton(CPlayFont.applyDefaultFont(App.resources.getString(R.string.d2g_online_mode)), new unnamed.SplashEnableListener(managerFragment));
                            if(instance2.offlineMode && !NetworkUtils.isConnected(App.appContext))
                                builder.setNeutralButton(CPlayFont.applyDefaultFont(App.resources.getString(R.string.d2g_offline_mode)), new unnamed.SplashDisableListener(managerFragment));
                        }
                        catch (Exception e) {
                        }
                    }

                    // The dialog is created and shown only if every step above succeeded, and the
                    // item then falls through to the default handling.
                    AlertDialog d2gDialog = builder.create();
                    d2gDialog.show();

                } catch (Exception e) {

                }

                return super.onOptionsItemSelected(item);

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    ///////////////////////// TAB MANAGEMENT /////////////////////////////

    private int selectedTabIndex = -1;
    private int selectedMenuItem = -1;

    /**
     * Maps a tab selection to a pager page by matching tab text to child display names across
     * every menu entry. externalApp children open the store instead.
     */
    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {

            // No tab event is handled before the reveal or before any drawer item has been
            // selected.
            if (appRevealed) {

                if (selectedMenuItem >= 0) {

                    // An absent menu list is replaced by an empty one, so the loop simply runs
                    // zero times.
                    if (AuthManager.menuItems == null)
                        AuthManager.menuItems = new ArrayList<>();

                    final int menuSize = AuthManager.menuItems.size();

                    for (int i = 0; i < menuSize; i++) {

                        // The selected parent entry is read again on each pass, and its value is
                        // the same each time.
                        final Content selectedParentItem = AuthManager.menuItems.get(selectedMenuItem);
                        final Content subMenuList = AuthManager.menuItems.get(i);

                        if (subMenuList.children == null)
                            subMenuList.children = new ArrayList<>();

                        final int subListItemCount = subMenuList.children.size();

                        if (subListItemCount > 0) {

                            for (int j = 0; j < subListItemCount; j++) {
                                final Content currentContent = subMenuList.children.get(j);
                                try {
                                    // A child whose click template is "externalApp" never becomes
                                    // a page here. A matching tab opens the store page for
                                    // appIdAndroid, and a non-matching one is skipped.
                                    if (currentContent.click.displayTemplate.equals("externalApp")) {

                                        if (tab != null) {
                                            if (currentContent.displayName.equals(tab.getText().toString())) {
                                                Logger.debug("selected: " + subMenuList.displayName + " - " + currentContent.displayName);

                                                try {
                                                    final Intent browserIntent = new Intent();
                                                    browserIntent.setAction(Intent.ACTION_VIEW);
                                                    browserIntent.setData(Uri.parse("market://details?id=" + currentContent.click.appIdAndroid));

                                                    startActivity(browserIntent);
                                                }
                                                catch (Exception error) { // si pas de Google Play sur l'appareil
                                                    try {
                                                        final Intent browserIntent = new Intent();
                                                        browserIntent.setAction(Intent.ACTION_VIEW);
                                                        browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + currentContent.click.appIdAndroid));

                                                        startActivity(browserIntent);
                                                    } catch (Exception tre) {
                                                        // When both launches fail, the search moves on to
                                                        // the next child, and the delayed selection restore
                                                        // below is skipped.
                                                        continue;
                                                    }
                                                }

                                                // 1500 ms after the store opens, the previously
                                                // stored menu and child selection is applied again,
                                                // so the strip does not stay on the external tab.
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        drawerMenuManager.storeSelectedArboItem(App.getSelectedArboItemPosition(), App.getSelectedChildPosition());
                                                    }
                                                }, 1500);

                                                return;
                                            }
                                        }

                                        continue;
                                    }

                                    // Tab and child are matched by display name, and only within
                                    // the currently selected parent entry. When names repeat, the
                                    // first matching child index wins.
                                    if (currentContent.displayName.equals(tab.getText().toString())) {
                                        if (subMenuList.displayName.equals(selectedParentItem.displayName)) {
                                            // The pager's page change then runs onPageSelected,
                                            // which selects the same tab again. TabLayout reports
                                            // that as a reselection, which is empty here, so the
                                            // calls do not loop.
                                            viewPager.setCurrentItem(j); // selectionne l'onglet correspondant si un click/tap a été effectué sur un menu.
                                            return;
                                        }
                                    }
                                } catch (Exception f) {
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onTabUnselected(final TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }

    };

    /////////////////////////////// VIEWPAGER MANAGEMENT ///////////////////////////////

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            return;
        }

        // After the reveal, it stores the new position, syncs the tab, loads the page if it is
        // empty and updates the suggest button. It also pauses or refreshes the download manager
        // page.
        @Override
        public void onPageSelected(int position) { // Déclenché quand un onglet est ouvert par défaut ou par interaction. Appelé après le lancement du fragment.
            // The download menu is hidden first and shown again only when the new page is the
            // download manager.
            setD2gMenuVisible(false);

            try {
                if (appRevealed) {

                    // The image cache is emptied on every page change, so images on the new page
                    // load again.
                    App.clearImageCache();

                    // The position is stored under the name of the currently selected menu entry.
                    // An out-of-range stored position throws, and the outer catch then skips the
                    // rest.
                    App.storeSelectedArboItem(AuthManager.menuItems.get(App.getSelectedArboItemPosition()).displayName, position);

                    try {
                        tabLayout.getTabAt(position).select();
                    } catch (Exception tabex) {
                    }

                    Logger.debug("== onPageSelected ==> " + position); // Déclenché par défaut au lancement de l'app.

                    // Loading goes through loadFragment, so a page that already has items only
                    // recomputes its span count.
                    loadFragment(position);

                    updateSuggestButton(fragments.get(position));

                    // Leaving for any other page resizes StrataListFragment pages in vector order.
                    // The loop stops at the first download manager page, whose database callback
                    // is detached and which is marked busy, so strata pages after it are not
                    // resized.
                    if (!(fragments.get(position) instanceof DownloadManagerFragment)) {
                        for (int i = 0, fc = fragments.size(); i < fc; i++) {

                            // Resize sur chaque fragment strata

                            if (fragments.get(i) instanceof StrataListFragment) {
                                ((StrataListFragment) fragments.get(i)).updateSpanCount();
                            }
                            if (fragments.get(i) instanceof DownloadManagerFragment) {
                                DownloadManagerFragment m = ((DownloadManagerFragment) fragments.get(i));

                                App.cacheDatabase.callback = null;
                                m.busy = true;

                                break;
                            }
                        }
                    } else {
                        ((DownloadManagerFragment) fragments.get(position)).refresh();
                        // On the download manager page its list is refreshed and the download menu
                        // becomes visible.
                        setD2gMenuVisible(true);
                    }

                    // Moving to another page cancels a pending back-press exit.
                    exitPending = false;

                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            return;
        }
    };

    /**
     * Shows or hides the suggest button for a page. It reads the navBar holder of strata,
     * collection or grid pages and publishes it through SuggestActivity.suggestionData.
     */
    public static void updateSuggestButton(final Fragment fragment) {
        try {
            ClickHolder holder = null;

            if (fragment instanceof StrataListFragment)
                holder = ((StrataListFragment) fragment).navBar;

            else if (fragment instanceof CollectionFragment)
                holder = ((CollectionFragment) fragment).navBar;

            else if (fragment instanceof ContentGridFragment)
                holder = ((ContentGridFragment) fragment).navBar;

            // Pages without a navBar, including every other fragment type, clear the suggestion
            // data and hide the button.
            if (holder == null) {

                SuggestActivity.suggestionData = null;

                suggestIcon.setVisibility(View.GONE);
            } else {

                Logger.debug("== updateSuggestBtn ==> " + holder.action.urlPage);
                // Online, the button fades in only when the holder has a page URL and the button
                // is currently gone. Without a URL it fades out only when it is currently visible,
                // which avoids restarting a fade that is already done.
                if (NetworkUtils.isConnected(App.appContext)) {
                    if (!TextUtils.isEmpty(holder.action.urlPage)) {

                        if (suggestIcon.getVisibility() == View.GONE)
                            ViewAnimator.fadeIn(suggestIcon, 100, 0);

                        SuggestActivity.suggestionData = holder;
                    } else {
                        if (suggestIcon.getVisibility() == View.VISIBLE)
                            ViewAnimator.fadeOut(suggestIcon, 100, 0);

                        SuggestActivity.suggestionData = null;
                    }
                } else {
                    // Offline, any running fade is cancelled and alpha is reset to 1 before
                    // hiding. Without this, a half-finished fade could leave the button partly
                    // transparent the next time it is shown.
                    try {
                        SuggestActivity.suggestionData = null;
                        ViewCompat.animate(suggestIcon).cancel();
                        suggestIcon.setAlpha(1f);
                        suggestIcon.setVisibility(View.GONE);
                    } catch (Exception er) {
                    }
                }
            }
        } catch (Exception e) {
            // Any failure above also leaves the button hidden.
            suggestIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Starts loading the page at index only if it has nothing to show yet. Pages of other types,
     * such as account or download manager, are left untouched.
     */
    private void loadFragment(int index) { // appelé une fois que le fragment de l'index donné par PageSelected (onPageSelected) est créé

        Logger.debug("== createFragment ==> " + index);

        try {
            // The slide widget layout is hidden whenever a page loads.
            findViewById(R.id.slideWidgetsLayout).setVisibility(View.GONE); // DIRTY FIX
        } catch (Exception er) {

        }

        if (fragments.get(index) instanceof StrataListFragment) { // cast le fragment à l'index sur lequel l'utilisateur est
            StrataListFragment strataFragment = ((StrataListFragment) fragments.get(index)); // cast le fragment à l'index sur lequel l'utilisateur est

            // A strata page with items, or one whose load is already running, only recomputes its
            // columns. An empty idle page posts its load runnable after 550 ms.
            if ((strataFragment.adapter != null && strataFragment.adapter.getItemCount() > 0) || strataFragment.isLoading) {

                strataFragment.updateSpanCount();

            } else {
                strataFragment.handler.postDelayed(strataFragment.loadRunnable, 550);
            }

        } else if (fragments.get(index) instanceof ContentGridFragment) { // cast le fragment à l'index sur lequel l'utilisateur est

            final ContentGridFragment gridFragment = ((ContentGridFragment) fragments.get(index));

            // Grid and collection pages follow the same rule as strata pages, without the loading
            // check, and use a 350 ms delay.
            if (gridFragment.adapter != null && gridFragment.adapter.getItemCount() > 0) {

                gridFragment.updateSpanCount();
            } else {
                gridFragment.handler.postDelayed(gridFragment.loadRunnable, 350);
            }

        } else if (fragments.get(index) instanceof CollectionFragment) { // cast le fragment à l'index sur lequel l'utilisateur est

            final CollectionFragment collectionFragment = ((CollectionFragment) fragments.get(index));

            if (collectionFragment.adapter != null && collectionFragment.adapter.getItemCount() > 0) {

                collectionFragment.updateSpanCount();
            } else {
                collectionFragment.handler.postDelayed(collectionFragment.loadRunnable, 350);
            }

        } else if (fragments.get(index) instanceof SlideShowFragment) { // cast le fragment à l'index sur lequel l'utilisateur est

            SlideShowFragment slideFragment = ((SlideShowFragment) fragments.get(index));

            // A slideshow page is loaded after 350 ms only when it has no slides. Otherwise
            // nothing is done.
            if (slideFragment.slideAdapter == null || slideFragment.slideAdapter.getCount() <= 0) {

                slideFragment.handler.postDelayed(slideFragment.loadRunnable, 350);
            }

        } else if (fragments.get(index) instanceof WebViewFragment) { // cast le fragment à l'index sur lequel l'utilisateur est

            WebViewFragment webViewFragment = ((WebViewFragment) fragments.get(index));

            // A web page is loaded once. Later visits reuse the loaded page and its history.
            if (!webViewFragment.pageLoaded)
                webViewFragment.loadPage();

        }
    }

    ////////////////////////// OTHERS //////////////////////

    public void refreshSpideoStates() {
        if (refreshNeeded) {
            Logger.error("refreshAllSpideoStrates");
            int fc = fragments.size();

            for (int i = 0; i < fc; i++) {

                if (fragments.get(i) instanceof StrataListFragment) {
                    try {
                        ((StrataListFragment) fragments.get(i)).animateOnResume = true;
                    } catch (Exception e) {
                    }
                }
            }

            try {
                updateSuggestButton(fragments.get(viewPager.getCurrentItem()));
            } catch (Exception e) {
            }
        }

        // Reset even when no refresh ran, so one raise of the flag produces at most one pass.
        refreshNeeded = false;
    }

    /**
     * Replaces every pager page with one fragment per supported displayTemplate, in list order. It
     * rebuilds the adapter and loads the first page. pagerAdapter must already exist, because its
     * lists are cleared first.
     */
    private void updateViewPager(final ArrayList<Content> content) {
        Logger.debug("================================ updateViewPager ================================");

        // The shared vector and the adapter's own title and fragment lists are all emptied before
        // the new pages are added.
        fragments.clear();

        pagerAdapter.titles.clear();
        pagerAdapter.fragments.clear();

        // Swiping is re-enabled for every rebuilt pager.
        SwipeViewPager.swipeEnabled = true; // on réactive le scroll viewpager by swipe

        for (int i = 0, c = content.size(); i < c; i++) {

            Logger.debug("== updateViewPager ==> " + content.get(i).displayName + " - " + content.get(i).click.displayTemplate);

            // Templates with no case, for example an unknown one, produce no page, so the page
            // count can be smaller than content.size().
            switch (content.get(i).click.displayTemplate) {

                case "webview":

                    final WebViewFragment webViewFragment = new WebViewFragment();

                    webViewFragment.cmsItem = content.get(i);
                    pagerAdapter.addTab(webViewFragment, content.get(i).displayName);

                    break;

                case "account":

                    final AccountFragment accountFragment = new AccountFragment();

                    accountFragment.cmsItem = content.get(i);
                    pagerAdapter.addTab(accountFragment, content.get(i).displayName);

                    break;
                case "strataList":

                    final StrataListFragment strataFragment = new StrataListFragment();

                    strataFragment.cmsItem = content.get(i);

                    // Strata pages start requesting their first data page at creation, before the
                    // page is shown. preloadCallback receives the result.
                    strataFragment.dataLoader.request(strataFragment.useCache, strataFragment.cmsItem.click.urlPage, null, null, 1, strataFragment.preloadCallback);

                    pagerAdapter.addTab(strataFragment, content.get(i).displayName);

                    Logger.debug("added strata: " + i + " - " + content.get(i).displayName);

                    break;

                case "contentGrid":

                    final ContentGridFragment gridFragment = new ContentGridFragment();

                    gridFragment.cmsItem = content.get(i);
                    pagerAdapter.addTab(gridFragment, content.get(i).displayName);

                    break;

                case "slideShow":

                    final SlideShowFragment slideShowFragment = new SlideShowFragment();

                    slideShowFragment.cmsItem = content.get(i);
                    pagerAdapter.addTab(slideShowFragment, content.get(i).displayName);

                    break;

                case "collection":

                    final CollectionFragment collectionFragment = new CollectionFragment();

                    collectionFragment.cmsItem = content.get(i);
                    pagerAdapter.addTab(collectionFragment, content.get(i).displayName);

                    break;

                case "downloadManager":

                    final DownloadManagerFragment downloadManagerFragment = new DownloadManagerFragment();

                    // The download manager page is the only one given no cmsItem.
                    pagerAdapter.addTab(downloadManagerFragment, content.get(i).displayName);

                    break;
                default:

                    break;

            }

        }

        // A new adapter is set over the refilled vector, so the pager drops the old page
        // fragments.
        setupViewPager();

        // The first page is loaded directly, because setting a new adapter does not pass through
        // onPageSelected's loading path.
        if (pagerAdapter.getCount() > 0)
            loadFragment(0);
    }

    /**
     * With a pager, it creates a new TabPagerAdapter over the shared fragments vector and attaches
     * it. Without a pager, it only notifies the existing adapter.
     */
    private void setupViewPager() {
        if (viewPager != null) {
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(pagerAdapter);
        } else
            pagerAdapter.notifyDataSetChanged();

        Logger.debug("== setupViewPager ==");
    }

    //////////////////////////////////////////////////:

    public void registerNetworkReceiver() {

        // Registers at most once. The program starts in online mode, so a start with no network
        // differs from networkConnected and offline mode is offered.
        if (networkReceiver == null) {
            // Listens for the platform's connectivity change broadcast.
            final IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");

            // Compares each reported state with the last one seen and with the mode the user
            // accepted, offering a switch dialog when they differ.
            networkReceiver = new NetworkChangeReceiver(new NetworkChangeReceiver.ConnectivityListener() {
                @Override
                public void onConnectivityChanged(final Boolean networkState) {

                    // Only a change from the last seen state goes further. Two "disconnected"
                    // broadcasts in a row do the work once.
                    if (networkAvailable != networkState) {
                        networkAvailable = networkState;

                        updateSuggestIcon();

                        // Before the reveal, the state is recorded but no dialog is offered.
                        if (appRevealed) {
                            Logger.debug("onNetworkChanged ==> n: " + networkState + " - p: " + networkConnected);

                            // For example, the app starts online (both values true) and the
                            // network drops. The state false differs from networkConnected true,
                            // so "Activer le mode hors connexion ?" is offered. If the network
                            // returns before an answer, true equals networkConnected and the else
                            // branch dismisses the dialog.
                            if (networkConnected != networkState) {

                                try {
                                    // Any earlier dialog is dismissed first, so only one question
                                    // about the latest state is shown.
                                    networkDialog.dismiss();
                                } catch (Exception e) {
                                }

                                try {

                                    AlertDialog.Builder networkStateBuilder = new AlertDialog.Builder(SplashScreenActivity.this, R.style.AppThemeDialogLight);

                                    networkStateBuilder.setCancelable(true);

                                    String message = "";
                                    String title = "";

                                    // The title and message wording follow the new state: leave
                                    // offline mode when connected, enter it when disconnected.
                                    if (networkState) {
                                        message = (message + "Connexion à l'Internet " + "active");
                                        title = (title + "Quitter le mode hors connexion ?");
                                    } else {
                                        message = (message + "Connexion à l'Internet " + " interrompue");
                                        title = (title + "Activer le mode hors connexion ?");
                                    }

                                    networkStateBuilder.setTitle(CPlayFont.applyLightFont(title));
                                    networkStateBuilder.setMessage(CPlayFont.applyDefaultFont(message + "\n\n"));

                                    networkStateBuilder.setPositiveButton(CPlayFont.applyDefaultFont("OK"), new AlertDialog.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Only OK changes the accepted mode and switches the
                                            // drawer through updateArborescence. Cancel leaves
                                            // networkConnected as it was, so the next change of
                                            // state can ask again.
                                            networkConnected = networkState;

                                            updateArborescence(networkState);

                                            dialog.dismiss();
                                        }
                                    });

                                    networkStateBuilder.setNegativeButton(CPlayFont.applyDefaultFont(App.resources.getString(android.R.string.cancel)), new AlertDialog.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                                    networkDialog = networkStateBuilder.create();

                                    networkDialog.show();

                                } catch (Exception netex) {
                                }

                            } else {
                                try {
                                    networkDialog.dismiss();
                                } catch (Exception e) {
                                }
                            }
                        }

                        // Whenever the network becomes available and the download database is
                        // idle, the next queued download starts, whether or not the user changed
                        // mode.
                        if (networkAvailable && !App.cacheDatabase.isBusy() && NetworkUtils.isConnected(App.appContext)) {
                            App.cacheDatabase.downloadNext();
                        }
                    }
                }

            });

            registerReceiver(networkReceiver, filter);

            // The receiver starts in online mode. A first broadcast reporting no network then
            // differs from it and offers offline mode.
            networkConnected = true;
        }
    }

    /**
     * Hides the startup layout behind the main content exactly once, using a circular reveal on
     * Lollipop and later and a fade before that. It then unlocks the drawer and may show the
     * rating dialog.
     */
    public void revealApp() {

        if (!appRevealed) {

            appRevealed = true;

            // From here the route callback is active. onDestroy removes it.
            App.addRouteCallback();

            Logger.debug("== revealApp ==");

            updateStartupAvatar();

            // The drawer stays closed, locked and hidden during the reveal, so it cannot be opened
            // over a half-drawn screen.
            drawerLayout.closeDrawers();
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            navigationView.setVisibility(View.GONE);

            // The main content first gets the window background and is hidden, so the reveal
            // uncovers an opaque panel that turns transparent when it ends.
            final View whiteOverlay = findViewById(R.id.main_content);

            if (whiteOverlay != null) {
                whiteOverlay.setBackgroundColor(App.resources.getColor(R.color.windowBackground));
                whiteOverlay.setVisibility(View.INVISIBLE);
            }

            try {
                // The startup layout stays visible under the reveal and is removed only when the
                // reveal finishes.
                findViewById(R.id.startupLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.slideWidgetsLayout).setVisibility(View.GONE);
            } catch (Exception t) {
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                // The reveal grows from the view's centre, from radius 0 to half the larger side.
                // On a 1080x1920 view it starts at (540, 960) and ends at radius 960.
                final Animator mAnimator = ViewAnimationUtils.createCircularReveal(whiteOverlay, whiteOverlay.getMeasuredWidth() / 2, whiteOverlay.getMeasuredHeight() / 2, 0, Math.max(whiteOverlay.getWidth(), whiteOverlay.getHeight()) / 2);

                mAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(final Animator animation) {
                        super.onAnimationStart(animation);

                        // The overlay becomes visible only when the animation actually starts, 400
                        // ms after start() is called.
                        whiteOverlay.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(final Animator animation) {

                        super.onAnimationEnd(animation);

                        try {
                            // When the reveal ends, the startup layout is removed, the drawer is
                            // unlocked and shown, and the overlay becomes transparent so the pages
                            // show through.
                            findViewById(R.id.startupLayout).setVisibility(View.GONE);

                        } catch (Exception e) {
                        }

                        SplashScreenActivity.this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        SplashScreenActivity.this.navigationView.setVisibility(View.VISIBLE);

                        whiteOverlay.setBackgroundColor(Color.TRANSPARENT);
                    }

                });

                // 400 ms delay plus 400 ms duration, so the reveal completes about 800 ms after
                // this call.
                mAnimator.setStartDelay(400);
                mAnimator.setInterpolator(new AnticipateInterpolator());
                mAnimator.setDuration(400);
                mAnimator.start();

                try {
                    // The rating dialog is requested right after the reveal is scheduled, without
                    // waiting for it to end.
                    AppRater.showRateDialog(this);
                } catch (Exception e) {
                }

            } else {

                // Before Lollipop the overlay fades in over 400 ms. A posted runnable does the
                // same end-of-reveal steps 400 ms later.
                ViewAnimator.fadeIn(whiteOverlay, 400, 400);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            findViewById(R.id.startupLayout).setVisibility(View.GONE);
                        } catch (Exception t) {
                        }

                        try {
                            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                            if (whiteOverlay != null)
                                whiteOverlay.setBackgroundColor(Color.TRANSPARENT);

                            navigationView.setVisibility(View.VISIBLE);
                        } catch (Exception ee) {
                        }

                        try {
                            AppRater.showRateDialog(SplashScreenActivity.this);
                        } catch (Exception er2) {
                        }
                    }
                }, 400);

            }
        }
    }

    /**
     * Routes results by request code: 1000, 2000 and 2001 go to the PassSdkHelper flow with the
     * drawer's client, and 789 goes to in-app billing. Other codes are only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.debug("== onActivityResult ==> requestCode: " + requestCode + " resultCode: " + resultCode);

        switch (requestCode) {

            case 1000:
            case 2000:
            case 2001:

                Logger.debug("onActivityResult: Pass.handleActivityResponse");

                PassSdkHelper.handleActivityResult(requestCode, resultCode, data, drawerMenuManager.passClient);

                break;

            case 789:

                Logger.debug("onActivityResult: INAPP_CODE_REQUEST");

                inAppBilling.handleActivityResult(requestCode, resultCode, data);

                break;

        }
    }

    /**
     * Coming back to the screen cancels a pending exit, applies any pending strata refresh,
     * recomputes the suggest button and tracks the "Accueil" screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        exitPending = false;

        Logger.error("onResume " + refreshNeeded);

        refreshSpideoStates();

        try {
            updateSuggestButton(fragments.get(viewPager.getCurrentItem()));
        } catch (Exception er) {

        }

        Analytics.trackScreen("Accueil", null, null, null);
    }

    /**
     * Releases what the activity registered or queued: the network receiver, the page listener,
     * the billing binding, the route callback and both handlers' pending runnables.
     */
    @Override
    protected void onDestroy() {

        try {
            // If unregistering fails, for example because the receiver was never registered, the
            // page listener removal on the next line is skipped as well.
            unregisterReceiver(networkReceiver);

            viewPager.removeOnPageChangeListener(pageChangeListener);
        } catch (Exception e) {
        }

        if (this.billingService != null)
            unbindService(this.billingConnectionListener);

        App.removeRouteCallback();

        // Removing every pending runnable stops delayed menu, tab and reveal steps from touching
        // views after the activity is gone.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        try {
            drawerMenuManager.handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }

        try {
            // Sets the forceL3 flag in the default preferences on every destroy.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("forceL3", true).apply();
        } catch (Exception e) {
        }

        App.clearImageCache();

        super.onDestroy();
    }

    /**
     * Armed by a back press on a start page that is already scrolled to the top. The next back
     * press then leaves the activity, while page changes, resume and opening the drawer disarm it.
     */
    boolean exitPending;

    /**
     * Closes the drawer, exits when armed, or otherwise handles back for the current page type:
     * scroll to top, return to the home entry, or arm the exit and show the back_again_to_quit
     * toast.
     */
    @Override
    public void onBackPressed() {

        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if ((exitPending)) {
            try {
                // If the default back handling throws, the process is ended directly.
                super.onBackPressed();
            } catch (Exception e) {
                System.exit(0);
            }
        } else {

            // With no pages at all, back finishes the activity at once.
            if (fragments.size() > 0) {

                final int vpIndex = viewPager.getCurrentItem();

                if (fragments.get(vpIndex) instanceof StrataListFragment) { // cast le fragment à l'index sur lequel l'utilisateur est

                    final StrataListFragment strataFragment = ((StrataListFragment) fragments.get(vpIndex)); // cast le fragment à l'index sur lequel l'utilisateur est

                    // On a start page, a list scrolled past item 1 is scrolled back to the top.
                    // Otherwise the exit is armed. For example, the first visible item at 5 means
                    // the first press scrolls, a press at the top arms the exit, and a third press
                    // leaves.
                    if (strataFragment.cmsItem.startPage) {

                        if (strataFragment.gridLayoutManager != null && strataFragment.gridLayoutManager.findFirstVisibleItemPosition() > 1) {
                            exitPending = false;
                            strataFragment.recyclerView.smoothScrollToPosition(0);
                        } else {
                            exitPending = true;
                        }
                    } else {

                        if (strataFragment.gridLayoutManager != null && strataFragment.gridLayoutManager.findFirstVisibleItemPosition() > 1) {
                            exitPending = false;
                            strataFragment.recyclerView.smoothScrollToPosition(0);
                        } else {
                            // A non-start page already near the top goes back to the home menu
                            // entry instead of exiting.
                            returnToHomeTab();
                            exitPending = false;
                        }
                    }
                } else if (fragments.get(vpIndex) instanceof ContentGridFragment) { // cast le fragment à l'index sur lequel l'utilisateur est

                    ContentGridFragment gridFragment = ((ContentGridFragment) fragments.get(vpIndex));

                    if (gridFragment.cmsItem.startPage) {

                        if (gridFragment.layoutManager != null && gridFragment.layoutManager.findFirstVisibleItemPosition() > 1) {
                            exitPending = false;
                            gridFragment.recyclerView.smoothScrollToPosition(0);
                        } else {
                            exitPending = true;
                        }
                    } else {

                        if (gridFragment.layoutManager != null && gridFragment.layoutManager.findFirstVisibleItemPosition() > 1) {
                            exitPending = false;
                            gridFragment.recyclerView.smoothScrollToPosition(0);
                        } else {
                            returnToHomeTab();
                            exitPending = false;
                        }
                    }
                } else if (fragments.get(vpIndex) instanceof CollectionFragment) { // cast le fragment à l'index sur lequel l'utilisateur est

                    CollectionFragment collectionFragment = ((CollectionFragment) fragments.get(vpIndex));

                    if (collectionFragment.cmsItem.startPage) {

                        if (collectionFragment.layoutManager != null && collectionFragment.layoutManager.findFirstVisibleItemPosition() > 1) {
                            exitPending = false;
                            collectionFragment.recyclerView.smoothScrollToPosition(0);
                        } else {
                            exitPending = true;
                        }
                    } else {

                        if (collectionFragment.layoutManager != null && collectionFragment.layoutManager.findFirstVisibleItemPosition() > 1) {
                            exitPending = false;
                            collectionFragment.recyclerView.smoothScrollToPosition(0);
                        } else {
                            returnToHomeTab();
                            exitPending = false;
                        }
                    }
                } else if (fragments.get(vpIndex) instanceof SlideShowFragment || fragments.get(vpIndex) instanceof DownloadManagerFragment || fragments.get(vpIndex) instanceof AccountFragment) {
                    // Exit
                    if (networkConnected) {
                        // Slideshow, download and account pages go home while the accepted mode is
                        // online. Offline, the exit is armed and back is handled again, which
                        // leaves at once through the armed branch.
                        exitPending = false;
                        returnToHomeTab();
                    } else {
                        exitPending = true;
                        onBackPressed();
                    }
                } else if (fragments.get(vpIndex) instanceof WebViewFragment) { // cast le fragment à l'index sur lequel l'utilisateur est

                    try {
                        WebViewFragment webViewFragment = ((WebViewFragment) fragments.get(vpIndex));

                        // A web page first walks back through its own history. Only when it has
                        // none does back go home or, offline, exit.
                        if (webViewFragment.webView.canGoBack())
                            webViewFragment.webView.goBack();
                        else {
                            if (networkConnected) {
                                exitPending = false;
                                returnToHomeTab();
                            } else {
                                exitPending = true;
                                onBackPressed();
                            }
                        }
                    } catch (Exception er) {
                        // Exit
                        if (networkConnected) {
                            exitPending = false;
                            returnToHomeTab();
                        } else {
                            exitPending = true;
                            onBackPressed();
                        }
                    }
                } else {
                    // Any other page type arms the exit on the first press.
                    exitPending = true;
                }

                // A press that armed the exit shows the toast. Otherwise the app bar is expanded.
                if (exitPending) {
                    ToastHelper.showToast(App.appContext, App.resources.getString(R.string.back_again_to_quit), Toast.LENGTH_SHORT);
                } else {
                    if (topBar != null)
                        topBar.setExpanded(true, true);
                }
            }
            else
                finish();
        }
    }

    /**
     * Re-applies the start-page menu entry at child 0. When no entry was marked as start page, the
     * index is still -1 and nothing happens.
     */
    private void returnToHomeTab() {

        if (selectedTabIndex >= 0) {
            drawerMenuManager.storeSelectedArboItem(selectedTabIndex, 0);
        }
    }

    /**
     * Re-centres the toolbar logo after a configuration change. In landscape multi-window mode it
     * is instead moved to the left with a 56 dp start margin.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Checks the orientation of the screen
        super.onConfigurationChanged(newConfig);

        // A deviceType of 1 keeps the logo as it is. Every other type adjusts it.
        if (DeviceUtils.deviceType != 1) {

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.logoContainer.getLayoutParams();
            boolean multiWindow = false;

            // Multi-window mode is checked only on Nougat and later. Older versions always take
            // the centred layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                multiWindow = SplashScreenActivity.this.isInMultiWindowMode();
            }

            if (DeviceUtils.isLandscape(App.appContext)) {
                if (multiWindow) { // in multi-windows mode
                    // Passing 0 as the subject clears the centring rule, so the margin positions
                    // the logo from the left edge.
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                    lp.setMargins(DeviceUtils.dpToPx(App.appContext, 56), 0, 0, 0);
                }
                else {
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    lp.setMargins(0, 0, 0, 0);
                }
            }
            else {
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                lp.setMargins(0, 0, 0, 0);
            }
        }
    }

    /**
     * Reacts to intents delivered to the running activity: the "startSubscribtionProcess" action
     * starts the subscription purchase, and a download notification extra opens the videos entry.
     */
    @Override
    protected void onNewIntent(final Intent intent) {

        super.onNewIntent(intent);

        if (intent != null) {

            if (!TextUtils.isEmpty(intent.getAction())) {

                if (intent.getAction().equals("startSubscribtionProcess")) {

                    inAppBilling.startSubscription();

                    Logger.debug("#3 startSubscribtionProcess");
                }
            }

            // The INTENT_D2G_NOTIFICATION extra defaults to false when absent, so ordinary intents
            // do not change the selection.
            if (intent.getBooleanExtra("INTENT_D2G_NOTIFICATION", false)) { // added from notification banner
                showMyVideos();
            }

        }
    }

    ///////////////////// CACHE MANAGEMENT

    @Override
    protected void onPause() {
        super.onPause();

        // The image cache is emptied whenever the screen is paused, so its memory is freed while
        // the user is away.
        App.clearImageCache();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // The installed HTTP cache is flushed when the screen stops, so cached responses are
            // written to disk. When no cache was installed, nothing happens.
            HttpResponseCache cache = HttpResponseCache.getInstalled();
            if (cache != null) {
                cache.flush();
            }
        } catch (Exception e) {
        }
    }


}
