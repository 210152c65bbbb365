/*
 * Builds ready-configured view animations as static factories, so callers never change timings
 * themselves. The spin sets run two 90 ms phases. In the first phase opacity goes 1 → 0.5 while
 * one rotation runs 135° → 180°. In the second, opacity goes 0.5 → 1 while another rotation runs
 * 225° → 270°. The fades take 180 ms each. The caller starts each result on its view and gets
 * callbacks through the listener it passes in.
 */
package com.pelratia.bisphoneplus.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Contains a set of static {@link Animation} creating methods.
 */
public final class Animations {
    /**
     * Creates a spin in animation of two rotations and two alpha animations, the duration and offset are appropriately initialized.
     *
     * @param spinInAnimationListener {@link Animation.AnimationListener} set on the first rotation
     */
    public static AnimationSet createSpinInAnimation(Animation.AnimationListener spinInAnimationListener) {
        // Passing true makes the set's children share a single interpolator.
        AnimationSet spinInAnimationSet = new AnimationSet(true);

        // Runs from 0 to 90 ms. Fill-after holds alpha at 0.5 once it ends, until the second alpha
        // takes over.
        AlphaAnimation spinInAlphaAnimation1 = new AlphaAnimation(1.0F, 0.5F);
        spinInAlphaAnimation1.setStartOffset(0L);
        spinInAlphaAnimation1.setFillAfter(true);
        spinInAlphaAnimation1.setDuration(90L);

        // The 90 ms start offset makes this alpha begin exactly when the first one ends, giving
        // 180 ms in total. Fill-after keeps full opacity once the set finishes.
        AlphaAnimation spinInAlphaAnimation2 = new AlphaAnimation(0.5F, 1.0F);
        spinInAlphaAnimation2.setStartOffset(90L);
        spinInAlphaAnimation2.setFillAfter(true);
        spinInAlphaAnimation2.setDuration(90L);

        // Both pivots sit at half the view's own width and height, so it turns about its centre.
        // Angles are in degrees.
        RotateAnimation spinInRotateAnimation1 = new RotateAnimation(135.0F, 180.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        spinInRotateAnimation1.setStartOffset(0L);
        spinInRotateAnimation1.setDuration(90L);
        spinInRotateAnimation1.setInterpolator(new LinearInterpolator());
        // The listener is attached only to this first 90 ms rotation, not to the set, so its
        // callbacks follow that phase.
        spinInRotateAnimation1.setAnimationListener(spinInAnimationListener);

        // Starts at 90 ms, the same moment as the second alpha, and begins 45° past where the
        // first rotation stopped.
        RotateAnimation spinInRotateAnimation2 = new RotateAnimation(225.0F, 270.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        spinInRotateAnimation2.setStartOffset(90L);
        spinInRotateAnimation2.setDuration(90L);
        spinInRotateAnimation2.setInterpolator(new LinearInterpolator());

        // The two alphas are interleaved with the two rotations here. The spin-out set adds the
        // same four kinds of animation in a different order.
        spinInAnimationSet.addAnimation(spinInAlphaAnimation1);
        spinInAnimationSet.addAnimation(spinInRotateAnimation1);
        spinInAnimationSet.addAnimation(spinInRotateAnimation2);
        spinInAnimationSet.addAnimation(spinInAlphaAnimation2);

        return spinInAnimationSet;
    }

    /**
     * Creates a spin out animation of two rotations and two alpha animations, the duration and offset are appropriately initialized.
     *
     * @param spinOutAnimationListener {@link Animation.AnimationListener} set on the first rotation
     */
    public static AnimationSet createSpinOutAnimation(Animation.AnimationListener spinOutAnimationListener) {
        // Uses exactly the same angles, alphas, offsets and durations as the spin-in set. Only the
        // order in which children are added differs.
        AnimationSet spinOutAnimationSet = new AnimationSet(true);

        AlphaAnimation spinOutAlphaAnimation1 = new AlphaAnimation(1.0F, 0.5F);
        spinOutAlphaAnimation1.setStartOffset(0L);
        spinOutAlphaAnimation1.setFillAfter(true);
        spinOutAlphaAnimation1.setDuration(90L);

        AlphaAnimation spinOutAlphaAnimation2 = new AlphaAnimation(0.5F, 1.0F);
        spinOutAlphaAnimation2.setStartOffset(90L);
        spinOutAlphaAnimation2.setFillAfter(true);
        spinOutAlphaAnimation2.setDuration(90L);

        RotateAnimation spinOutRotateAnimation1 = new RotateAnimation(135.0F, 180.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        spinOutRotateAnimation1.setStartOffset(0L);
        spinOutRotateAnimation1.setDuration(90L);
        spinOutRotateAnimation1.setInterpolator(new LinearInterpolator());
        spinOutRotateAnimation1.setAnimationListener(spinOutAnimationListener);

        RotateAnimation spinOutRotateAnimation2 = new RotateAnimation(225.0F, 270.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        spinOutRotateAnimation2.setStartOffset(90L);
        spinOutRotateAnimation2.setDuration(90L);
        spinOutRotateAnimation2.setInterpolator(new LinearInterpolator());

        spinOutAnimationSet.addAnimation(spinOutAlphaAnimation1);
        // Here both alphas come first, then both rotations. The listener still sits on the first
        // rotation.
        spinOutAnimationSet.addAnimation(spinOutAlphaAnimation2);
        spinOutAnimationSet.addAnimation(spinOutRotateAnimation1);
        spinOutAnimationSet.addAnimation(spinOutRotateAnimation2);

        return spinOutAnimationSet;
    }

    /**
     * Creates a fade in animation with duration.
     */
    public static AlphaAnimation createFadeInAnimation() {
        // Starts at 10% opacity, not at zero. Fill-after keeps the view fully opaque after the 180
        // ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1F, 1.0F);
        alphaAnimation.setStartOffset(0L);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(180L);

        return alphaAnimation;
    }

    /**
     * Creates a fade out animation with duration.
     *
     * @param fadeOutAnimationListener a {@link Animation.AnimationListener} for the fade out.
     */
    public static AlphaAnimation createFadeOutAnimation(Animation.AnimationListener fadeOutAnimationListener) {
        // Fill-after leaves the view fully transparent but still in layout once it ends. The
        // listener is the caller's cue to act after the fade, for example to hide the view.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        alphaAnimation.setStartOffset(0L);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(180L);
        alphaAnimation.setAnimationListener(fadeOutAnimationListener);

        return alphaAnimation;
    }
}
