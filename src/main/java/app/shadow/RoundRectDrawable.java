/*
 * Wraps a drawable for a rounded rectangle with a shadow. Its static helpers compute how much
 * padding the shadow and the corners need on each side.
 */
package app.shadow;

import android.graphics.Rect;

import androidx.appcompat.graphics.drawable.DrawableWrapper;

public class RoundRectDrawable extends DrawableWrapper {

    /**
     * A corner arc's 45-degree point lies (1 - COS_45) * radius, about 0.293 * radius, in from
     * each straight edge.
     */
    static final double COS_45 = Math.cos(Math.toRadians(45));

    protected RoundRectDrawable() {
        super(null);
    }

    public float getRadius() {
        throw new NullPointerException();
    }

    public final void setShadowSize(float v) {
        throw new NullPointerException();
    }

    public void setCornerRadius(float v) {
        throw new NullPointerException();
    }

    @Override
    public boolean getPadding(Rect padding) {
        throw new NullPointerException();
    }

    public static float calculateVerticalPadding(float maxShadowSize, float cornerRadius,
                                                 boolean addPaddingForCorners) {
        if (addPaddingForCorners) {
            // Vertical padding uses 1.5 times the shadow size. With shadow 4 and radius 10 it is 6
            // + 2.93 = 8.93 with corner padding, or 6 without.
            return (float) (maxShadowSize * 1.5f + (1 - COS_45) * cornerRadius);
        } else {
            return maxShadowSize * 1.5f;
        }
    }

    public static float calculateHorizontalPadding(float maxShadowSize, float cornerRadius,
                                                   boolean addPaddingForCorners) {
        if (addPaddingForCorners) {
            // Horizontal padding uses the shadow size as is. The same inputs give 6.93 with corner
            // padding, or 4 without.
            return (float) (maxShadowSize + (1 - COS_45) * cornerRadius);
        } else {
            return maxShadowSize;
        }
    }

    public void setShadowAndCornerSize(float shadowSize, float cornerRadius) {
        throw new NullPointerException();
    }

}
