/*
 * Backs TV global search on API 21 and up with two services: query turns typed words into a
 * suggestion cursor built from a remote search request, and openFile streams recommendation images
 * through a pipe filled by RecoImageStreamThread. Each suggestion row points its card image at the
 * images provider's tvsearch path and carries the raw content JSON as intent data. searchCursor is
 * synchronized because fillSearchRows replaces the shared cursor field before it is returned.
 * getType reports matching MIME types for both URI families.
 */
package com.sysavex.canalplay.prod.providers;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AuthManager;
import unnamed.Content;
import unnamed.Logger;
import unnamed.HttpRequester;

@TargetApi(21)
public class LeanbackSearchProvider extends ContentProvider {

    // search suggestions
    private final HttpRequester requestHelper = new HttpRequester();
    /**
     * Column order must match the row arrays built in fillSearchRows, which supply one value per
     * column in this same order.
     */
    private final String[] columns = {
            "_id",
            SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE, // 2 - image uri of the search result
            SearchManager.SUGGEST_COLUMN_TEXT_1,  // 3 - first line Text. Ex: Program Title
            SearchManager.SUGGEST_COLUMN_DURATION, // 4 - Optional
            SearchManager.SUGGEST_COLUMN_CONTENT_TYPE, // 5 - Type of content. Ex: video

            SearchManager.SUGGEST_COLUMN_INTENT_ACTION, // 6 - intent action
            SearchManager.SUGGEST_COLUMN_INTENT_DATA, // 7 - Used to create intent action when user clicks on the suggestion
    };
    private MatrixCursor cursor;

    @Override
    public boolean onCreate() {
        // Initial capacity 10; this empty cursor is replaced by the first search.
        this.cursor = new MatrixCursor(this.columns, 10);
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ParcelFileDescriptor parcelFileDescriptor = null;
        if (uri != null) {
            Logger.debug("Uri openFile: " + uri.toString());
            // Only recommendation URIs get a stream; any other URI returns null.
            if (uri.toString().contains("content://com.sysavex.canalplay.prod.leanback/reco/")) {
                ParcelFileDescriptor[] pipe = null;
                try {
                    pipe = ParcelFileDescriptor.createPipe();
                    // The write end is wrapped so that closing it in the thread closes the
                    // descriptor and signals end of stream to the reader holding pipe[0].
                    new RecoImageStreamThread(uri.toString(),
                            new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1])).start();
                } catch (IOException e) {
                    getClass().getSimpleName();
                    throw new FileNotFoundException("Could not open pipe for: " + uri.toString());
                }
                parcelFileDescriptor = pipe[0];
            }
        }
        return parcelFileDescriptor;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // Only the first selection argument, the typed words, is used; a null selectionArgs or any
        // other URI yields a null cursor.
        if (uri != null && uri.toString().contains("search_suggest_query")) {
            if (selectionArgs != null) {
                Logger.debug("Uri query words : " + selectionArgs[0] + " len: " + selectionArgs.length);
                cursor = searchCursor(selectionArgs[0]);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        final String type;
        if (uri == null) {
            type = null;
        } else {
            // Recommendation images are checked first, then suggestion queries; anything else has
            // no type.
            if (uri.toString().contains("content://com.sysavex.canalplay.prod.leanback/reco/")) {
                type = "image/*";
            } else {
                if (uri.toString().contains("search_suggest_query")) {
                    type = SearchManager.SUGGEST_MIME_TYPE;
                } else {
                    type = null;
                }
            }
        }
        return type;
    }

    @Nullable @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Synchronized so concurrent queries cannot interleave rebuilding and reading this.cursor; if
     * building throws a runtime exception the caller gets null.
     */
    private synchronized Cursor searchCursor(final String words) {
        Logger.debug("Uri query words : " + words + " len: " + words.length());
        MatrixCursor matrixCursor = null;
        try {
            fillSearchRows(words);
            matrixCursor = this.cursor;
        } catch (Exception ignored) {
        }
        return matrixCursor;
    }

    private void fillSearchRows(final String words) {
        // A fresh cursor per call, so rows never accumulate across searches; it stays empty for
        // null input or fewer than three characters.
        this.cursor = new MatrixCursor(this.columns);
        String query = words;
        if (!TextUtils.isEmpty(query) && query.length() >= 3) {
            // Spaces become '+' before encoding, so the encoder turns them into %2B; for example
            // "le chat" becomes "le+chat" and then "le%2Bchat".
            String formatWords = query.replace(" ", "+");
            try {
                query = URLEncoder.encode(formatWords, "UTF-8");
            } catch (Exception e2) {
                // If encoding fails, the plus-joined words are used unencoded.
                query = formatWords;
            }
            // Asks for the first 50 results from offset 0, with the auth token as a path segment
            // before the query.
            final String searchUrl = App.baseUrl + App.resources.getString(R.string.spideo_path) + App.resources.getString(R.string.spideo_search) + AuthManager.token + '/' + query + "?get=50&from=0";
            Logger.debug("== searchUrl ==> " + searchUrl);
            final byte[] datas = HttpRequester.request(true, searchUrl, null, null, 1);
            if (datas != null && datas.length > 0) {
                try {
                    final JSONObject reader = new JSONObject(new String(datas));
                    // Results come grouped in "strates", each with a "contents" array; all strates
                    // are flattened into one list of rows.
                    final JSONArray strates = reader.getJSONArray("strates");
                    final int strateCount = strates.length();
                    if (strateCount > 1) {
                        Logger.debug("== searchUrl ==> ###!! " + strateCount + " strates in search result !!###");
                    }
                    // A malformed entry raises JSONException, which stops both loops but keeps the
                    // rows already added.
                    for (int i = 0; i < strateCount; ++i) {
                        final JSONArray jsonArray = strates.getJSONObject(i).getJSONArray("contents");
                        final int size = jsonArray.length();
                        for (int j = 0; j < size; ++j) {
                            final Content content = new Content();
                            Content.parse(content, jsonArray.getJSONObject(j));
                            Logger.debug("URLImage==> " + content.urlImage);
                            // The row count before adding becomes _id, giving ids 0, 1, 2 in
                            // insertion order.
                            int length = this.cursor.getCount();
                            String title = content.title;
                            if (!TextUtils.isEmpty(title)) {
                                // Removes every occurrence of "null " from the title, so "null
                                // Episode 2" becomes "Episode 2".
                                title = content.title.replace("null ", "");
                            }
                            this.cursor.addRow(new Object[]{
                                    length,
                                    "content://com.sysavex.canalplay.prod.images/image_tvsearch/" + content.urlImage,
                                    title,
                                    Integer.valueOf(0),
                                    "video/*",
                                    "from_tv_global_search",
                                    jsonArray.getJSONObject(j).toString()
                            });
                        }
                    }
                } catch (JSONException ignored) {
                }
            }
        }
    }

    static final class RecoImageStreamThread extends Thread {
        final String imagePath;
        final OutputStream output;
        Bitmap bitmap;

        /**
         * Strips the recommendation prefix; what remains is passed to the image loader as the
         * image path.
         */
        RecoImageStreamThread(String url, OutputStream outputStream) {
            this.output = outputStream;
            this.imagePath = url.replace("content://com.sysavex.canalplay.prod.leanback/reco/", "");
        }

        /**
         * Any exception, including a null bitmap, is swallowed; the output stream is always closed
         * so the reader sees end of stream; only an OutOfMemoryError clears the cache.
         */
        @Override
        public final void run() {
            final byte[] buf = new byte[8192];
            try {
                try {
                    this.bitmap = App.imageLoader.a(this.imagePath).c();
                    final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    // Fixed WEBP quality 80; the whole image is compressed in memory, then copied
                    // into the pipe in chunks of up to 8192 bytes.
                    this.bitmap.compress(Bitmap.CompressFormat.WEBP, 80, outStream);
                    final InputStream inStream = new ByteArrayInputStream(outStream.toByteArray());
                    while (true) {
                        int len = inStream.read(buf);
                        if (len <= 0) {
                            break;
                        }
                        this.output.write(buf, 0, len);
                    }
                    inStream.close();
                    this.output.flush();
                    this.output.close();
                    this.bitmap.recycle();
                    System.gc();
                } catch (Exception ee) {
                }
            } catch (OutOfMemoryError e2) {
                App.clearImageCache();
            } finally {
                try {
                    this.output.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
