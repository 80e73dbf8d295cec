/*
 * Three-way comparisons that return -1, 0 or 1; the int argument is widened to long before it is
 * compared.
 */
package com.briteria.wink.util;

public class Comparisons {
  public static int compareIntToLong(final int x, final long y) {
    return (x < y) ? -1 : ((x == y) ? 0 : 1);
  }

  public static int compareLongs(final long x, final long y) {
    return (x < y) ? -1 : ((x == y) ? 0 : 1);
  }
}
