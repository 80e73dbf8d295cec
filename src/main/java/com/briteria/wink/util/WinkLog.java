/*
 * Routes SDK logging through a swappable LogDelegate. The static logger starts as a delegate that
 * discards everything and reports isEnabled false, and setEnabled switches it to a logcat delegate
 * or back. The static helpers forward to whichever delegate is current at call time, so a switch
 * takes effect on the next call. isLoggable lets callers such as the HTTP client setup skip
 * preparing log output.
 */
package com.briteria.wink.util;

import android.util.Log;

/**
 * Logging system for the Wink SDK.
 */
public final class WinkLog {
  /**
   * Default delegate: every call is a no-op, and isEnabled returning false tells callers that
   * logging is off.
   */
  private static final LogDelegate NOP_LOGGER = new LogDelegate() {
    @Override
    public boolean isEnabled() {
      return false;
    }

    @Override
    public void verbose(String tag, String message, Object... args) {

    }

    @Override
    public void info(String tag, String message, Object... args) {

    }

    @Override
    public void debug(String tag, String message, Object... args) {

    }

    @Override
    public void error(String tag, String message, Object... args) {

    }

    @Override
    public void warn(String tag, String message, Object... args) {

    }
  };

  /**
   * Writes to logcat, formatting the message with its arguments when there are any.
   */
  private static final LogDelegate LOGCAT_LOGGER = new LogDelegate() {
    @Override
    public boolean isEnabled() {
      return true;
    }

    @Override
    public void verbose(String tag, String message, Object... args) {
      Log.v(tag, format(message, args));
    }

    @Override
    public void info(String tag, String message, Object... args) {
      Log.i(tag, format(message, args));
    }

    @Override
    public void debug(String tag, String message, Object... args) {
      Log.d(tag, format(message, args));
    }

    @Override
    public void error(String tag, String message, Object... args) {
      Log.e(tag, format(message, args));
    }

    @Override
    public void warn(String tag, String message, Object... args) {
      Log.w(tag, format(message, args));
    }

    private String format(String message, Object... args) {
      // A message with no arguments passes through unformatted, so a literal like "100%" is not
      // read as a format specifier; with arguments, String.format applies.
      return args == null || args.length == 0 ? message : String.format(message, args);
    }
  };

  /**
   * Delegate interface providing access hooks to which to send logging calls.
   */
  public interface LogDelegate {
    boolean isEnabled();

    void verbose(String tag, String message, Object... args);

    void info(String tag, String message, Object... args);

    void debug(String tag, String message, Object... args);

    void error(String tag, String message, Object... args);

    void warn(String tag, String message, Object... args);
  }

  /**
   * Package-private and non-final, so code in this package can replace it; by default all output
   * is discarded.
   */
  static LogDelegate logger = NOP_LOGGER;

  /**
   * Switches the log to logcat, or back to discarding everything.
   */
  public static void setEnabled(boolean enabled) {
    logger = enabled ? LOGCAT_LOGGER : NOP_LOGGER;
  }

  public static void debug(String tag, String message, Object... args) {
    logger.debug(tag, message, args);
  }

  public static void info(String tag, String message, Object... args) {
    logger.info(tag, message, args);
  }

  /**
   * If logging is enabled.
   *
   * @return True if logging is enabled.
   */
  public static boolean isLoggable() {
    return logger.isEnabled();
  }

  public static void logException(Throwable exception) {
    // Skips the costly stack-trace rendering when the current delegate would discard it anyway.
    if (logger.isEnabled()) {
      String stackTraceString = Log.getStackTraceString(exception);
      // No arguments are passed, so the stack-trace text, which may contain '%', is logged as-is
      // without formatting.
      logger.error("WinkException", stackTraceString);
    }
  }

  public static void warn(String tag, String message, Object... args) {
    logger.warn(tag, message, args);
  }

  public static void verbose(String tag, String message, Object... args) {
    logger.verbose(tag, message, args);
  }
}
