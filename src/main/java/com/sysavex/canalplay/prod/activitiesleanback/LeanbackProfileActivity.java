package com.sysavex.canalplay.prod.activitiesleanback;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.sysavex.canalplay.LeanbackScreenActivity;
import com.sysavex.canalplay.prod.R;

import unnamed.PassSdkHelper;
import unnamed.ProfilesFragment2;

/**
 * TV profile screen: the profile list (ProfilesFragment2), with the creation or edition of one
 * profile (ManageProfileFragment2) put above it on the back stack.
 */
public class LeanbackProfileActivity extends FragmentActivity {

    /** False while no default profile is chosen: back does not leave the screen. */
    public boolean canFinish;

    /** Set while a profile is being created or edited: back returns to the list. */
    public boolean backClickPending;

    /** Set while the edited profile's name is locked, cleared when it can be typed. */
    public boolean manageMode;

    /** Set once a profile was saved: on leaving, the TV home is built again for it. */
    public boolean returnToSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        canFinish = !TextUtils.isEmpty(PassSdkHelper.getDefaultProfileEncodedToken());

        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragmentContainer);
        setContentView(container);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, new ProfilesFragment2()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (backClickPending) {
            backClickPending = false;
            super.onBackPressed();
        } else if (canFinish) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (returnToSplash && isFinishing()) {
            try {
                LeanbackScreenActivity.getInstance().reloadHome(true);
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }
}
