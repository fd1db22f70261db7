// Stand-in for the renamed image loader's RequestCreator (library not served here): what to load, how to size it, where to put it. The app calls it under readable and under short names; both lead to the same steps.
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ImageRequest {
    /** Changes a decoded bitmap before it is cached and shown, e.g. to crop it round. */
    public interface Transformation {
        Bitmap transform(Bitmap source);
    }

    final ImageLoader loader;
    final String url;
    int targetWidth;
    int targetHeight;
    boolean centerCrop;
    boolean fit;
    boolean noFade;
    Drawable placeholder;
    int placeholderResId;
    Drawable errorDrawable;
    boolean skipMemoryStore;
    int diskPolicyFlags;
    final List<Transformation> transformations = new ArrayList<>();
    /** Set by the caller for its avatar loads; only shown in the loader's log. */
    public boolean avatarMode;

    ImageRequest(ImageLoader loader, String url) {
        this.loader = loader;
        this.url = url;
    }

    public ImageRequest resize(int width, int height) {
        targetWidth = width;
        targetHeight = height;
        return this;
    }

    public ImageRequest override(int width, int height) {
        return resize(width, height);
    }

    public ImageRequest a(int width, int height) {
        return resize(width, height);
    }

    /** Sizes the image to the ImageView it goes into, once that view has a size. */
    public ImageRequest fit() {
        fit = true;
        return this;
    }

    /** Scales to cover the target size and crops the overflow evenly. */
    public ImageRequest centerCrop() {
        // Without a resize this stub crops nothing, while the real loader throws
        // IllegalStateException when such a request is loaded.
        centerCrop = true;
        return this;
    }

    public ImageRequest b() {
        return centerCrop();
    }

    /** Shows the image at once, without fading it in. */
    public ImageRequest a() {
        noFade = true;
        return this;
    }

    public ImageRequest placeholder(Drawable drawable) {
        placeholder = drawable;
        return this;
    }

    public ImageRequest a(Drawable drawable) {
        return placeholder(drawable);
    }

    /** Placeholder from a drawable or color resource. */
    public ImageRequest a(int resId) {
        placeholderResId = resId;
        return this;
    }

    public ImageRequest error(Drawable drawable) {
        errorDrawable = drawable;
        return this;
    }

    public ImageRequest b(Drawable drawable) {
        return error(drawable);
    }

    public ImageRequest transform(Transformation transformation) {
        transformations.add(transformation);
        return this;
    }

    public ImageRequest a(Transformation transformation) {
        return transform(transformation);
    }

    public ImageRequest memoryCachePolicy(MemoryCachePolicy policy) {
        skipMemoryStore |= policy == MemoryCachePolicy.NO_STORE;
        return this;
    }

    public ImageRequest a(MemoryCachePolicy policy) {
        return memoryCachePolicy(policy);
    }

    public ImageRequest diskCachePolicy(DiskCachePolicy policy) {
        diskPolicyFlags |= policy.index;
        return this;
    }

    public ImageRequest cachePolicy(DiskCachePolicy policy) {
        return diskCachePolicy(policy);
    }

    public ImageRequest diskCacheStrategy(DiskCachePolicy policy) {
        return diskCachePolicy(policy);
    }

    public ImageRequest a(DiskCachePolicy policy) {
        return diskCachePolicy(policy);
    }

    /** Loads on the calling thread (never the main one). Null for a null or empty URL. */
    public Bitmap get() throws IOException {
        // This stub has no main-thread check; the real get() throws IllegalStateException when
        // called on the main thread.
        return loader.loadNow(this, targetWidth, targetHeight, false);
    }

    public Bitmap getBitmap() throws IOException {
        return get();
    }

    public Bitmap c() throws IOException {
        return get();
    }

    /** Loads in the background and sets the result (or the error drawable) into the view on the main thread. */
    public void into(ImageView view, ImageLoadCallback callback) {
        loader.enqueue(this, view, callback, null);
    }

    public void a(ImageView view, ImageLoadCallback callback) {
        into(view, callback);
    }

    /** Loads in the background and hands the bitmap to the callback on the main thread. */
    public void into(BitmapCallback callback) {
        loader.enqueue(this, null, null, callback);
    }

    public void a(BitmapCallback callback) {
        into(callback);
    }

    String key(int width, int height) {
        StringBuilder sb = new StringBuilder(url).append('|').append(width).append('x').append(height);
        if (centerCrop) {
            sb.append("|crop");
        }
        for (Transformation transformation : transformations) {
            sb.append('|').append(transformation.getClass().getName());
        }
        return sb.toString();
    }
}
