package com.sysavex.canalplay.prod.activitiesleanback;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import fr.evrenex.cansso.sdkandroid.PassManager;

import unnamed.Logger;
import unnamed.PassSdkHelper;

/**
 * TV sign-in: opens the sign-in SDK's authentication view at once, hands its result to
 * PassSdkHelper (which restarts the TV home on a successful sign-in) and closes.
 */
public class LeanbackPassLogin extends FragmentActivity {

    private static final int PASS_REQUEST_CODE = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Logger.debug("== LeanbackPassLogin displayAuthenticationView ==");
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
        finish();
    }
}
