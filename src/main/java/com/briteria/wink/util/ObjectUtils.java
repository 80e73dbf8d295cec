package com.briteria.wink.util;

import java.util.Comparator;

public final class ObjectUtils {


  /**
   * Checks that the specified object reference is not {@code null}.
   *
   * @param obj the object reference to check for nullity
   * @param <T> the type of the reference
   * @return {@code obj} if not {@code null}
   * @throws NullPointerException if {@code obj} is {@code null}
   */
  public static <T> T requireNonNull(T obj) {
    if (obj == null) {
      throw new NullPointerException();
    }
    return obj;
  }

  /**
   * Checks that the specified object reference is not {@code null} and throws a customized {@link NullPointerException} if it is.
   *
   * @param obj the object reference to check for nullity
   * @param message detail message to be used in the event that a {@code NullPointerException} is thrown
   * @param <T> the type of the reference
   * @return {@code obj} if not {@code null}
   * @throws NullPointerException if {@code obj} is {@code null}
   */
  public static <T> T requireNonNullWithMessage(T obj, String message) {
    if (obj == null) {
      throw new NullPointerException(message);
    }
    return obj;
  }

  /**
   * Checks if the two objects are equal by calling .equals().
   * 
   * @param a1 The first object.
   * @param a2 The second object.
   * @return Returns true if BOTH objects are null or a1 equals a2.
   */
  public static boolean equalsNullSafe(Object a1, Object a2) {
    // Two nulls count as equal; a non-null a1 decides equality through its own equals.
    return (a1 == null) ? (a2 == null) : a1.equals(a2);
  }

  /**
   * Identical references, including two nulls, give 0 without calling the comparator; in any other
   * case the comparator must handle nulls itself.
   */
  public static <T> int compareWith(T a1, T a2, Comparator<? super T> comparator) {
    return (a1 == a2) ? 0 : comparator.compare(a1, a2);
  }

}
