/*
 * Queries the search suggestion provider and the images provider through a ContentResolver, by
 * their content URIs. The backend is started before each test and stopped after it, because the
 * providers' titles and images come from its BASE. The size helper reads an image stream as it is
 * filled and decodes it to report the width and height, or "none". Native graphics mode makes
 * BitmapFactory really decode the bytes, so the reported sizes are the image's own.
 */
package com.sysavex.canalplay.prod;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/** The system search providers, asked through a ContentResolver as other processes ask them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchProvidersTest {

    private ContentResolver resolver;

    @Before
    public void startBackend() throws Exception {
        // Started before the resolver is taken, so the providers' first requests find the server
        // up.
        BackendServer.start();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void searchProviderAnswersARowPerMatchingTitleFromThreeLetters() throws Exception {
        Uri uri = Uri.parse("content://com.sysavex.canalplay.prod.search/search_suggest_query");
        // The query text goes in as the selection argument; "soupi" matches "Soupière" regardless
        // of case and inside the word.
        try (Cursor rows = resolver.query(uri, null, " ?", new String[]{"soupi"}, null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("Un Chat dans la Soupière", rows.getString(rows.getColumnIndexOrThrow("suggest_text_1")));
            assertEquals("detailPage", rows.getString(rows.getColumnIndexOrThrow("suggest_intent_action")));
            // The intent data is a JSON object whose contentID names the matched title.
            assertEquals("f03", new JSONObject(rows.getString(rows.getColumnIndexOrThrow("suggest_intent_data"))).getString("contentID"));
        }
        try (Cursor rows = resolver.query(uri, null, " ?", new String[]{"so"}, null)) {
            // Two letters are below the three-letter minimum, so the provider answers no rows.
            assertEquals(0, rows.getCount());
        }
    }

    @Test
    public void imagesProviderOpensTheAskedImageAtItsSize() throws Exception {
        String image = BackendServer.BASE + "images/blue_p.png";
        // The plain image path gives 270x360, and the mediarouter path gives the same image at a
        // third of each side, 90x120.
        assertEquals("270x360", size("content://com.sysavex.canalplay.prod.images/image/" + image));
        assertEquals("90x120", size("content://com.sysavex.canalplay.prod.images/image_mediarouter/" + image));
        // An image the server does not have never decodes, so the loop runs out and returns
        // "none".
        assertEquals("none", size("content://com.sysavex.canalplay.prod.images/image/" + BackendServer.BASE + "images/none.png"));
    }

    private String size(String uri) throws Exception {
        // The host's pipe is a file that the provider's thread fills while this reads it: read on until
        // the image decodes or time is up. Left open: the host closes a pipe only with java.io opened to it.
        InputStream in = resolver.openInputStream(Uri.parse(uri));
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        Bitmap bitmap = null;
        // At most 40 rounds of 50 ms, about 2 seconds, ending early on the first successful
        // decode.
        for (int i = 0; i < 40 && bitmap == null; i++) {
            Thread.sleep(50);
            data.write(in.readAllBytes());
            // All bytes gathered so far are decoded each time; an incomplete image decodes to null
            // and the loop reads on.
            bitmap = BitmapFactory.decodeByteArray(data.toByteArray(), 0, data.size());
        }
        return bitmap == null ? "none" : bitmap.getWidth() + "x" + bitmap.getHeight();
    }
}
