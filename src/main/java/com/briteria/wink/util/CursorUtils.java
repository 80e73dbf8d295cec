package com.briteria.wink.util;

import android.database.Cursor;

import java.io.Closeable;

/**
 * Closes cursors and streams in finally blocks, ignoring nulls and close failures.
 */
public final class CursorUtils {

  public static void closeQuietly(Closeable closeable) {
    if (closeable == null) {
      return;
    }
    try {
      closeable.close();
    } catch (Exception e) {
      // nothing to do once the data is read
    }
  }

  /**
   * Skips a cursor that is already closed; unlike closeQuietly, a failure here propagates.
   */
  public static void close(Cursor cursor) {
    if (cursor != null && !cursor.isClosed()) {
      cursor.close();
    }
  }
}
