package com.sysavex.canalplay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.view.View;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.services.UpdateRecosService;

import unnamed.ViewAnimator;
import unnamed.AppRater;

final class LeanbackScreenActivity$4 extends AnimatorListenerAdapter {
   final LeanbackScreenActivity val$activity;
   final View val$view;

   LeanbackScreenActivity$4(LeanbackScreenActivity activity, View view) {
      this.val$activity = activity;
      this.val$view = view;
   }

   public final void onAnimationStart(Animator animator) {
      super.onAnimationStart(animator);
      this.val$view.setVisibility(View.VISIBLE);
   }

   /**
    * Swaps the startup screen for the main view once the intro animation finishes.
    */
   public final void onAnimationEnd(Animator animator) {
      super.onAnimationEnd(animator);
      this.val$activity.findViewById(R.id.startupLayout).setVisibility(View.GONE);
      this.val$activity.mainView.setVisibility(View.VISIBLE);
      ViewAnimator.fadeOut(this.val$activity.findViewById(R.id.startBackground), 300, 150);
      ViewAnimator.fadeIn(this.val$activity.findViewById(R.id.topShadow), 300, 150);
      // A failure while showing the rate dialog must not stop the service restart below.
      try {
         AppRater.showRateDialog(this.val$activity);
      } catch (Exception e) {
      }
      // Stopping first makes the service start fresh each time this animation ends.
      this.val$activity.stopService(new Intent(App.appContext, UpdateRecosService.class));
      this.val$activity.startService(new Intent(App.appContext, UpdateRecosService.class));
   }
}
