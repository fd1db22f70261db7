package com.sysavex.canalplay.prod.activitiesleanback;

import com.sysavex.canalplay.prod.activities.ConnectActivity;

/**
 * TV sign-in: the phone's ConnectActivity as it is; PassSdkHelper restarts the TV home on a
 * successful sign-in.
 */
public class LeanbackPassLogin extends ConnectActivity {
}
