// Stand-in for MagicIndicator's IPagerTitleView, under the names the code overrides:
// d = onSelected, e = onEnter, f = onDeselected, g = onLeave.
package net.lucode.hackware.magicindicator.g.c.b;

/**
 * A tab title. Enter and leave carry how far the pager has come toward (or gone from) this tab,
 * 0 to 1; selected and deselected follow the pager's selected page.
 */
public interface d_2 {

    void d(int index, int totalCount);

    void e(int index, int totalCount, float enterPercent, boolean leftToRight);

    void f(int index, int totalCount);

    void g(int index, int totalCount, float leavePercent, boolean leftToRight);
}
