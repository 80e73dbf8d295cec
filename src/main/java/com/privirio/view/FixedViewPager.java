/*
 * ViewPager whose swiping can be switched off with setPagingEnabled. While off, it neither
 * intercepts nor consumes touches, so they reach its children and the page stays put.
 */
package com.privirio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class FixedViewPager extends ViewPager {

    protected boolean pagingEnabled = true;

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (pagingEnabled) {
            // An IllegalArgumentException from the base touch handling is swallowed and reported
            // as not handled.
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException ez) {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pagingEnabled) {
            try {
                return super.onTouchEvent(ev);
            } catch (IllegalArgumentException ez) {
                return false;
            }
        }
        return false;
    }
}
