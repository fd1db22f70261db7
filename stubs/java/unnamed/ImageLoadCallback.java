// Stand-in for the renamed image loader's view-load Callback (library not served here). The app's classes implement it under three pairs of method names; the loader calls each pair, so an implementation overrides the pair it uses.
package unnamed;

public interface ImageLoadCallback {
    default void onSuccess() {
    }

    default void onError() {
    }

    default void onImageReady() {
    }

    default void onImageError() {
    }

    /** Success. */
    default void a() {
    }

    /** Failure. */
    default void b() {
    }
}
