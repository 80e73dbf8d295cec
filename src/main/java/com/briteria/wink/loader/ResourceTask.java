package com.briteria.wink.loader;

/**
 * Runs before each transfer of a resource, e.g. to refresh its URL; a non-zero result is the
 * ErrorCodes value that ends the download.
 */
public interface ResourceTask<T> {
    /**
     * Returns ErrorCodes.OK (0) to let the transfer go on.
     */
    int execute(T resource, boolean reDownload);

    void cancel();
}
