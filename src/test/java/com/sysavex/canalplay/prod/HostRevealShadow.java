package com.sysavex.canalplay.prod;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewAnimationUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host draws without a render thread, so a circular reveal (a render-thread animator) never
 * ends there; here it runs as a plain animator of the same timing, on the main looper.
 */
@Implements(ViewAnimationUtils.class)
public class HostRevealShadow {

    @Implementation
    protected static Animator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        // The view and centre are ignored; nothing binds this animator to the view. Its timing is
        // the ValueAnimator default unless the caller sets one.
        return ValueAnimator.ofFloat(startRadius, endRadius);
    }
}
