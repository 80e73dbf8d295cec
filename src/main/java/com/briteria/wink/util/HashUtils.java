/*
 * Hashes a string with MD5 in a given charset and keeps an 8-byte slice of the digest, and renders
 * byte arrays as lowercase hex. Both methods return null for null or empty input, so
 * toHexString(md5Half(s, enc)) gives 16 hex characters or null.
 */
package com.briteria.wink.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

  public static byte[] md5Half(String value, String encoding) throws UnsupportedEncodingException, NoSuchAlgorithmException {
    if ((null == value) || (value.length() == 0)) {
      return null;
    }

    // Compute MD5 hash of value
    MessageDigest md = MessageDigest.getInstance("MD5");
    if (null == md) {
      throw new IllegalAccessError("no md5 algorithm");
    }
    byte[] msgDigest = md.digest(value.getBytes(encoding));

    // Take the middle 8 bytes of the MD5 hash.
    byte[] toReturn = new byte[8];
    // An MD5 digest is 16 bytes, so this copies bytes 4 through 11.
    System.arraycopy(msgDigest, 4, toReturn, 0, 8);
    return toReturn;

  }

  public static String toHexString(byte[] value) {

    if ((null == value) || (value.length == 0)) {
      return null;
    }

    StringBuilder toReturn = new StringBuilder();
    for (byte b : value) {
      // Masking to 0..255 makes a negative byte such as -1 print as ff and not as a sign-extended
      // int.
      int tmp = 0xFF & b;
      // Pads one-digit values, so 0x0A becomes "0a" and not "a".
      if (tmp < 16) {
        toReturn.append("0");
      }
      toReturn.append(Integer.toHexString(tmp));
    }

    return toReturn.toString();
  }
}
