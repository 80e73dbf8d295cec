/*
 * TimeFormatter.formatDuration takes seconds and gives m:ss below one hour, with the minutes
 * unpadded. From one hour on it gives h:mm:ss, so 3725 becomes 1 h 2 min 5 s, written "1:02:05".
 */
package com.privirio.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest {

    @Test
    public void durationsShowMinutesAndSecondsAndHoursFromOneHourOn() {
        assertEquals("0:05", TimeFormatter.formatDuration(5));
        assertEquals("1:05", TimeFormatter.formatDuration(65));
        assertEquals("1:02:05", TimeFormatter.formatDuration(3725));
    }
}
