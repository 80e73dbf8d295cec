/*
 * A Runnable that passes the value captured at construction to accept when it runs.
 */
package com.briteria.wink.util;

public abstract class ValueRunnable<E> implements Runnable {
  E value;

  public ValueRunnable(E value) {
    this.value = value;
  }

  protected abstract void accept(E value);

  @Override
  public void run() {
    accept(value);
  }
}
