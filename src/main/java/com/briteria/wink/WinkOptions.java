package com.briteria.wink;

import com.briteria.wink.util.WinkLog;

/**
 * Options a WinkModule sets: the User-Agent of the download requests, and whether the engine logs.
 */
public class WinkOptions {
    String userAgent;

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setLogEnabled(boolean enabled) {
        // Switches WinkLog for the whole process, not just for this options object.
        WinkLog.setEnabled(enabled);
    }
}
