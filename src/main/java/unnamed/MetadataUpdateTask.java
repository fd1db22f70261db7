/*
 * Fetches the poster bitmap on a background thread. Back on the main thread, it fills a
 * media-metadata builder with the fragment's title, a fixed artist, the status icon and the
 * poster, then publishes it to the fragment's media session if one exists. preparePlayer starts it
 * on the thread pool after cancelling any earlier task, so a late result cannot replace newer
 * metadata.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadata;
import android.os.AsyncTask;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;

final class MetadataUpdateTask extends AsyncTask<Void, Void, Bitmap> {

    final PlayerFragment2 playerFragment;
    final MediaMetadata.Builder builder;

    MetadataUpdateTask(PlayerFragment2 player, MediaMetadata.Builder builder2) {
        playerFragment = player;
        builder = builder2;
    }

    @Override
    protected final Bitmap doInBackground(Void... voids) {

        return fetchBitmap();

    }

    @Override
    protected final void onPostExecute(Bitmap bitmap) {

        builder.putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, playerFragment.title);
        try {
            // The icon is optional: a failed lookup or a drawable that is not a BitmapDrawable is
            // swallowed, and the title, artist and art are still set.
            BitmapDrawable drawable = ((BitmapDrawable) App.resources.getDrawable(R.mipmap.ic_status));
            builder.putBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON, drawable.getBitmap());

        } catch (Exception e) {
        }
        builder.putString(MediaMetadata.METADATA_KEY_TITLE, playerFragment.title);
        builder.putString(MediaMetadata.METADATA_KEY_ARTIST, "StreamBox");
        builder.putBitmap(MediaMetadata.METADATA_KEY_ART, bitmap);
        if (playerFragment.mediaSession != null) {
            playerFragment.mediaSession.setMetadata(builder.build());
            Logger.debug("setMetadata");
        }

    }

    private Bitmap fetchBitmap() {
        Bitmap bitmap;

        try {
            // On an OutOfMemoryError the app image cache is cleared; any failure, that one
            // included, returns null as the art bitmap.
            bitmap = App.imageLoader.a(playerFragment.posterUrl).c();

        } catch (OutOfMemoryError err) {
            App.clearImageCache();
            bitmap = null;
        } catch (Exception err) {
            bitmap = null;
        }
        return bitmap;
    }

}
