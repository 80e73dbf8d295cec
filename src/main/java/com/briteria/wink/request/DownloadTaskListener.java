package com.briteria.wink.request;

/**
 * Told by a DownloadWorker, on its thread, how its transfer goes.
 */
public interface DownloadTaskListener {
    /**
     * More bytes are written; the info's progress and the task's speeds are current.
     */
    void onTaskProgress(DownloadTask task);

    /**
     * The transfer ended: 0 with the file in place, else the ErrorCodes value (CANCELED after a
     * pause).
     */
    void onTaskFinished(DownloadTask task, int code);
}
