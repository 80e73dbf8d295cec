/*
 * Turns downloader callbacks into messages posted on the shared EventBus singleton, so subscribers
 * learn of state changes, finished downloads and batch add/remove events without registering with
 * the downloader. State changes also write an event log entry named after the state the download
 * left.
 */
package com.privirio.wink;

import com.privirio.common.EventLog;
import com.privirio.wink.notify.EventBus;
import com.briteria.wink.DownloadListener;
import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.request.DownloadState;

public class DownloadEventForwarder implements DownloadListener {

    @Override
    public void onStateChanged(DownloadInfo info, DownloadState oldState) {
        DownloadMessage message = DownloadMessage.ofState(info, oldState);
        EventBus.getInstance().post(message);
        // oldState must be non-null here, since name() is called on it.
        EventLog.getInstance().logEvent("download_state", oldState.name());
    }

    @Override
    public void onInfoFinished(DownloadInfo info) {
        DownloadMessage message = DownloadMessage.ofInfo(info);
        EventBus.getInstance().post(message);
    }

    @Override
    public void onBatchAdded(DownloadInfo... infos) {
        // Type 0 marks an added batch; onBatchRemoved below sends the same message class with type
        // 1.
        com.privirio.wink.BatchDownloadMessage downloadMessage = new com.privirio.wink.BatchDownloadMessage(0, infos);
        EventBus.getInstance().post(downloadMessage);
    }

    @Override
    public void onBatchRemoved(DownloadInfo... infos) {
        com.privirio.wink.BatchDownloadMessage downloadMessage = new com.privirio.wink.BatchDownloadMessage(1, infos);
        EventBus.getInstance().post(downloadMessage);
    }
}
