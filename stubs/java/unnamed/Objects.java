// Stand-in for the services library's object helpers (renamed; not served here).
package unnamed;

public final class Objects {
    private Objects() {
    }

    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
