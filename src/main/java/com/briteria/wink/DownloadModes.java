package com.briteria.wink;

/**
 * How a download's server sends the file: NORMAL from the start each time, RANGE able to continue
 * from a byte offset (it answered a range with 206 or announced "Accept-Ranges: bytes").
 */
public final class DownloadModes {
    public static final int NORMAL = 0;
    public static final int RANGE = 1;

    /**
     * Only RANGE lets a partial file continue; NORMAL and any other value start the file over.
     */
    public static boolean supportsResume(int mode) {
        return mode == RANGE;
    }
}
