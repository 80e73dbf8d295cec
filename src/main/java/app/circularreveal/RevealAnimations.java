/*
 * Builds the animator that reveals a CircularRevealWidget and the listener that turns the widget's
 * reveal mode on for the length of the run. createRevealAnimator moves the widget's RevealInfo
 * toward a target center and radius, and on Lollipop and later pairs that with the platform
 * circular reveal clip. createRevealListener calls startReveal when an animation starts and
 * stopReveal when it ends, so adding it to that animator keeps reveal mode on only while the
 * animation runs.
 */
package app.circularreveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

public final class RevealAnimations {

    public static Animator createRevealAnimator(CircularRevealWidget target, float fromCenterX, float fromCenterY,
            float maxRadius) {
        // Only the end value is given, so ObjectAnimator reads the start value from the widget's
        // current RevealInfo.
        Animator translateAnim = ObjectAnimator.ofObject(target,
                CircularRevealWidget.RevealProperty.REVEAL_INFO, CircularRevealWidget.RevealEvaluator.INSTANCE,
                new CircularRevealWidget.RevealInfo(fromCenterX, fromCenterY, maxRadius));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CircularRevealWidget.RevealInfo initRevealInfo = target.getRevealInfo();
            if (initRevealInfo == null) {
                throw new IllegalStateException(
                        "Caller must set a non-null RevealInfo before calling this.");
            }
            float initRadius = initRevealInfo.radius;
            // The center is truncated to int, so 120.7 becomes 120. The clip grows from the
            // current radius to maxRadius.
            Animator revealAnim = ViewAnimationUtils
                    .createCircularReveal((View) target,
                            (int) fromCenterX, (int) fromCenterY, initRadius, maxRadius);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(translateAnim, revealAnim);
            return set;
        } else {
            return translateAnim;
        }
    }

    public static Animator.AnimatorListener createRevealListener(final CircularRevealWidget target) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                target.startReveal();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                target.stopReveal();
            }
        };
    }
}
