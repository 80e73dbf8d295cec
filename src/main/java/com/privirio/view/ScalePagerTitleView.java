/*
 * Pager tab title that grows from normalSize to selectedSize and shifts colour as its page comes
 * in, then reverses as the page goes out. Selection events change nothing, so the look follows
 * only enter and leave progress.
 */
package com.privirio.view;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class ScalePagerTitleView extends SimplePagerTitleView {
    protected float normalSize;
    protected float selectedSize;

    public ScalePagerTitleView(Context context) {
        super(context);
    }


    @Override
    public void onSelected(int index, int totalCount) {
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {  // 进入
        // Progress is scaled by 1.25 so the change completes at 80% of the scroll. For example,
        // 0.4 becomes 0.5, and 0.9 is clamped to 1.
        if(enterPercent <= 0.8) {
            enterPercent = 1.25f * enterPercent;
        }else{
            enterPercent = 1;
        }

        int color = ArgbEvaluatorHolder.eval(enterPercent, mNormalColor, mSelectedColor);
        float size = normalSize + (selectedSize - normalSize) * enterPercent;

        setTextSize(size);

        setTextColor(color);

    }

    @Override
    public void onDeselected(int index, int totalCount) {
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {  // 离开
        if(leavePercent <= 0.8) {
            leavePercent = 1.25f * leavePercent;
        }else{
            leavePercent = 1;
        }

        int color = ArgbEvaluatorHolder.eval(leavePercent, mSelectedColor, mNormalColor);
        float size = selectedSize - (selectedSize - normalSize) * leavePercent;

        setTextColor(color);

        setTextSize(size);
    }

    public float getNormalSize() {
        return normalSize;
    }

    public void setNormalSize(float normalSize) {
        // Applied at once so an idle tab shows this size before any scroll. selectedSize is used
        // only during transitions.
        setTextSize(normalSize);
        this.normalSize = normalSize;
    }

    public float getSelectedSize() {
        return selectedSize;
    }

    public void setSelectedSize(float selectedSize) {
        this.selectedSize = selectedSize;
    }
}
