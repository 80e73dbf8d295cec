// Stand-in for MagicIndicator's ArgbEvaluatorHolder.
package net.lucode.hackware.magicindicator.buildins;

/**
 * Blends two ARGB colours.
 */
public class ArgbEvaluatorHolder {

    /** The colour a fraction of the way from startColor to endColor, channel by channel. */
    public static int eval(float fraction, int startColor, int endColor) {
        int result = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int start = (startColor >> shift) & 0xff;
            int end = (endColor >> shift) & 0xff;
            result |= (Math.round(start + (end - start) * fraction) & 0xff) << shift;
        }
        return result;
    }
}
