package app.circularreveal;

import android.animation.TypeEvaluator;
import android.graphics.drawable.Drawable;
import android.util.Property;

/**
 * A view that can be shown through a growing or shrinking circle: its reveal circle, a scrim
 * colour and an overlay drawn over it while the reveal runs.
 */
public interface CircularRevealWidget {

    void startReveal();

    void stopReveal();

    void setRevealInfo(RevealInfo revealInfo);

    RevealInfo getRevealInfo();

    void setCircularRevealScrimColor(int color);

    int getCircularRevealScrimColor();

    void setCircularRevealOverlayDrawable(Drawable drawable);

    /**
     * The circle that shows the view: its center and radius in the view's pixels.
     */
    class RevealInfo {
        /**
         * The fields are public and mutable. The evaluator always returns a new RevealInfo, so
         * animated values never share start or end.
         */
        public float centerX;
        public float centerY;
        public float radius;

        public RevealInfo(float centerX, float centerY, float radius) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
        }
    }

    /**
     * Lets an animator set the widget's reveal circle.
     */
    class RevealProperty extends Property<CircularRevealWidget, RevealInfo> {
        /**
         * Use with ObjectAnimator.ofObject(widget, REVEAL_INFO, RevealEvaluator.INSTANCE, start,
         * end) to animate the circle.
         */
        public static final Property<CircularRevealWidget, RevealInfo> REVEAL_INFO = new RevealProperty("revealInfo");

        private RevealProperty(String name) {
            // RevealInfo.class is the value type this Property reports to animators.
            super(RevealInfo.class, name);
        }

        @Override
        public RevealInfo get(CircularRevealWidget object) {
            return object.getRevealInfo();
        }

        @Override
        public void set(CircularRevealWidget object, RevealInfo value) {
            object.setRevealInfo(value);
        }
    }

    /**
     * Moves center and radius in step between two circles.
     */
    class RevealEvaluator implements TypeEvaluator<RevealInfo> {
        /**
         * Holds no state, so one shared instance serves every animator.
         */
        public static final TypeEvaluator<RevealInfo> INSTANCE = new RevealEvaluator();

        @Override
        public RevealInfo evaluate(float fraction, RevealInfo start, RevealInfo end) {
            // Linear in fraction. For example, at 0.5 between radius 0 and 200 the radius is 100,
            // and the center moves halfway the same way.
            return new RevealInfo(start.centerX + fraction * (end.centerX - start.centerX),
                    start.centerY + fraction * (end.centerY - start.centerY),
                    start.radius + fraction * (end.radius - start.radius));
        }
    }
}
