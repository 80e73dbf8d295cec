// Stand-in for MagicIndicator's IPagerIndicator.
package net.lucode.hackware.magicindicator.g.c.b;

import android.view.View;

import java.util.List;

/**
 * The mark under the tabs; told where the pager stands (page plus the fraction scrolled toward
 * the next one) together with the title views it is drawn under.
 */
public interface c_2 {

    void onPositionChanged(int position, float positionOffset, List<View> titleViews);
}
