package com.privirio.wink;

import com.briteria.wink.request.DownloadInfo;

/**
 * Batch add (type 0) or remove (type 1) event, with the infos added or removed.
 */
public class BatchDownloadMessage {

    public final int type;

    public final DownloadInfo[] infos;

    BatchDownloadMessage(int type, DownloadInfo[] infos) {
        this.type = type;
        this.infos = infos;
    }
}
