package com.briteria.wink;

import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.request.DownloadState;

/**
 * Told of the engine's downloads as they change, on the engine's threads.
 */
public interface DownloadListener {
    /**
     * The info's state or progress moved; oldState is the task's state before the change.
     */
    void onStateChanged(DownloadInfo info, DownloadState oldState);

    /**
     * The info's file is complete.
     */
    void onInfoFinished(DownloadInfo info);

    /**
     * Called once per download the first time it is queued.
     */
    void onBatchAdded(DownloadInfo... infos);

    /**
     * Called after the download's rows and files are removed.
     */
    void onBatchRemoved(DownloadInfo... infos);
}
