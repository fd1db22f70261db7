/*
 * Requests a fresh pass token for the stored pass id through the SDK's no-cache token call. It
 * passes the response's error code and macro eligibility to PassSdkHelper's static listener, and
 * only logs a null response. The listener is read when the callback fires, so startSdk must have
 * set it by then.
 */
package unnamed;

import com.sysavex.canalplay.prod.application.App;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;

public final class TokenRefreshRunnable implements Runnable {
    @Override
    public final void run() {
        String pId = PassManager.getPassId(App.appContext);
        PassCallbackInterface.PassCallBackCreateToken cbForWebP= new PassCallbackInterface.PassCallBackCreateToken() {
            @Override
            public void callback(AuthResponse authResponse) {
                if (authResponse != null) {
                    authResponse.getUserData().getMicroEligibility();
                    // Requires a non-null listener and user data in the response; either being
                    // null throws inside the SDK callback.
                    PassSdkHelper.listener.onTokenRefreshed(authResponse.getErrorCode(), authResponse.getUserData().getMacroEligibility());
                    Logger.debug("createPassTokenNoCache response send calback onRefreshedListener ");
                } else {
                    Logger.debug("createPassTokenNoCache response is null");
                }
            }
        };
        PassManager.apiCreateTokenNoCache(App.appContext, pId, cbForWebP);
    }
}
