/*
 * Shows the leanback detail screen of a film or series. loadItem fetches the detail page, then the
 * personalized page and, for a show, the season page, all on a worker thread. It then builds an
 * overview row of actions, an episodes row at position 1 and one row per strate, and requests a
 * hero image that is blurred for the background. The state in detailData, pageUrl and
 * episodesLoading is shared with the listener classes LeanbackDetailFragment$5, $6, $12 and $16,
 * which page episodes, switch seasons and handle actions. onActivityCreated must run before
 * loadItem's results arrive, since it creates rowsAdapter and looks up the panel and background
 * views. App indexing views are started as content loads and ended in onStop.
 */
package com.sysavex.canalplay.prod.fragmentsleanback;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v17.leanback.app.DetailsFragment;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ClassPresenterSelector;
import android.support.v17.leanback.widget.DetailsOverviewRow;
import android.support.v17.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import android.support.v17.leanback.widget.FullWidthDetailsOverviewSharedElementHelper;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.SparseArrayObjectAdapter;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysavex.canalplay.LeanbackScreenActivity;
import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppStartup;
import unnamed.AuthManager;
import unnamed.BitmapBlurrer;
import unnamed.Content;
import unnamed.DeviceUtils;
import unnamed.DetailPageState;
import unnamed.DetailsOverviewPresenter;
import unnamed.EpisodeDetailPresenter;
import unnamed.EpisodePresenter;
import unnamed.HttpRequester;
import unnamed.ImageRatioPresenter;
import unnamed.LeanbackHelper;
import unnamed.Logger;
import unnamed.PassSdkHelper;
import unnamed.PlaylistManager;
import unnamed.ProgramDetail;
import unnamed.RowData;
import unnamed.ShowDetail;
import unnamed.ViewAnimator;
import unnamed.AppIndex;
import unnamed.SmartLockApiClient;
import unnamed.CredentialResult;
import unnamed.ResultCallback;
import unnamed.MemoryCachePolicy;
import unnamed.DiskCachePolicy;
import unnamed.BitmapCallback;

public class LeanbackDetailFragment extends DetailsFragment {

    /**
     * Both bases receive the same path in startViewAction and endViewAction, so each view is
     * recorded with a matching web and app URI.
     */
    private static final Uri webBaseUri = Uri.parse("http://www.video.example/");
    private static final Uri appBaseUri = Uri.parse("android-app://com.sysavex.canalplay.prod/http/www.video.example/");
    private final String logTag = "LOG_LEAN_DETAIL_FRAG";
    /**
     * A static flag, so any screen can set it. onResume then reloads a series, and loadItem's
     * onPostExecute clears the rows and resets the flag.
     */
    public static boolean needsRefresh = false;
    /**
     * stateZero, stateOne and stateTwo select the image format of an ImageRatioPresenter.
     * stateZero and stateOne are also compared with the selected position and sub-position in
     * onSetDetailsOverviewRowStatus.
     */
    private final int stateZero = 0;
    private final int stateOne = 1;
    private final int stateTwo = 2;
    private final int stateThree = 3;
    /**
     * True while an extra page of episodes is requested. LeanbackDetailFragment$6 sets it, and
     * LeanbackDetailFragment$6$1 clears it on either outcome.
     */
    boolean episodesLoading;
    private ListRow episodesRow;
    /**
     * themeNames and themeIds are parallel lists, where the same index means the same theme.
     * loadItem fills them and endThemeViews reads them to end the views it started.
     */
    private final ArrayList<String> themeNames = new ArrayList<>();
    private final ArrayList<String> themeIds = new ArrayList<>();
    /**
     * The base URL for episode page requests. It is set from currentPage.URLPage by each detail or
     * season load.
     */
    String pageUrl;
    /**
     * The item given to the last loadItem call. onResume reloads it when needsRefresh is set.
     */
    Content detailItem;
    private String viewTitle;
    private String viewPath;
    private SmartLockApiClient indexingClient;
    /**
     * The blocking form of request is used only on worker threads, while paging uses the callback
     * form. onDestroy cancels the client.
     */
    final HttpRequester httpClient = new HttpRequester();
    public BitmapDrawable posterDrawable;
    ImageView backgroundImage;
    private ImageView backgroundImageBlur;
    private TextView playEpisodeText;
    /**
     * Set once a hero image has been handled, or has reported no bitmap. Until then the selection
     * handler does not fade the background images.
     */
    private boolean backgroundShown;
    /**
     * The last selectedSubPosition reported for the overview row, read when a blurred image
     * arrives to choose between the dimmed and the full look.
     */
    private int rowState;
    private EpisodeDetailPresenter summaryState;
    private ClassPresenterSelector presenterSelector;
    ArrayObjectAdapter rowsAdapter;
    /**
     * The state shared by the rows, presenters and listener classes. Its showDetail is replaced as
     * a whole by each detail or season load.
     */
    final DetailPageState detailData = new DetailPageState();
    /**
     * At most one detail load and one season load are kept. Each is cancelled before it is
     * replaced and again in onDestroy, and a cancelled AsyncTask never runs onPostExecute.
     */
    private AsyncTask<Void, Void, Void> detailLoadTask;
    private AsyncTask<Void, Void, Void> seasonLoadTask;
    private FullWidthDetailsOverviewSharedElementHelper sharedElementHelper;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    final PlaylistManager opinionManager = new PlaylistManager();
    View playlistPanel, opinionsPanel;
    TextView playlistIcon;
    TextView playlistText;
    TextView likeIcon;
    TextView neutralIcon;
    TextView dislikeIcon;
    TextView likeLabel;
    TextView neutralLabel;
    TextView dislikeLabel;

    FrameLayout spideoContainer;
    ImageView spideoImage;

    public boolean actionInProgress;

    /**
     * Shared by both hero image listeners, so a newer image cancels the blur of an older one
     * before that blur can reach the views.
     */
    private AsyncTask blurTask;

    // Builds the overview row with its actions and records the app indexing views of the content.
    private static void inlineRefreshHeader(LeanbackDetailFragment leanbackDetailFragment) {
        // The row's item is detailData itself, which is how the overview presenter gets at the
        // whole page state.
        DetailsOverviewRow detailsRow = new DetailsOverviewRow(leanbackDetailFragment.detailData);
        detailsRow.setImageScaleUpAllowed(true);
        // Each Action is stored under a key equal to its id, and $16 dispatches on that id. The
        // sparse adapter orders actions by key, so the trailer at 1 comes before the playlist at 2
        // even though it is added later.
        SparseArrayObjectAdapter actionsAdapter = new SparseArrayObjectAdapter();
        // A positive nextSeasonNumber marks a series with resume data. The play label is
        // "Reprendre" when episode positions exist, and the resume line under the row is shown.
        if (leanbackDetailFragment.detailData.browsing.nextSeasonNumber > 0) {
            if (leanbackDetailFragment.detailData.browsing.episodePositions.size() > 0) {
                actionsAdapter.set(0, new Action(0L,
                        CPlayFont.applyBoldRegularPair(" " + App.resources.getString(R.string.ic_play), "  Reprendre  ")));
            }
            else {
                actionsAdapter.set(0, new Action(0L,
                        CPlayFont.applyBoldRegularPair(" " + App.resources.getString(R.string.ic_play), "  Regarder  ")));
            }
            leanbackDetailFragment.playEpisodeText.setVisibility(View.VISIBLE);
        }
        else if (leanbackDetailFragment.detailData.browsing.playbackPosition > 0.0f) {
            actionsAdapter.set(0, new Action(0L,
                    CPlayFont.applyBoldRegularPair(" " + App.resources.getString(R.string.ic_play), "  Reprendre  ")));
        }
        else {
            actionsAdapter.set(0, new Action(0L,
                    CPlayFont.applyBoldRegularPair(" " + App.resources.getString(R.string.ic_play), "  Regarder  ")));
        }

        // The playlist and opinion actions appear only when the personalized page produced at
        // least one strate.
        if (leanbackDetailFragment.detailData.browsing.strates.size() > 0) {
            if (leanbackDetailFragment.detailData.browsing.inPlaylist) {
                actionsAdapter.set(2, new Action(2L,
                        CPlayFont.applyBoldRegularPair(" " + App.resources.getString(R.string.picto_remove), "  Playlist  ")));
            }
            else {
                actionsAdapter.set(2, new Action(2L,
                        CPlayFont.applyBoldRegularPair(" " + App.resources.getString(R.string.picto_add), "  Playlist  ")));
            }
            // The icon and colour follow the rating: -1 dislike, 0 neutral in the accent colour, 1
            // like. Other values get the neutral icon with colour -1, which as an ARGB int is
            // opaque white.
            switch (leanbackDetailFragment.detailData.browsing.userRating) {
                case -1:
                    actionsAdapter.set(3, new Action(3L,
                            CPlayFont.applyColoredPrefixBold(" " + App.resources.getString(R.string.ic_smile_dislike),
                                    App.resources.getColor(R.color.isDisliked), "  Opinion  ")));
                    break;
                case 0:
                    actionsAdapter.set(3, new Action(3L,
                            CPlayFont.applyColoredPrefixBold(" " + App.resources.getString(R.string.ic_smile_neutral),
                                    App.resources.getColor(R.color.cAccent), "  Opinion  ")));
                    break;
                case 1:
                    actionsAdapter.set(3, new Action(3L,
                            CPlayFont.applyColoredPrefixBold(" " + App.resources.getString(R.string.ic_smile_like),
                                    App.resources.getColor(R.color.isLiked), "  Opinion  ")));
                    break;
                default:
                    actionsAdapter.set(3, new Action(3L,
                            CPlayFont.applyColoredPrefixBold(" " + App.resources.getString(R.string.ic_smile_neutral),
                                    -1, "  Opinion  ")));
                    break;
            }
        }

        // No episodes means a film. A trailer action is added only for a non-empty trailer value,
        // and the indexing path starts with "film/".
        if (leanbackDetailFragment.detailData.showDetail.episodes.size() <= 0) {
            if (!TextUtils.isEmpty(leanbackDetailFragment.detailData.showDetail.informations.trailer.value)) {
                actionsAdapter.set(1, new Action(1L,
                        CPlayFont.applyBoldRegularPair(" " + App.resources.getString(R.string.picto_ba), "  Extrait  ")));
            }
            try {
                leanbackDetailFragment.viewTitle = leanbackDetailFragment.detailData.showDetail.informations.title;
                // Example: contentId 123 with title "Le Grand Bleu" gives
                // "film/123-le-grand-bleu". A null title throws and is swallowed, so no view is
                // started.
                leanbackDetailFragment.viewPath = "film/" + leanbackDetailFragment.detailData.showDetail.informations.contentId + "-"
                        + leanbackDetailFragment.detailData.showDetail.informations.title.toLowerCase().replace(" ", "-");
                leanbackDetailFragment.startViewAction(leanbackDetailFragment.viewTitle, leanbackDetailFragment.viewPath);
            } catch (Exception ignore) {}
        }
        else {
            try {
                leanbackDetailFragment.viewTitle = leanbackDetailFragment.detailData.showDetail.informations.title;
                // The same path scheme, under "serie/", for content with episodes.
                leanbackDetailFragment.viewPath = "serie/" + leanbackDetailFragment.detailData.showDetail.informations.contentId + "-"
                        + leanbackDetailFragment.detailData.showDetail.informations.title.toLowerCase().replace(" ", "-");
                leanbackDetailFragment.startViewAction(leanbackDetailFragment.viewTitle, leanbackDetailFragment.viewPath);
            } catch (Exception ignore) {}
        }

        leanbackDetailFragment.startBiographyViews(leanbackDetailFragment.detailData.showDetail);

        if (leanbackDetailFragment.posterDrawable != null) {
            detailsRow.setImageDrawable(leanbackDetailFragment.posterDrawable);
        }
        else {
            detailsRow.setImageDrawable(App.resources.getDrawable(R.drawable.transparent));
        }
        detailsRow.setActionsAdapter(actionsAdapter);
        // Adds at position 0 without removing anything. Callers clear the adapter or remove the
        // old header first, as onPlaylistUpdated and onRating do, or a second overview row would
        // appear.
        leanbackDetailFragment.rowsAdapter.add(0, detailsRow);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Activity context = getActivity();
        // The client is connected in startViewAction, used by endViewAction and disconnected in
        // onStop.
        indexingClient = new SmartLockApiClient.ApiClientBuilder(context).addApi(AppIndex.API).build();
        sharedElementHelper = new FullWidthDetailsOverviewSharedElementHelper();
        // Ties the enter transition to the shared element named "hero".
        sharedElementHelper.setSharedElementEnterTransition(context, "hero");
        // Playlist and rating results from opinionManager come back through opinionListener.
        opinionManager.listener = opinionListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // rowsAdapter and presenterSelector exist only from here on. loadItem's onPostExecute and
        // every listener depend on them.
        presenterSelector = new ClassPresenterSelector();
        rowsAdapter = new ArrayObjectAdapter(presenterSelector);

        Activity activity = getActivity();

        // These views are looked up in the activity's layout, not in the fragment's own view.
        backgroundImage = (ImageView) activity.findViewById(R.id.imageBackground);
        backgroundImageBlur = (ImageView) activity.findViewById(R.id.imageBackground2);
        playEpisodeText = (TextView) activity.findViewById(R.id.playEpisode);
        // playEpisodeText is null-checked only here. Later code uses it directly, and a missing
        // view makes those calls throw.
        if (playEpisodeText != null) {
            playEpisodeText.setTypeface(CPlayFont.fontItalic);
        }

        playlistPanel = activity.findViewById(R.id.playlistReveal);
        playlistIcon = (TextView) playlistPanel.findViewById(R.id.textPlaylist);
        playlistIcon.setTypeface(CPlayFont.fontBold);
        playlistIcon.setText(App.resources.getString(R.string.ic_playlist_add));
        playlistText = (TextView) playlistPanel.findViewById(R.id.playlist);
        playlistText.setTypeface(CPlayFont.fontItalic);

        opinionsPanel = activity.findViewById(R.id.opinionsReveal);
        likeIcon = (TextView) opinionsPanel.findViewById(R.id.opinionLiked);
        likeIcon.setTypeface(CPlayFont.fontItalic);
        neutralIcon = (TextView) opinionsPanel.findViewById(R.id.opinionNeutral);
        neutralIcon.setTypeface(CPlayFont.fontItalic);
        dislikeIcon = (TextView) opinionsPanel.findViewById(R.id.opinionDisliked);
        dislikeIcon.setTypeface(CPlayFont.fontItalic);
        dislikeLabel = (TextView) opinionsPanel.findViewById(R.id.textOpinionDisliked);
        dislikeLabel.setTypeface(CPlayFont.fontBold);
        neutralLabel = (TextView) opinionsPanel.findViewById(R.id.textOpinionNeutral);
        neutralLabel.setTypeface(CPlayFont.fontBold);
        likeLabel = (TextView) opinionsPanel.findViewById(R.id.textOpinionLiked);
        likeLabel.setTypeface(CPlayFont.fontBold);

        // A click on a label sends that rating, and gaining focus scales the label up.
        likeLabel.setOnClickListener(likeClickListener);
        neutralLabel.setOnClickListener(neutralClickListener);
        dislikeLabel.setOnClickListener(dislikeClickListener);

        likeLabel.setOnFocusChangeListener(focusScaleListener);
        neutralLabel.setOnFocusChangeListener(focusScaleListener);
        dislikeLabel.setOnFocusChangeListener(focusScaleListener);

        spideoContainer = (FrameLayout) activity.findViewById(R.id.spideoLayout);
        spideoImage = (ImageView) activity.findViewById(R.id.imageBackgroundSpideo);
        // summaryListener gets detail clicks, which switch the episode summary, and episode
        // clicks, which load the season at that position.
        summaryState = new EpisodeDetailPresenter(summaryListener);
        DetailsOverviewPresenter detOverPres = new DetailsOverviewPresenter(summaryState);

        // The shared-element helper is attached only when the item has an image for the transition
        // to start from.
        if (detailItem != null && !TextUtils.isEmpty(detailItem.urlImage)) {
            detOverPres.setListener(sharedElementHelper);
        }
        detOverPres.setParticipatingEntranceTransition(true);
        detOverPres.setInitialState(FullWidthDetailsOverviewRowPresenter.STATE_HALF);
        detOverPres.setAlignmentMode(FullWidthDetailsOverviewRowPresenter.ALIGN_MODE_MIDDLE);
        detOverPres.setBackgroundColor(App.resources.getColor(R.color.detailBackground));
        detOverPres.setActionsBackgroundColor(App.resources.getColor(R.color.tvActionDetail));

        // The actions, item clicks and item selections are each handled by their own listener
        // class, all of which share this fragment.
        detOverPres.setOnActionClickedListener(new LeanbackDetailFragment$16(this));
        presenterSelector.addClassPresenter(DetailsOverviewRow.class, detOverPres);
        setOnItemViewClickedListener(new LeanbackDetailFragment$5(this));
        setOnItemViewSelectedListener(new LeanbackDetailFragment$6(this));
    }

    /**
     * Loads and shows the detail for one item. A load still running is cancelled first, so only
     * the newest item's results reach the screen.
     */
    final public void loadItem(final Content item) {
        detailItem = item;

        if (detailLoadTask != null) {
            detailLoadTask.cancel(true);
            detailLoadTask = null;
        }

        detailLoadTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {

                    String pageUrlLocal = item.click.urlPage;
                    // A season page is asked for from its first page. Other templates use the URL
                    // as given.
                    if (item.click.displayTemplate.equals("detailSeason")) {
                        pageUrlLocal += ("?" + "get=" + App.pageSizeSmall + "&" + "from=" + 0);
                    }
                    // A blocking request, which is allowed here because doInBackground runs on a
                    // worker thread.
                    byte[] data = httpClient.request(true, pageUrlLocal, null, null, 1);

                    // Fetch main detail
                    JSONObject object = new JSONObject(new String(data));

                    // Extract personalized details
                    try {

                        try {
                            pageUrl = object.getJSONObject("currentPage").getString("URLPage");
                        }
                        catch (JSONException e) {
                            pageUrl = item.click.urlPage;
                        }

                        detailData.showDetail = new ShowDetail();
                        ShowDetail.parse(detailData.showDetail, object.getJSONObject("detail"));
                        // A missing URLVitrine throws here, which skips all personalized data and
                        // themes while keeping the main detail.
                        String T14nUrl = object.getJSONObject("currentPage").getString("URLVitrine");
                        String defaultProfileEncodedToken = PassSdkHelper.getDefaultProfileEncodedToken();
                        // The "[uuid]" placeholder gets the profile token when there is one, and
                        // "[no_reco]" otherwise.
                        if (!TextUtils.isEmpty(defaultProfileEncodedToken)) {
                            T14nUrl = T14nUrl.replace("[uuid]", defaultProfileEncodedToken);
                        }
                        else {
                            T14nUrl = T14nUrl.replace("[uuid]", "[no_reco]");
                        }

                        byte[] upData = httpClient.request(true, T14nUrl, null, null, 1);
                        JSONObject upObject = new JSONObject(new String(upData));
                        // Strates are cleared before parsing so that a reload does not add rows
                        // twice.
                        detailData.browsing.strates.clear();
                        ProgramDetail.parse(detailData.browsing, upObject);
                        Logger.debug("VITRINE JSON: " + upObject.toString());

                        // Retrieve themes
                        JSONArray themes = upObject.getJSONObject("detailPerso").getJSONObject("informations").getJSONArray("themes");
                        int themesLength = themes.length();
                        themeIds.clear();
                        themeNames.clear();
                        for (int i = 0; i < themesLength; i++) {
                            String themeName = themes.getJSONObject(i).getString("display");
                            String themeId = themes.getJSONObject(i).getJSONObject("onClick").getString("URLPage");
                            // Keeps only the last path segment as the id: "a/b/42" gives "42", and
                            // a URL with no slash is kept whole.
                            themeId = themeId.substring(themeId.lastIndexOf("/") + 1);
                            themeNames.add(themeName);
                            themeIds.add(themeId);
                            Logger.debug("FOUND THEME: " + themeId + " - " + themeName);
                        }

                        try {

                            int viewNum = themeNames.size();
                            for (int i = 0; i < viewNum; i++) {
                                String themePath = "themes/" + themeIds.get(i) + "-" + themeNames.get(i).toLowerCase().replace(" ", "-");
                                startViewAction(themeNames.get(i), themePath);
                            }

                        } catch (Exception ignore) {}

                    }
                    catch (Exception ignore) {}

                    // For a show, the detail is replaced by the season page picked from the resume
                    // season number.
                    if (item.click.displayTemplate.equals("detailShow")) {

                        int seasons = detailData.showDetail.seasons.size();
                        int finalSeason = 0;
                        // The last season whose number matches nextSeasonNumber wins. Example:
                        // seasons 1, 2, 3 with nextSeasonNumber 2 give index 1. With no match,
                        // season index 0 is loaded and selectedIndex keeps its earlier value.
                        for (int i = 0; i < seasons; i++) {
                            if (detailData.showDetail.seasons.get(i).seasonNumber == detailData.browsing.nextSeasonNumber) {
                                detailData.selectedIndex = i;
                                finalSeason = i;
                            }
                        }

                        String seasonPageUrl = detailData.showDetail.seasons.get(finalSeason).click.urlPage;
                        seasonPageUrl += ("?" + "get=" + App.pageSizeSmall + "&" + "from=" + 0);
                        byte[] seasonData = httpClient.request(true, seasonPageUrl, null, null, 1);

                        JSONObject seasonObject = new JSONObject(new String(seasonData));

                        try {
                            pageUrl = seasonObject.getJSONObject("currentPage").getString("URLPage");
                        }
                        catch (JSONException e) {
                            pageUrl = item.click.urlPage;
                        }

                        // From here on, the episodes come from the season page.
                        detailData.showDetail = new ShowDetail();
                        ShowDetail.parse(detailData.showDetail, seasonObject.getJSONObject("detail"));

                    }

                } catch (Exception ignore) {}

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                try {

                    App.imageLoader.a(backgroundImage);

                    try {
                        // Same sizing as in LeanbackDetailFragment$12: a 1920x1080 screen ends at
                        // 1066x600. Here the two values are used only in the thumbor URL and the
                        // log line.
                        int width = (int) (DeviceUtils.getMaxScreenSize(App.appContext) / 1.2f);
                        int height = (int) (DeviceUtils.getMinScreenSize(App.appContext) / 1.2f);
                        if (width > 1280) {
                            height = (int) ((height * 1280 / width) / 1.2f);
                            width = 1066;
                        }

                        String imageUrl = detailData.showDetail.informations.urlImage169;
                        if (!TextUtils.isEmpty(AppStartup.thumborUrl)) {
                            if (AppStartup.addThumborPrefix) {
                                imageUrl = AppStartup.thumborUrl.replace("{resolutionXY}", "" + width + "x" + height) +
                                        "/smart/" + imageUrl.replace("http://", "");
                            }
                        }
                        Logger.error(imageUrl + " " + width + "x" + height);
                        // The bitmap result goes to heroImageListener, which blurs it and sets
                        // both background views.
                        App.imageLoader.a(imageUrl)
                                .a(new ColorDrawable(Color.TRANSPARENT))
                                .b(new ColorDrawable(Color.TRANSPARENT))
                                .a(MemoryCachePolicy.NO_STORE)
                                .a(DiskCachePolicy.NO_STORE)
                                .a(heroImageListener);
                    }
                    catch (OutOfMemoryError e) {
                        App.clearImageCache();
                    }

                    // Example text for season 2, episode 5: "Saison 2 - épisode 5". For a film the
                    // line is hidden and emptied.
                    if (detailData.browsing.nextSeasonNumber > 0) {
                        playEpisodeText.setText("Saison " + detailData.browsing.nextSeasonNumber + " - \u00e9pisode " + detailData.browsing.nextEpisodeNumber);
                        playEpisodeText.setVisibility(View.VISIBLE);
                    }
                    else {
                        playEpisodeText.setVisibility(View.GONE);
                        playEpisodeText.setText(null);
                    }

                    // Rows are cleared only on a refresh. Otherwise the header below is added at
                    // position 0 of whatever the adapter already holds.
                    if (needsRefresh) {
                        rowsAdapter.clear();
                        needsRefresh = false;
                    }

                    // The order matters: the header goes to position 0 and the episodes row to
                    // position 1, where LeanbackDetailFragment$6 and selectEpisodesTask expect it,
                    // and strates follow.
                    inlineRefreshHeader(LeanbackDetailFragment.this);

                    if (detailData.showDetail.episodes.size() > 0) {
                        // Header id 0 marks this as the episodes row for paging.
                        HeaderItem episodesLabel = new HeaderItem(0, "Episodes de la saison " + detailData.showDetail.informations.title);
                        ArrayObjectAdapter episodesRowObject = new ArrayObjectAdapter(new EpisodePresenter(detailData));
                        episodesRowObject.addAll(0, detailData.showDetail.episodes);
                        episodesRow = new ListRow(episodesLabel, episodesRowObject);
                        rowsAdapter.add(1, episodesRow);
                        // Registering the ListRow presenter again only replaces the earlier one of
                        // the same kind.
                        presenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());
                    }

                    int tempSize = detailData.browsing.strates.size();
                    for (int i = 0; i < tempSize; i++) {

                        RowData tempRow = detailData.browsing.strates.get(i);
                        ImageRatioPresenter tempPresenter;

                        // "169" maps to stateZero and "section" to stateTwo. "34", any other
                        // format and a missing format all map to stateOne.
                        if (tempRow.templateParameters != null && !TextUtils.isEmpty(tempRow.templateParameters.format)) {
                            switch (tempRow.templateParameters.format) {
                                case "169":
                                    tempPresenter = new ImageRatioPresenter(stateZero, false);
                                    break;
                                case "section":
                                    tempPresenter = new ImageRatioPresenter(stateTwo, false);
                                    break;
                                case "34":
                                default: tempPresenter = new ImageRatioPresenter(stateOne, false);
                            }
                        }
                        else {
                            tempPresenter = new ImageRatioPresenter(stateOne, false);
                        }

                        // The header id is the row count at that moment, which is at least 1
                        // because the overview row is already in, so it never clashes with the
                        // episodes row's 0.
                        long rowNum = rowsAdapter.size();
                        HeaderItem tempRowLabel = new HeaderItem(rowNum, tempRow.title);
                        ArrayObjectAdapter tempRowObject = new ArrayObjectAdapter(tempPresenter);
                        tempRowObject.addAll(0, tempRow.items);
                        ListRow tempListRow = new ListRow(tempRowLabel, tempRowObject);

                        rowsAdapter.add(tempListRow);
                        presenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());
                    }

                    setAdapter(rowsAdapter);
                    // After setAdapter, a posted refresh rebinds the first two rows.
                    mainHandler.post(refreshRowsTask);
                }
                catch (Exception ignore) {}

                try {
                    // The progress bar is hidden in its own try, so it goes away even when
                    // building the rows failed.
                    getActivity().findViewById(R.id.progressBar).setVisibility(View.GONE);
                }
                catch (Exception ignore) {}

            }
        };
        // Runs on the thread pool rather than the serial default executor, so it does not wait
        // behind the blur or season tasks.
        detailLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private final BitmapCallback heroImageListener = new BitmapCallback() {
        @Override
        public void a(final Bitmap source) {

            try {

                if (blurTask != null) {
                    blurTask.cancel(true);
                    blurTask = null;
                }
                blurTask = new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        // Blurs with radius 25.0f. The original bitmap is kept for the sharp view.
                        return BitmapBlurrer.blur(App.appContext, source, 25.0f);
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        Bitmap blurred = (Bitmap) result;

                        backgroundImageBlur.setImageBitmap(blurred);
                        backgroundImage.setImageBitmap(source);

                        // When sub-position stateOne is selected, the sharp image fades out and
                        // the blur fades to 0.05 alpha while the resume line is hidden.
                        if (rowState == stateOne) {
                            ViewAnimator.fadeOut(backgroundImage, 100, 0);
                            ViewAnimator.fadeInTo(backgroundImageBlur, 100, 0.05f);
                            playEpisodeText.setVisibility(View.GONE);
                        } else {

                            // Only the first image reveals both views and fades the blur out over
                            // 400 ms. Later images just replace the bitmaps.
                            if (!backgroundShown) {
                                backgroundImageBlur.setVisibility(View.VISIBLE);
                                backgroundImage.setVisibility(View.VISIBLE);
                                ViewAnimator.fadeOut(backgroundImageBlur, 400, 0);
                            }

                        }

                        backgroundShown = true;

                    }
                };
                blurTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
            catch (Exception ignore) {}

        }
        @Override
        public void a() {
            // Also marks the background as handled when no bitmap is delivered, so selection
            // changes do not wait for it.
            backgroundShown = true;
        }
    };

    final BitmapCallback heroDetailsImageListener = new BitmapCallback() {
        @Override
        public void a(final Bitmap source) {

            try {

                if (blurTask != null) {
                    blurTask.cancel(true);
                    blurTask = null;
                }
                blurTask = new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        return BitmapBlurrer.blur(App.appContext, source, 25.0f);
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        Bitmap blurred = (Bitmap) result;

                        backgroundImageBlur.setVisibility(View.VISIBLE);
                        backgroundImage.setVisibility(View.VISIBLE);

                        backgroundImageBlur.setImageBitmap(blurred);
                        backgroundImage.setImageBitmap(source);

                        ViewAnimator.fadeOut(backgroundImageBlur, 400, 0);
                        // A full rebuild: clear, header at 0, episodes at 1, then the strates, in
                        // the same order loadItem uses.
                        rowsAdapter.clear();

                        inlineRefreshHeader(LeanbackDetailFragment.this);

                        if (detailData.showDetail.episodes.size() > 0) {
                            HeaderItem episodesLabel = new HeaderItem(0, "Episodes de la saison " + detailData.showDetail.informations.title);
                            ArrayObjectAdapter episodesRowObject = new ArrayObjectAdapter(new EpisodePresenter(detailData));
                            episodesRowObject.addAll(0, detailData.showDetail.episodes);
                            episodesRow = new ListRow(episodesLabel, episodesRowObject);
                            rowsAdapter.add(1, episodesRow);
                            presenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());
                        }

                        int tempSize = detailData.browsing.strates.size();
                        for (int i = 0; i < tempSize; i++) {

                            RowData tempRow = detailData.browsing.strates.get(i);
                            ImageRatioPresenter tempPresenter;

                            if (tempRow.templateParameters != null && !TextUtils.isEmpty(tempRow.templateParameters.format)) {
                                switch (tempRow.templateParameters.format) {
                                    case "169":
                                        tempPresenter = new ImageRatioPresenter(stateZero, false);
                                        break;
                                    case "section":
                                        tempPresenter = new ImageRatioPresenter(stateTwo, false);
                                        break;
                                    case "34":
                                    default: tempPresenter = new ImageRatioPresenter(stateOne, false);
                                }
                            }
                            else {
                                tempPresenter = new ImageRatioPresenter(stateOne, false);
                            }

                            long rowNum = rowsAdapter.size();
                            HeaderItem tempRowLabel = new HeaderItem(rowNum, tempRow.title);
                            ArrayObjectAdapter tempRowObject = new ArrayObjectAdapter(tempPresenter);
                            tempRowObject.addAll(0, tempRow.items);
                            ListRow tempListRow = new ListRow(tempRowLabel, tempRowObject);

                            rowsAdapter.add(tempListRow);
                            presenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());
                        }

                        // By default the line names episode 1 of the selected season. Example:
                        // "Saison 3 - épisode 1".
                        playEpisodeText.setText("Saison " + detailData.showDetail.allSeasons.get(detailData.selectedIndex).seasonNumber + " - \u00e9pisode " + "1");

                        // Only the resume season gets resume text. With episode positions the text
                        // starts with "Reprendre" and names the next episode; otherwise it names
                        // the first episode in the loaded list.
                        if (detailData.showDetail.allSeasons.get(detailData.selectedIndex).seasonNumber == detailData.browsing.nextSeasonNumber) {
                            if (detailData.browsing.episodePositions.size() > 0) {
                                playEpisodeText.setText("Reprendre" + "\n" + "Saison " + detailData.browsing.nextSeasonNumber + " - \u00e9pisode " + detailData.browsing.nextEpisodeNumber);
                            }
                            else {
                                playEpisodeText.setText("Saison " + detailData.showDetail.allSeasons.get(detailData.selectedIndex).seasonNumber + " - \u00e9pisode " + detailData.showDetail.episodes.get(0).episodeNumber);
                            }
                        }

                        setAdapter(rowsAdapter);
                        mainHandler.post(refreshRowsTask);
                        backgroundShown = true;

                    }
                };
                blurTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
            catch (Exception ignore) {}
        }
        @Override
        public void a() {
            backgroundShown = true;
        }
    };
    private final Runnable refreshRowsTask = new Runnable() {
        @Override
        public void run() {
            // Rebinds the overview row and the episodes row, positions 0 and 1, after the adapter
            // is set or the rows are rebuilt.
            rowsAdapter.notifyArrayItemRangeChanged(0, 2);
        }
    };
    @Override
    protected void onSetDetailsOverviewRowStatus(FullWidthDetailsOverviewRowPresenter rowPresenter, FullWidthDetailsOverviewRowPresenter.ViewHolder vh,
                                                 int adapterPosition, int selectedPosition, int selectedSubPosition) {
        super.onSetDetailsOverviewRowStatus(rowPresenter, vh, adapterPosition, selectedPosition, selectedSubPosition);
        Logger.debug(selectedSubPosition + " - " + selectedPosition);
        rowState = selectedSubPosition;
        // Only the overview row, position 0, changes the background. The running fades are
        // cancelled first so this state is not overwritten.
        if (selectedPosition == stateZero) {
            ViewCompat.animate(backgroundImage).cancel();
            ViewCompat.animate(backgroundImageBlur).cancel();

            if (selectedSubPosition == stateOne) {
                if (backgroundShown) {
                    ViewAnimator.fadeOut(backgroundImage, 100, 0);
                    ViewAnimator.fadeInTo(backgroundImageBlur, 100, 0.05f);
                }
                playEpisodeText.setVisibility(View.GONE);
            } else {
                // Any other sub-position restores the sharp image at full alpha and hides the
                // blur, but only once an image has been handled.
                if (backgroundShown) {
                    backgroundImage.setAlpha(1.0f);
                    backgroundImageBlur.setAlpha(0.05f);
                    backgroundImage.setVisibility(View.VISIBLE);
                    backgroundImageBlur.setVisibility(View.GONE);
                }
                // The resume line is shown for content with seasons, or for a film with a saved
                // position above zero.
                if (detailData.showDetail.allSeasons.size() > 0 || detailData.browsing.playbackPosition > 0) {
                    playEpisodeText.setVisibility(View.VISIBLE);
                }
                else {
                    playEpisodeText.setVisibility(View.GONE);
                }
            }
        }
    }

    private final EpisodeDetailPresenter.EpisodeDetailCallback summaryListener = new EpisodeDetailPresenter.EpisodeDetailCallback() {
        @Override
        public void onDetailsClick() {
            if (summaryState != null) {
                // The field gets the stored value before the flip, and the preference gets its
                // negation. Example: stored false leaves the field false and writes true.
                summaryState.episodeSummaryEnabled = App.preferences.getBoolean("epSumSwitch", false);
                App.preferencesEditor.putBoolean("epSumSwitch", !summaryState.episodeSummaryEnabled).commit();
                // The episodes row is rebuilt with a new EpisodePresenter at position 1 so its
                // cards are bound again.
                if (episodesRow != null) {
                    rowsAdapter.remove(episodesRow);
                    if (detailData.showDetail.episodes.size() > 0) {
                        HeaderItem episodesLabel = new HeaderItem(0, "Episodes de la saison " + detailData.showDetail.informations.title);
                        ArrayObjectAdapter episodesRowObject = new ArrayObjectAdapter(new EpisodePresenter(detailData));
                        episodesRowObject.addAll(0, detailData.showDetail.episodes);
                        episodesRow = new ListRow(episodesLabel, episodesRowObject);
                        rowsAdapter.add(1, episodesRow);
                        presenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());
                    }
                }
                rowsAdapter.notifyArrayItemRangeChanged(0, 2);
                // After 200 ms the selection moves to the episodes row, position 1.
                mainHandler.postDelayed(selectEpisodesTask, 200);
            }
        }

        @Override
        public void onEpisodeClick(final int position) {
            // The season task sets the season index once the season has loaded, and the rows are
            // rebuilt through heroDetailsImageListener.
            backgroundShown = false;

            // An earlier season load is cancelled, so only the last clicked season updates the
            // screen.
            if (seasonLoadTask != null) {
                seasonLoadTask.cancel(true);
                seasonLoadTask = null;
            }
            seasonLoadTask = new LeanbackDetailFragment$12(LeanbackDetailFragment.this, position)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            playEpisodeText.setVisibility(View.VISIBLE);

        }
    };
    private final Runnable selectEpisodesTask = new Runnable() {
        @Override
        public void run() {
            setSelectedPosition(1, true);
        }
    };

    private final PlaylistManager.PlaylistCallback opinionListener = new PlaylistManager.PlaylistCallback() {
        @Override
        public void onPlaylistStatus(boolean inPlaylist) {
        }
        @Override
        public void onPlaylistUpdated(boolean inPlaylist, int position) {
            try {
                if (detailData.browsing.inPlaylist != inPlaylist) {
                    detailData.browsing.inPlaylist = inPlaylist;
                }
            } catch (Exception ignore) {}
            mainHandler.postDelayed(revealPlaylistTask, App.mediumAnimTime * 3);
            try {
                detailData.browsing.inPlaylist = inPlaylist;
                // Removes the old overview row before inlineRefreshHeader adds the new one at
                // position 0, and then moves the selection back to it.
                rowsAdapter.removeItems(0, 1);
                inlineRefreshHeader(LeanbackDetailFragment.this);
                setSelectedPosition(0);
            } catch (Exception ignore) {}
        }
        @Override
        public void onRating(int opinion) {
            detailData.browsing.userRating = opinion;
            detailData.browsing.guaranteeText = null;
            Logger.debug("== onGetLike ==> " + opinion);
            mainHandler.postDelayed(revealOpinionsTask, App.mediumAnimTime * 3);


            App.castStarted = false;


            try {

                detailData.browsing.userRating = opinion;

                rowsAdapter.removeItems(0, 1);

                inlineRefreshHeader(LeanbackDetailFragment.this);

                setSelectedPosition(0);

            } catch (Exception ignore) {}
        }

        @Override
        public void onRemoved(int opinion) {

        }

        @Override
        public void onOpinionFailed(int itemId) {

        }

        @Override
        public void onRequestFailed(int itemId) {

        }

        @Override
        public void onDetailLoaded(String error) {
        }
    };

    private final View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            likeLabel.setSelected(true);
            neutralLabel.setSelected(false);
            dislikeLabel.setSelected(false);
            likeIcon.setSelected(true);
            neutralIcon.setSelected(false);
            dislikeIcon.setSelected(false);
            opinionManager.like(detailData.showDetail.informations.mvsContentId, PassSdkHelper.getDefaultProfileEncodedToken(), AuthManager.token);
        }
    };

    private final View.OnClickListener neutralClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            likeLabel.setSelected(false);
            neutralLabel.setSelected(true);
            dislikeLabel.setSelected(false);
            likeIcon.setSelected(false);
            neutralIcon.setSelected(true);
            dislikeIcon.setSelected(false);
            opinionManager.neutral(detailData.showDetail.informations.mvsContentId, PassSdkHelper.getDefaultProfileEncodedToken(), AuthManager.token);
        }
    };

    private final View.OnClickListener dislikeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            likeLabel.setSelected(false);
            neutralLabel.setSelected(false);
            dislikeLabel.setSelected(true);
            likeIcon.setSelected(false);
            neutralIcon.setSelected(false);
            dislikeIcon.setSelected(true);
            opinionManager.dislike(detailData.showDetail.informations.mvsContentId, PassSdkHelper.getDefaultProfileEncodedToken(), AuthManager.token);
        }
    };

    private final View.OnFocusChangeListener focusScaleListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean focused) {
            // A focused label grows from 1.0 to 1.31, and losing focus shrinks it back.
            if (focused) {
                ViewAnimator.scaleTo(view, 1.0f, 1.31f);
            } else {
                ViewAnimator.scaleTo(view, 1.31f, 1.0f);
            }
        }
    };

    private final Runnable revealPlaylistTask = new Runnable() {
        // Closes the playlist overlay. Nothing happens if the panel is already gone, so a late or
        // repeated post is harmless.
        @Override
        public void run() {
            if (playlistPanel.getVisibility() == View.VISIBLE) {
                ViewAnimator.fadeOut(playlistPanel, 300, 0);
                LeanbackHelper.showFragment(LeanbackDetailFragment.this);
                ViewCompat.animate(spideoContainer).cancel();
                // The overlay fades 100 ms after the panel starts fading. The adapter is then set
                // again and the first two rows are rebound.
                ViewAnimator.fadeOut(spideoContainer, 300, 100);
                setAdapter(rowsAdapter);
                mainHandler.post(refreshRowsTask);
                actionInProgress = false;
            }
        }
    };

    public final Runnable revealOpinionsTask = new Runnable() {
        // Closes the opinion panel the same way the playlist task closes its panel.
        @Override
        public void run() {

            if (opinionsPanel.getVisibility() == View.VISIBLE) {
                ViewAnimator.fadeOut(opinionsPanel, 300, 0);
                LeanbackHelper.showFragment(LeanbackDetailFragment.this);
                ViewCompat.animate(spideoContainer).cancel();
                ViewAnimator.fadeOut(spideoContainer, 300, 100);
                setAdapter(rowsAdapter);
                mainHandler.post(refreshRowsTask);
                actionInProgress = false;
            }
        }
    };

    private void startViewAction(final String name, String metaPath) {

        try {

            // Collapses "---" into "-". Example: the title "A - B" becomes "a---b" in a path and
            // ends as "a-b".
            metaPath = metaPath.replace("---", "-");
            Uri appUri = appBaseUri.buildUpon().appendPath(metaPath).build();
            Uri webUri = webBaseUri.buildUpon().appendPath(metaPath).build();
            // Connects the client on each start. endViewAction does not connect, so it relies on a
            // connection made here.
            indexingClient.connect();
            unnamed.Action viewAction = unnamed.Action.newAction(
                    "http://schema.org/ViewAction", name, webUri, appUri);

            AppIndex.AppIndexApi.start(indexingClient, viewAction).setResultCallback(new ResultCallback() {
                @Override
                public final void onResult(CredentialResult indexStatus) {
                    Status status = (Status) indexStatus;
                    if (status != null) {
                        // The debug or error message depends on status.c().
                        if (status.c()) {
                            Logger.debug("App Indexing API: Recorded recipe " + name
                                    + " - view successfully.");
                        } else {
                            Logger.error("App Indexing API: There was an error recording the recipe view."
                                    + status.toString());
                        }
                    }
                }
            });

        }
        catch (Exception ignore) {}
    }

    private void endViewAction(final String name, String metaPath) {

        try {

            metaPath = metaPath.replace("---", "-");
            Uri appUri = appBaseUri.buildUpon().appendPath(metaPath).build();
            Uri webUri = webBaseUri.buildUpon().appendPath(metaPath).build();

            unnamed.Action viewAction = unnamed.Action.newAction(
                    "http://schema.org/ViewAction", name, webUri, appUri);

            AppIndex.AppIndexApi.end(indexingClient, viewAction).setResultCallback(new ResultCallback() {
                @Override
                public final void onResult(CredentialResult indexStatus) {
                    Status status = (Status) indexStatus;
                    if (status != null) {
                        if (status.c()) {
                            Logger.debug("App Indexing API: Recorded recipe " + name
                                    + " - view end successfully.");
                        } else {
                            Logger.error("App Indexing API: There was an error recording the recipe view."
                                    + status.toString());
                        }
                    }
                }
            });

        }
        catch (Exception ignore) {}
    }

    private void startBiographyViews(ShowDetail showDetail) {

        try {

            int peopleNum = showDetail.persons.size();
            if (peopleNum > 0) {
                for (int i = 0; i < peopleNum; i++) {
                    // Example: person url "456" with name "Jean Dupont" gives
                    // "biographie/456-jean-dupont". The matching end in endBiographyViews builds
                    // the same path.
                    String personPath = "biographie/" + showDetail.persons.get(i).url + "-"
                            + showDetail.persons.get(i).name.toLowerCase().replace(" ", "-");
                    startViewAction(showDetail.persons.get(i).name, personPath);
                }
            }

        }
        catch (Exception ignore) {}
    }

    private void endThemeViews() {

        try {

            int themeNum = themeNames.size();
            for (int i = 0; i < themeNum; i++) {
                // Builds the same theme paths as loadItem, so each started theme view gets its
                // end.
                String themePath = "themes/" + themeIds.get(i) + "-" + themeNames.get(i).toLowerCase().replace(" ", "-");
                endViewAction(themeNames.get(i), themePath);
            }

        } catch (Exception ignore) {}

    }

    @Override
    public void onStop() {

        // Ends the content, biography and theme views, then disconnects. When loadItem never set
        // viewPath, the path replace throws and the error is swallowed.
        endViewAction(viewTitle, viewPath);
        endBiographyViews(detailData.showDetail);
        endThemeViews();

        try {

            indexingClient.disconnect();

        }
        catch (Exception ignore) {}
        super.onStop();

    }

    @Override
    public void onResume() {

        super.onResume();

        try {
            // A refresh reloads only a series, judged by the episodes loaded. For a film the flag
            // is just cleared, and any error clears it too.
            if (needsRefresh && rowsAdapter != null && detailItem != null) {
                if (detailData.showDetail.episodes.size() > 0) {
                    loadItem(detailItem);
                }
                else {
                    needsRefresh = false;
                }
            }
        } catch (Exception e) {
            needsRefresh = false;
        }


        // After casting, with userRating -2, the opinion panel opens after one second. For -2 the
        // switch below takes its default branch: nothing is selected and neutral gets focus.
        if (App.castStarted) {
            App.castStarted = false;
            if (detailData.browsing.userRating == -2) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        LeanbackHelper.hideFragment(LeanbackDetailFragment.this);
                        ViewCompat.animate(spideoContainer).cancel();
                        spideoImage.setImageDrawable(backgroundImage.getDrawable());
                        spideoContainer.setVisibility(View.VISIBLE);
                        actionInProgress = true;

                        switch (detailData.browsing.userRating) {
                            case -1:
                                likeLabel.setSelected(false);
                                neutralLabel.setSelected(false);
                                dislikeLabel.setSelected(true);
                                likeIcon.setSelected(false);
                                neutralIcon.setSelected(false);
                                dislikeIcon.setSelected(true);
                                dislikeLabel.requestFocus();
                                break;
                            case 0:
                                likeLabel.setSelected(false);
                                neutralLabel.setSelected(true);
                                dislikeLabel.setSelected(false);
                                likeIcon.setSelected(false);
                                neutralIcon.setSelected(true);
                                dislikeIcon.setSelected(false);
                                neutralLabel.requestFocus();
                                break;
                            case 1:
                                likeLabel.setSelected(true);
                                neutralLabel.setSelected(false);
                                dislikeLabel.setSelected(false);
                                likeIcon.setSelected(true);
                                neutralIcon.setSelected(false);
                                dislikeIcon.setSelected(false);
                                likeLabel.requestFocus();
                                break;
                            default:
                                likeLabel.setSelected(false);
                                neutralLabel.setSelected(false);
                                dislikeLabel.setSelected(false);
                                likeIcon.setSelected(false);
                                neutralIcon.setSelected(false);
                                dislikeIcon.setSelected(false);
                                neutralLabel.requestFocus();
                                break;
                        }

                        ViewAnimator.revealFromBottom(opinionsPanel, App.appContext, App.mediumAnimTime);
                        LeanbackScreenActivity.overlayVisible = true;
                    }
                }, 1000);
            }
        }

        // Every resume starts from the sharp background with the blurred view hidden.
        backgroundImage.setVisibility(View.VISIBLE);
        backgroundImageBlur.setVisibility(View.GONE);
    }

    private void endBiographyViews(ShowDetail showDetail) {

        try {

            int peopleNum = showDetail.persons.size();
            if (peopleNum > 0) {
                for (int i = 0; i < peopleNum; i++) {
                    String personPath = "biographie/" + showDetail.persons.get(i).url + "-" + showDetail.persons.get(i).name.toLowerCase().replace(" ", "-");
                    endViewAction(showDetail.persons.get(i).name, personPath);
                }
            }

        }
        catch (Exception ignore) {}
    }

    @Override
    public void onDestroy() {
        // Stops network work, drops every posted runnable, such as refresh, panel closing and row
        // selection, and cancels both loads, so none of them reaches views after destruction.
        httpClient.cancel();
        mainHandler.removeCallbacksAndMessages(null);
        if (detailLoadTask != null) {
            detailLoadTask.cancel(true);
            detailLoadTask = null;
        }
        if (seasonLoadTask != null) {
            seasonLoadTask.cancel(true);
            seasonLoadTask = null;
        }
        super.onDestroy();
    }

}
