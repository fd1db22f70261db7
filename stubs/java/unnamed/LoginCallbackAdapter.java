// Stand-in for the social sign-in SDK's login result adapter (SDK not served here): hands a login result to the app's callback.
package unnamed;

import android.content.Intent;

public final class LoginCallbackAdapter {
    final LoginManager manager;
    final FacebookCallback<LoginResult> callback;

    public LoginCallbackAdapter(LoginManager manager, FacebookCallback<LoginResult> callback) {
        this.manager = manager;
        this.callback = callback;
        manager.pendingCallback = this;
    }

    boolean onActivityResult(int resultCode, Intent data) {
        return manager.onActivityResult(resultCode, data, callback);
    }
}
