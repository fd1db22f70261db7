// Stand-in for the renamed image loader's memory cache policy (library not served here).
package unnamed;

public enum MemoryCachePolicy {
    /** The decoded bitmap is not kept in the memory cache. */
    NO_STORE
}
