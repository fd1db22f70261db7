/*
 * Holds the app's process-wide state in static fields and sets it up once in onCreate. onCreate
 * reads the server URLs and platform from resources, derives text scale and bitrate limits from
 * the detected device, and creates the preferences, an image loader whose memory cache is sized
 * from the heap class, the fonts, the offline download engine and the media router. Casting runs
 * as a chain of callbacks: CastRouteCallback reacts to route selection, connectToCastDevice
 * connects, CastConnectionCallbacks launches the receiver application and registers its channels,
 * and CastMessageListener opens the cast player from receiver messages. Failures and route loss
 * end in teardown, which resets that shared state.
 */
package com.sysavex.canalplay.prod.application;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.text.TextUtils;

import com.sysavex.canalplay.SplashScreenActivity;
import com.sysavex.canalplay.prod.activities.BaseActivity;
import com.sysavex.canalplay.prod.activities.BaseCastActivity;
import com.sysavex.canalplay.prod.activities.GoogleCastPlayerActivity;
import com.sysavex.canalplay.prod.activities.PlayerActivity;
import com.sysavex.canalplay.prod.font.CPlayFont;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;

import fr.evrenex.cansso.sdkandroid.PassSdkConfig;

import java.io.IOException;
import java.net.Proxy;
import java.util.EventListener;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CastPlayer;
import unnamed.CastIntents;
import unnamed.CastMediaPlayer;
import unnamed.SmartLockApiClient;
import unnamed.CredentialResult;
import unnamed.ResultCallback;
import unnamed.DownloadEngine;
import unnamed.DownloadConnection;
import unnamed.DownloadSettings;
import unnamed.DownloadLog;
import unnamed.ImageMemoryCache;
import unnamed.ImageLoader;
import unnamed.CrashReporting;
import unnamed.Interceptor;
import unnamed.ClientConfig;
import unnamed.Request;
import unnamed.Response;
import unnamed.BackgroundRequest;
import unnamed.AuthManager;
import unnamed.ListenerHolder;
import unnamed.AppStartup;
import unnamed.PassSdkHelper;
import unnamed.ToastHelper;
import unnamed.Logger;
import unnamed.CachingHttpFetcher;
import unnamed.DeviceUtils;
import unnamed.OfflineDownloader;
import unnamed.StreamDatabase;
import unnamed.CrashReportKit;
import unnamed.LibraryInitializer;

public class App extends MultiDexApplication {
    /**
     * Number of senders the receiver reports in its sendersConnected field; teardown stops the
     * receiver application and resets the route only while it is 1 or less, so other connected
     * senders keep their session.
     */
    public static int sendersConnectedToReceiver;
    /**
     * Set in onRouteSelected from the chosen device and used in the toast shown before prepared
     * content is cast.
     */
    public static String castDeviceName;
    public static boolean startupCompleted;
    public static boolean splashDisplayed;
    public static boolean homeDisplayed;
    /**
     * Obtained in onCreate; teardown gives up audio focus through it when it is not null.
     */
    public static AudioManager audioManager;
    /**
     * Optional listener that receives every raw receiver message after CastMessageListener has
     * handled it.
     */
    public static OnMessageListener messageListener;
    public static NotificationManagerCompat notificationManager;
    public static boolean offlineMode;
    /**
     * Created in onCreate with automatic download on; onTerminate closes its stream database if it
     * is open.
     */
    public static OfflineDownloader cacheDatabase;
    /**
     * Memory cache shared with imageLoader; its size is fixed in onCreate and clearImageCache
     * empties it under memory pressure.
     */
    private static ImageMemoryCache imageCache;
    /**
     * Device of the selected route; connectToCastDevice needs it set first, and teardown clears
     * it.
     */
    private static CastDevice castDevice;
    /**
     * Custom-namespace channel registered after the receiver application launches; while it is
     * null, sendCastMessage only logs and teardown has no callback to remove.
     */
    private static CastMessageListener messageChannel;
    /**
     * True between a successful application launch and teardown; only then does teardown stop the
     * receiver and disconnect the client.
     */
    private static boolean applicationStarted;
    /**
     * Set when the connection is suspended; while true, connection failures and route unselection
     * do not tear the session down, and the next onConnected re-registers the channels instead of
     * relaunching.
     */
    private static boolean waitingForReconnect;
    /**
     * Session id from the launch result, passed to stopApplication in teardown.
     */
    private static String sessionId;
    /**
     * This field and the castImageUrl, castProdId, castMvsId and castGuaranteeUrl fields hold the
     * content waiting to be cast: preparePlayAndCast fills them, castAndPlayRunnable reads them
     * and resetPlayAndCast clears them.
     */
    private static String castContentTitle;
    private static String castImageUrlPortrait;
    private static String castImageUrlLandscape;
    public static Context appContext;
    private static String castProdId;
    private static String castMvsId;
    private static String castGuaranteeUrl;
    public static SharedPreferences preferences;
    /**
     * One editor shared by every writer; storeSelectedArboItem commits through it.
     */
    public static SharedPreferences.Editor preferencesEditor;
    public static int shortAnimTime;
    public static int mediumAnimTime;
    public static ImageLoader imageLoader;
    public static Resources resources;
    /**
     * PREPROD only when the env resource says so; any other value gives PROD.
     */
    public static PassSdkConfig.Platform platform;
    public static String baseUrl;
    public static String secureBaseUrl;
    public static String unusedUrl;
    public static String castAppId;
    /**
     * Handler for the media channel, registered on its own control namespace once the receiver
     * application runs.
     */
    public static CastMediaPlayer remoteMediaPlayer;
    public static MediaRouter mediaRouter;
    public static MediaRouteSelector mediaRouteSelector;
    /**
     * Cast connection client, non-null from connectToCastDevice until teardown; onConnected treats
     * null as a session already torn down.
     */
    public static SmartLockApiClient apiClient;
    /**
     * Its listener, when set, hears true once the custom channel is registered and false on every
     * teardown.
     */
    public static ListenerHolder castStateHolder;
    public static String currentTitle;
    public static String currentProdId;
    /**
     * True only while the custom channel is registered; teardown clears it.
     */
    public static boolean castConnected;
    // Set once a video (not a trailer) has been watched, so the detail page can ask for a rating.
    public static boolean castStarted;
    // Whether the device plays Widevine-protected video (checked by the splash screen).
    public static boolean debugEnabled;
    /**
     * Default text scale; onCreate lowers it to 1.2 for densities from 300 up to 459 dpi, and to
     * 1.1 for 460 dpi and above or for device type 4.
     */
    public static float textScale = 1.4F;
    public static float textScaleMedium = 1.2F;
    public static float textScaleLarge = 1.25F;
    public static int pageSizeLarge = 50;
    public static int pageSizeSmall = 30;
    public static float scaleThreshold = 0.05F;
    public static int minVideoBitrate = 0;
    /**
     * Upper bitrate bound; onCreate halves it to 2000000 on resolution type 0 or on low-memory
     * devices, unless the device type is 4.
     */
    public static int maxVideoBitrate = 4000000;
    public static boolean showCastTooltip = false;
    // Set once a cast route is found: the cast button shows on the screens opened after it
    public static boolean routeAddedPending;
    /**
     * Capability codes the selected device is checked against through hasCapabilities before any
     * connection is tried.
     */
    private static final int[] CAST_CAPABILITIES = {1, 4};
    /**
     * A single callback instance for the whole process, so addRouteCallback can remove it before
     * adding it again.
     */
    private static final MediaRouter.Callback routeCallback = new CastRouteCallback((byte) 0);
    /**
     * Created at class initialization, so it posts to the looper of the thread that first loads
     * App; it runs the 5-second cast launch delay and the tooltip delay.
     */
    private static final Handler handler = new Handler();
    // Launches the content prepared for casting once the receiver application is running
    private static final Runnable castAndPlayRunnable = new Runnable() {
        @Override
        public final void run() {
            // Reads the prepared fields before resetPlayAndCast clears them at the end of this
            // run.
            Logger.debug("runCastAndPlay: " + App.castProdId);
            GoogleCastPlayerActivity.launch(null, App.castContentTitle, App.castImageUrlPortrait, App.castImageUrlLandscape,
                    App.castProdId, App.castMvsId, App.castGuaranteeUrl);
            try {
                // The local player is closed once the content moves to the cast screen; if no
                // PlayerActivity exists, the exception is ignored.
                PlayerActivity.getInstance().finish();
            } catch (Exception e) {
            }
            App.resetPlayAndCast();
        }
    };
    /**
     * Starts true and is recomputed by updateOnlyDefaultRoute on every route change and after each
     * teardown.
     */
    public static boolean onlyDefaultRoute = true;

    /**
     * Builds and connects a client for castDevice whose listeners carry the chain on. A successful
     * connection reaches CastConnectionCallbacks.onConnected, a failure reaches
     * CastConnectionFailedListener, and the receiver application stopping calls teardown. Any
     * exception while building or connecting is swallowed without a teardown.
     */
    private static void connectToCastDevice() {
        try {
            CastPlayer.Listener listener = new CastPlayer.Listener() {
                @Override
                public final void onApplicationDisconnected(int errorCode) {
                    Logger.debug("application has stopped ==> " + errorCode);
                    App.teardown();
                }
            };
            CastConnectionCallbacks castConnectionCallbacks = new CastConnectionCallbacks((byte) 0);
            CastConnectionFailedListener castConnectionFailedListener = new CastConnectionFailedListener((byte) 0);
            CastPlayer.Options.Builder builder = new CastPlayer.Options.Builder(castDevice, listener);
            apiClient = new SmartLockApiClient.Builder(appContext).addApi(CastPlayer.API, builder.build())
                    .addConnectionCallbacks(castConnectionCallbacks)
                    .addOnConnectionFailedListener(castConnectionFailedListener).build();
            apiClient.connect();
        } catch (Exception e) {
        }
    }

    /**
     * Registers the shared route callback with the selector, removing it first so repeated calls
     * never leave two registrations; any exception from the removal is ignored.
     */
    public static void addRouteCallback() {
        try {
            mediaRouter.removeCallback(routeCallback);
        } catch (Exception e) {
        }
        mediaRouter.addCallback(mediaRouteSelector, routeCallback, 1);
    }

    /**
     * Stops the route callbacks; mediaRouter must have been created in onCreate.
     */
    public static void removeRouteCallback() {
        mediaRouter.removeCallback(routeCallback);
    }

    /**
     * Stores what castAndPlayRunnable will launch; the content is cast only if castProdId is
     * non-empty when the receiver application launch succeeds.
     */
    public static void preparePlayAndCast(String castContentTitle, String castImageUrlPortrait, String castImageUrlLandscape, String prodId, String mvsId, String guaranteeUrl) {
        App.castContentTitle = castContentTitle;
        App.castImageUrlPortrait = castImageUrlPortrait;
        App.castImageUrlLandscape = castImageUrlLandscape;
        App.castProdId = prodId;
        App.castMvsId = mvsId;
        App.castGuaranteeUrl = guaranteeUrl;
        Logger.debug("preparePlayAndCast: " + App.castProdId);
    }

    /**
     * Clears the prepared content so that a later connection does not cast it again.
     */
    public static void resetPlayAndCast() {
        castContentTitle = null;
        castImageUrlPortrait = null;
        castImageUrlLandscape = null;
        castProdId = null;
        castMvsId = null;
        castGuaranteeUrl = null;
        Logger.debug("resetPlayAndCast !!");
    }

    /**
     * Ends the cast session and resets all cast state. It is called on route loss, connection
     * failure, launch failure and receiver disconnect, and may run when apiClient is already null.
     * It dereferences castStateHolder, notificationManager and mediaRouter, so onCreate must have
     * run first.
     */
    public static void teardown() {
        Logger.debug("teardown: sendersConnectedToReceiver ==> " + sendersConnectedToReceiver);
        Logger.debug("teardown");
        if (apiClient != null) {
            if (applicationStarted) {
                if (apiClient.isConnected()) {
                    // Stops the receiver application only when this sender is the last one; with 2
                    // or more senders reported, it keeps running for the others.
                    if (sendersConnectedToReceiver <= 1) {
                        CastPlayer.VolumeControl.stopApplication(apiClient, sessionId);
                    }
                    try {
                        if (messageChannel != null) {
                            // The channel callback is removed before disconnecting so it is no
                            // longer called.
                            CastPlayer.VolumeControl.removeMessageReceivedCallbacks(apiClient, CastMessageListener.getNamespace());
                            messageChannel = null;
                        }
                    } catch (IOException e) {
                    }
                    apiClient.disconnect();
                    try {
                        GoogleCastPlayerActivity.getInstance().release();
                    } catch (Exception e) {
                    }
                }
                // Cleared even when the client was not connected, so a later teardown does not try
                // the stop again.
                applicationStarted = false;
            }
            // Selecting the default route returns playback to the phone; this is skipped while
            // other senders remain on the receiver.
            if (mediaRouter != null && sendersConnectedToReceiver <= 1) {
                Logger.debug("selectDefaultRoute ==> sendersConnectedToReceiver: " + sendersConnectedToReceiver);
                mediaRouter.selectRoute(mediaRouter.getDefaultRoute());
                mediaRouter.setMediaSessionCompat(null);
            }
            apiClient = null;
        }
        castDevice = null;
        waitingForReconnect = false;
        sessionId = null;
        castConnected = false;
        // Listeners learn that the session is gone, then the notifications, the cast player screen
        // and the mini player are closed, each step wrapped so that a missing screen does not stop
        // the rest.
        ListenerHolder holder = App.castStateHolder;
        if (holder.listener != null) {
            holder.listener.onResult(false);
        }
        notificationManager.cancelAll();
        try {
            GoogleCastPlayerActivity.getInstance().playerFinished = true;
            GoogleCastPlayerActivity.getInstance().finish();
        } catch (Exception e) {
        }
        try {
            SplashScreenActivity.getInstance().castMiniPlayer.hide();
        } catch (Exception e) {
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(null);
        }
        // Recomputed last, after the route may have been reset above.
        updateOnlyDefaultRoute();
    }

    /**
     * Sends a string on the custom namespace; without both a client and a registered channel, it
     * only logs a string resource. A failed send is reported later through the result callback and
     * only logged, with no retry.
     */
    public static void sendCastMessage(String castMessage) {
        if (apiClient != null && messageChannel != null) {
            try {
                CastPlayer.VolumeControl.sendMessage(apiClient, CastMessageListener.getNamespace(), castMessage).setResultCallback(new ResultCallback() {
                    @Override
                    public final void onResult(CredentialResult result) {
                        Status status = (Status) result;
                        if (status != null && !status.isSuccess()) {
                            Logger.error("Sending message failed");
                        }
                    }
                });
                Logger.debug(castMessage);
            } catch (Exception e) {
            }
        } else {
            Logger.debug(appContext.getString(com.sysavex.canalplay.prod.R.string.castMessage));
        }
    }

    /**
     * Saves the selected menu label and child position. An empty or null label saves nothing. The
     * label "Mon compte" is saved as a null name with position 0, and a null putString value
     * removes the stored name.
     */
    public static void storeSelectedArboItem(String label, int childPosition) {
        String itemLabel = label;
        int itemPosition = childPosition;
        if (!TextUtils.isEmpty(itemLabel)) {
            if (itemLabel.equals("Mon compte")) {
                itemLabel = null;
                itemPosition = 0;
            }
            preferencesEditor.putString("displayName", itemLabel);
            preferencesEditor.putInt("childPosition", itemPosition);
            // commit writes synchronously on the calling thread.
            preferencesEditor.commit();
            Logger.debug("== storeSelectedArboItem ==> " + itemLabel + " childPosition: " + itemPosition);
        }
    }

    /**
     * Returns the index of the menu item whose displayName equals the stored name. Without a
     * match, it falls back to the last item flagged startPage, or to 0 if none is. Example: for
     * items A, B (startPage), C, a stored name C gives 2 and no stored name gives 1. An exception
     * while comparing one item is ignored and the scan goes on.
     */
    public static int getSelectedArboItemPosition() {
        int size = AuthManager.menuItems.size();
        int position = 0;
        int selectedPosition = -1;
        for (; position < size; position++) {
            try {
                if (preferences.getString("displayName", null) != null && preferences.getString("displayName", null).equals(AuthManager.menuItems.get(position).displayName)) {
                    Logger.debug("== getSelectedArboItemPosition == position: " + position);
                    return position;
                }
            } catch (Exception e) {
            }
            // Each startPage item overwrites the fallback, so the last one wins.
            selectedPosition = AuthManager.menuItems.get(position).startPage ? position : selectedPosition;
        }
        if (selectedPosition == -1) {
            position = 0;
        } else {
            position = selectedPosition;
        }
        return position;
    }

    /**
     * Defaults to 0 when nothing has been stored.
     */
    public static int getSelectedChildPosition() {
        return preferences.getInt("childPosition", 0);
    }

    /**
     * Empties the shared image memory cache; it is called on low memory, on every trim level and
     * on terminate.
     */
    public static void clearImageCache() {
        Logger.debug("== freeMem ==");
        Logger.warn("== onLowMemory PicassoCache before ==> " + imageCache.size());
        imageCache.clear();
        Logger.warn("== onLowMemory PicassoCache after ==> " + imageCache.size());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting and library setup come before any static field is set.
        CrashReporting.with(this, new CrashReportKit());
        LibraryInitializer.init(this);
        // appContext and resources must be set before the rest of onCreate and before any static
        // helper here that reads them.
        appContext = getApplicationContext();
        resources = getResources();
        // Any value other than PREPROD, PROD included, selects PROD.
        String profile = resources.getString(com.sysavex.canalplay.prod.R.string.env);
        switch (profile) {
            case "PREPROD":
                platform = PassSdkConfig.Platform.PREPROD;
                break;
            case "PROD":
            default:
                platform = PassSdkConfig.Platform.PROD;
                break;
        }
        baseUrl = resources.getString(com.sysavex.canalplay.prod.R.string.baseUrl_Server);
        secureBaseUrl = baseUrl.replace("http://", "https://");
        // These endpoints are stored on AppStartup for other code to read.
        AppStartup.atgPlayUrl = resources.getString(com.sysavex.canalplay.prod.R.string.vod_drm_ws);
        AppStartup.playerPingUrl = resources.getString(com.sysavex.canalplay.prod.R.string.player_ping_ws);
        AppStartup.thumborUrl = resources.getString(com.sysavex.canalplay.prod.R.string.thumbor_ws);
        Logger.enabled = true;
        DeviceUtils.detectDevice(appContext);
        // Example: 320 dpi gives 1.2 and 480 dpi gives 1.1; a device of type 4 gets 1.1 at any
        // density, because the second check runs after the first.
        if (DeviceUtils.densityDpi >= 300 && DeviceUtils.densityDpi < 460) {
            textScale = 1.2F;
        }
        if (DeviceUtils.densityDpi >= 460 || DeviceUtils.deviceType == 4) {
            textScale = 1.1F;
        }
        // Halves 4000000 to 2000000 on resolution type 0 or on low-memory devices, except for
        // device type 4.
        if ((DeviceUtils.resolutionType == 0 || DeviceUtils.lowMemory) && DeviceUtils.deviceType != 4) {
            maxVideoBitrate /= 2;
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        preferencesEditor = preferences.edit();
        Context appContext = App.appContext;
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService("activity");
        // The 0x100000 bit of the application flags selects getLargeMemoryClass on API 11 and
        // above; otherwise the normal memory class is used.
        int largeHeap = (appContext.getApplicationInfo().flags & 0x100000) != 0 ? 1 : 0;
        int memoryClass = activityManager.getMemoryClass();
        // The cache gets a ninth of the memory class, in bytes. Example: a 192 MB class gives 192
        // * 1048576 / 9 = 22369621 bytes, about 21 MB.
        int cacheSize = (largeHeap != 0 && Build.VERSION.SDK_INT >= 11 ? activityManager.getLargeMemoryClass() : memoryClass) * 1048576
                / 9;
        imageCache = new ImageMemoryCache(cacheSize);
        ClientConfig.Builder clientBuilder = new ClientConfig.Builder();
        // Adds an Accept: image/webp header to every image request made through this client.
        Interceptor webpInterceptor = new Interceptor() {
            @Override
            public final Response intercept(Interceptor.Chain chain) throws IOException {
                Request.Builder requestBuilder = chain.request().newBuilder();
                requestBuilder.headers.add("Accept", "image/webp");
                return chain.proceed(requestBuilder.build());
            }
        };
        clientBuilder.interceptors.add(webpInterceptor);
        ClientConfig httpClient = new ClientConfig(clientBuilder, (byte) 0);
        // High-resolution devices on API 21 and above, and device type 4, load images on an
        // unbounded cached thread pool; others use two fixed threads.
        if (DeviceUtils.resolutionType == 1 && Build.VERSION.SDK_INT >= 21 || DeviceUtils.deviceType == 4) {
            imageLoader = new ImageLoader.Builder(appContext).executor(Executors.newCachedThreadPool()).memoryCache(imageCache).downloader(new CachingHttpFetcher(httpClient)).build();
        } else {
            imageLoader = new ImageLoader.Builder(appContext).executor(Executors.newFixedThreadPool(2)).memoryCache(imageCache).downloader(new CachingHttpFetcher(httpClient)).build();
        }
        imageLoader.indicatorsEnabled = false;
        imageLoader.loggingEnabled = false;
        try {
            // Each font falls back to a system typeface if its asset fails to load, so every
            // CPlayFont field is set once onCreate returns.
            CPlayFont.fontLight = Typeface.createFromAsset(appContext.getAssets(), "fonts/Roboto-Light.ttf");
        } catch (Exception e) {
            CPlayFont.fontLight = Typeface.DEFAULT;
        }
        try {
            CPlayFont.fontRegular = Typeface.createFromAsset(appContext.getAssets(), "fonts/Roboto-Regular.ttf");
        } catch (Exception e) {
            CPlayFont.fontRegular = Typeface.DEFAULT;
        }
        try {
            CPlayFont.fontMedium = Typeface.createFromAsset(appContext.getAssets(), "fonts/Roboto-Medium.ttf");
        } catch (Exception e) {
            CPlayFont.fontMedium = Typeface.DEFAULT_BOLD;
        }
        try {
            CPlayFont.fontBold = Typeface.createFromAsset(appContext.getAssets(), "fonts/CplusRom.otf");
        } catch (Exception e) {
            CPlayFont.fontBold = Typeface.DEFAULT;
        }
        try {
            CPlayFont.fontItalic = Typeface.createFromAsset(appContext.getAssets(), "fonts/CanalPlayAndroid.otf");
        } catch (Exception e) {
            CPlayFont.fontItalic = Typeface.DEFAULT;
        }
        shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime);
        mediumAnimTime = resources.getInteger(android.R.integer.config_mediumAnimTime);
        // The offline downloader gets the same DRM endpoint that is stored in
        // AppStartup.atgPlayUrl.
        cacheDatabase = new OfflineDownloader(appContext, "canalplay", getString(com.sysavex.canalplay.prod.R.string.vod_drm_ws));
        cacheDatabase.autoDownload = true;
        DownloadLog.enabled = false;
        DownloadSettings.Builder settingsBuilder = new DownloadSettings.Builder();
        DownloadConnection.Configuration connectionConfiguration = new DownloadConnection.Configuration();
        // Downloads use 15-second connect and read timeouts and bypass any system proxy.
        connectionConfiguration.connectTimeout = 15000;
        connectionConfiguration.readTimeout = 15000;
        connectionConfiguration.proxy = Proxy.NO_PROXY;
        settingsBuilder.connectionCreator = new DownloadConnection.Creator(connectionConfiguration);
        DownloadEngine.init(appContext, settingsBuilder);
        // castAppId must be read before the selector is built, since the cast control category is
        // derived from it.
        castAppId = resources.getString(com.sysavex.canalplay.prod.R.string.chromecast_app_id);
        castStateHolder = new ListenerHolder();
        mediaRouter = MediaRouter.getInstance(getApplicationContext());
        // The selector matches routes that offer the receiver application's cast category, live
        // video or remote playback.
        mediaRouteSelector = new MediaRouteSelector.Builder().addControlCategory(CastIntents.categoryForCast(castAppId))
                .addControlCategory("android.media.intent.category.LIVE_VIDEO")
                .addControlCategory("android.media.intent.category.REMOTE_PLAYBACK").build();
        remoteMediaPlayer = new CastMediaPlayer();
        notificationManager = NotificationManagerCompat.from(appContext);
        audioManager = (AudioManager) appContext.getSystemService("audio");
    }

    @Override
    public void onTerminate() {
        Logger.error("== onTerminate ==");
        try {
            GoogleCastPlayerActivity.getInstance().release();
        } catch (Exception e) {
        }
        try {
            notificationManager.cancelAll();
        } catch (Exception e) {
        }
        try {
            OfflineDownloader downloader = cacheDatabase;
            if (downloader.downloadDatabase != null) {
                StreamDatabase streamDatabase = downloader.downloadDatabase;
                if (streamDatabase.database != null && streamDatabase.database.isOpen()) {
                    streamDatabase.database.close();
                }
            }
        } catch (Exception e) {
        }
        clearImageCache();
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.warn("== onLowMemory ==");
        clearImageCache();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.warn("== onLowMemory == onTrimMemory: " + level);
        clearImageCache();
    }

    // Tracks whether only the default route (no cast device) is available
    private static void updateOnlyDefaultRoute() {
        // No routes gives true and more than one gives false. Exactly one gives true only if the
        // selected route id is the system default or "Google Cast"; an empty or any other id gives
        // false.
        boolean isDefault = true;
        if (mediaRouter.getRoutes().size() > 0) {
            if (mediaRouter.getRoutes().size() == 1) {
                // Evaluated as (empty id || (not default && not Google Cast)) ? false : true, and
                // it tests the selected route rather than the single listed one.
                onlyDefaultRoute = TextUtils.isEmpty(mediaRouter.getSelectedRoute().getId()) || !mediaRouter.getSelectedRoute().getId()
                        .equals("android/.support.v7.media.SystemMediaRouteProvider:DEFAULT_ROUTE")
                        && !mediaRouter.getSelectedRoute().getId().equals("Google Cast") ? false : isDefault;
            } else {
                onlyDefaultRoute = false;
            }
        } else {
            onlyDefaultRoute = true;
        }
        try {
            // Lets the splash screen refresh its icon for the new value; ignored when that screen
            // is not present.
            SplashScreenActivity.getInstance().updateSuggestIcon();
        } catch (Exception e) {
        }
    }

    /**
     * Handles messages on the custom namespace. A message may carry a sender count, a
     * currentPlaying object and a selectedTrack, and each part is parsed on its own, so a missing
     * part does not block the others.
     */
    static final class CastMessageListener implements CastPlayer.MessageListener {
        /**
         * The namespace comes from a string resource, so App.resources must already be set.
         */
        public static String getNamespace() {
            return App.resources.getString(com.sysavex.canalplay.prod.R.string.chromecast_namespace);
        }

        @Override
        public final void onMessageReceived(String message) {
            String episodeName = null;
            Logger.info("!! onMessageReceived from receiver !!: " + message);
            try {
                // A message without sendersConnected leaves the previous count unchanged.
                App.sendersConnectedToReceiver = new JSONObject(message).getInt("sendersConnected");
                Logger.debug("onMessageReceived sendersConnectedToReceiver ==> " + App.sendersConnectedToReceiver);
            } catch (Exception e) {
            }
            try {
                JSONObject jObj = new JSONObject(message);
                // Any missing key inside currentPlaying, other than subtitle, aborts the player
                // launch for this message.
                String displayName = jObj.getJSONObject("currentPlaying").getString("title");
                try {
                    episodeName = jObj.getJSONObject("currentPlaying").getString("subtitle");
                } catch (JSONException e) {
                }
                if (!TextUtils.isEmpty(episodeName)) {
                    // Example: title "Show Saison 2" with subtitle "Episode 5" becomes "Show S2 -
                    // Ep5".
                    displayName = displayName.replace("Saison ", "S") + " - Ep" + episodeName.replace("Episode ", "");
                }
                // The literal text undefined in an image URL is replaced with a fixed host.
                String posterUrl = jObj.getJSONObject("currentPlaying").getString("imagePortrait")
                        .replace("undefined", "http://images.example");
                String photoUrl = jObj.getJSONObject("currentPlaying").getString("imageLandscape")
                        .replace("undefined", "http://images.example");
                String contentId = jObj.getJSONObject("currentPlaying").getString("prodId");
                String mvsId = jObj.getJSONObject("currentPlaying").getString("mvsId");
                // Guarantee URL for the content, built from baseUrl, two resource paths, the
                // default profile token, the auth token and an mvsId query.
                String drmUrl = App.baseUrl + App.resources.getString(com.sysavex.canalplay.prod.R.string.spideo_path) + PassSdkHelper.getDefaultProfileToken()
                        + App.resources.getString(com.sysavex.canalplay.prod.R.string.spideo_get_guarantee) + AuthManager.token + "?mvsId="
                        + mvsId;
                try {
                    // Content different from the one now shown closes the current cast player
                    // before the new one is launched; the same content is launched again without
                    // closing first.
                    if (!TextUtils.isEmpty(contentId) && !contentId.equals(App.currentProdId)) {
                        GoogleCastPlayerActivity.getInstance().finish();
                    }
                } catch (Exception e) {
                }
                GoogleCastPlayerActivity.launch(null, displayName, posterUrl, photoUrl, contentId, mvsId, drmUrl);
            } catch (Exception e) {
            }
            try {
                // The receiver's track index is copied to the cast player's selectedLanguage; this
                // is skipped if the key is missing or no player exists.
                int selectedTrack = new JSONObject(message).getInt("selectedTrack");
                GoogleCastPlayerActivity.getInstance().selectedLanguage = selectedTrack;
            } catch (Exception e) {
            }
            // The listener gets every message, including ones whose parts failed to parse above.
            if (App.messageListener != null) {
                App.messageListener.onMessage(message);
            }
        }
    }

    /**
     * Tears the session down when the connection fails, unless a suspended connection is still
     * waiting to come back.
     */
    static final class CastConnectionFailedListener implements SmartLockApiClient.OnConnectionFailedListener {
        private CastConnectionFailedListener() {
        }

        /**
         * Package-visible constructor taking an unused byte that only forwards to the private one;
         * the other nested classes follow the same pattern.
         */
        CastConnectionFailedListener(byte b) {
            this();
        }

        @Override
        public final void onConnectionFailed(ConnectionResult result) {
            Logger.error("onConnectionFailed: mWaitingForReconnect = " + App.waitingForReconnect);
            if (!App.waitingForReconnect) {
                App.teardown();
            }
        }
    }

    /**
     * Continues after the client connects. A first connection launches the receiver application, a
     * reconnection after suspension registers both message channels again, and a callback arriving
     * after teardown only cancels the cast notification.
     */
    static final class CastConnectionCallbacks implements SmartLockApiClient.ConnectionCallbacks {
        private CastConnectionCallbacks() {
        }

        CastConnectionCallbacks(byte b) {
            this();
        }

        @Override
        public final void onConnected(Bundle connectionHint) {
            Logger.debug("onConnected");
            // apiClient is null here when teardown ran while the connection was still pending.
            if (App.apiClient == null) {
                try {
                    App.notificationManager.cancel(GoogleCastPlayerActivity.notificationId);
                } catch (Exception e) {
                }
            } else {
                try {
                    Logger.debug("onConnected: mWaitingForReconnect = " + App.waitingForReconnect);
                    if (App.waitingForReconnect) {
                        App.waitingForReconnect = false;
                        Logger.debug("App  is no longer running ==> " + connectionHint);
                        // If the receiver reports that the application stopped during the
                        // suspension, the session is torn down instead of resumed.
                        if (connectionHint != null
                                && connectionHint.getBoolean("com.google.android.gms.cast.EXTRA_APP_NO_LONGER_RUNNING")) {
                            Logger.debug("App  is no longer running ==> " + connectionHint);
                            App.teardown();
                        } else {
                            try {
                                // messageChannel is the one created at the earlier launch; both
                                // channels are registered again after reconnecting.
                                CastPlayer.VolumeControl.setMessageReceivedCallbacks(App.apiClient, App.remoteMediaPlayer.controlChannel.namespace, App.remoteMediaPlayer);
                            } catch (IOException e) {
                            }
                            try {
                                CastPlayer.VolumeControl.setMessageReceivedCallbacks(App.apiClient, CastMessageListener.getNamespace(), App.messageChannel);
                            } catch (IOException e) {
                            }
                        }
                    } else {
                        // Launches the receiver application by castAppId; the result arrives
                        // asynchronously in the callback below.
                        CastPlayer.VolumeControl.launchApplication(App.apiClient, App.castAppId).setResultCallback(new ResultCallback() {
                            @Override
                            public final void onResult(CredentialResult result) {
                                CastPlayer.ApplicationResult applicationResult = (CastPlayer.ApplicationResult) result;
                                // A null result is ignored, with no teardown.
                                if (applicationResult != null) {
                                    Status status = applicationResult.getStatus();
                                    Logger.debug("ApplicationConnectionResultCallback.onResult: statusCode" + status.i);
                                    if (status.isSuccess()) {
                                        ApplicationMetadata metadata = applicationResult.getApplicationMetadata();
                                        // sessionId is kept for stopApplication in teardown.
                                        App.sessionId = applicationResult.getSessionId();
                                        String applicationStatus = applicationResult.getApplicationStatus();
                                        boolean wasLaunched = applicationResult.getWasLaunched();
                                        Logger.debug("application name: " + metadata.c + ", status: " + applicationStatus + ", sessionId: "
                                                + App.sessionId + ", wasLaunched: " + wasLaunched);
                                        // The application is marked started before the channels
                                        // are registered, so teardown stops it even if
                                        // registration fails.
                                        App.applicationStarted = true;
                                        try {
                                            CastPlayer.VolumeControl.setMessageReceivedCallbacks(App.apiClient, App.remoteMediaPlayer.controlChannel.namespace, App.remoteMediaPlayer);
                                        } catch (Exception e) {
                                        }
                                        // A new custom channel is created for each launch and
                                        // registered on the namespace from resources.
                                        App.messageChannel = new CastMessageListener();
                                        try {
                                            CastPlayer.VolumeControl.setMessageReceivedCallbacks(App.apiClient, CastMessageListener.getNamespace(), App.messageChannel);
                                            // castConnected and the listener's true signal are
                                            // reached only if the custom channel registered
                                            // without an exception.
                                            App.castConnected = true;
                                            ListenerHolder holder = App.castStateHolder;
                                            if (holder.listener != null) {
                                                holder.listener.onResult(true);
                                            }
                                            BackgroundRequest.send();
                                            Logger.debug("castAndPlayContentId: " + App.castProdId);
                                            // With content prepared, the local player is paused, a
                                            // progress toast is shown and castAndPlayRunnable runs
                                            // 5000 ms later.
                                            if (!TextUtils.isEmpty(App.castProdId)) {
                                                try {
                                                    PlayerActivity activity = PlayerActivity.getInstance();
                                                    activity.player.onPause();
                                                    activity.player.pausePlayer();
                                                } catch (Exception e) {
                                                }
                                                ToastHelper.showToast(App.appContext,
                                                        "Préparation de la diffusion de " + App.castContentTitle + " sur " + App.castDeviceName
                                                        + " en cours...", 1);
                                                App.handler.postDelayed(App.castAndPlayRunnable, 5000L);
                                            }
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        Logger.error("application could not launch");
                                        // A failed launch ends the session.
                                        App.teardown();
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        public final void onConnectionSuspended(int cause) {
            Logger.debug("onConnectionSuspended");
            App.waitingForReconnect = true;
        }
    }

    /**
     * Route callback registered by addRouteCallback. Selecting a device starts a connection, while
     * unselection or selecting the default route ends it, and every handled change refreshes
     * onlyDefaultRoute.
     */
    static final class CastRouteCallback extends MediaRouter.Callback {
        private CastRouteCallback() {
        }

        CastRouteCallback(byte b) {
            this();
        }

        @Override
        public final void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            super.onRouteChanged(router, info);
            App.updateOnlyDefaultRoute();
        }

        @Override
        public final void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
            super.onRouteRemoved(router, info);
            App.updateOnlyDefaultRoute();
        }

        @Override
        public final void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            Logger.debug("onRouteSelected: routeName=" + info.getName() + " id= " + info.getId() + " | info=" + info);
            if (info != null) {
                // Selecting the system default route, or a route whose id is Google Cast, means
                // leaving casting.
                if (!TextUtils.isEmpty(info.getId()) && (info.getId()
                        .equals("android/.support.v7.media.SystemMediaRouteProvider:DEFAULT_ROUTE")
                        || info.getId().equals("Google Cast"))) {
                    App.teardown();
                } else {
                    // The device is read from the route extras; an exception from here on skips
                    // the connection without a teardown.
                    App.castDevice = CastDevice.getFromBundle(info.getExtras());
                    try {
                        App.castDeviceName = App.castDevice.d;
                        // A device without the required capabilities gets a toast and an immediate
                        // teardown.
                        if (App.castDevice.hasCapabilities(App.CAST_CAPABILITIES)) {
                            App.connectToCastDevice();
                        } else {
                            ToastHelper.showToast(App.appContext,
                                    "Merci d'utiliser un appareil Google Cast permettant de lire des vidéos.", 0);
                            App.teardown();
                        }
                    } catch (Exception e) {
                    }
                    App.updateOnlyDefaultRoute();
                }
            }
        }

        @Override
        public final void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
            Logger.debug("onRouteUnselected: info=" + info);
            Logger.debug("onRouteUnselected: mWaitingForReconnect = " + App.waitingForReconnect);
            // During a suspension the session is kept so that it can reconnect.
            if (!App.waitingForReconnect) {
                App.teardown();
            }
            App.updateOnlyDefaultRoute();
        }

        @Override
        public final void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
            super.onRouteAdded(router, info);
            Logger.debug("onRouteAdded: info=" + info);
            // A cast route is there: the cast button shows, on the screens open now and later.
            App.routeAddedPending = true;
            // Also shows the cast icon on the cast-enabled screens and on the splash screen.
            BaseCastActivity.setCastIconVisible(true);
            try {
                SplashScreenActivity.getInstance().setCastIconVisible(true);
            } catch (Exception e) {
            }
            // When enabled, both base screens show the cast tooltip, and 5000 ms later the splash
            // top bar is expanded if it exists by then.
            if (App.showCastTooltip) {
                BaseActivity.showCastTooltip();
                BaseCastActivity.showCastTooltip();
                App.handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            SplashScreenActivity instance = SplashScreenActivity.getInstance();
                            if (instance.topBar != null) {
                                instance.topBar.setExpanded(true, true);
                            }
                        } catch (Exception e) {
                        }
                    }
                }, 5000L);
            }
            App.updateOnlyDefaultRoute();
        }
    }

    /**
     * Receives each raw receiver message through App.messageListener.
     */
    public interface OnMessageListener extends EventListener {
        void onMessage(String message);
    }
}
