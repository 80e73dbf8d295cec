/*
 * Stores a reveal widget's circle, scrim colour and overlay for the view it was made with, and
 * paints them when that view calls draw. Each setter, and startReveal or stopReveal, invalidates
 * the view so the next pass picks up the change. draw paints nothing until startReveal has run and
 * a RevealInfo is set.
 */
package app.circularreveal;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Holds a reveal widget's state and draws the reveal: while it runs, the scrim colour and the
 * overlay drawable fill the reveal circle.
 */
public class CircularRevealDelegate {
    private final View view;
    private CircularRevealWidget.RevealInfo revealInfo;
    private int scrimColor;
    private Drawable overlayDrawable;
    /**
     * Set by startReveal and cleared by stopReveal; draw paints only while it is true.
     */
    private boolean revealing;

    public CircularRevealDelegate(View view) {
        this.view = view;
    }

    public void startReveal() {
        revealing = true;
        view.invalidate();
    }

    public void stopReveal() {
        revealing = false;
        view.invalidate();
    }

    public void setRevealInfo(CircularRevealWidget.RevealInfo revealInfo) {
        this.revealInfo = revealInfo;
        view.invalidate();
    }

    public CircularRevealWidget.RevealInfo getRevealInfo() {
        return revealInfo;
    }

    public void setCircularRevealScrimColor(int color) {
        scrimColor = color;
        view.invalidate();
    }

    public int getCircularRevealScrimColor() {
        return scrimColor;
    }

    public void setCircularRevealOverlayDrawable(Drawable drawable) {
        overlayDrawable = drawable;
        view.invalidate();
    }

    public Drawable getCircularRevealOverlayDrawable() {
        return overlayDrawable;
    }

    public void draw(Canvas canvas) {
        if (!revealing || revealInfo == null) {
            return;
        }
        // The path is built anew on each draw from the current RevealInfo, so an animator
        // replacing it frame by frame moves the circle.
        Path circle = new Path();
        circle.addCircle(revealInfo.centerX, revealInfo.centerY, revealInfo.radius, Path.Direction.CW);
        // The save and restoreToCount pair keeps the circular clip from reaching anything the view
        // draws after this call.
        int save = canvas.save();
        canvas.clipPath(circle);
        canvas.drawColor(scrimColor);
        if (overlayDrawable != null) {
            // The overlay is stretched to the whole view and the clip cuts it down: with center
            // (50, 50) and radius 20, only a disc 40 pixels across shows scrim and overlay.
            overlayDrawable.setBounds(0, 0, view.getWidth(), view.getHeight());
            overlayDrawable.draw(canvas);
        }
        canvas.restoreToCount(save);
    }

    /**
     * Only the reveal circle is drawn, so the view never covers its whole area.
     */
    public boolean isOpaque() {
        return false;
    }
}
