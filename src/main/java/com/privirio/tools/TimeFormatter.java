package com.privirio.tools;

import java.util.Locale;

/**
 * Formats a play length in seconds as m:ss, or h:mm:ss from one hour on.
 */
public final class TimeFormatter {

    public static String formatDuration(int seconds) {
        int hours = seconds / 3600;
        // 3725 seconds gives 1:02:05; 125 seconds gives 2:05.
        int minutes = seconds / 60 % 60;
        int secs = seconds % 60;
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device language.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }
}
