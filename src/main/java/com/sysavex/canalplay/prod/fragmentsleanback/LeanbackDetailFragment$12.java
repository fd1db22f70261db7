/*
 * Reloads one season of a series on a worker thread when an episode tab is clicked, then starts
 * the hero image request for the new season. doInBackground fetches the season page and replaces
 * detailData.showDetail, pageUrl and selectedIndex on the shared fragment state. onPostExecute
 * continues on the main thread only if that load got through, and its image result goes to
 * heroDetailsImageListener, which rebuilds every row of the screen.
 */
package com.sysavex.canalplay.prod.fragmentsleanback;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sysavex.canalplay.prod.application.App;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppStartup;
import unnamed.DeviceUtils;
import unnamed.Logger;
import unnamed.ShowDetail;
import unnamed.MemoryCachePolicy;

final class LeanbackDetailFragment$12 extends AsyncTask<Void, Void, Void> {
    final LeanbackDetailFragment fragment;
    /**
     * Index into showDetail.allSeasons. It is taken from the clicked position and written to
     * selectedIndex only after a successful parse.
     */
    final int seasonIndex;
    /**
     * Written on the worker thread and read in onPostExecute. AsyncTask orders these two steps, so
     * the flag is seen there without extra locking.
     */
    private boolean loaded;

    LeanbackDetailFragment$12(LeanbackDetailFragment fragment, int seasonIndex) {
        this.fragment = fragment;
        this.seasonIndex = seasonIndex;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        return loadSeason();
    }

    private Void loadSeason() {
        try {
            // Reads the season URL from the showDetail that is still current, so the index must
            // fit the allSeasons list loaded earlier.
            String seasonUrl = this.fragment.detailData.showDetail.allSeasons.get(this.seasonIndex).click.urlPage;
            // Always asks for the first page. With App.pageSizeSmall at 20, for example, the query
            // is "?get=20&from=0", and later pages come through LeanbackDetailFragment$6 and
            // pageUrl.
            seasonUrl = seasonUrl + ("?" + "get=" + App.pageSizeSmall + "&" + "from=" + 0);
            Logger.debug("setSeason: " + this.seasonIndex + " - " + seasonUrl);
            byte[] request = this.fragment.httpClient.request(true, seasonUrl, null, null, 1);
            JSONObject json = new JSONObject(new String(request));
            try {
                this.fragment.pageUrl = json.getJSONObject("currentPage").getString("URLPage");
            } catch (JSONException e) {
                // If the response has no currentPage URLPage, paging falls back to the URL of the
                // item the screen was opened with.
                this.fragment.pageUrl = this.fragment.detailItem.click.urlPage;
            }
            // The old detail is dropped before parsing. If the "detail" parse then throws,
            // showDetail keeps this new, partly filled object and loaded stays false.
            this.fragment.detailData.showDetail = new ShowDetail();
            ShowDetail.parse(this.fragment.detailData.showDetail, json.getJSONObject("detail"));
            this.fragment.detailData.selectedIndex = this.seasonIndex;
            this.loaded = true;
        } catch (Exception e2) {
            Logger.error("setSeason failed: " + this.seasonIndex + " - " + e2);
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        // A failed load leaves the image and rows as they were. A cancelled task never reaches
        // onPostExecute at all.
        if (!this.loaded) {
            return;
        }
        try {
            App.imageLoader.a(this.fragment.backgroundImage);
            try {
                // Worked example for a 1920x1080 screen: 1920/1.2 gives 1600 and 1080/1.2 gives
                // 900. Because 1600 is above 1280, the height becomes (900*1280/1600)/1.2 =
                // 720/1.2 = 600 and the width becomes 1066.
                int maxScreenSize = (int) (((float) DeviceUtils.getMaxScreenSize(App.appContext)) / 1.2f);
                int minScreenSize = (int) (((float) DeviceUtils.getMinScreenSize(App.appContext)) / 1.2f);
                if (maxScreenSize > 1280) {
                    minScreenSize = (int) ((minScreenSize * 1280 / maxScreenSize) / 1.2f);
                    maxScreenSize = 1066;
                }
                String imageUrl = this.fragment.detailData.showDetail.informations.urlImage169;
                if (!TextUtils.isEmpty(AppStartup.thumborUrl) && AppStartup.addThumborPrefix) {
                    imageUrl = AppStartup.thumborUrl.replace("{resolutionXY}", maxScreenSize + "x" + minScreenSize) + "/smart/" + imageUrl.replace("http://", "");
                }
                Logger.error(imageUrl + " " + maxScreenSize + "x" + minScreenSize);
                App.imageLoader.a(imageUrl).a(maxScreenSize, minScreenSize).a(new ColorDrawable(0)).b(new ColorDrawable(0)).a(MemoryCachePolicy.NO_STORE).a(this.fragment.heroDetailsImageListener);
            } catch (OutOfMemoryError e) {
                // Running out of memory while decoding empties the app image cache and otherwise
                // leaves the screen unchanged.
                App.clearImageCache();
            }
        } catch (Exception e2) {
        }
    }
}
