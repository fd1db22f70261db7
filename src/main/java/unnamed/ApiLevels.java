/*
 * Compares the running device's SDK level against a required minimum level.
 */
package unnamed;

import android.os.Build;

/**
 * Platform level checks.
 */
final class ApiLevels {

    private ApiLevels() {
    }

    static boolean isAtLeast(int level) {
        return Build.VERSION.SDK_INT >= level;
    }
}
