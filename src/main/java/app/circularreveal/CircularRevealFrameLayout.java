/*
 * A FrameLayout that can be revealed in a circle by passing all reveal state and drawing to a
 * CircularRevealDelegate built around it. The delegate keeps the RevealInfo, the scrim color and
 * the overlay drawable, and the widget's setters and getters forward to it. startReveal and
 * stopReveal bracket an animation, and draw lets the delegate paint after the normal layout
 * drawing.
 */
package app.circularreveal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

public class CircularRevealFrameLayout extends FrameLayout implements CircularRevealWidget {

    /**
     * Assigned only after super(context) returns, so it is null while the FrameLayout constructor
     * runs. draw and isOpaque check for that case; the forwarding methods do not, so they need a
     * fully built view.
     */
    private CircularRevealDelegate delegate;

    protected CircularRevealFrameLayout(Context context) {
        super(context);
        delegate = new CircularRevealDelegate(this);
    }

    /**
     * With a delegate, the delegate draws its reveal over what super.draw drew.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (delegate != null) {
            delegate.draw(canvas);
        }
    }

    @Override
    public void setRevealInfo(RevealInfo revealInfo) {
        delegate.setRevealInfo(revealInfo);
    }

    @Override
    public RevealInfo getRevealInfo() {
        return delegate.getRevealInfo();
    }

    @Override
    public void setCircularRevealScrimColor(int color) {
        delegate.setCircularRevealScrimColor(color);
    }

    @Override
    public void setCircularRevealOverlayDrawable(Drawable drawable) {
        delegate.setCircularRevealOverlayDrawable(drawable);
    }

    @Override
    public int getCircularRevealScrimColor() {
        return delegate.getCircularRevealScrimColor();
    }

    public Drawable getCircularRevealOverlayDrawable() {
        return delegate.getCircularRevealOverlayDrawable();
    }

    @Override
    public void startReveal() {
        delegate.startReveal();
    }

    @Override
    public void stopReveal() {
        delegate.stopReveal();
    }

    @Override
    public boolean isOpaque() {
        if (delegate != null) return delegate.isOpaque();
        return super.isOpaque();
    }
}
