package com.briteria.wink;

/**
 * The app's entry to start downloads.
 */
public class WinkClient {
    private static final WinkClient INSTANCE = new WinkClient();

    public static WinkClient get() {
        return INSTANCE;
    }

    /**
     * Queues the resource and returns at once: 0 when a download starts, else the ErrorCodes value
     * that says why none does (4096 done already, 4097 queued again, 4098 no key, 4099 no space,
     * -6 no network).
     */
    public int download(Resource resource) {
        // The code comes straight from DownloadManager; this class adds no checks of its own.
        return DownloadManager.getInstance().download(resource);
    }
}
