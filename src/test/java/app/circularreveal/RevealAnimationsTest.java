/*
 * Builds a CircularRevealFrameLayout in a running activity, animates its reveal radius from 0 to
 * 50 and checks the stored radius once the animation is done.
 */
package app.circularreveal;

import static org.junit.Assert.assertEquals;

import android.animation.Animator;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A reveal animator moves the layout's reveal circle to the end radius.
 */
@RunWith(RobolectricTestRunner.class)
public class RevealAnimationsTest {

    @Test
    public void aRevealAnimatorGrowsTheLayoutsCircle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CircularRevealFrameLayout layout = new CircularRevealFrameLayout(activity) {
        };
        activity.setContentView(layout);
        // The circle starts at (10, 10) with radius 0, which is the same centre the animator is
        // given.
        layout.setRevealInfo(new CircularRevealWidget.RevealInfo(10, 10, 0));
        Animator animator = RevealAnimations.createRevealAnimator(layout, 10, 10, 50);
        // With a zero duration the animator ends as soon as start returns, so the final radius can
        // be read with no looper stepping.
        animator.setDuration(0);
        animator.start();
        assertEquals(50, layout.getRevealInfo().radius, 0);
    }
}
