/*
 * Every public method ends in write, which drops the message when logging is off or its level is
 * under the minimum, fills in String.format arguments with Locale.US when any are given, and
 * prints to logcat. debug, log and logf are d by other names, info is i, and error and
 * logException are e. configure may be called from any thread, since both settings are volatile.
 */
package app.base.log;

import android.util.Log;

import java.util.Locale;

/**
 * The app's log: tagged messages with optional String.format arguments, written to logcat when
 * enabled at or above the configured level (android.util.Log's levels).
 */
public class Logger {
    private static final String DEFAULT_TAG = "App";
    private static volatile boolean enabled = true;
    /**
     * Android's levels rise from VERBOSE to ERROR, so this default lets every message through.
     */
    private static volatile int minLevel = Log.VERBOSE;

    public static void configure(boolean enable, int level) {
        // The two fields are written one after the other, not together, so a thread logging
        // meanwhile may see the new flag with the old level.
        enabled = enable;
        minLevel = level;
    }

    public static void v(String tag, String msg, Object... args) {
        write(Log.VERBOSE, tag, msg, args);
    }

    public static void d(String tag, String msg, Object... args) {
        write(Log.DEBUG, tag, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        write(Log.INFO, tag, msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        write(Log.WARN, tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        write(Log.ERROR, tag, msg, args);
    }

    public static void e(Throwable t) {
        // The stack trace goes in with no arguments, so a percent sign inside it is never read as
        // a format pattern.
        write(Log.ERROR, DEFAULT_TAG, Log.getStackTraceString(t));
    }

    public static void debug(String tag, String msg, Object... args) {
        d(tag, msg, args);
    }

    public static void debugFormat(String tag, String format, Object... args) {
        d(tag, format, args);
    }

    public static void info(String tag, String msg, Object... args) {
        i(tag, msg, args);
    }

    public static void log(String tag, String msg, Object... args) {
        d(tag, msg, args);
    }

    public static void logf(String tag, String format, Object... args) {
        d(tag, format, args);
    }

    public static void error(String tag, String msg, Object... args) {
        e(tag, msg, args);
    }

    public static void error(Throwable t) {
        e(t);
    }

    public static void logException(Throwable t) {
        e(t);
    }

    private static void write(int level, String tag, String msg, Object... args) {
        // With minLevel set to Log.WARN, d and v calls stop here while w and e get through.
        if (!enabled || level < minLevel) {
            return;
        }
        // A null message is logged as the text null.
        String text = String.valueOf(msg);
        if (args != null && args.length > 0) {
            try {
                text = String.format(Locale.US, text, args);
            } catch (RuntimeException ignored) {
                // Keep the unformatted message when the arguments do not fit the pattern.
            }
        }
        // A null tag falls back to App.
        Log.println(level, tag == null ? DEFAULT_TAG : tag, text);
    }
}
