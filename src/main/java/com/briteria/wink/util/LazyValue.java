package com.briteria.wink.util;

/**
 * A value built on first use by create(), once, and shared afterwards.
 */
public abstract class LazyValue<T> {
  private T value;

  protected abstract T create();

  public synchronized T get() {
    // A null from create() is not kept, so create() runs again on the next get().
    if (value == null) {
      value = create();
    }
    return value;
  }

  /**
   * Drops the value, so the next get() builds a new one.
   */
  public synchronized void reset() {
    value = null;
  }
}
