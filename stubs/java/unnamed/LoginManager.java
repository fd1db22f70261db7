// Stand-in for the social sign-in SDK's LoginManager (SDK not served here). There is no sign-in service here: a login attempt is logged and reported to the app's callback as an error; nobody is ever signed in.
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collection;

public final class LoginManager {
    private static final String TAG = "LoginManager";
    private static LoginManager instance;

    /** The adapter made last with this manager; it gets the outcome of the next login attempt. */
    LoginCallbackAdapter pendingCallback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.i(TAG, "login asked with permissions " + permissions + ": no sign-in service available");
        final LoginCallbackAdapter adapter = pendingCallback;
        if (adapter != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adapter.onActivityResult(Activity.RESULT_FIRST_USER, null);
                }
            });
        }
    }

    boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Sign-in is not available"));
        }
        return true;
    }

    public void logOut() {
        Log.i(TAG, "log out: nobody is signed in");
    }
}
