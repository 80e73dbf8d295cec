/*
 * Wraps one DownloadInfo record with the run-time state a download needs: a TransferStats that
 * measures bytes and speed, the current DownloadState and progress, a priority, a cancel flag and
 * an optional listener. The constructor seeds progress and state from the stored record. onQueued
 * stamps the request time, addBytes feeds the stats, and flushStats and recordTrace copy the
 * measured speeds and times into the record's Tracer when there is one. hasProgressed limits
 * progress reports to every 2 KB of growth, and compareTo orders tasks by progress count and then
 * by request time.
 */
package com.briteria.wink.request;

import android.content.Context;

import com.briteria.wink.DownloadModes;
import com.briteria.wink.util.Comparisons;

public class DownloadTask {
    private final DownloadInfo info;
    private DownloadTaskListener listener;
    public final TransferStats stats;

    private int priority;
    private int progressCount = 0;
    /**
     * -1 means no sample has been taken yet; addBytes sets the first baseline and hasProgressed
     * moves it forward.
     */
    private long lastSampleSize = -1;

    /**
     * When true, onQueued also writes the request time into the tracer as its start time.
     */
    private boolean trackFlag;
    /**
     * Read and written only through synchronized methods, so a cancel on one thread is seen by
     * another thread calling isCancelled.
     */
    private boolean cancelled = false;

    private int progress;
    private DownloadState state;

    public DownloadTask(Context context, DownloadInfo info) {
        this.info = info;
        this.stats = new TransferStats();
        this.progress = info.getDownloadProgress();
        this.state = stateFromInfo(info);
    }

    /**
     * Waiting, downloading and paused records all come back as paused, so a task restored from
     * storage starts out inactive; failed becomes stopped, init becomes intialized, and any other
     * stored value counts as deleted.
     */
    private static DownloadState stateFromInfo(DownloadInfo downloadInfo) {
        switch (downloadInfo.getDownloadState()) {
            case DownloadInfo.STATE_WAIT:
            case DownloadInfo.STATE_DOWNLOADING:
            case DownloadInfo.STATE_PAUSE:
                return DownloadState.paused;
            case DownloadInfo.STATE_FAILED:
                return DownloadState.stopped;
            case DownloadInfo.STATE_INIT:
                return DownloadState.intialized;
            default:
                return DownloadState.deleted;
        }
    }

    public void setListener(DownloadTaskListener listener) {
        this.listener = listener;
    }

    /**
     * Recomputes the speeds first, then mirrors average, peak and current speed into the tracer;
     * with no tracer only the stats change.
     */
    public void flushStats() {
        stats.updateSpeed();
        Tracer tracer = info.getTracer();
        if (tracer != null) {
            tracer.setAvgSpeed(stats.avgSpeed);
            tracer.setMaxSpeed(stats.maxSpeed);
            tracer.setCurSpeed(stats.curSpeed);
        }
    }

    /**
     * progressCount decides first, and only equal counts fall back to the requestTime set in
     * onQueued.
     */
    public int compareTo(DownloadTask another) {
        int ret = Comparisons.compareIntToLong(progressCount, another.progressCount);
        if (ret != 0) {
            return ret;
        }
        return Comparisons.compareLongs(this.stats.requestTime, another.stats.requestTime);
    }

    public synchronized void cancel() {
        this.cancelled = true;
    }

    public void removeListener() {
        listener = null;
    }

    public TransferStats getStats() {
        return stats;
    }

    public DownloadTaskListener getListener() {
        return listener;
    }

    public DownloadInfo getInfo() {
        return info;
    }

    public int getPriority() {
        return priority;
    }

    public int getProgress() {
        return progress;
    }

    public DownloadState getState() {
        return state;
    }

    /**
     * Returns true only once the downloaded size is at least 2048 bytes past the last sample, and
     * then moves the sample up to the current size. For example, with a sample of 10000: a size of
     * 12100 gives a delta of 2100, returns true and sets the sample to 12100, while a size of
     * 11000 returns false and leaves the sample alone.
     */
    public boolean hasProgressed() {
        int delta = (int) (info.getDownloadedSizeInBytes() - lastSampleSize);
        if (delta >= 2048) {//2 kb
            lastSampleSize = info.getDownloadedSizeInBytes();
            return true;
        }
        return false;
    }

    /**
     * setThreadCount also refreshes elapsed seconds and speeds and closes the sample window, so
     * the figures copied below are final for this run; the end time is the current wall clock.
     */
    public void recordTrace(int threadCount) {
        stats.setThreadCount(threadCount);
        Tracer tracer = info.getTracer();
        if (tracer == null) {
            return;
        }
        tracer.setEndTime(System.currentTimeMillis());
        tracer.setConnectNetworkUsedTime(stats.connectSeconds);
        tracer.setUsedTime(stats.elapsedSeconds);
        tracer.setMaxSpeed(stats.maxSpeed);
        tracer.setAvgSpeed(stats.avgSpeed);
        tracer.setCurSpeed(stats.curSpeed);
    }

    /**
     * tryTimes grows on every call that finds a tracer, while the start time is written only when
     * trackFlag is set.
     */
    public void onQueued() {
        stats.markRequestTime(info.getDownloadedSizeInBytes());
        Tracer tracer = info.getTracer();
        if (tracer != null) {
            tracer.tryTimes++;
        }
        if (trackFlag && tracer != null) {
            tracer.setStartTime(stats.requestTime);
        }
    }

    /**
     * The first chunk fixes the baseline for hasProgressed at the size the record reports at that
     * moment.
     */
    void addBytes(int length) {
        stats.addBytes(length);
        if (lastSampleSize == -1) {
            lastSampleSize = info.getDownloadedSizeInBytes();
        }
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    public void setTrackFlag(boolean trackFlag) {
        this.trackFlag = trackFlag;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setProgressCount(int progressCount) {
        this.progressCount = progressCount;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    /**
     * Resume support depends only on the record's download mode, as judged by DownloadModes.
     */
    public boolean supportsResume() {
        return DownloadModes.supportsResume(info.getDownloadMode());
    }
}
