// Stand-in for the renamed image loader's bitmap Target (library not served here). The app's classes implement it under several method names; the loader calls every name, so an implementation overrides the ones it uses.
package unnamed;

import android.graphics.Bitmap;

public interface BitmapCallback {
    default void onBitmapLoaded(Bitmap bitmap) {
    }

    default void onLoaded(Bitmap bitmap) {
    }

    default void onBitmapReady(Bitmap bitmap) {
    }

    /** Loaded. */
    default void a(Bitmap bitmap) {
    }

    default void onBitmapFailed() {
    }

    default void onFailed() {
    }

    default void onError() {
    }

    /** The load gave no bitmap. */
    default void onBitmapCleared() {
    }

    /** Failed. */
    default void a() {
    }
}
