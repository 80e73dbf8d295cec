package com.privirio.wink;

import com.briteria.wink.request.DownloadInfo;

/**
 * Batch add (type 0) or remove (type 1) event. The constructor keeps neither the type nor the
 * infos.
 */
public class BatchDownloadMessage {

    BatchDownloadMessage(int type, DownloadInfo[] infos) {
    }
}
