// Stand-in for the social sign-in SDK's CallbackManager (SDK not served here): routes activity results to the SDK.
package unnamed;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
