/*
 * Event for a single download: type 1 is a state change that carries the previous state, and type
 * 2 is a finished download whose state field stays null.
 */
package com.privirio.wink;

import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.request.DownloadState;

public class DownloadMessage {

    public final int type;

    /**
     * Not final, because only ofState sets it, after construction.
     */
    public DownloadState state;

    public final DownloadInfo info;

    DownloadMessage(int type, DownloadInfo info) {
        this.type = type;
        this.info = info;
    }

    static DownloadMessage ofInfo(DownloadInfo info) {
        return new DownloadMessage(2, info);
    }

    public static DownloadMessage ofState(DownloadInfo info, DownloadState oldState) {
        DownloadMessage msg = new DownloadMessage(1, info);
        msg.state = oldState;
        return msg;
    }
}
