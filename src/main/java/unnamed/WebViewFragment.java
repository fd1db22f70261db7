/*
 * Shows the page of a Content item (cmsItem) in a WebView with an optional back, forward and
 * reload toolbar. cmsItem must be set before the view is created. onCreateView builds the view
 * once, picks a WebViewClient from click.leaveAppOnClick and locks the screen orientation from
 * click.availableModes. It also configures settings and cookies and wires the toolbar. Loading is
 * a separate step: loadPage opens click.urlPage, and when loadPending is set, onViewCreated runs
 * that load once the view exists. Leaving the view unlocks the orientation and clears the image
 * cache, and a low-memory signal also clears the cache.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysavex.canalplay.SplashScreenActivity;
import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

/**
 * Fragment which displays a page within a WebView object.
 */
public final class WebViewFragment extends Fragment {
    private final String logTag = "LOG_WEBVIEW_FRAG";
    private View rootView;
    public WebView webView;
    ProgressBar loadingProgressBar;
    TextView goBackButton;
    TextView goForwardButton;
    TextView reloadButton;
    ProgressBar loadingToolBar;

    /**
     * Must be assigned before onCreateView; without it the layout is inflated but the WebView and
     * toolbar are never set up.
     */
    public Content cmsItem;
    /**
     * When true, onViewCreated calls loadPage as soon as the view is created.
     */
    public boolean loadPending;
    /**
     * Set only by the link-opening client's onPageFinished; the in-app client leaves it unchanged.
     */
    public boolean pageLoaded;

    public WebViewFragment() {}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views are built once, and later calls return the cached rootView.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_webview, container, false);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later the compat_shadow_toolbar view is hidden.
                rootView.findViewById(R.id.compat_shadow_toolbar).setVisibility(View.GONE);
            }

            if (cmsItem != null) {

                // For an item named "Mentions Légales" (ignoring case), a non-empty
                // RemoteConfiguration.getCguText() value replaces the page URL; the title check
                // below does the same, so either field can trigger it.
                if (!TextUtils.isEmpty(cmsItem.displayName) && cmsItem.displayName.equalsIgnoreCase("Mentions Légales") && !TextUtils.isEmpty(RemoteConfiguration.getCguText())) {
                    cmsItem.click.urlPage = RemoteConfiguration.getCguText();
                }

                if (!TextUtils.isEmpty(cmsItem.title) && cmsItem.title.equalsIgnoreCase("Mentions Légales") && !TextUtils.isEmpty(RemoteConfiguration.getCguText())) {
                    cmsItem.click.urlPage = RemoteConfiguration.getCguText();
                }

                // Default client, kept when click.leaveAppOnClick is true: each non-empty URL the
                // page navigates to goes to another app through ACTION_VIEW, and returning true
                // stops the WebView from loading it.
                WebViewClient webViewClient = new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                        if (!TextUtils.isEmpty(url)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // A link that no app can handle is logged and dropped.
                                Logger.error("No activity to open link: " + url);
                            }
                        }
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);


                        // After each page, the back and forward buttons are enabled to match the
                        // WebView's history.
                        if(view.canGoBack()) {
                            goBackButton.setEnabled(true);
                        } else {
                            goBackButton.setEnabled(false);
                        }
                        if(view.canGoForward()) {
                            goForwardButton.setEnabled(true);
                        } else {
                            goForwardButton.setEnabled(false);
                        }
                        pageLoaded = true;

                    }
                };

                // In-app client: returning false lets the WebView load every link itself.
                if (!cmsItem.click.leaveAppOnClick) {
                    webViewClient = new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            return false;
                        }

                        @Override
                        public void onPageFinished(WebView webView, String s) {
                            super.onPageFinished(webView, s);


                            if(webView.canGoBack()) {
                                goBackButton.setEnabled(true);
                            } else {
                                goBackButton.setEnabled(false);
                            }
                            if(webView.canGoForward()) {
                                goForwardButton.setEnabled(true);
                            } else {
                                goForwardButton.setEnabled(false);
                            }
                        }
                    };
                }

                WebChromeClient webChromeClient = new WebChromeClient() {
                    @Override
                    public Bitmap getDefaultVideoPoster() {
                        // The poster shown for an HTML video before it plays is replaced by a
                        // transparent drawable.
                        return BitmapFactory.decodeResource(getResources(), R.drawable.transparent);
                    }

                    @Override
                    public void onProgressChanged(WebView view, int progress) {

                        Logger.info("Page Loading: " + progress);

                        // At 100 the progress bar and the toolbar spinner are hidden and the
                        // reload button returns; below 100 the bar shows the current percentage.
                        if (progress >= 100) {
                            loadingProgressBar.setProgress(0);
                            loadingProgressBar.setVisibility(View.GONE);
                            loadingToolBar.setVisibility(View.GONE);
                            reloadButton.setVisibility(View.VISIBLE);
                        } else {
                            if (loadingProgressBar.getVisibility() != View.VISIBLE) {
                                loadingProgressBar.setVisibility(View.VISIBLE);
                            }
                            loadingProgressBar.setProgress(progress);
                        }
                    }
                };

                // Each listed mode sets its flag, and any value other than portrait or paysage
                // allows both. Only portrait locks reverse portrait, only paysage locks landscape,
                // and both or neither (an empty array) leave orientation to the sensor; e.g.
                // {"paysage"} locks landscape, while {"paysage","x"} does not. A null array leaves
                // orientation untouched.
                if (cmsItem.click.availableModes != null) {
                    int allowPortrait = 0;
                    int allowPaysage = 0;
                    final int length = cmsItem.click.availableModes.length;
                    for (int i = 0; i < length; i++) {
                        switch (cmsItem.click.availableModes[i]) {
                            case "portrait":
                                allowPortrait = 1;
                                break;
                            case "paysage":
                                allowPaysage = 1;
                                break;
                            default:
                                allowPaysage = 1;
                                allowPortrait = 1;
                                break;
                        }
                    }

                    if (allowPortrait == 0 && allowPaysage != 0) {
                        DeviceUtils.lockLandscape(getActivity());
                    } else if (allowPortrait != 0 && allowPaysage == 0) {
                        DeviceUtils.lockReversePortrait(getActivity());
                    } else {
                        DeviceUtils.lockSensorOrientation(getActivity());
                    }
                }

                // The clients above read these fields only inside their callbacks, after these
                // assignments.
                loadingProgressBar = (ProgressBar) rootView.findViewById(R.id.loadingProgressBar);
                webView = (WebView) rootView.findViewById(R.id.webView);
                webView.setWebViewClient(webViewClient);
                webView.setWebChromeClient(webChromeClient);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // From KitKat on, the WebView draws on a hardware layer with a transparent
                    // background, so the layout behind it shows through.
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    webView.setBackgroundColor(Color.TRANSPARENT);
                }
                webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                webView.setScrollbarFadingEnabled(false);
                webView.setVerticalScrollBarEnabled(false);
                webView.setHorizontalScrollBarEnabled(false);

                WebSettings webSettings = webView.getSettings();
                // JavaScript, DOM storage, databases and the app cache are enabled, while zoom and
                // multiple windows are disabled.
                webSettings.setJavaScriptEnabled(true);
                webSettings.setUseWideViewPort(false);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setSupportMultipleWindows(false);
                webSettings.setBuiltInZoomControls(false);
                webSettings.setSupportZoom(false);
                webSettings.setNeedInitialFocus(true);
                webSettings.setAppCacheEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setGeolocationEnabled(true);
                webSettings.setLoadsImagesAutomatically(true);
                webSettings.setAppCacheEnabled(true);
                webSettings.setDatabaseEnabled(true);

                if (Build.VERSION.SDK_INT > 15) {
                    // On API 16 and above, JavaScript in file URLs may not read other file URLs or
                    // other origins.
                    webSettings.setAllowUniversalAccessFromFileURLs(false);
                    webSettings.setAllowFileAccessFromFileURLs(false);
                }

                webSettings.setAppCachePath(App.appContext.getCacheDir().getAbsolutePath());
                // Any cached copy, even an expired one, is used before the network, and the cache
                // lives in the app's cache directory.
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                webSettings.setAllowFileAccess(true);

                if (Build.VERSION.SDK_INT > 16) {
                    // On API 17 and above, media may start playing without a user gesture.
                    webSettings.setMediaPlaybackRequiresUserGesture(false);
                }
                webSettings.setBlockNetworkLoads(false);
                webSettings.setSaveFormData(true);
                webSettings.setAllowContentAccess(true);
                webSettings.setAllowFileAccess(true);

                // Cookies are accepted, including file-scheme cookies and, on Lollipop and later,
                // third-party cookies for this WebView.
                CookieManager.setAcceptFileSchemeCookies(true);
                CookieManager.getInstance().setAcceptCookie(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }

                Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
                // The toolbar is shown only when click.displayWebControls is true.
                if (!cmsItem.click.displayWebControls) {
                    toolbar.setVisibility(View.GONE);
                } else {
                    toolbar.setVisibility(View.VISIBLE);
                }

                loadingToolBar = (ProgressBar) rootView.findViewById(R.id.loadingToolBar);

                goBackButton = (TextView) rootView.findViewById(R.id.goBack);
                goBackButton.setTypeface(CPlayFont.fontBold);
                goBackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        webView.goBack();
                    }
                });

                goForwardButton = (TextView) rootView.findViewById(R.id.goForward);
                goForwardButton.setTypeface(CPlayFont.fontBold);
                goForwardButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        webView.goForward();
                    }
                });

                reloadButton = (TextView) rootView.findViewById(R.id.reload);
                reloadButton.setTypeface(CPlayFont.fontBold);
                reloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reload swaps the reload button for the toolbar spinner, and
                        // onProgressChanged swaps them back at 100.
                        reloadButton.setVisibility(View.GONE);
                        loadingToolBar.setVisibility(View.VISIBLE);
                        webView.reload();
                    }
                });
            } else {
                Logger.error("== cmsItem is null ==");
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A load requested before the view existed runs now that webView is set.
        if (loadPending) {
            loadPage();
        }
    }

    /**
     * Needs onCreateView to have run with cmsItem set, since it reads both webView and
     * cmsItem.click.urlPage. After starting the load it asks the splash screen to reveal the app,
     * and any exception from that is ignored.
     */
    public void loadPage() {
        webView.loadUrl(cmsItem.click.urlPage);

        try {
            SplashScreenActivity.getInstance().revealApp();
        } catch (Exception ignored) {}
    }

    @Override
    public void onDestroyView() {
        // Releases any orientation lock set from availableModes when the view goes away.
        DeviceUtils.lockSensorOrientation(getActivity());
        App.clearImageCache();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        App.clearImageCache();
    }
}
