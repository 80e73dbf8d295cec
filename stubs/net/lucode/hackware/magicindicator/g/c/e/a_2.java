// Stand-in for MagicIndicator's SimplePagerTitleView; fields a and b are the selected and the
// normal text colour.
package net.lucode.hackware.magicindicator.g.c.e;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.g.c.b.d_2;

/**
 * A centred one-line tab title that takes the selected colour when its page is selected and the
 * normal colour otherwise.
 */
public class a_2 extends TextView implements d_2 {

    protected int a;
    protected int b;

    public a_2(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);
    }

    public void setSelectedColor(int selectedColor) {
        a = selectedColor;
    }

    public void setNormalColor(int normalColor) {
        b = normalColor;
    }

    @Override
    public void d(int index, int totalCount) {
        setTextColor(a);
    }

    @Override
    public void e(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }

    @Override
    public void f(int index, int totalCount) {
        setTextColor(b);
    }

    @Override
    public void g(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }
}
