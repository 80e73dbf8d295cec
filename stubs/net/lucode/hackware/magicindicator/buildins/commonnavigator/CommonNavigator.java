// Stand-in for MagicIndicator's CommonNavigator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tab titles with the indicator drawn over it. In adjust mode the titles share the width
 * equally; otherwise each is as wide as its text and the row starts at the left. Each title hears
 * how near the pager is to its page (enter as the pager comes toward it, leave as it goes away),
 * and selected/deselected when the pager settles.
 */
public class CommonNavigator extends FrameLayout {

    private CommonNavigatorAdapter adapter;
    private boolean adjustMode;

    private final LinearLayout titleContainer;
    private final List<View> titleViews = new ArrayList<>();
    private IPagerIndicator indicator;
    /** How selected each title is now, 0 to 1. */
    private float[] nearness = new float[0];
    private float lastPosition;
    private int scrolledPosition;
    private float scrolledOffset;

    public CommonNavigator(Context context) {
        super(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public void setScrollPivotX(float scrollPivotX) {
        // The pivot is where the current tab is kept while a too-wide row scrolls; this row never
        // scrolls (adjust mode fits it to the width), so there is nothing to keep.
    }

    /**
     * Only stored: titles are built in attach, so an adapter set after setNavigator shows nothing
     * here, unlike the library, which rebuilds an attached navigator.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
    }

    /** Builds the titles and the indicator from the adapter; called by MagicIndicator.setNavigator. */
    public void attach() {
        removeAllViews();
        titleContainer.removeAllViews();
        titleViews.clear();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View title = (View) adapter.getTitleView(getContext(), i);
            LinearLayout.LayoutParams lp = adjustMode
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            titleContainer.addView(title, lp);
            titleViews.add(title);
        }
        addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = adapter == null ? null : adapter.getIndicator(getContext());
        if (indicator != null) {
            addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        nearness = new float[count];
        for (int i = 0; i < count; i++) {
            nearness[i] = -1f;
        }
    }

    /** The pager stands at position, positionOffset of the way toward the next page. */
    public void onPageScrolled(int position, float positionOffset) {
        float current = position + positionOffset;
        boolean leftToRight = current >= lastPosition;
        int count = titleViews.size();
        for (int i = 0; i < count; i++) {
            float near = Math.max(0f, 1f - Math.abs(current - i));
            IPagerTitleView title = (IPagerTitleView) titleViews.get(i);
            boolean first = nearness[i] < 0f;
            if (first ? near == 1f : near > nearness[i]) {
                title.onEnter(i, count, near, leftToRight);
            } else if (first || near < nearness[i]) {
                title.onLeave(i, count, 1f - near, leftToRight);
            }
            nearness[i] = near;
        }
        lastPosition = current;
        scrolledPosition = position;
        scrolledOffset = positionOffset;
        if (indicator != null) {
            indicator.onPositionChanged(position, positionOffset, titleViews);
        }
    }

    public void onPageSelected(int position) {
        int count = titleViews.size();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) titleViews.get(i);
            if (i == position) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The titles have their places only now: the indicator is placed again under them.
        if (indicator != null) {
            indicator.onPositionChanged(scrolledPosition, scrolledOffset, titleViews);
        }
    }
}
