/*
 * Callbacks a host view gives a rounded-rect shadow: radius and compat-padding flag, and it takes
 * background and padding.
 */
package app.shadow;

import android.graphics.drawable.Drawable;

public interface RoundRectDelegate {

    public float getRadius();

    public boolean getUseCompatPadding();

    public void setBackground(Drawable wrapped);

    public void setPadding(int left, int top, int right, int bottom);

}
