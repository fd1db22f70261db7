/*
 * Holds one reassignable callback that receives a boolean result.
 */
package unnamed;

import java.util.EventListener;

public final class ListenerHolder {
    public ResultListener listener;

    public interface ResultListener extends EventListener {

        void onResult(boolean value);
    }
}
