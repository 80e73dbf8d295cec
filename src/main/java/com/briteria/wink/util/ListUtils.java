package com.briteria.wink.util;

import java.util.Collection;
import java.util.Locale;

/**
 * Collection checks and the human-readable sizes and speeds shown in the lists.
 */
public final class ListUtils {

  public static boolean isEmpty(Collection<?> collection) {
    return collection == null || collection.isEmpty();
  }

  /**
   * Binary units with one decimal above bytes, e.g. 1536 gives "1.5 KB" and 0 gives "0 B".
   */
  public static String formatSize(long bytes) {
    // Negative counts also land here, e.g. -1 gives "-1 B".
    if (bytes < 1024) {
      return bytes + " B";
    }
    String[] units = {"KB", "MB", "GB", "TB"};
    double value = bytes;
    int unit = -1;
    // Stops at TB, so larger sizes stay in TB, e.g. 2^50 bytes gives "1024.0 TB".
    while (value >= 1024 && unit < units.length - 1) {
      value /= 1024;
      unit++;
    }
    // Locale.US keeps a dot as the decimal mark on every device locale.
    return String.format(Locale.US, "%.1f %s", value, units[unit]);
  }

  /**
   * A speed in bytes per second, e.g. 2048 gives "2.0 KB/s".
   */
  public static String formatSpeed(long bytesPerSecond) {
    return formatSize(bytesPerSecond) + "/s";
  }
}
