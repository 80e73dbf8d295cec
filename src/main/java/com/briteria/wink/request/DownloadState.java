package com.briteria.wink.request;

/**
 * Where a download task stands for the engine: new, started (waiting or transferring), paused by
 * the user, stopped by an error, finished, or deleted.
 */
public enum DownloadState {
    /**
     * Declaration order sets ordinal(); moving a constant shifts every later ordinal.
     */
    intialized,
    started,
    paused,
    stopped,
    finished,
    deleted
}
