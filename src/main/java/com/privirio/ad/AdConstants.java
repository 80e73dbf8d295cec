/*
 * intervalMs is 3 × 60 × 1000 = 180000 ms, how long a loaded app-open ad stays usable.
 */
package com.privirio.ad;

public class AdConstants {
    public static long intervalMs = 3 * 60 * 1000;
}
