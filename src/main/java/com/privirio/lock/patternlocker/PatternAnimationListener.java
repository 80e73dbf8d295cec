/*
 * Abstract base for value-animator update listeners; it declares no members itself.
 */
package com.privirio.lock.patternlocker;

import android.animation.ValueAnimator;

abstract class PatternAnimationListener implements ValueAnimator.AnimatorUpdateListener {
}
