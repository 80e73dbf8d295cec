/*
 * RecyclerView whose layout pass catches and drops any Exception thrown inside it, so a failure
 * there does not propagate up the view hierarchy.
 */
package com.privirio.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class SafeRecyclerView extends RecyclerView {

    public SafeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            super.onLayout(changed, l, t, r, b);
        } catch (Exception e) {
            // layout errors are ignored
        }
    }
}
