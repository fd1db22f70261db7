// Stand-in for the renamed image loader's LRU memory cache (library not served here): decoded bitmaps up to a byte budget.
package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class ImageMemoryCache {
    private final LruCache<String, Bitmap> cache;

    public ImageMemoryCache(int maxBytes) {
        cache = new LruCache<String, Bitmap>(Math.max(1, maxBytes)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getAllocationByteCount();
            }
        };
    }

    /** Bytes held now. */
    public int size() {
        return cache.size();
    }

    public void clear() {
        cache.evictAll();
    }

    Bitmap get(String key) {
        return cache.get(key);
    }

    void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }
}
