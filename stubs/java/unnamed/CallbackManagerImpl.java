// Stand-in for the social sign-in SDK's CallbackManager implementation (SDK not served here).
package unnamed;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {
    /**
     * The base is fixed here, while the real SDK takes it from its configurable callback request
     * code offset, so the request codes differ.
     */
    static final int REQUEST_CODE_BASE = 0xF100;

    public final Map<Integer, LoginCallbackAdapter> callbacks = new HashMap<>();

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        LoginCallbackAdapter callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    public enum RequestCodeOffset {
        Login;

        public int toRequestCode() {
            return REQUEST_CODE_BASE + ordinal();
        }
    }
}
