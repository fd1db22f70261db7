package com.sysavex.canalplay.prod.activitiesleanback;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.sysavex.canalplay.prod.R;

import unnamed.AccountFragment;

/**
 * TV account screen ("Mon compte"): who is signed in, the subscription, sign in or out.
 */
public class LeanbackMonCompte extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragmentContainer);
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, new AccountFragment()).commit();
        }
    }
}
