package com.sysavex.canalplay.prod.activities;

import android.content.Intent;
import android.os.Bundle;

import fr.evrenex.cansso.sdkandroid.PassManager;

import unnamed.Logger;
import unnamed.PassSdkHelper;

/**
 * Signs the user in: opens the sign-in SDK's authentication view at once, hands its result to
 * PassSdkHelper (which restarts the app on a successful sign-in) and closes.
 */
public class ConnectActivity extends BaseMultiWindowActivity {

    private static final int PASS_REQUEST_CODE = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on the first creation. After a recreation the authentication view is already open,
        // and its result still comes back here.
        if (savedInstanceState == null) {
            Logger.debug("== ConnectActivity displayAuthenticationView ==");
            PassSdkHelper.initPassSdk();
            PassManager.displayAuthenticationView(this, null, PASS_REQUEST_CODE, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PASS_REQUEST_CODE) {
            PassSdkHelper.handleActivityResult(requestCode, resultCode, data, null);
        }
        // Closes on every result, including a cancelled sign-in and any other request code.
        finish();
    }
}
