// Stand-in for MagicIndicator's CommonNavigatorAdapter, under the names the code overrides:
// a = getCount, b = getIndicator, c = getTitleView.
package net.lucode.hackware.magicindicator.g.c.b;

import android.content.Context;

/**
 * Supplies the navigator's tabs: how many, the indicator drawn under them and each tab's title
 * view. Both returned objects must be Views.
 */
public abstract class a_2 {

    public abstract int a();

    public abstract c_2 b(Context context);

    public abstract d_2 c(Context context, int index);
}
