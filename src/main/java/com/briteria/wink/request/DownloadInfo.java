/*
 * Holds one download's record: the resource fields it copies, the owning resource object, target
 * path, state, byte counts, progress, transfer mode and a Tracer of timing figures. The engine
 * mutates it as a transfer runs, and DownloadInfoStore turns it into a "downloads" row and back.
 * Identity rests on the key alone, so it can serve as a map or set key while its state changes.
 */
package com.briteria.wink.request;

import com.briteria.wink.Resource;

/**
 * One download as the engine keeps it: the resource, where its file goes, its state, sizes,
 * progress and trace. Two infos are equal when their keys are.
 */
public class DownloadInfo implements Resource {
    /**
     * The state is saved as this int in the downloadState column, so changing a value changes what
     * every stored row means on reload.
     */
    public static final int STATE_INIT = 0;
    public static final int STATE_WAIT = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_PAUSE = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_DOWNLOADED = 5;

    private String key;
    private String title;
    private String url;
    /**
     * DownloadInfoStore.save writes this object's class name, so it must be set before any save.
     * fromCursor leaves it null for the caller to fill.
     */
    private Resource resource;
    private String localFilePath;
    /**
     * These volatile fields are read and written from different threads. A read sees the latest
     * single write, but a read-then-write such as adding to the byte count is not atomic.
     */
    private volatile int downloadState;
    private volatile int downloadProgress;
    private volatile long downloadedSizeInBytes;
    private volatile long totalSizeInBytes;
    private int downloadMode;
    /**
     * 0 for a file fetched over HTTP by the engine.
     */
    private int infoType;
    /**
     * Each info gets its own Tracer and never swaps it. fromCursor fills its fields in place.
     */
    private Tracer tracer = new Tracer();

    @Override
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public long getDownloadedSizeInBytes() {
        return downloadedSizeInBytes;
    }

    public void setDownloadedSizeInBytes(long downloadedSizeInBytes) {
        this.downloadedSizeInBytes = downloadedSizeInBytes;
    }

    public long getTotalSizeInBytes() {
        return totalSizeInBytes;
    }

    public void setTotalSizeInBytes(long totalSizeInBytes) {
        this.totalSizeInBytes = totalSizeInBytes;
    }

    public int getDownloadMode() {
        return downloadMode;
    }

    public void setDownloadMode(int downloadMode) {
        this.downloadMode = downloadMode;
    }

    public int getInfoType() {
        return infoType;
    }

    public Tracer getTracer() {
        return tracer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DownloadInfo)) return false;
        // Only keys are compared: two infos with null keys are equal, and an info with a key never
        // equals one without.
        String otherKey = ((DownloadInfo) o).key;
        return key != null ? key.equals(otherKey) : otherKey == null;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the key, so changing the key of an info already in a map
        // or set makes it unreachable there.
        return key != null ? key.hashCode() : 0;
    }
}
