package com.briteria.wink;

/**
 * Shows the user what the engine's downloads are doing; called on the main thread.
 */
public interface DownloadNotificationHandler {
    /**
     * reason is 0 for a complete file, else the ErrorCodes value that ended the download.
     */
    void onDownloadFinished(Resource resource, int reason);

    /**
     * Called when a download leaves the list, unlike onDownloadStopped, which only pauses it.
     */
    void onDownloadRemoved(Resource resource);

    /**
     * The download was paused.
     */
    void onDownloadStopped(Resource resource);

    void onDownloadProgress(Resource resource, int progress);
}
