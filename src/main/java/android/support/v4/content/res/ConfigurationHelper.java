/*
 * Reports a Resources object's screen height, width and smallest width in dp, and its density in
 * dpi. The static initializer picks one nested implementation of interface a once, by API level,
 * and stores it in IMPL. Each public static method then forwards to one of a's four methods. d
 * extends c, which extends b, so each newer level overrides only the readings its Configuration
 * exposes and inherits the rest.
 */
package android.support.v4.content.res;

import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;

public final class ConfigurationHelper {
    /**
     * Assigned once in the static initializer, which runs before any public method can be called,
     * so callers always find it set.
     */
    private static a IMPL;

    /**
     * Chosen from API 17: it overrides only d, reading densityDpi from Configuration, and inherits
     * the three size readings from c.
     */
    static final class d extends c {
        d() {
        }

        public final int d(@NonNull Resources resources) {
            return resources.getConfiguration().densityDpi;
        }
    }

    /**
     * Chosen for API 13 to 16: it reads all three sizes straight from Configuration, while density
     * still comes from b's DisplayMetrics path.
     */
    static class c extends b {
        c() {
        }

        public final int a(@NonNull Resources resources) {
            return resources.getConfiguration().screenHeightDp;
        }

        public final int b(@NonNull Resources resources) {
            return resources.getConfiguration().screenWidthDp;
        }

        public final int c(@NonNull Resources resources) {
            return resources.getConfiguration().smallestScreenWidthDp;
        }
    }

    /**
     * Fallback for API levels below 13: sizes come from ConfigurationHelperGingerbread and density from
     * DisplayMetrics.
     */
    static class b implements a {
        b() {
        }

        public int a(@NonNull Resources resources) {
            return ConfigurationHelperGingerbread.getScreenHeightDp(resources);
        }

        public int b(@NonNull Resources resources) {
            return ConfigurationHelperGingerbread.getScreenWidthDp(resources);
        }

        public int c(@NonNull Resources resources) {
            // The smaller of the two sides does not depend on orientation, so 360x640 and 640x360
            // both give 360.
            return Math.min(ConfigurationHelperGingerbread.getScreenWidthDp(resources), ConfigurationHelperGingerbread.getScreenHeightDp(resources));
        }

        public int d(@NonNull Resources resources) {
            return resources.getDisplayMetrics().densityDpi;
        }
    }

    /**
     * Method letters map to height (a), width (b), smallest width (c) and density (d), matching
     * the public getters below.
     */
    interface a {
        int a(@NonNull Resources resources);

        int b(@NonNull Resources resources);

        int c(@NonNull Resources resources);

        int d(@NonNull Resources resources);
    }

    private ConfigurationHelper() {
    }

    public static int getScreenHeightDp(@NonNull Resources resources) {
        return IMPL.a(resources);
    }

    public static int getScreenWidthDp(@NonNull Resources resources) {
        return IMPL.b(resources);
    }

    public static int getSmallestScreenWidthDp(@NonNull Resources resources) {
        return IMPL.c(resources);
    }

    public static int getDensityDpi(@NonNull Resources resources) {
        return IMPL.d(resources);
    }

    // Pick the implementation matching the platform API level
    static {
        // Checked from newest to oldest, so SDK 15 falls through to c and SDK 10 to b.
        if (Build.VERSION.SDK_INT >= 17) {
            IMPL = new d();
        } else if (Build.VERSION.SDK_INT >= 13) {
            IMPL = new c();
        } else {
            IMPL = new b();
        }
    }
}
