package com.sysavex.canalplay.prod.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.sysavex.canalplay.SplashScreenActivity;
import com.sysavex.canalplay.prod.R;

import unnamed.PassSdkHelper;
import unnamed.ProfilesFragment;

/**
 * Phone profile screen: the profile list (ProfilesFragment), with the creation or edition of one
 * profile (ManageProfileFragment) put above it on the back stack.
 */
public class ProfileActivity extends BaseNoCastActivity {

    /** False while no default profile is chosen: back does not leave the screen. */
    public boolean canFinish;

    /** Set while a profile is being edited: back returns to the list. */
    public boolean selectionPending;

    /** Set once a profile was saved: on leaving, the main screen authenticates the profile again. */
    public boolean shouldSignOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        canFinish = !TextUtils.isEmpty(PassSdkHelper.getDefaultProfileEncodedToken());

        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragmentContainer);
        setContentView(container);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, new ProfilesFragment()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (selectionPending) {
            selectionPending = false;
            super.onBackPressed();
        } else if (canFinish) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (shouldSignOut && isFinishing()) {
            try {
                SplashScreenActivity.getInstance().updateAuthLayout(true);
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }
}
