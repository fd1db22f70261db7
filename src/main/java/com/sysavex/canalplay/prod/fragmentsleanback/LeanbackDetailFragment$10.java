/*
 * Click handler for the connect button of the connect-or-free-trial dialog that
 * LeanbackDetailFragment$16 builds: it opens LeanbackPassLogin and then finishes the activity that
 * hosts the fragment.
 */
package com.sysavex.canalplay.prod.fragmentsleanback;

import android.content.DialogInterface;
import android.content.Intent;

import com.sysavex.canalplay.prod.activitiesleanback.LeanbackPassLogin;

final class LeanbackDetailFragment$10 implements DialogInterface.OnClickListener {
    final LeanbackDetailFragment fragment;

    LeanbackDetailFragment$10(LeanbackDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.fragment.startActivity(new Intent(fragment.getActivity(), LeanbackPassLogin.class));
        try {
            // Finishing runs only after startActivity has asked for the login screen. Any
            // exception here, such as a null activity once the fragment is detached, is swallowed.
            this.fragment.getActivity().finish();
        } catch (Exception e) {
            // ignored
        }
    }
}
