/*
 * Measures one transfer: bytes received, connect and elapsed seconds, and average, current and
 * peak speed in bytes per second. addBytes adds up the bytes, and updateSpeed turns them into
 * speeds while a sample window is open. setThreadCount starts the clock if needed, opens the
 * window on the first thread count, then takes a last reading and closes the window. The methods
 * that change the byte counters and speeds are synchronized.
 */
package com.briteria.wink.request;

import android.os.Bundle;

public class TransferStats {

    public long lastUpdateTime;
    public long totalBytes;
    public int connectSeconds;
    public int elapsedSeconds;
    public long avgSpeed;
    public long curSpeed;
    public long maxSpeed;
    /**
     * Integer.MAX_VALUE means no thread count has been set yet; hasThreadCount tests for it.
     */
    public int threadCount = Integer.MAX_VALUE;
    public long requestTime;
    public long startTime;


    private long sampleStartTime;

    private int bytesSinceSample;

    public TransferStats() {
    }

    /**
     * Average speed is totalBytes * 1000 / ms since start, so 500000 bytes over 2000 ms gives
     * 250000 bytes per second. Current speed uses the bytes since the last sample in the same way,
     * and each call restarts the window.
     */
    public synchronized void updateSpeed() {
        if (sampleStartTime == 0) { // no speed sample running
            return;
        }

        long now = System.currentTimeMillis();
        long duration = now - startTime;
        if (duration > 0) {
            avgSpeed = (totalBytes * 1000) / duration;
        }
        duration = now - sampleStartTime;
        if (duration == 0) {
            return;
        }
        // 1000L makes the product a long before the division.
        curSpeed = (bytesSinceSample * 1000L) / duration;
        if (curSpeed > maxSpeed) {
            maxSpeed = curSpeed;
        }
        sampleStartTime = now;
        bytesSinceSample = 0;
    }

    boolean hasThreadCount() {
        return threadCount != Integer.MAX_VALUE;
    }

    /**
     * An unset count is applied when nonzero, or speed tracking is started with count 0; either
     * path opens a sample window and records connect seconds. Setting sampleStartTime to 0 at the
     * end closes the window, so later updateSpeed calls return at once.
     */
    synchronized void setThreadCount(int threadCount) {
        if (startTime == 0) {
            markStart();
        }
        if (!hasThreadCount()) {
            if (threadCount != 0) {
                applyThreadCount(threadCount, null);
            } else {
                initSpeedTracking();
            }
        } else if (this.threadCount != threadCount) {
            this.threadCount = threadCount;
        }
        long now = System.currentTimeMillis();
        elapsedSeconds = (int) ((now - startTime) / 1000);
        updateSpeed();
        sampleStartTime = 0;
    }

    void initSpeedTracking() {
        if (hasThreadCount()) {
            return;
        }
        threadCount = 0;
        long now = System.currentTimeMillis();
        sampleStartTime = now;
        lastUpdateTime = now;
        connectSeconds = (int) ((now - startTime) / 1000);
    }

    void markStart() {
        startTime = System.currentTimeMillis();
    }

    void applyThreadCount(int threadCount, Bundle data) {
        boolean trackSpeed = !hasThreadCount();
        this.threadCount = threadCount;
        if (!trackSpeed) {
            return;
        }
        long now = System.currentTimeMillis();
        sampleStartTime = now;
        lastUpdateTime = now;
        connectSeconds = (int) ((now - startTime) / 1000);
    }

    synchronized void addBytes(int length) {
        totalBytes += length;
        bytesSinceSample += length;
        lastUpdateTime = System.currentTimeMillis();
    }

    void markRequestTime(long requestTime) {
        this.requestTime = System.currentTimeMillis();
    }
}
