// Stand-in for MagicIndicator's IPagerIndicator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

/**
 * The mark under the tabs; told where the pager stands (page plus the fraction scrolled toward
 * the next one) together with the title views it is drawn under.
 */
public interface IPagerIndicator {

    void onPositionChanged(int position, float positionOffset, List<View> titleViews);
}
