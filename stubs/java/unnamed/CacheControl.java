// Stand-in for the renamed HTTP client's CacheControl (library not served here): the Cache-Control directives of a request.
package unnamed;

public final class CacheControl {
    /** Answer from the cache only, however stale, never from the network. */
    public static final CacheControl FORCE_CACHE = new CacheControl(false, false, true);

    final boolean noCache;
    final boolean noStore;
    final boolean onlyIfCached;

    CacheControl(boolean noCache, boolean noStore, boolean onlyIfCached) {
        this.noCache = noCache;
        this.noStore = noStore;
        this.onlyIfCached = onlyIfCached;
    }

    /** The header value; empty when no directive is set. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (noCache) sb.append("no-cache, ");
        if (noStore) sb.append("no-store, ");
        if (onlyIfCached) sb.append("only-if-cached, max-stale=").append(Integer.MAX_VALUE).append(", ");
        return sb.length() == 0 ? "" : sb.substring(0, sb.length() - 2);
    }

    public static final class Builder {
        public boolean noCache;
        public boolean noStore;

        /**
         * Unlike the HTTP client's builder, this cannot set only-if-cached or ages.
         */
        public CacheControl build() {
            return new CacheControl(noCache, noStore, false);
        }
    }
}
