// Stand-in for a third-party library's start-up hook (library not served here): nothing to set up, so it logs.
package unnamed;

import android.content.Context;
import android.util.Log;

public final class LibraryInitializer {
    private LibraryInitializer() {
    }

    public static void init(Context context) {
        Log.i("LibraryInitializer", "initialized for " + context.getPackageName());
    }
}
