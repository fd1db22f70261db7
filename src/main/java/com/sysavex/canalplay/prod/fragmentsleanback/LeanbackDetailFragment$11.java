/*
 * Click handler for the free-trial button of the same dialog, which opens
 * LeanbackSubscriptionInAppActivity.
 */
package com.sysavex.canalplay.prod.fragmentsleanback;

import android.content.DialogInterface;
import android.content.Intent;

import com.sysavex.canalplay.prod.activitiesleanback.LeanbackSubscriptionInAppActivity;

final class LeanbackDetailFragment$11 implements DialogInterface.OnClickListener {
    final LeanbackDetailFragment fragment;

    LeanbackDetailFragment$11(LeanbackDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Unlike the connect button, this leaves the current activity open, so going back returns
        // to the detail screen.
        this.fragment.startActivity(new Intent(fragment.getActivity(), LeanbackSubscriptionInAppActivity.class));
    }
}
