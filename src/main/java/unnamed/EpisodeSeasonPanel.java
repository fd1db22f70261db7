/*
 * Drives the season strip and episode list of the player screen. bindSeason takes a ShowDetail,
 * builds the season selector once, and builds an episode adapter whose listener calls back into
 * this panel. Picking another season requests that season's first page. A serial AsyncTask then
 * pulls the remaining pages into a fresh ShowDetail, which replaces season on the main thread
 * before the episode adapter is rebuilt. The season, selectedSeason and both adapters are shared
 * between these callbacks, and clicks on both lists are switched off while a season loads.
 * Clicking an episode hands it to the PlayerFragment for loading or playback.
 */
package unnamed;

import android.os.AsyncTask;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

import java.util.ArrayList;

import org.json.JSONObject;

public final class EpisodeSeasonPanel {
    /**
     * URL of the content being shown. It is kept from bindSeason and passed to each
     * SeasonEpisodeAdapter that rebuildEpisodesAdapter creates.
     */
    private String contentUrl;
    private final String logTag = "LOG_PLAYERSEASON_LAYOUT";
    public final LinearLayoutManager episodesLayoutManager;
    /**
     * Null until the first bindSeason with episodes. Each rebuildEpisodesAdapter call then
     * replaces it with a new instance and copies the old selection fields into it.
     */
    public SeasonEpisodeAdapter episodesAdapter;
    /**
     * Installed on the episode list only when the summary switch changes, so summary toggles
     * animate while adapter swaps, which clear the animator, do not.
     */
    final DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
    final RecyclerView episodesList;
    final TextView synopsisText;
    /**
     * Player that receives a clicked episode; onEpisodeClick writes its contentDetail and
     * episodeNumber and uses its loadingView and EpisodeLoadTask.
     */
    final PlayerFragment parentPanel;
    private final RecyclerView seasonList;
    /**
     * The same listener instance is passed to every SeasonEpisodeAdapter this panel creates, so
     * season changes, load completion and episode clicks from any rebuilt adapter land here.
     */
    private final SeasonEpisodeAdapter.EpisodeListener adapterListener = new SeasonEpisodeAdapter.EpisodeListener() {
        @Override
        public final void onSeasonNumber(final int aSeasonNumber) {
            // Reselecting the shown season does nothing. Otherwise the new number is stored first,
            // so a later onPostExecute can tell whether its result is still the one wanted.
            if (EpisodeSeasonPanel.this.selectedSeason != aSeasonNumber) {
                EpisodeSeasonPanel.this.selectedSeason = aSeasonNumber;
                // Brings the season adapter's current selectedPosition to the start of the
                // horizontal strip, with no offset.
                EpisodeSeasonPanel.this.seasonLayoutManager.scrollToPositionWithOffset(EpisodeSeasonPanel.this.seasonAdapter.selectedPosition, 0);
                int size = EpisodeSeasonPanel.this.season.allSeasons.size();
                String urlPage = null;
                // Finds the allSeasons entry with this number and builds its first-page URL; e.g.
                // a urlPage u with pageSizeSmall 20 gives u?get=20&from=0. When no entry matches,
                // urlPage stays null.
                for (int i = 0; i < size; i++) {
                    if (aSeasonNumber == EpisodeSeasonPanel.this.season.allSeasons.get(i).seasonNumber) {
                        urlPage = EpisodeSeasonPanel.this.season.allSeasons.get(i).click.urlPage + "?get=" + App.pageSizeSmall + "&from=0";
                        break;
                    }
                }
                final String finalUrlPage = urlPage;
                final HttpRequester httpRequester = new HttpRequester();
                Logger.debug("== onChangedSeason ==> " + finalUrlPage);
                // First page through the callback form of request. onFailure does nothing, so a
                // failed request leaves the old episodes shown and clicks enabled, since clicks
                // are only disabled in onSuccess.
                httpRequester.request(true, finalUrlPage, null, null, 1, new HttpRequester.ResponseCallback() {
                    @Override
                    public final void onSuccess(int i, byte[] bytes) {
                        try {
                            // A parse error here goes to the outer catch before clicks are
                            // disabled, so the panel keeps its current season.
                            final JSONObject jsonResp = new JSONObject(new String(bytes));
                            // The new season is filled by loadEpisodes on a background thread and
                            // becomes the shown season only in onPostExecute.
                            final ShowDetail newSeason = new ShowDetail();
                            // The first page's episodes and paging counts seed newSeason, and
                            // loadEpisodes appends later pages to this same list.
                            ShowDetail.parse(newSeason, jsonResp.getJSONObject("detail"));
                            // Clicks stay off from here until onPostExecute, which rebuilds the
                            // adapter, or only turns them back on when another season was picked
                            // meanwhile. If loadEpisodes throws, they stay off.
                            EpisodeSeasonPanel.this.seasonAdapter.enabled = false;
                            EpisodeSeasonPanel.this.episodesAdapter.clickEnabled = false;

                            // SERIAL_EXECUTOR runs these tasks one after another, so two quick
                            // season changes page their seasons in turn rather than at the same
                            // time.
                            new AsyncTask() {

                                @Override
                                protected final Object doInBackground(Object[] params) {
                                    // Runs off the main thread and touches only newSeason; the
                                    // panel's own fields are written back in onPostExecute on the
                                    // main thread.
                                    return loadEpisodes();
                                }
                                @Override
                                protected final void onPostExecute(Object result) {
                                    try {
                                        // selectedSeason moved on while pages were loading. This
                                        // result is dropped, but clicks are given back so the
                                        // lists do not stay locked.
                                        if (EpisodeSeasonPanel.this.selectedSeason != aSeasonNumber) {
                                            EpisodeSeasonPanel.this.seasonAdapter.enabled = true;
                                            EpisodeSeasonPanel.this.episodesAdapter.clickEnabled = true;
                                            return;
                                        }
                                        // The swap happens only here, on the main thread.
                                        // rebuildEpisodesAdapter then sets selectedSeason from the
                                        // new season's informations.seasonNumber.
                                        EpisodeSeasonPanel.this.season = newSeason;
                                        EpisodeSeasonPanel.this.rebuildEpisodesAdapter();
                                        EpisodeSeasonPanel.this.synopsisText.setText(EpisodeSeasonPanel.this.season.informations.summary);

                                        EpisodeSeasonPanel.this.seasonAdapter.enabled = true;
                                        EpisodeSeasonPanel.this.episodesAdapter.clickEnabled = true;
                                    } catch (Exception e) {
                                    }
                                }
                                // fetches the remaining pages until all episodes of the season are loaded
                                private Void loadEpisodes() {
                                    // Loops until the episode count reaches paging.totalCount. A
                                    // page that adds nothing new, or a failed request, ends the
                                    // loop.
                                    while (newSeason.episodes.size() < newSeason.paging.totalAvailableContents) {
                                        // Each pass starts again from the first-page URL, so from
                                        // always tracks the list size: with 20 episodes held,
                                        // &from=0 becomes &from=20. The get replacement changes
                                        // only a URL that carries get=100.
                                        String urlPage = finalUrlPage;
                                        try {
                                            urlPage = urlPage.replace("?get=100", "?get=" + App.pageSizeSmall);
                                            urlPage = urlPage.replace("&from=0", "&from=" + newSeason.episodes.size());
                                        } catch (Exception ex) {
                                        }
                                        Logger.debug("PAGING EP: URLPAGE: " + urlPage);
                                        try {
                                            final HttpRequester httpRequester = new HttpRequester();
                                            // Blocking form of request, which is usable because
                                            // this runs on the background thread. A null or
                                            // non-JSON reply throws and ends the paging.
                                            byte[] bytes = httpRequester.request(true, urlPage, null, null, 1);
                                            final JSONObject jsonResp = new JSONObject(new String(bytes));
                                            ShowDetail pageDetail = new ShowDetail();
                                            ShowDetail.parse(pageDetail, jsonResp.getJSONObject("detail"));

                                            // Keeps only episodes whose contentId is not yet in
                                            // newSeason, so an overlapping or repeated page cannot
                                            // add duplicates.
                                            ArrayList<Content> tempList = new ArrayList<Content>();
                                            for (int i = 0; i < pageDetail.episodes.size(); i++) {
                                                if (!containsEpisode(newSeason.episodes, pageDetail.episodes.get(i))) {
                                                    tempList.add(pageDetail.episodes.get(i));
                                                }
                                            }
                                            // Stops paging when the server keeps returning known
                                            // episodes, e.g. totalAvailableContents is 50 but only
                                            // 45 distinct episodes ever come back.
                                            if (tempList.isEmpty()) {
                                                break;
                                            }
                                            // Appends at the end, keeping server order; the while
                                            // test then rechecks the new size.
                                            newSeason.episodes.addAll(newSeason.episodes.size(), tempList);
                                        } catch (Exception e) {
                                            break;
                                        }
                                    }
                                    return null;
                                }


                            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public final void onFailure(int httpCnx, byte[] bytes) {
                    }
                });
            }
        }

        @Override
        public final void onLoaded() {
            // Clears the season strip's indicator flag, then redraws both lists so the change
            // shows.
            EpisodeSeasonPanel.this.seasonAdapter.indicatorVisible = false;
            EpisodeSeasonPanel.this.seasonAdapter.notifyDataSetChanged();
            EpisodeSeasonPanel.this.episodesAdapter.notifyDataSetChanged();
        }

        @Override
        public final void onEpisodeClick(ShowDetail aContentDetail, int aEpisodeNumber) {
            // Reports the watch status with false before the player's content fields are replaced.
            EpisodeSeasonPanel.this.parentPanel.sendWatchStatus(false);
            PlayerFragment player = EpisodeSeasonPanel.this.parentPanel;
            player.contentDetail = aContentDetail;
            player.episodeNumber = aEpisodeNumber;
            // A detail that carries episodes goes through EpisodeLoadTask with the loading view
            // shown; one without episodes starts playback directly.
            if (player.contentDetail.episodes.size() > 0) {
                player.loadingView.setVisibility(View.VISIBLE);
                new PlayerFragment.EpisodeLoadTask(player).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                player.startPlayback();
            }
            // Keeps the list on the clicked episode; scrollToEpisode scrolls only if the shown
            // season has this season number.
            EpisodeSeasonPanel.this.scrollToEpisode(aContentDetail.informations.seasonNumber, aEpisodeNumber);
        }
    };
    SeasonSelectAdapter seasonAdapter;
    /**
     * Season number last chosen. It is set from season data in rebuildEpisodesAdapter and from the
     * strip in onSeasonNumber, and onPostExecute compares against it to discard stale loads.
     */
    int selectedSeason = 0;
    SwitchCompat episodeSwitch;
    final LinearLayoutManager seasonLayoutManager;
    /**
     * The ShowDetail currently listed; its episodes feed the adapter and its allSeasons supply the
     * page URLs used for season changes.
     */
    ShowDetail season;

    /**
     * Needs the inflated panel view that holds every id looked up here. It sets up both lists but
     * no adapters; bindSeason supplies those.
     */
    public EpisodeSeasonPanel(View view, PlayerFragment playerFragment) {
        this.parentPanel = playerFragment;
        this.episodesList = (RecyclerView) view.findViewById(R.id.recyclerView);
        this.episodesLayoutManager = new LinearLayoutManager(App.appContext, LinearLayoutManager.VERTICAL, false);
        this.episodesLayoutManager.setSmoothScrollbarEnabled(true);
        this.episodesList.setLayoutManager(this.episodesLayoutManager);
        this.episodesList.setVerticalScrollBarEnabled(true);
        this.episodesList.setHasFixedSize(true);
        this.seasonList = (RecyclerView) view.findViewById(R.id.recyclerViewSeason);
        this.seasonLayoutManager = new LinearLayoutManager(App.appContext, LinearLayoutManager.HORIZONTAL, false);
        this.seasonList.setLayoutManager(this.seasonLayoutManager);
        ((TextView) view.findViewById(R.id.textSeason)).setTypeface(CPlayFont.fontLight);
        this.seasonList.addItemDecoration(new RightSpacingDecoration(App.resources.getDimensionPixelSize(R.dimen.margin_normal)));
        // No animator on the season strip, so changes to the season items redraw without
        // animation.
        this.seasonList.setItemAnimator(null);
        this.synopsisText = (TextView) view.findViewById(R.id.textSynopsis);
        this.synopsisText.setTypeface(CPlayFont.fontLight);
        // deviceType 1 gets a synopsis of at most 3 lines; other types show up to 10.
        if (DeviceUtils.deviceType == 1) {
            this.synopsisText.setMaxLines(3);
        } else {
            this.synopsisText.setMaxLines(10);
        }
        TextView textView = (TextView) view.findViewById(R.id.episodesHeader);
        textView.setTypeface(CPlayFont.fontLight);
        TextView textView2 = (TextView) view.findViewById(R.id.episodesSummaryBtn);
        textView2.setTypeface(CPlayFont.fontBold);
        // The text button only flips the switch; saving and redrawing happen in the switch
        // listener below.
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EpisodeSeasonPanel.this.episodeSwitch.setChecked(!EpisodeSeasonPanel.this.episodeSwitch.isChecked());
            }
        });

        this.episodeSwitch = (SwitchCompat) view.findViewById(R.id.episodeSwitch);
        this.episodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // commit writes the preference synchronously, so the next bindSeason reads the
                // saved value.
                App.preferencesEditor.putBoolean("epSumSwitch", b);
                App.preferencesEditor.commit();
                if (EpisodeSeasonPanel.this.episodesList != null) {
                    // Puts the animator back, since rebuildEpisodesAdapter removes it, so the
                    // summary toggle animates.
                    EpisodeSeasonPanel.this.episodesList.setItemAnimator(EpisodeSeasonPanel.this.itemAnimator);
                }
                // Before the first adapter exists there is nothing to redraw. After that, every
                // row from 0 to the episode count is rebound with the new showSummary flag.
                if (EpisodeSeasonPanel.this.episodesAdapter != null) {
                    EpisodeSeasonPanel.this.episodesAdapter.showSummary = b;
                    EpisodeSeasonPanel.this.episodesAdapter.notifyItemRangeChanged(0, EpisodeSeasonPanel.this.season.episodes.size());
                }

            }
        });

        textView.setText(App.appContext.getString(R.string.episodes_summary));
        if (DeviceUtils.deviceType == 1) {
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches the pixel value returned by
            // getDimension.
            textView.setTextSize(0, App.resources.getDimension(R.dimen.textSizeNormal));
        }
    }

    /**
     * Only a detail with at least one episode is shown. An empty one stores season and contentUrl
     * but changes no view.
     */
    public final void bindSeason(ShowDetail showDetail, String contentUrl) {
        // season is set before setChecked, because a state change fires the switch listener, which
        // reads season.episodes.
        this.season = showDetail;
        this.contentUrl = contentUrl;
        if (showDetail.episodes.size() > 0) {
            this.episodeSwitch.setChecked(App.preferences.getBoolean("epSumSwitch", false));
            rebuildEpisodesAdapter();
            if (this.season.allSeasons.size() > 0) {
                ArrayList<Integer> arrayList = new ArrayList<>();
                int size = this.season.allSeasons.size();
                int selectedSeasonPos = 0;
                for (int i = 0; i < size; i++) {
                    arrayList.add(showDetail.allSeasons.get(i).seasonNumber);
                    // Compares the current season's number with the season numbers. If nothing
                    // matches, the first season is selected.
                    if (this.season.informations.seasonNumber == this.season.allSeasons.get(i).seasonNumber) {
                        selectedSeasonPos = i;
                    }
                }
                // The season strip is built on the first bind only. Later binds refresh the
                // episode list but keep the existing strip and synopsis.
                if (seasonAdapter == null) {
                    this.seasonAdapter = new SeasonSelectAdapter(selectedSeasonPos, this);
                    SeasonSelectAdapter adapter = this.seasonAdapter;
                    try {
                        // Items are filled before setAdapter, so the strip shows all season
                        // numbers at once. An error here leaves the strip empty but still
                        // attached.
                        adapter.items.addAll(0, arrayList);
                        adapter.notifyItemRangeInserted(0, arrayList.size());
                    } catch (Exception e) {
                    }
                    this.seasonList.setAdapter(this.seasonAdapter);
                    this.seasonAdapter.notifyDataSetChanged();
                    this.seasonLayoutManager.scrollToPositionWithOffset(this.seasonAdapter.selectedPosition, 0);
                    this.synopsisText.setText(this.season.informations.summary);
                }
            }
        }
    }

    /**
     * Replaces the episode adapter with one built from the current season. It copies the previous
     * adapter's selected season, selected episode and seasonSelected flag, so the highlight
     * survives the swap.
     */
    final void rebuildEpisodesAdapter() {
        // Cleared so the adapter swap does not animate; the switch listener installs it again.
        episodesList.setItemAnimator(null);
        selectedSeason = this.season.informations.seasonNumber;
        int selectedEpisode = 0;
        boolean isSeasonSelected = false;
        // This local shadows the field. The field gets the shown season's number, while the local
        // holds the season the old adapter had selected, which is used for the copy and the
        // scroll.
        int selectedSeason = 0;
        if (this.episodesAdapter != null) {
            selectedSeason = this.episodesAdapter.selectedSeason;
            selectedEpisode = this.episodesAdapter.selectedEpisode;
            isSeasonSelected = this.episodesAdapter.seasonSelected;
        }
        this.episodesAdapter = new SeasonEpisodeAdapter(this.season, this.contentUrl, adapterListener);
        this.episodesAdapter.selectedSeason = selectedSeason;
        this.episodesAdapter.selectedEpisode = selectedEpisode;
        this.episodesAdapter.seasonSelected = isSeasonSelected;

        this.episodesList.setAdapter(this.episodesAdapter);

        // Scrolls only when the old selection belongs to the season now shown; e.g. season 2,
        // episode 5 with season 2 displayed brings the row whose episodeNumber is 5 to the top.
        scrollToEpisode(selectedSeason, selectedEpisode);
    }

    /**
     * Linear search by contentId equality. A comparison that throws counts as no match, so a
     * tested item with a null contentId is never found.
     */
    static boolean containsEpisode(ArrayList<Content> list, Content aToTest) {
        int count = list.size();
        for (int i = 0; i < count; i++) {
            try {
                Content content = list.get(i);
                if (aToTest.contentId.equals(content.contentId)) {
                    return true;
                }
            } catch (Exception ex) {
            }
        }
        return false;
    }

    /**
     * Walks the adapter's episodes, finds the first one whose episodeNumber matches and scrolls it
     * to the top. If the shown season is not selectedSeason, nothing matches and the list stays
     * where it is.
     */
    final void scrollToEpisode(int selectedSeason, int selectedEpisode) {
        int size = this.episodesAdapter.getItemCount();
        for (int j = 0; j < size; j++) {
            if (this.season.informations.seasonNumber == selectedSeason && this.episodesAdapter.episodes.get(j).episodeNumber == selectedEpisode) {
                episodesLayoutManager.scrollToPositionWithOffset(j, 0);
                return;
            }
        }
    }
}
