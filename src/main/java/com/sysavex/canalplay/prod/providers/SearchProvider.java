/*
 * Supplies the phone search box with suggestions by running the same remote content search as the
 * TV provider, but with up to 15 results, skipping disabled contents and logging analytics. query
 * accepts only suggestion-query URIs, rebuilds the shared cursor inside a lock and returns it;
 * each row's intent action comes from the content's click template and its intent data is the raw
 * content JSON.
 */
package com.sysavex.canalplay.prod.providers;

import android.app.SearchManager;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AuthManager;
import unnamed.Analytics;
import unnamed.Content;
import unnamed.Logger;
import unnamed.HttpRequester;

public class SearchProvider extends SearchRecentSuggestionsProvider {

    // search suggestions
    private final HttpRequester requestHelper = new HttpRequester();
    private final String[] columns = {
            "_id",
            SearchManager.SUGGEST_COLUMN_TEXT_1,  // first line Text. Ex: Program Title
            SearchManager.SUGGEST_COLUMN_INTENT_ACTION, // intent action
            SearchManager.SUGGEST_COLUMN_INTENT_DATA, // Used to create intent action when user clicks on the suggestion
    };
    private MatrixCursor cursor;

    @Override
    public boolean onCreate() {
        this.cursor = new MatrixCursor(this.columns, 10);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only suggestion-query URIs are answered, using the first selection argument; everything
        // else returns null without delegating to the superclass.
        if (uri != null && uri.toString().contains(SearchManager.SUGGEST_URI_PATH_QUERY)) {
            if (selectionArgs != null)
                return searchCursor(selectionArgs[0]);
        }
        return null;
    }

    private Cursor searchCursor(final String words) {
        Logger.debug("Uri query words : " + words + " len: " + words.length());
        MatrixCursor matrixCursor = null;
        try {
            // The lock covers both rebuilding and reading the cursor, so two queries cannot swap
            // this.cursor between the steps; a runtime exception returns null.
            synchronized (this) {
                fillSearchRows(words);
                matrixCursor = this.cursor;
            }
        } catch (Exception ignored) {
        }
        return matrixCursor;
    }

    private void fillSearchRows(final String words) {
        this.cursor = new MatrixCursor(this.columns);
        String query = words;
        // Queries under three characters leave the new cursor empty; longer ones are joined with
        // '+' and URL-encoded, so "a b c" becomes "a%2Bb%2Bc".
        if (!TextUtils.isEmpty(query) && query.length() >= 3) {
            String formatWords = query.replace(" ", "+");
            try {
                query = URLEncoder.encode(formatWords, "UTF-8");
            } catch (Exception e2) {
                query = formatWords;
            }
            // Requests the first 15 results from offset 0.
            final String searchUrl = App.baseUrl + App.resources.getString(R.string.spideo_path) + App.resources.getString(R.string.spideo_search) + AuthManager.token + '/' + query + "?get=15&from=0";
            Logger.debug("== searchUrl ==> " + searchUrl);
            final byte[] datas = HttpRequester.request(true, searchUrl, null, null, 1);
            if (datas != null && datas.length > 0) {
                try {
                    final JSONObject reader = new JSONObject(new String(datas));
                    final JSONArray strates = reader.getJSONArray("strates");
                    final int strateCount = strates.length();
                    if (strateCount > 1) {
                        Logger.debug("== searchUrl ==> ###!! " + strateCount + " strates in search result !!###");
                        // The screen event is sent only when the response has more than one
                        // strate.
                        Analytics.trackScreen("Recherche", "Mot cle", "R\u00e9sultats", null);
                    }
                    for (int i = 0; i < strateCount; ++i) {
                        final JSONArray jsonArray = strates.getJSONObject(i).getJSONArray("contents");
                        final int size = jsonArray.length();
                        for (int j = 0; j < size; ++j) {
                            final Content content = new Content();
                            Content.parse(content, jsonArray.getJSONObject(j));
                            Logger.debug("URLImage==> " + content.urlImage);
                            // _id is taken from the row count before adding, so skipped disabled
                            // contents leave no gaps in the ids.
                            int length = this.cursor.getCount();
                            String title = content.title;
                            if (!TextUtils.isEmpty(title))
                                title = content.title.replace("null ", "");
                            if (!content.disabled)
                                this.cursor.addRow(new Object[]{
                                        length,
                                        title,
                                        content.click.displayTemplate,
                                        jsonArray.getJSONObject(j).toString()
                                });
                        }
                        try {
                            // Reported per strate with the number of contents it holds, disabled
                            // ones included; a failure here does not stop the search.
                            Analytics.trackProperty("prop2", String.valueOf(size));
                        } catch (Exception ignored) {
                        }
                    }
                    // Sent once after all strates parse; a JSONException skips it and keeps the
                    // rows added so far.
                    Analytics.trackEvent("event1");
                } catch (JSONException ignored) {
                }
            }
        }
    }
}
