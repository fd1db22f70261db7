// Stand-in for the services library's cast media-route categories (renamed; not served here).
package unnamed;

public final class CastIntents {
    static final String CATEGORY_CAST = "unnamed.cast.CATEGORY_CAST";

    private CastIntents() {
    }

    /** The route category of cast devices that can run the given receiver application. */
    public static String categoryForCast(String applicationId) {
        if (applicationId == null) {
            throw new IllegalArgumentException("applicationId cannot be null");
        }
        return CATEGORY_CAST + "/" + applicationId;
    }
}
