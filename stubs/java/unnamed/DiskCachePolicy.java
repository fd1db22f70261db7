// Stand-in for the renamed image loader's network/disk cache policy (library not served here): flags passed to the Downloader.
package unnamed;

public enum DiskCachePolicy {
    /** The answer is not written to the HTTP disk cache. */
    NO_STORE(1 << 1);

    /** Bits a load's flags may hold: 1 skips reading the disk cache, 4 asks for the cache only. */
    static final int NO_CACHE_BIT = 1;
    static final int OFFLINE_BIT = 1 << 2;

    final int index;

    DiskCachePolicy(int index) {
        this.index = index;
    }

    public static boolean shouldReadFromDiskCache(int flags) {
        return (flags & NO_CACHE_BIT) == 0;
    }

    public static boolean shouldWriteToDiskCache(int flags) {
        return (flags & NO_STORE.index) == 0;
    }

    public static boolean isOfflineOnly(int flags) {
        return (flags & OFFLINE_BIT) != 0;
    }
}
