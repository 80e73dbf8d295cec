package com.briteria.wink.util;

/**
 * String checks and file-name cleaning.
 */
public final class StringUtils {
  private static final int MAX_NAME = 240;

  public static boolean isEmpty(CharSequence text) {
    return text == null || text.length() == 0;
  }

  /**
   * Replaces the characters that file systems refuse (path separators, control characters and
   * \:*?"<>|) with '_', e.g. "a/b:c.mp4" gives "a_b_c.mp4". A name longer than file systems take
   * keeps its last MAX_NAME characters, where the key and extension are.
   */
  public static String toValidFileName(String name) {
    // name must not be null.
    StringBuilder sb = new StringBuilder(name.length());
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      // Below 0x20 are the control characters 0 to 31; every other character is kept.
      if (c < 0x20 || "/\\:*?\"<>|".indexOf(c) >= 0) {
        sb.append('_');
      } else {
        sb.append(c);
      }
    }
    // Keeps the tail, e.g. a 300-character name keeps its characters 60 to 299.
    return sb.length() > MAX_NAME ? sb.substring(sb.length() - MAX_NAME) : sb.toString();
  }
}
