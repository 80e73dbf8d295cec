/*
 * Holds the trace figures for one download: start and end wall-clock times, connect and total
 * seconds, peak, average and current speed, and the attempt count. DownloadTask fills it from its
 * TransferStats. toString formats the two speeds through ListUtils.formatSpeed and leaves out
 * curSpeed.
 */
package com.briteria.wink.request;

import com.briteria.wink.util.ListUtils;

public class Tracer {
    /**
     * Millisecond wall-clock values, like endTime; startTime is the task's request time, set only
     * when the task's trackFlag is on.
     */
    public long startTime;
    public long endTime;
    public int connectNetworkUsedTime; //seconds
    public int usedTime;//seconds
    public long maxSpeed;
    public long avgSpeed;
    public long curSpeed;
    /**
     * Counts download attempts; it is incremented in DownloadTask.onQueued.
     */
    public int tryTimes;

    public void setAvgSpeed(long avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public void setConnectNetworkUsedTime(int connectNetworkUsedTime) {
        this.connectNetworkUsedTime = connectNetworkUsedTime;
    }

    public void setCurSpeed(long curSpeed) {
        this.curSpeed = curSpeed;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setMaxSpeed(long maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setUsedTime(int usedTime) {
        this.usedTime = usedTime;
    }

    @Override
    public String toString() {
        return "Tracer{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", connectNetworkUsedTime=" + connectNetworkUsedTime +
                ", usedTime=" + usedTime +
                ", maxSpeed=" + ListUtils.formatSpeed(maxSpeed) +
                ", avgSpeed=" + ListUtils.formatSpeed(avgSpeed) +
                ", tryTimes=" + tryTimes +
                '}';
    }
}
