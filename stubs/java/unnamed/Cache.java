// Stand-in for the renamed HTTP client's disk Cache (library not served here): no client here is given one, so it holds nothing.
package unnamed;

public final class Cache {
}
